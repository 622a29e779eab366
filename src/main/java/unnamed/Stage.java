package unnamed;

/**
 * pendingState holds the requested state before init, and the current state after a transition.
 */
public abstract class Stage
{
	public static Stage current;

	public GameScreen3 animation;

	private ProgressLayer layers;

	public SoundController audio;

	public short previousState;

	public TouchTracker resources;

	public short pendingState = -1;

	public static Stage getCurrent()
	{
		return Stage.current;
	}

	public void draw( CanvasPainter g )
	{
		if ( layers != null )
		{
			layers.render( g );
		}

		if ( animation != null )
		{
			animation.render( g );
		}
	}

	public void setState( short unit )
	{
		// Before init the state is only stored, and init applies it later.
		if ( layers == null )
		{
			pendingState = unit;
		}
		else if ( pendingState != unit )
		{
			if ( null != audio && !audio.isBusy() )
			{
				audio.stopAll();
			}

			if ( animation != null )
			{
				animation.release();
				animation = null;
			}
			ResourceCache.release();

			previousState = pendingState;
			pendingState = unit;

			// applyState must assign animation, because it is dereferenced right after.
			applyState();

			if ( !animation.paused )
			{
				animation.init();
			}
		}
	}

	// forwards to the current animation
	public void advanceAnimation()
	{
		if ( animation != null )
		{
			animation.onPause();
		}
	}

	public void onEnter()
	{
	}

	public void onExit()
	{
	}

	/**
	 * These calls run before subclass field initializers, so overrides see those fields at their
	 * default values.
	 */
	public Stage()
	{
		createVisuals();
		createLogic();
		createInput();
	}

	public abstract void applyState();

	public abstract void createVisuals();

	public abstract void createLogic();

	public abstract void createInput();

	public void updateFrame()
	{
		if ( animation != null )
		{
			animation.update();
		}

		if ( resources != null )
		{
			resources.update();
		}
	}

	// acquire shared resources
	public void init()
	{
		resources = TouchTracker.getInstance();

		if ( null == audio )
		{
			audio = SoundController.getInstance();
		}

		layers = ProgressLayer.getInstance();

		// Replays a state that was requested before init.
		if ( pendingState != -1 )
		{
			short state = pendingState;
			pendingState = -1; // Prevent requesting the same state again.
			setState( state );
		}
	}

	// release shared resources
	public void release()
	{
		if ( animation != null )
		{
			animation.release();
			animation = null;
		}

		// Expects init to have run, since resources is used without a null check.
		resources.clearGestures();
		resources = null;
		ResourceCache.reset();
	}
}

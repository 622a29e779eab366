package unnamed;

/**
 * pendingState holds the requested state before init, and the current state after a transition.
 */
public abstract class Stage
{
	public static Stage current;

	public GameScreen3 screen;

	private ProgressLayer progress;

	public SoundController audio;

	public short previousState;

	public TouchTracker touch;

	public short pendingState = -1;

	public static Stage getCurrent()
	{
		return Stage.current;
	}

	public void draw( CanvasPainter g )
	{
		if ( progress != null )
		{
			progress.render( g );
		}

		if ( screen != null )
		{
			screen.render( g );
		}
	}

	public void setState( short state )
	{
		// Before init the state is only stored, and init applies it later.
		if ( progress == null )
		{
			pendingState = state;
		}
		else if ( pendingState != state )
		{
			if ( null != audio && !audio.isBusy() )
			{
				audio.stopAll();
			}

			if ( screen != null )
			{
				screen.release();
				screen = null;
			}
			ResourceCache.release();

			previousState = pendingState;
			pendingState = state;

			// applyState must assign screen, because it is dereferenced right after.
			applyState();

			if ( !screen.paused )
			{
				screen.init();
			}
		}
	}

	// forwards to the current screen
	public void pauseScreen()
	{
		if ( screen != null )
		{
			screen.onPause();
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
		setupProgress();
		createStats();
	}

	public abstract void applyState();

	public abstract void createVisuals();

	public abstract void setupProgress();

	public abstract void createStats();

	public void updateFrame()
	{
		if ( screen != null )
		{
			screen.update();
		}

		if ( touch != null )
		{
			touch.update();
		}
	}

	// acquire shared resources
	public void init()
	{
		touch = TouchTracker.getInstance();

		if ( null == audio )
		{
			audio = SoundController.getInstance();
		}

		progress = ProgressLayer.getInstance();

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
		if ( screen != null )
		{
			screen.release();
			screen = null;
		}

		// Expects init to have run, since touch is used without a null check.
		touch.clearGestures();
		touch = null;
		ResourceCache.reset();
	}
}

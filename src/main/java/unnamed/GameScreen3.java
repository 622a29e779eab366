package unnamed;

/**
 * Base screen that owns a growable array of entity slots and runs three setup phases (world, HUD,
 * actors) before play starts.
 */
public abstract class GameScreen3 {

	public static boolean initialized;
	
	public boolean paused = false;
	public int phase;
	public int elapsedTime = 0;
	public long lastTimeMillis = System.currentTimeMillis();
	public int frameDelta;
	public int totalTime = 0;
	protected SpriteLayer spriteLayer;
	protected Label label;
	public Entity[] objects = null;
	public int[] drawOrder;
	public int capacity = 20;
	public int growStep = capacity;
	public StringTable strings = null;
    public boolean active = true;

	public int worldPending;
	public int hudPending;
	public int actorsPending;
	public int delta;
	public GameCanvas screen = GameEngine.screen;
	public Stage stage = Stage.getCurrent();
	public ProgressLayer progress;
	public SoundController audio;

	public int[] counters = new int[5];

	public GameScreen3() 
	{
		strings = FrameBank.getInstance().currentGroup;
		progress = ProgressLayer.getInstance();
		audio = SoundController.getInstance();
		objects = new Entity[capacity];
		drawOrder = new int[capacity];
		counters = new int[5];
		initialized = true;
	}

	public GameScreen3(int capacity) 
	{
		strings = FrameBank.getInstance().currentGroup;
		progress = ProgressLayer.getInstance();
		audio = SoundController.getInstance();
		this.capacity = capacity;
		objects = new Entity[this.capacity];
		drawOrder = new int[this.capacity];
		counters = new int[5];
		initialized = true;
	}

	/**
	 * Draws the entities in drawOrder and calls paint(g) exactly once: before the first entity
	 * deeper than 40, between the last entity below 40 and the first at or above 40, or at the
	 * end.
	 */
	public void render(CanvasPainter g) 
	{
		// The 320x480 clip is set even when paused, so a paused frame leaves the clip in place and
		// draws nothing else.
		setClip(g, 0, 0, 320, 480);
		if(paused) return;
		boolean painted = false;

		if(objects != null)
		{
			for(int i=0;i<drawOrder.length;i++)
			{
			    if(objects[drawOrder[i]] == null) continue;
				
				// paint the screen first if all objects lie above depth 40
				if(!painted && i == 0 && objects[drawOrder[i]].getDepth() > 40)
				{
					paint(g);
					painted = true;
				}

				if(objects[drawOrder[i]].isEnabled())
					objects[drawOrder[i]].render(g);

				// paint the screen between objects below and above depth 40
				if(!painted && (i+1 >= drawOrder.length || (objects[drawOrder[i]].getDepth() < 40 && objects[drawOrder[i+1]].getDepth() >= 40)))
				{
					paint(g);
					painted = true;
				}
			}
		}
		
		// paint the screen if not yet painted
		if(!painted) paint(g);
	}

	/**
	 * Puts the entity in the first empty slot and tells it that slot index through setLayer. A
	 * full array is grown, which adds empty slots, so the loop always ends.
	 */
	public void addObject(Entity o)
	{
	    boolean added = false;

		int i = 0;
		do {
			if(objects[i] == null)
			{
				objects[i] = o;
				objects[i].setLayer(i);
				added = true;
			}
			else {
				i++;
				if(i == objects.length) growObjects();
			}
		} while(!added);
	}
	
	protected abstract void paint(CanvasPainter g);

	public void onPause() { }

	protected abstract void setupWorld();
	protected abstract void setupHud();
	protected abstract void setupActors(); 
	
	public void setClip(CanvasPainter g, int x, int y, int width, int height)
	{
		g.setClip(x, y, width, height);
	}
	
	/**
	 * Restarts from the front after every swap, so slots with equal depth keep their order. Every
	 * slot must hold an entity, so this runs only after trimObjects.
	 */
	public void sortByDepth()
	{
		for(int i=0;i<objects.length;i++) 
		{
			drawOrder[i] = i;
		}

		// sort objects by depth in ascending order
		for(int i=0;i<objects.length-1;i++)
		{
			if(objects[drawOrder[i]].getDepth() > objects[drawOrder[i+1]].getDepth())
			{
				int temp = drawOrder[i];
				drawOrder[i] = drawOrder[i+1];
				drawOrder[++i] = temp;
				// Together with the loop increment this restarts the scan at index 0.
				i = -1;
			}
		}
	}
	
	public void growObjects()
	{
		// The step halves on each growth but never drops below 5. Starting from 20, capacity goes
		// 20, 30, 35, 40.
		growStep = growStep/2 > 5 ? growStep/2 : 5;

		// resize object array
		Entity[] objectsNew = new Entity[capacity + growStep];
		System.arraycopy(objects, 0, objectsNew, 0, capacity);
		objects = objectsNew; 

		int[] orderNew = new int[capacity + growStep];
		System.arraycopy(drawOrder, 0, orderNew, 0, capacity);
		drawOrder = orderNew;

		capacity += growStep;
	}

	/**
	 * Cuts both arrays to one past the last used slot. Empty slots before it remain. The next
	 * growth then adds max(size/2, 5) slots.
	 */
	public void trimObjects()
	{
		int size = 0;
		for(int i=0;i<objects.length;i++)
		{
			if(objects[i] != null)
				size = i+1;
		}

		Entity[] objectsNew = new Entity[size];
		System.arraycopy(objects, 0, objectsNew, 0, size);
		objects = objectsNew;

		int[] orderNew = new int[size];
		System.arraycopy(drawOrder, 0, orderNew, 0, size);
		drawOrder = orderNew;

		growStep = size;
		capacity = size;
	}
	
	protected void measureTime()
	{
	    delta = screen.getFrameTime();

		// update time values
        elapsedTime += delta;
        // Measures real elapsed time, while delta comes from the canvas frame time. The conversion
        // falls back to 0 if the text does not parse.
        frameDelta = GameCanvas.parseInt(new Long(System.currentTimeMillis() - lastTimeMillis).toString(), 0);
        totalTime += frameDelta;
        lastTimeMillis = System.currentTimeMillis();
	}

	/**
	 * Each setup phase runs again on later ticks until its pending counter is 0. Phase 3 falls
	 * through to phase 4, so play is unpaused in the same tick that finishes loading.
	 */
	protected void runPhase()
	{
        switch(phase)
        {
            case 0:
                setupWorld();
                if(worldPending==0) phase++;
                break;

            case 1:
                setupHud();
                if(hudPending==0) phase++;
                break;

            case 2:
                setupActors();
                if(actorsPending==0) phase++;
                break;

            case 3:
                // trim array size to the objects in use
                trimObjects();
                sortByDepth();

                progress.completeProgress();
                phase++;
                // falls through

            case 4:
                paused = false;

                // first resume music if none is currently playing
                if(!audio.isBusy()) audio.startMusic();
                break;
        }
	}

    protected void updateObjects()
    {
        Entity.scale = delta;

        if(objects != null)
        {
            for(int i=0;i<objects.length;i++)
            {
                if(objects[i] != null)
                {
                    if(objects[i].isEnabled()) objects[i].update();
                    if(objects[i].isVisible()) objects[i].load();
                }
            }
        }
    }
	
	/**
	 * While paused, ticks drive the loading phases. Otherwise they advance time and update
	 * entities.
	 */
	protected void tick()
	{
		if(paused)
		{
		    runPhase();
        }
        else
        {
            measureTime();
            updateObjects();
		}
	}
	
	/**
	 * A negative mode starts without staged loading. Any other mode pauses, restarts at phase 0
	 * and gives the mode to the progress layer.
	 */
	public void startMode(int mode)
	{
	    if(mode < 0)
        {
            paused = false;
            phase = 0;
        }
        else
        {
            paused = true;
            phase = 0;
            progress.setMode(mode);
        }
	}
	
	public void update()
    {
        tick();
    }
	
	public void init()
	{
        elapsedTime = 0;
        totalTime = 0;
        lastTimeMillis = System.currentTimeMillis();
	    // When not paused, all setup runs at once. Each step runs at least once and repeats until
	    // its pending counter is back to 0.
	    if(!paused)
        {
            worldPending = 0;
            do { setupWorld(); } while(worldPending != 0);
            hudPending = 0;
            do { setupHud(); } while(hudPending != 0);
            actorsPending = 0;
            do { setupActors(); } while(actorsPending != 0);

            // first resume music if none is currently playing
            if(!audio.isBusy()) audio.startMusic();

            // trim array size to the objects in use
            trimObjects();
            sortByDepth();
        }
	}


	public void release()
	{
		if(objects != null)
		{
			for(int i=0;i<objects.length;i++)
			{
				if(objects[i] != null)
				{
					objects[i].unload();
					objects[i] = null;
				}
			}
		}
		
		if(spriteLayer != null)
		{
			spriteLayer.unload();
			spriteLayer = null;
		}

		if(label != null)
		{
			label.unload();
			label = null;
		}
	}
}

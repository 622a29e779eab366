package unnamed;

/**
 * Level screen that builds the world from stage data, scrolls a camera that follows the hero, and
 * checks for defeat and completion.
 */
public class GameLevelScreen extends GameScreen3 {
    protected PieceManager pieceManager;
    protected SpriteGroup joypad;
    protected BoardListener hud;
    protected BarPanel topBar;
    protected ScoreDialog timerDisplay;
    protected MenuPanel scoreDisplay;
    protected FlipperPair soundToggle;
    protected ResultPanel resultPanel;
    protected PlayerShip hero;
    protected StarField foregroundLayer;
    protected SpinningBar backgroundLayer;
    protected GameScreen gameScreen;

    protected int cameraX;
    protected int cameraY;
    protected int worldWidth;
    protected int worldHeight;
    protected ScrollingBackground camera;
    protected final int limit = 2;
    protected int spare = 0;
    protected int extra = 0;
    protected int elapsedTicks = 0;
    /**
     * Field initializers run in order: levelIndex must be set before calcStage reads it and before
     * stageTime is looked up.
     */
    protected int levelIndex = GameTables.tickCount;
    protected int stageGroup = calcStage(levelIndex);
    protected int stageTime = GameTables.levelSettings[levelIndex][0];

    protected boolean dragging = false;
	protected TouchTracker touch = TouchTracker.getInstance();
    protected KeyMap keys = KeyMap.getInstance();
	protected int[] horizontalMargins = {16, 24};
	protected int[] scrollLimits = {96, 144, 128, 192};

    public SegmentBuffer random;

    public GameLevelScreen() 
    {
        super();

        this.random = new SegmentBuffer();
    }
    
    /**
     * Pauses the hero, layers and board. pieceManager and hud may be null.
     */
    public void showSprites()
    {
        hero.setPaused(true);
        backgroundLayer.setPaused(true);
        gameScreen.setPaused(true);
        if(pieceManager != null) pieceManager.setPaused(true);
        if(hud != null) hud.setPaused(true);
    }

    /**
     * Resumes everything that showSprites paused.
     */
    public void hideSprites()
    {
        hero.setPaused(false);
        backgroundLayer.setPaused(false);
        gameScreen.setPaused(false);
        if(pieceManager != null) pieceManager.setPaused(false);
        if(hud != null) hud.setPaused(false);
    }

    @Override
    public void onPause() 
    {
        // An enabled soundToggle marks the pause, so a second call does nothing.
        if(!soundToggle.isEnabled())
        {
            soundToggle.setEnabled(true);

            if(BattleScreen.paused3 || OptionsScreen.soundToggled)
                SoundController.getInstance().stopAll();
        }
    }

    public void resume()
    {
        if(soundToggle.isEnabled())
        {
            soundToggle.setEnabled(false);

            if(BattleScreen.paused3 || OptionsScreen.soundToggled)
                SoundController.getInstance().triggerFirst();
        }
    }

    protected int calcStage(int level)
    {
        // Levels 0-3 map to 0, 4-10 to 1 and 11-18 to 2. Everything else, negatives included, maps
        // to 3.
        if(level >= 0 & level < 4)
            return 0;
        else if(level >= 4 && level < 11)
            return 1;
        else if(level >= 11 && level < 19)
            return 2;
        else
            return 3;
    }

    protected void onHeroDefeated() { }

    protected void onHeroFinished() { }

    @Override
    protected void setupWorld() {
        camera = new ScrollingBackground(stageGroup, worldHeight);
        backgroundLayer = new SpinningBar(camera.getImageWidth(), worldHeight, 51);
        foregroundLayer = new StarField(6, 51);

        // set tiling map and sprites image
        switch(stageGroup)
        {
            case 0:
                backgroundLayer.drawFrames(7196, 7180, 0);
                foregroundLayer.setStarSprite(7196, 7180, 1);  
                break;

            case 1:
                backgroundLayer.drawFrames(7197, 7181, 0);
                foregroundLayer.setStarSprite(7197, 7181, 1);
                break;

            case 2:
                backgroundLayer.drawFrames(7198, 7182, 0);
                foregroundLayer.setStarSprite(7198, 7182, 1);
                break;

            case 3:
                backgroundLayer.drawFrames(7199, 7183, 0);
                foregroundLayer.setStarSprite(7199, 7183, 1);
                break;
        }

        // Insertion order sets slot order, which breaks depth ties when drawing.
        addObject(backgroundLayer);
        addObject(foregroundLayer);

        // add hero
        topBar = new BarPanel(61, stageTime);
        addObject(topBar);

        hero = new PlayerShip(60);
        hero.placeAt(worldWidth / 2, scrollLimits[1]);
        hero.setHud(topBar);
        addObject(hero);

        // add interface objects
        soundToggle = new FlipperPair(70);
        soundToggle.initGroup();
        soundToggle.setEnabled(false);
        addObject(soundToggle);

        joypad = new SpriteGroup(1, 70, 0);
        
        // The joypad bounds cover the whole 320x480 screen.
        int[] bounds = new int[4];
        bounds[2] = 320;
        bounds[3] = 480;
        int[] map1 = {3,1,2};
        
        joypad.addSprite(6179, 6159, map1, bounds, 2, 2);

        joypad.setEnabled(true);
        addObject(joypad);

        // add dialog boxes
        timerDisplay = new ScoreDialog(71, levelIndex);
        // Levels 3, 10 and 18 are the last levels of the ranges in calcStage.
        if(levelIndex == 3 || levelIndex == 10 || levelIndex == 18|| levelIndex==26)
            timerDisplay.setupLayout(true);
        else
            timerDisplay.setupLayout(false);

        timerDisplay.setEnabled(false);
        addObject(timerDisplay);

        scoreDisplay = new MenuPanel(71);
        scoreDisplay.buildLeft();
        scoreDisplay.setEnabled(false);
        addObject(scoreDisplay);

        // The result panel is created here, but setupActors adds it only on some first plays.
        resultPanel = new ResultPanel(71);
        resultPanel.setEnabled(false);
    }

    @Override
    protected void setupHud() { }

    @Override
    protected void setupActors()  {
        soundToggle.initLabel();
        timerDisplay.buildLabels();
        scoreDisplay.buildRight();
        resultPanel.createBox();

        // With no saved count for levels 0, 3, 7 or 19, shows the result panel and pauses the
        // sprites.
        if(GameStats.stageCounts[levelIndex] == 0)
        {
            switch(levelIndex)
            {
                case 0:
                    resultPanel.layout(6165,6146);
                    resultPanel.setEnabled(true);
                    addObject(resultPanel);
                    showSprites();

                    soundToggle.setEnabled(false);
                    break;

                case 3:
                    resultPanel.layout(6166,6147);
                    resultPanel.setEnabled(true);
                    addObject(resultPanel);
                    showSprites();

                    soundToggle.setEnabled(false);
                    break;

                case 7:
                    resultPanel.layout(6167,6148);
                    resultPanel.setEnabled(true);
                    addObject(resultPanel);
                    showSprites();

                    soundToggle.setEnabled(false);
                    break;

                case 19:
                    resultPanel.layout(6168,6149);
                    resultPanel.setEnabled(true);
                    addObject(resultPanel);
                    showSprites();

                    soundToggle.setEnabled(false);
                    break;
            }
        }
    }

    protected void saveProgress()
    {
        GameStats.spareCounter = levelIndex;
        // Keeps only a higher star count.
        if(this.timerDisplay.getStarCount() > GameStats.stageCounts[levelIndex])
            GameStats.stageCounts[levelIndex] = timerDisplay.getStarCount();
        GameEngine.overlay.saveEntry(1);
        GameEngine.overlay.saveEntry(0);
    }

    protected void advanceLevel()
    {
        GameTables.tickCount++;
        GameEngine.currentScene.setState((short) 10);
    }

    /**
     * The horizontal dead zone is screen x 96..224 and the vertical one is 144..336. The camera
     * stays within [0, worldWidth-320] and [0, worldHeight-480]. A world 640 wide gives cameraX in
     * 0..320. Layers shift by half a step.
     */
    protected void scrollCamera() {
    	// horizontal scrolling
		if(hero.getLeft() - cameraX < scrollLimits[0] && cameraX > 0) 
		{
			cameraX -= hero.getMoveStep();
			if(cameraX < 0) cameraX = 0;

            camera.moveLeft(hero.getMoveStep()/2);
            
            foregroundLayer.scrollRight(hero.getMoveStep()/2);
            
			// Pins the hero to the dead-zone edge after the camera moves.
			hero.setX(cameraX + scrollLimits[0] + hero.getHalfFrameWidth());
		}
		else if(cameraX - hero.getMoveStep() <= 0 && hero.getLeft() - cameraX <
                horizontalMargins[0])
		{
			hero.setX(horizontalMargins[0] + hero.getHalfFrameWidth());
		}

		if(hero.getRight() - cameraX > scrollLimits[0] + scrollLimits[2] && cameraX <
                worldWidth-320)
		{
			cameraX += hero.getMoveStep();
			if(cameraX > worldWidth-320) cameraX = worldWidth-320;

            camera.moveRight(hero.getMoveStep()/2);

            foregroundLayer.scrollLeft(hero.getMoveStep()/2);
            
			hero.setX(cameraX + scrollLimits[0] + scrollLimits[2] - hero.getHalfFrameWidth());
		}
		else if(cameraX + hero.getMoveStep() >= worldWidth-320 && hero.getRight()
                > worldWidth-horizontalMargins[0])
		{
			hero.setX(worldWidth - hero.getHalfFrameWidth() - horizontalMargins[0]);
		}

		// vertical scrolling
		if(hero.getTop() - cameraY < scrollLimits[1] && cameraY > 0)
		{
			cameraY -= hero.getMoveStep();
			if(cameraY < 0) cameraY = 0;

            hero.setY(cameraY + scrollLimits[1] + hero.getHalfFrameHeight());
		}
		else if(cameraY - hero.getMoveStep() <= 0 && hero.getTop() - cameraY <
                horizontalMargins[1])
		{
			hero.setY(horizontalMargins[1] + hero.getHalfFrameHeight());
		}

		if(hero.getBottom() - cameraY > scrollLimits[1] + scrollLimits[3] &&
                cameraY < worldHeight-480)
		{
			cameraY += hero.getMoveStep();
			if(cameraY > worldHeight-480) cameraY = worldHeight-480;

            hero.setY(cameraY + scrollLimits[1] + scrollLimits[3] - hero.getHalfFrameHeight());
		}
		else if(cameraY + hero.getMoveStep() >= worldHeight-480 &&
                hero.getFootY() > worldHeight-backgroundLayer.getLastValue())
		{
			hero.setY(worldHeight-backgroundLayer.getLastValue() - hero.getCoreHeight());
		}
    }
    
	protected void handleInput() {
		// if touch pressed
    	if(touch.tapped[0] && touch.isPointInRect(joypad.getItemBounds(0), 0)) 
    	{
    		dragging = true;
    		joypad.armItem(0);
    	}
    	
    	if(touch.pressed[0]) 
    	{
    		if(dragging)
    		{
    			if(touch.isPointInRect(joypad.getItemBounds(0), 0))
    				joypad.armItem(0);
    			else joypad.disarmItem(0);
    		}
    		else if(!hero.isPaused())
    		{
				// steer player
				if(touch.getY(0) > hero.getY() + hero.getHalfFrameHeight() - cameraY)
					hero.steerSouth();
				else if(touch.getY(0) < hero.getY() - hero.getHalfFrameHeight() - cameraY)
					hero.steerNorth();

				if(touch.getX(0) > hero.getX() + hero.getHalfFrameWidth() - cameraX)
					hero.steerEast();
				else if(touch.getX(0) < hero.getX() - hero.getHalfFrameWidth() - cameraX)
					hero.steerWest();
            }
        }

		// if touch released
    	if(touch.released[0]) 
		{
			// shoot
    		hero.shoot();
    		
			// fire the button if released on it
			if(dragging)
			{
				dragging = false;
				if(touch.isPointInRect(joypad.getItemBounds(0), 0)) 
					joypad.fireItem(0);
			}
    	}
    }

    @Override
    public void update2() 
    {
    	super.update2();

        if(paused) return; 

        // Counts time only while neither the pause toggle nor the result panel is showing.
        if(!soundToggle.isEnabled() && !resultPanel.isEnabled()) elapsedTicks += delta;

		camera.setVerticalOffset(cameraY);
		
        hero.setOrigin(cameraX, cameraY);
        backgroundLayer.setOrigin(0, cameraY);
        foregroundLayer.setOrigin(0, camera.getOffsetY());
        gameScreen.setOrigin(cameraX, cameraY);

        // check game end conditions
        if(hero.isDestroyed())
        {
            onHeroDefeated();
        }
        else 
        {
            if(this.gameScreen.isCleared())
            {
                onHeroFinished();
            }
        }
    }

    @Override
    protected void paint(CanvasPainter g) {
        camera.draw(g);
    }
}

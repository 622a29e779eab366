/*
 * Drives one level on top of GameScreen3's loading and update cycle. setupWorld builds the stage
 * layers chosen by stageGroup, the top bar, the ship and the pause and dialog objects; setupActors
 * fills in labels and, on some levels with no saved stars, adds a result panel that pauses the
 * sprites. Each update after loading accumulates play time, sets the origins of the ship, ground
 * row, base and foreground from the camera, and calls onLevelFailed or onLevelCleared, both empty
 * here. scrollCamera keeps the ship inside a dead zone of the 320 by 480 view, and handleInput
 * turns touches into steering, shooting and pause-button presses.
 */
package unnamed;

/**
 * Level screen that builds the world from stage data, scrolls a camera that follows the ship, and
 * checks for defeat and completion.
 */
public class GameLevelScreen extends GameScreen3 {
    protected PieceManager pieceManager;
    protected SpriteGroup pauseButton;
    protected BoardListener hud;
    protected BarPanel topBar;
    protected ScoreDialog clearDialog;
    protected MenuPanel failDialog;
    protected FlipperPair pauseMenu;
    protected ResultPanel resultPanel;
    protected PlayerShip ship;
    protected StarField foregroundLayer;
    protected SpinningBar groundRow;
    protected GameScreen base;

    /**
     * Top-left corner of the 320 by 480 view in world coordinates, kept between 0 and
     * worldWidth-320 or worldHeight-480 by scrollCamera.
     */
    protected int cameraX;
    protected int cameraY;
    protected int worldWidth;
    protected int worldHeight;
    protected ScrollingBackground background;
    protected final int limit = 2;
    protected int spare = 0;
    protected int extra = 0;
    /**
     * Adds delta only while neither the pause menu nor the result panel is shown.
     */
    protected int elapsedTicks = 0;
    /**
     * Field initializers run in order: levelIndex must be set before calcStage reads it and before
     * stageTarget is looked up.
     */
    protected int levelIndex = GameTables.tickCount;
    protected int stageGroup = calcStage(levelIndex);
    protected int stageTarget = GameTables.levelSettings[levelIndex][0];

    protected boolean dragging = false;
	protected TouchTracker touch = TouchTracker.getInstance();
    protected KeyMap keys = KeyMap.getInstance();
	/**
	 * Smallest gap kept between the ship and the world's left and right edges (16) and its top
	 * (24).
	 */
	protected int[] edgeMargins = {16, 24};
	/**
	 * Dead zone in screen coordinates: left 96, top 144, width 128, height 192, so the ship moves
	 * freely between x 96 and 224 and y 144 and 336 before the camera scrolls.
	 */
	protected int[] scrollLimits = {96, 144, 128, 192};

    public SegmentBuffer segments;

    public GameLevelScreen() 
    {
        super();

        this.segments = new SegmentBuffer();
    }
    
    /**
     * Pauses the ship, layers and board. pieceManager and hud may be null.
     */
    public void pauseSprites()
    {
        ship.setPaused(true);
        groundRow.setPaused(true);
        base.setPaused(true);
        if(pieceManager != null) pieceManager.setPaused(true);
        if(hud != null) hud.setPaused(true);
    }

    /**
     * Resumes everything that pauseSprites paused.
     */
    public void resumeSprites()
    {
        ship.setPaused(false);
        groundRow.setPaused(false);
        base.setPaused(false);
        if(pieceManager != null) pieceManager.setPaused(false);
        if(hud != null) hud.setPaused(false);
    }

    @Override
    public void onPause() 
    {
        // An enabled pauseMenu marks the pause, so a second call does nothing.
        if(!pauseMenu.isEnabled())
        {
            pauseMenu.setEnabled(true);

            if(BattleScreen.soundOn || OptionsScreen.soundOn)
                SoundController.getInstance().stopAll();
        }
    }

    public void resume()
    {
        // Restarts music only when the pause menu was showing, so calling resume during play does
        // nothing.
        if(pauseMenu.isEnabled())
        {
            pauseMenu.setEnabled(false);

            if(BattleScreen.soundOn || OptionsScreen.soundOn)
                SoundController.getInstance().startMusic();
        }
    }

    /**
     * Maps a level index to one of four stage groups: 0-3 give 0, 4-10 give 1, 11-18 give 2, and
     * anything else, including negatives, gives 3; level 12 lands in group 2.
     */
    protected int calcStage(int level)
    {
        if(level >= 0 & level < 4)
            return 0;
        else if(level >= 4 && level < 11)
            return 1;
        else if(level >= 11 && level < 19)
            return 2;
        else
            return 3;
    }

    protected void onLevelFailed() { }

    protected void onLevelCleared() { }

    @Override
    protected void setupWorld() {
        background = new ScrollingBackground(stageGroup, worldHeight);
        groundRow = new SpinningBar(background.getImageWidth(), worldHeight, 51);
        foregroundLayer = new StarField(6, 51);

        // set tiling map and sprites image
        switch(stageGroup)
        {
            // calcStage only returns 0 to 3, so one case always applies; each group uses its own
            // frame pair for both the ground row and the foreground layer.
            case 0:
                groundRow.drawFrames(7196, 7180, 0);
                foregroundLayer.setStarSprite(7196, 7180, 1);  
                break;

            case 1:
                groundRow.drawFrames(7197, 7181, 0);
                foregroundLayer.setStarSprite(7197, 7181, 1);
                break;

            case 2:
                groundRow.drawFrames(7198, 7182, 0);
                foregroundLayer.setStarSprite(7198, 7182, 1);
                break;

            case 3:
                groundRow.drawFrames(7199, 7183, 0);
                foregroundLayer.setStarSprite(7199, 7183, 1);
                break;
        }

        addObject(groundRow);
        addObject(foregroundLayer);

        // add ship
        topBar = new BarPanel(61, stageTarget);
        addObject(topBar);

        ship = new PlayerShip(60);
        // The ship starts at the world's horizontal centre and at y 144, the top line of the dead
        // zone.
        ship.placeAt(worldWidth / 2, scrollLimits[1]);
        ship.setHud(topBar);
        addObject(ship);

        // add interface objects
        pauseMenu = new FlipperPair(70);
        pauseMenu.initGroup();
        pauseMenu.setEnabled(false);
        addObject(pauseMenu);

        pauseButton = new SpriteGroup(1, 70, 0);
        
        // The pauseButton bounds cover the whole 320x480 screen.
        int[] bounds = new int[4];
        bounds[2] = 320;
        bounds[3] = 480;
        int[] frames = {3,1,2};
        
        pauseButton.addSprite(6179, 6159, frames, bounds, 2, 2);

        pauseButton.setEnabled(true);
        addObject(pauseButton);

        // add dialog boxes
        clearDialog = new ScoreDialog(71, levelIndex);
        // 3, 10 and 18 are the last levels of stage groups 0 to 2 in calcStage; these and 26 get
        // the alternate dialog layout.
        if(levelIndex == 3 || levelIndex == 10 || levelIndex == 18|| levelIndex==26)
            clearDialog.setupLayout(true);
        else
            clearDialog.setupLayout(false);

        clearDialog.setEnabled(false);
        addObject(clearDialog);

        failDialog = new MenuPanel(71);
        failDialog.buildButton();
        failDialog.setEnabled(false);
        addObject(failDialog);

        // Built here but added to the screen only by setupActors.
        resultPanel = new ResultPanel(71);
        resultPanel.setEnabled(false);
    }

    @Override
    protected void setupHud() { }

    @Override
    protected void setupActors()  {
        pauseMenu.initLabel();
        clearDialog.buildLabels();
        failDialog.buildLabel();
        resultPanel.createBox();

        // A zero entry means no stars are stored for this level, since saveProgress writes them,
        // so levels 0, 3, 7 and 19 show their panel until a star count is recorded.
        if(GameStats.stageCounts[levelIndex] == 0)
        {
            switch(levelIndex)
            {
                case 0:
                    resultPanel.layout(6165,6146);
                    resultPanel.setEnabled(true);
                    addObject(resultPanel);
                    // With the sprites paused and the pause menu hidden, update also stops adding
                    // to elapsedTicks while the panel is up.
                    pauseSprites();

                    pauseMenu.setEnabled(false);
                    break;

                case 3:
                    resultPanel.layout(6166,6147);
                    resultPanel.setEnabled(true);
                    addObject(resultPanel);
                    pauseSprites();

                    pauseMenu.setEnabled(false);
                    break;

                case 7:
                    resultPanel.layout(6167,6148);
                    resultPanel.setEnabled(true);
                    addObject(resultPanel);
                    pauseSprites();

                    pauseMenu.setEnabled(false);
                    break;

                case 19:
                    resultPanel.layout(6168,6149);
                    resultPanel.setEnabled(true);
                    addObject(resultPanel);
                    pauseSprites();

                    pauseMenu.setEnabled(false);
                    break;
            }
        }
    }

    protected void saveProgress()
    {
        GameStats.spareCounter = levelIndex;
        // Only a higher star count replaces the stored one, so replaying a level never lowers its
        // record.
        if(this.clearDialog.getStarCount() > GameStats.stageCounts[levelIndex])
            GameStats.stageCounts[levelIndex] = clearDialog.getStarCount();
        GameEngine.overlay.saveEntry(1);
        GameEngine.overlay.saveEntry(0);
    }

    protected void advanceLevel()
    {
        // The next GameLevelScreen reads the raised value as its levelIndex during field
        // initialisation.
        GameTables.tickCount++;
        GameEngine.currentScene.setState((short) 10);
    }

    protected void scrollCamera() {
    	// horizontal scrolling
		if(ship.getLeft() - cameraX < scrollLimits[0] && cameraX > 0) 
		{
			// Scrolls left when the ship's left edge is within 96 pixels of the view's left and
			// the camera is not at 0; with cameraX 100 and the ship's left at 180 the gap is 80,
			// so the camera moves left one move step, clamped at 0.
			cameraX -= ship.getMoveStep();
			if(cameraX < 0) cameraX = 0;

            // The background and foreground shift by only half a step, so they move slower than
            // the camera.
            background.moveLeft(ship.getMoveStep()/2);
            
            foregroundLayer.scrollRight(ship.getMoveStep()/2);
            
			// Pins the ship to the dead-zone edge after the camera moves.
			ship.setX(cameraX + scrollLimits[0] + ship.getHalfFrameWidth());
		}
		else if(cameraX - ship.getMoveStep() <= 0 && ship.getLeft() - cameraX <
                edgeMargins[0])
		{
			// Once the camera cannot move further left, the ship is held at least 16 pixels from x
			// 0.
			ship.setX(edgeMargins[0] + ship.getHalfFrameWidth());
		}

		// The dead zone's right edge is 96 + 128 = 224 pixels into the view; passing it scrolls
		// right with cameraX capped at worldWidth-320.
		if(ship.getRight() - cameraX > scrollLimits[0] + scrollLimits[2] && cameraX <
                worldWidth-320)
		{
			cameraX += ship.getMoveStep();
			if(cameraX > worldWidth-320) cameraX = worldWidth-320;

            background.moveRight(ship.getMoveStep()/2);

            foregroundLayer.scrollLeft(ship.getMoveStep()/2);
            
			ship.setX(cameraX + scrollLimits[0] + scrollLimits[2] - ship.getHalfFrameWidth());
		}
		else if(cameraX + ship.getMoveStep() >= worldWidth-320 && ship.getRight()
                > worldWidth-edgeMargins[0])
		{
			ship.setX(worldWidth - ship.getHalfFrameWidth() - edgeMargins[0]);
		}

		// vertical scrolling
		if(ship.getTop() - cameraY < scrollLimits[1] && cameraY > 0)
		{
			// Vertical scrolling moves only the camera and ship here; update passes cameraY to the
			// background and ground row.
			cameraY -= ship.getMoveStep();
			if(cameraY < 0) cameraY = 0;

            ship.setY(cameraY + scrollLimits[1] + ship.getHalfFrameHeight());
		}
		else if(cameraY - ship.getMoveStep() <= 0 && ship.getTop() - cameraY <
                edgeMargins[1])
		{
			ship.setY(edgeMargins[1] + ship.getHalfFrameHeight());
		}

		if(ship.getBottom() - cameraY > scrollLimits[1] + scrollLimits[3] &&
                cameraY < worldHeight-480)
		{
			cameraY += ship.getMoveStep();
			if(cameraY > worldHeight-480) cameraY = worldHeight-480;

            ship.setY(cameraY + scrollLimits[1] + scrollLimits[3] - ship.getHalfFrameHeight());
		}
		else if(cameraY + ship.getMoveStep() >= worldHeight-480 &&
                ship.getFootY() > worldHeight-groundRow.getTileHeight())
		{
			// At the world's bottom the ship is stopped on the ground row, its y set the ground
			// tile height plus its core height above the bottom.
			ship.setY(worldHeight-groundRow.getTileHeight() - ship.getCoreHeight());
		}
    }
    
	/**
	 * A tap that starts on the pause button begins a drag that only the button tracks; otherwise a
	 * held touch steers toward the touch point, compared in screen coordinates by subtracting the
	 * camera. With the ship at y 300, half height 16 and cameraY 100, its screen band is 184 to
	 * 216, so a touch at y 250 steers south.
	 */
	protected void handleInput() {
		// if touch pressed
    	if(touch.tapped[0] && touch.isPointInRect(pauseButton.getItemBounds(0), 0)) 
    	{
    		dragging = true;
    		pauseButton.armItem(0);
    	}
    	
    	if(touch.pressed[0]) 
    	{
    		if(dragging)
    		{
    			if(touch.isPointInRect(pauseButton.getItemBounds(0), 0))
    				pauseButton.armItem(0);
    			else pauseButton.disarmItem(0);
    		}
    		else if(!ship.isPaused())
    		{
				// steer player
				if(touch.getY(0) > ship.getY() + ship.getHalfFrameHeight() - cameraY)
					ship.steerSouth();
				else if(touch.getY(0) < ship.getY() - ship.getHalfFrameHeight() - cameraY)
					ship.steerNorth();

				if(touch.getX(0) > ship.getX() + ship.getHalfFrameWidth() - cameraX)
					ship.steerEast();
				else if(touch.getX(0) < ship.getX() - ship.getHalfFrameWidth() - cameraX)
					ship.steerWest();
            }
        }

		// if touch released
    	if(touch.released[0]) 
		{
			// shoot
    		ship.shoot();
    		
			// fire the button if released on it
			if(dragging)
			{
				// Every release shoots, even one ending a pause-button drag; the drag state is
				// cleared before the button is tested.
				dragging = false;
				if(touch.isPointInRect(pauseButton.getItemBounds(0), 0)) 
					pauseButton.fireItem(0);
			}
    	}
    }

    @Override
    public void update() 
    {
    	// super.update runs GameScreen3.tick, which runs the loading phases while paused; the rest
    	// runs only once loading has unpaused the screen.
    	super.update();

        if(paused) return; 

        if(!pauseMenu.isEnabled() && !resultPanel.isEnabled()) elapsedTicks += delta;

		background.setVerticalOffset(cameraY);
		
        ship.setOrigin(cameraX, cameraY);
        groundRow.setOrigin(0, cameraY);
        // The foreground follows the background's vertical offset rather than cameraY directly.
        foregroundLayer.setOrigin(0, background.getOffsetY());
        base.setOrigin(cameraX, cameraY);

        // check game end conditions
        if(ship.isDestroyed())
        {
            // A destroyed ship is checked first, so failure wins when the base is also cleared in
            // the same update.
            onLevelFailed();
        }
        else 
        {
            if(this.base.isCleared())
            {
                onLevelCleared();
            }
        }
    }

    @Override
    protected void paint(CanvasPainter g) {
        // Only the background is painted here; GameScreen3.render calls this at the depth-40
        // boundary between objects.
        background.draw(g);
    }
}

package unnamed;

public class GameScreen2 extends GameLevelScreen
{
	private UnitPool overlay2;
	private EnemySpawner playerSprite;
	private EnemyBehavior effectLayer;
	private MissileManager scoreOverlay;
	private ParticleField boardLayer;
	public GameScreen2()
	{
		super();

		worldWidth = 640;
		worldHeight = 640;
		// Centres the 320-wide view: (640 - 320) / 2 = 160.
		cameraX = (worldWidth - 320) / 2;

		progress.startProgress(5);
	}

	@Override
	public void showSprites()
	{
		super.showSprites();
		// The scoreOverlay, effectLayer and overlay layers exist only for some stages. The other
		// three exist only after setupWorld, so call this after it.
		if (scoreOverlay != null)
			scoreOverlay.setPaused(true);
		if (effectLayer != null)
			effectLayer.setPaused(true);
		if (pieceManager != null)
			pieceManager.setPaused(true);
		playerSprite.setPaused(true);
		overlay2.setPaused(true);
		boardLayer.setPaused(true);
	}

	@Override
	public void hideSprites()
	{
		super.hideSprites();
		if (scoreOverlay != null)
			scoreOverlay.setPaused(false);
		if (effectLayer != null)
			effectLayer.setPaused(false);
		if (pieceManager != null)
			pieceManager.setPaused(false);
		playerSprite.setPaused(false);
		overlay2.setPaused(false);
		boardLayer.setPaused(false);
	}

	@Override
	public void onPause()
	{
		// Does nothing while any result or fail dialog is open.
		if (!timerDisplay.isEnabled() && !scoreDisplay.isEnabled() && !resultPanel.isEnabled())
		{
			super.onPause();
			showSprites();
		}
	}

	@Override
	public void resume()
	{
		super.resume();
		hideSprites();
	}

	// Show fail dialog
	@Override
	protected void onHeroDefeated()
	{
		// update2 calls this every frame once the grid fails, so the guard shows the dialog only
		// once.
		if (!scoreDisplay.isEnabled())
		{
			showSprites();
			scoreDisplay.setEnabled(true);
		}
	}

	// Show clear dialog
	@Override
	protected void onHeroFinished()
	{
		if (!timerDisplay.isEnabled())
		{
			showSprites();
			// These three calls add stars and gold before setEnabled reads the star count, so they
			// must come first.
			timerDisplay.showProgress(hero.getHealthPercent());
			timerDisplay.showPercent(100);
			timerDisplay.showTime(elapsedTicks);
			timerDisplay.setEnabled(true);
			// The cap is applied after all the increments above.
			if (GameStats.gold > 999)
				GameStats.gold = 999;
		}
	}

	// Build game field:overlays, bars, and actors
	@Override
	protected void setupWorld()
	{
		super.setupWorld();
		backgroundLayer.setDepth(57);

		topBar.buildLayout(true);
		topBar.buildTimerBar();
		topBar.setHealthTarget(100);

		// Build grid
		gameScreen = new GameScreen(worldWidth, worldHeight, 52, true);
		gameScreen.setScoreView(topBar);
		gameScreen.drawRows();
		addObject(gameScreen);

		horizontalMargins[1] = gameScreen.getButtonHeight() / 3;

		foregroundLayer.setSpawnOffset(gameScreen.getButtonHeight());
		foregroundLayer.spawnStars();

		boardLayer = new ParticleField(57, 57);
		boardLayer.setThresholds(gameScreen.getButtonHeight(), worldHeight - backgroundLayer.getLastValue());
		boardLayer.spawnParticles(worldWidth, worldHeight);

		gameScreen.setStateMachine(boardLayer);
		addObject(boardLayer);

		overlay2 = new UnitPool(55);
		playerSprite = new EnemySpawner(levelIndex, worldWidth, worldHeight, 56);

		// The spawner must exist before the random generation and overlay2 use it.
		playerSprite.buildRow(backgroundLayer.getLastValue(), levelIndex != 3);

		playerSprite.setUnitPool(overlay2);
		playerSprite.loadKinds();
		gameScreen.setRowsListener(playerSprite);
		addObject(playerSprite);

		progress.advance();

		// Spawn piece manager overlays
		int i2 = GameTables.levelFlags[levelIndex][0];
		int i3 = GameTables.levelFlags[levelIndex][1];
		int i4 = GameTables.levelFlags[levelIndex][2];
		// The piece layer is built only when the stage's masks sum above zero.
		if (i2 + i3 + i4 > 0)
		{
			random.clear();
			random.loadSegments(playerSprite, GameEngine.nextRandom() % 2);
			ObjectList parts = random.getItems();
			pieceManager = new PieceManager(i2 + i3 + i4, 54);
			pieceManager.setScrollY(worldWidth);
			pieceManager.setPlayer(hero);
			pieceManager.loadTiles(parts);
			pieceManager.reset(i2 + i3 + i4, 0);
			pieceManager.spawnFixed(i2, i3, i4);
			addObject(pieceManager);
		}

		overlay2.setLimit(gameScreen.getButtonHeight());
		overlay2.setScrollX(worldHeight);
		overlay2.setScrollY(worldWidth);
		overlay2.reset();
		overlay2.setPlayer(hero);
		overlay2.setGameScreen(gameScreen);
		overlay2.setSpawner(playerSprite);
		gameScreen.setListener(overlay2);
		addObject(overlay2);

		progress.advance();

		// Missile and effect layers exist only on stage 26 and are wired to each other.
		if (levelIndex == 26)
		{
			effectLayer = new EnemyBehavior(54);

			scoreOverlay = new MissileManager(55);
			scoreOverlay.setLimitY(gameScreen.getButtonHeight());
			scoreOverlay.setScrollX(worldHeight);
			scoreOverlay.setScrollY(worldWidth);
			scoreOverlay.clearAll();
			scoreOverlay.setPlayer(hero);
			scoreOverlay.setGameScreen(gameScreen);
			scoreOverlay.setBoss(effectLayer);
			gameScreen.setBonusListener(scoreOverlay);
			addObject(scoreOverlay);

			gameScreen.setEndListener(effectLayer);
			effectLayer.setScrollY(worldWidth);
			effectLayer.setScrollX(worldHeight);
			effectLayer.setPlayer(hero);
			effectLayer.setMissiles(scoreOverlay);
			effectLayer.start();
			addObject(effectLayer);
		}

		progress.advance();
	}

	@Override
	protected void setupHud()
	{
		progress.advance();
	}

	@Override
	protected void setupActors()
	{
		super.setupActors();

		progress.advance();
	}

	@Override
	public void update2()
	{
		super.update2();
		if (!paused)
		{
			// Cameras are pushed to every layer before input, so null layers are skipped.
			boardLayer.setOrigin(cameraX, cameraY);
			playerSprite.setOrigin(cameraX, cameraY);
			overlay2.setOrigin(cameraX, cameraY);
			if (effectLayer != null)
				effectLayer.setOrigin(cameraX, cameraY);
			if (scoreOverlay != null)
				scoreOverlay.setOrigin(cameraX, cameraY);
			if (pieceManager != null)
				pieceManager.setOrigin(cameraX, cameraY);

			if (gameScreen.isFailed())
				onHeroDefeated();
			// Only one dialog takes input per frame, in this priority order. The game itself reads
			// input only when none is open.
			if (resultPanel.isEnabled())
			{
				resultPanel.handleInput(touch);
				switch (resultPanel.getMenuIndex())
				{
				case 0:
					resume();
					resultPanel.setEnabled(false);
					break;
				}
			}
			else if (soundToggle.isEnabled())
			{
				soundToggle.handleInput(touch);
				int choice = soundToggle.takeEvent();
				switch (choice)
				{
				case 0:
					resume();
					break;
				case 1:
					GameEngine.currentScene.setState((short) 12);
					break;
				}
			}
			else if (timerDisplay.isEnabled())
			{
				timerDisplay.handleInput(touch);
				switch (timerDisplay.getSelection())
				{
				case 0:
					// Progress is saved before either leaving or advancing.
					saveProgress();
					GameEngine.currentScene.setState((short) 13);
					break;
				case 1:
					saveProgress();
					advanceLevel();
					break;
				}
			}
			else if (scoreDisplay.isEnabled())
			{
				scoreDisplay.handleTouch(touch);
				switch (scoreDisplay.getLeftState())
				{
				case 0:
					GameEngine.currentScene.setState((short) 12);
					break;
				}
			}
			else
			{
				handleInput();
				if (joypad.consumeEvent() == 0)
				{
					onPause();
				}
			}
			scrollCamera();
		}
	}

	@Override
	protected void paint(CanvasPainter g)
	{
		super.paint(g);
	}
}

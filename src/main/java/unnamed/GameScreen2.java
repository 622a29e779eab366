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

		display.setMode(5);
	}

	@Override
	public void showSprites()
	{
		super.showSprites();
		// The scoreOverlay, effectLayer and overlay layers exist only for some stages. The other
		// three exist only after setupWorld, so call this after it.
		if (scoreOverlay != null)
			scoreOverlay.setSuspended(true);
		if (effectLayer != null)
			effectLayer.setSuspended(true);
		if (overlay != null)
			overlay.setSuspended(true);
		playerSprite.setSuspended(true);
		overlay2.setSuspended(true);
		boardLayer.setSuspended(true);
	}

	@Override
	public void hideSprites()
	{
		super.hideSprites();
		if (scoreOverlay != null)
			scoreOverlay.setSuspended(false);
		if (effectLayer != null)
			effectLayer.setSuspended(false);
		if (overlay != null)
			overlay.setSuspended(false);
		playerSprite.setSuspended(false);
		overlay2.setSuspended(false);
		boardLayer.setSuspended(false);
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
			timerDisplay.showProgress(hero.getProgress());
			timerDisplay.showPercent(100);
			timerDisplay.showTime(elapsed);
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

		barPanel.buildLayout(true);
		barPanel.buildTimerBar();
		barPanel.setHealthTarget(100);

		// Build grid
		gameScreen = new GameScreen(worldWidth, worldHeight, 52, true);
		gameScreen.setScoreView(barPanel);
		gameScreen.drawRows();
		addLayer(gameScreen);

		horizontalMargins[1] = gameScreen.getButtonHeight() / 3;

		foregroundLayer.setTop(gameScreen.getButtonHeight());
		foregroundLayer.layout();

		boardLayer = new ParticleField(57, 57);
		boardLayer.setThresholds(gameScreen.getButtonHeight(), worldHeight - backgroundLayer.getLastValue());
		boardLayer.spawnParticles(worldWidth, worldHeight);

		gameScreen.setStateMachine(boardLayer);
		addLayer(boardLayer);

		overlay2 = new UnitPool(55);
		playerSprite = new EnemySpawner(stage, worldWidth, worldHeight, 56);

		// The spawner must exist before the random generation and overlay2 use it.
		playerSprite.buildRow(backgroundLayer.getLastValue(), stage != 3);

		playerSprite.setListener(overlay2);
		playerSprite.loadFrames();
		gameScreen.setRowsListener(playerSprite);
		addLayer(playerSprite);

		display.advance();

		// Spawn piece manager overlays
		int i2 = GameTables.tileMasks[stage][0];
		int i3 = GameTables.tileMasks[stage][1];
		int i4 = GameTables.tileMasks[stage][2];
		// The piece layer is built only when the stage's masks sum above zero.
		if (i2 + i3 + i4 > 0)
		{
			random.reset();
			random.generate(playerSprite, GameEngine.nextRandom() % 2);
			ObjectList parts = random.getResult();
			overlay = new PieceManager(i2 + i3 + i4, 54);
			overlay.setWorldWidth(worldWidth);
			overlay.setHero(hero);
			overlay.loadTiles(parts);
			overlay.reset(i2 + i3 + i4, 0);
			overlay.spawnFixed(i2, i3, i4);
			addLayer(overlay);
		}

		overlay2.setLimit(gameScreen.getButtonHeight());
		overlay2.setWorldHeight(worldHeight);
		overlay2.setWorldWidth(worldWidth);
		overlay2.reset();
		overlay2.setHero(hero);
		overlay2.setHostTarget(gameScreen);
		overlay2.setSpawner(playerSprite);
		gameScreen.setListener(overlay2);
		addLayer(overlay2);

		display.advance();

		// Missile and effect layers exist only on stage 26 and are wired to each other.
		if (stage == 26)
		{
			effectLayer = new EnemyBehavior(54);

			scoreOverlay = new MissileManager(55);
			scoreOverlay.setLimitY(gameScreen.getButtonHeight());
			scoreOverlay.setWorldHeight(worldHeight);
			scoreOverlay.setWorldWidth(worldWidth);
			scoreOverlay.clearAll();
			scoreOverlay.setHero(hero);
			scoreOverlay.setSound(gameScreen);
			scoreOverlay.setWall(effectLayer);
			gameScreen.setBonusListener(scoreOverlay);
			addLayer(scoreOverlay);

			gameScreen.setEndListener(effectLayer);
			effectLayer.setWorldWidth(worldWidth);
			effectLayer.setWorldHeight(worldHeight);
			effectLayer.setHero(hero);
			effectLayer.setScene(scoreOverlay);
			effectLayer.start();
			addLayer(effectLayer);
		}

		display.advance();
	}

	@Override
	protected void setupHud()
	{
		display.advance();
	}

	@Override
	protected void setupActors()
	{
		super.setupActors();

		display.advance();
	}

	@Override
	public void update2()
	{
		super.update2();
		if (!paused)
		{
			// Cameras are pushed to every layer before input, so null layers are skipped.
			boardLayer.setCamera(cameraX, cameraY);
			playerSprite.setCamera(cameraX, cameraY);
			overlay2.setCamera(cameraX, cameraY);
			if (effectLayer != null)
				effectLayer.setCamera(cameraX, cameraY);
			if (scoreOverlay != null)
				scoreOverlay.setCamera(cameraX, cameraY);
			if (overlay != null)
				overlay.setCamera(cameraX, cameraY);

			if (gameScreen.isFailed())
				onHeroDefeated();
			// Only one dialog takes input per frame, in this priority order. The game itself reads
			// input only when none is open.
			if (resultPanel.isEnabled())
			{
				resultPanel.handleInput(input);
				switch (resultPanel.getSelection())
				{
				case 0:
					resume();
					resultPanel.setEnabled(false);
					break;
				}
			}
			else if (soundToggle.isEnabled())
			{
				soundToggle.handleInput(input);
				int choice = soundToggle.getSelection();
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
				timerDisplay.handleInput(input);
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
				scoreDisplay.handleInput(input);
				switch (scoreDisplay.getSelection())
				{
				case 0:
					GameEngine.currentScene.setState((short) 12);
					break;
				}
			}
			else
			{
				handleInput();
				if (joypad.getSelection() == 0)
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

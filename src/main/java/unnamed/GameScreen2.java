/*
 * Runs one level on a 640 by 640 world. setupWorld builds the grid, particles, enemy spawner and
 * unit pool, plus a piece manager and a boss with missiles on some levels, and links them to the
 * grid and the player ship. Each unpaused update moves the layers' origins to the camera, polls
 * the grid for failure, passes touch input to one open overlay or to normal play, and scrolls the
 * camera. The end-of-level handlers pause the sprite layers before enabling their dialog.
 */
package unnamed;

public class GameScreen2 extends GameLevelScreen
{
	private UnitPool units;
	private EnemySpawner spawner;
	private EnemyBehavior boss;
	private MissileManager missiles;
	private ParticleField particles;
	public GameScreen2()
	{
		super();

		// (640 - 320) / 2 puts the camera at 160, centring a 320-wide span on the world.
		worldWidth = 640;
		worldHeight = 640;
		cameraX = (worldWidth - 320) / 2;

		// Five matches the advances made later: three in setupWorld, one in setupHud and one in
		// setupActors.
		progress.startProgress(5);
	}

	@Override
	public void pauseSprites()
	{
		super.pauseSprites();
		// The missiles, boss and pieceManager layers exist only for some stages. The other
		// three exist only after setupWorld, so call this after it.
		if (missiles != null)
			missiles.setPaused(true);
		if (boss != null)
			boss.setPaused(true);
		if (pieceManager != null)
			pieceManager.setPaused(true);
		spawner.setPaused(true);
		units.setPaused(true);
		particles.setPaused(true);
	}

	@Override
	public void resumeSprites()
	{
		super.resumeSprites();
		if (missiles != null)
			missiles.setPaused(false);
		if (boss != null)
			boss.setPaused(false);
		if (pieceManager != null)
			pieceManager.setPaused(false);
		spawner.setPaused(false);
		units.setPaused(false);
		particles.setPaused(false);
	}

	@Override
	public void onPause()
	{
		// A pause request is ignored while the clear, fail or result panel is showing; for the
		// first two, the level-end handlers have already paused the sprites.
		if (!clearDialog.isEnabled() && !failDialog.isEnabled() && !resultPanel.isEnabled())
		{
			super.onPause();
			pauseSprites();
		}
	}

	@Override
	public void resume()
	{
		super.resume();
		resumeSprites();
	}

	// Show fail dialog
	@Override
	protected void onLevelFailed()
	{
		// update calls this every frame once the grid fails, so the guard shows the dialog only
		// once.
		if (!failDialog.isEnabled())
		{
			pauseSprites();
			failDialog.setEnabled(true);
		}
	}

	// Show clear dialog
	@Override
	protected void onLevelCleared()
	{
		if (!clearDialog.isEnabled())
		{
			pauseSprites();
			clearDialog.showProgress(ship.getHealthPercent());
			clearDialog.showPercent(100);
			clearDialog.showTime(elapsedTicks);
			clearDialog.setEnabled(true);
			// Gold is clamped only after the three show calls, and only on the first clear,
			// because of the guard above.
			if (GameStats.gold > 999)
				GameStats.gold = 999;
		}
	}

	// Build game field:overlays, bars, and actors
	@Override
	protected void setupWorld()
	{
		super.setupWorld();
		groundRow.setDepth(57);

		topBar.buildLayout(true);
		topBar.buildTimerBar();
		topBar.setHealthTarget(100);

		// Build grid
		base = new GameScreen(worldWidth, worldHeight, 52, true);
		base.setTopBar(topBar);
		base.drawRows();
		addObject(base);

		edgeMargins[1] = base.getButtonHeight() / 3;

		foregroundLayer.setSpawnOffset(base.getButtonHeight());
		foregroundLayer.spawnStars();

		particles = new ParticleField(57, 57);
		particles.setThresholds(base.getButtonHeight(), worldHeight - groundRow.getTileHeight());
		particles.spawnParticles(worldWidth, worldHeight);

		base.setParticles(particles);
		addObject(particles);

		units = new UnitPool(55);
		spawner = new EnemySpawner(levelIndex, worldWidth, worldHeight, 56);

		// The spawner must exist before the random generation and units use it.
		spawner.buildRow(groundRow.getTileHeight(), levelIndex != 3);

		spawner.setUnitPool(units);
		spawner.loadKinds();
		base.setSpawner(spawner);
		addObject(spawner);

		progress.advance();

		// Spawn piece manager overlays
		int mGreenWhite = GameTables.levelFlags[levelIndex][0];
		int mGreenPink = GameTables.levelFlags[levelIndex][1];
		int mOrangeBlue = GameTables.levelFlags[levelIndex][2];
		// All three counts at zero leave pieceManager null, which pauseSprites, resumeSprites and
		// update check for; otherwise their sum sizes and resets the manager before spawnFixed
		// takes them one by one.
		if (mGreenWhite + mGreenPink + mOrangeBlue > 0)
		{
			segments.clear();
			segments.loadSegments(spawner, GameEngine.nextRandom() % 2);
			ObjectList parts = segments.getItems();
			pieceManager = new PieceManager(mGreenWhite + mGreenPink + mOrangeBlue, 54);
			pieceManager.setWorldWidth(worldWidth);
			pieceManager.setPlayer(ship);
			pieceManager.loadTiles(parts);
			pieceManager.reset(mGreenWhite + mGreenPink + mOrangeBlue, 0);
			pieceManager.spawnFixed(mGreenWhite, mGreenPink, mOrangeBlue);
			addObject(pieceManager);
		}

		units.setLimit(base.getButtonHeight());
		units.setWorldHeight(worldHeight);
		units.setWorldWidth(worldWidth);
		units.reset();
		units.setPlayer(ship);
		units.setBase(base);
		units.setSpawner(spawner);
		base.setUnits(units);
		addObject(units);

		progress.advance();

		// Only level 26 has a boss. It is created before the missiles so the two can be linked
		// both ways, and start runs after all its setters.
		if (levelIndex == 26)
		{
			boss = new EnemyBehavior(54);

			missiles = new MissileManager(55);
			missiles.setLimitY(base.getButtonHeight());
			missiles.setWorldHeight(worldHeight);
			missiles.setWorldWidth(worldWidth);
			missiles.clearAll();
			missiles.setPlayer(ship);
			missiles.setBase(base);
			missiles.setBoss(boss);
			base.setMissiles(missiles);
			addObject(missiles);

			base.setBoss(boss);
			boss.setWorldWidth(worldWidth);
			boss.setWorldHeight(worldHeight);
			boss.setPlayer(ship);
			boss.setMissiles(missiles);
			boss.start();
			addObject(boss);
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
	public void update()
	{
		super.update();
		if (!paused)
		{
			particles.setOrigin(cameraX, cameraY);
			spawner.setOrigin(cameraX, cameraY);
			units.setOrigin(cameraX, cameraY);
			if (boss != null)
				boss.setOrigin(cameraX, cameraY);
			if (missiles != null)
				missiles.setOrigin(cameraX, cameraY);
			if (pieceManager != null)
				pieceManager.setOrigin(cameraX, cameraY);

			if (base.isFailed())
				onLevelFailed();
			// Only one overlay takes input per frame, checked in this order; normal play input
			// runs only when none of them is enabled.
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
			else if (pauseMenu.isEnabled())
			{
				pauseMenu.handleInput(touch);
				switch (pauseMenu.takeEvent())
				{
				case 0:
					resume();
					break;
				case 1:
					// Choice 1 sets scene state 12, the same state that the fail dialog's choice 0
					// sets.
					GameEngine.currentScene.setState((short) 12);
					break;
				}
			}
			else if (clearDialog.isEnabled())
			{
				clearDialog.handleInput(touch);
				switch (clearDialog.getSelection())
				{
				case 0:
					// Both clear choices save progress first; 0 then sets scene state 13, and 1
					// moves to the next level.
					saveProgress();
					GameEngine.currentScene.setState((short) 13);
					break;
				case 1:
					saveProgress();
					advanceLevel();
					break;
				}
			}
			else if (failDialog.isEnabled())
			{
				failDialog.handleTouch(touch);
				switch (failDialog.getSelection())
				{
				case 0:
					GameEngine.currentScene.setState((short) 12);
					break;
				}
			}
			else
			{
				handleInput();
				// A pause-button event of 0 pauses; none of the panels that onPause checks is open
				// in this branch, so its guard always passes here.
				if (pauseButton.consumeEvent() == 0)
				{
					onPause();
				}
			}
			// The camera scrolls on every unpaused frame, even while an overlay holds the input.
			scrollCamera();
		}
	}

	@Override
	protected void paint(CanvasPainter g)
	{
		super.paint(g);
	}
}

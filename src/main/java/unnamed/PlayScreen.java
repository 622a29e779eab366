package unnamed;

/**
 * Play level over a 1600x640 world. Which groups exist depends on the per-level counts and masks
 * in GameTables.
 */
public class PlayScreen extends GameLevelScreen {

	private ParticleGroup ballGroup;

	private EnemyManager board;

	private ItemPanel pieceA;

	private PieceGroup pieceB;

	private PlayerSprite pieceC;

	private MissilePool banner;

	private PieceManager queue;

	private BoardListener nextPiece;

	private HeroA enemyA;
	private HeroB enemyB;
	private HeroC enemyC;
	private HeroD enemyD;

	private BulletPool effects;

	private RandomPicker timer;

	private Board frame;

	public PlayScreen() {

		worldWidth = 1600;
		worldHeight = 640;

		// Starts the camera centred horizontally for a 320-wide view: (1600 - 320) / 2 = 640.
		cameraX = (worldWidth - 320) / 2;

		Display.setMode(7);
	}

	@Override
	public void showSprites() {

		super.showSprites();

		board.setPaused(true);

		if (pieceA != null)
			pieceA.setPaused(true);
		if (pieceB != null)
			pieceB.setPaused(true);
		if (pieceC != null)
			pieceC.setPaused(true);

		if (banner != null)
			banner.setPaused(true);

		if (queue != null)
			queue.setPaused(true);
		if (nextPiece != null)
			nextPiece.setPaused(true);

		if (enemyA != null)
			enemyA.setPaused(true);
		if (enemyB != null)
			enemyB.setPaused(true);
		if (enemyC != null)
			enemyC.setPaused(true);
		if (enemyD != null)
			enemyD.setPaused(true);

		if (effects != null)
			effects.setPaused(true);

		frame.setPaused(true);
		ballGroup.setPaused(true);
	}

	/**
	 * Exact inverse of showSprites; the two lists must stay matched.
	 */
	@Override
	public void hideSprites() {

		super.hideSprites();

		board.setPaused(false);

		if (pieceA != null)
			pieceA.setPaused(false);
		if (pieceB != null)
			pieceB.setPaused(false);
		if (pieceC != null)
			pieceC.setPaused(false);

		if (banner != null)
			banner.setPaused(false);

		if (queue != null)
			queue.setPaused(false);
		if (nextPiece != null)
			nextPiece.setPaused(false);

		if (enemyA != null)
			enemyA.setPaused(false);
		if (enemyB != null)
			enemyB.setPaused(false);
		if (enemyC != null)
			enemyC.setPaused(false);
		if (enemyD != null)
			enemyD.setPaused(false);

		if (effects != null)
			effects.setPaused(false);

		frame.setPaused(false);
		ballGroup.setPaused(false);
	}

	@Override
	public void onPause() {

		// Ignored while any end or result overlay is up, so pausing cannot stack on top of it.
		if (timerDisplay.isEnabled() || scoreDisplay.isEnabled() || resultPanel.isEnabled()) {
			return;
		}

		super.onPause();
		showSprites();
	}

	@Override
	public void resume() {

		super.resume();
		hideSprites();
	}

	@Override
	protected void onHeroDefeated() {

		// Makes repeat calls no-ops once the display is showing.
		if (scoreDisplay.isEnabled()) {
			return;
		}

		showSprites();
		scoreDisplay.setEnabled(true);
	}

	@Override
	protected void onHeroFinished() {

		if (timerDisplay.isEnabled()) {
			return;
		}

		showSprites();
		timerDisplay.setValue(hero.getScore());
		timerDisplay.setLaneCount(laneCount);
		timerDisplay.setTimeLimit(timeLimit);
		timerDisplay.setEnabled(true);
		
		// Caps gold at 999 when a level is finished.
		if(GameStats.gold > 999) {
			GameStats.gold = 999;
		}

	}

	@Override
	protected void setupWorld() {

		super.setupWorld();

		scoreView.setAnimated(false);
		scoreView.setTarget(100);
		scoreView.setOffsetX(0);
		scoreView.setOffsetY(0);

		gameScreen = new GameScreen(worldWidth, worldHeight, 51, false);
		gameScreen.drawLanes();
		gameScreen.resetLanes(laneCount);
		gameScreen.setScoreView(scoreView);
		addObject(gameScreen);
		// A third of the button height: 48 gives 16.
		horizontalMargins[1] = gameScreen.getButtonHeight() / 3;
		foregroundLayer.setTileHeight(gameScreen.getButtonHeight());
		foregroundLayer.build();

		frame = new Board(levelIndex, tileSetId, 5, 52);
		frame.drawSlots(worldHeight - backgroundLayer.getBottomInset());
		addObject(frame);

		// reset runs before each spawnIn, and each pool is read straight after, so a pool holds
		// only the slots of the kind just requested.
		random.reset();
		random.spawnIn(frame, 4);
		ObjectList poolA = random.getPool();

		int padLeft = GameTables.tileRules[levelIndex][1];
		int padRight = GameTables.tileRules[levelIndex][2];
		// With the rule flag set, middleGap fills the remaining slots, so board capacity equals
		// the slot count. For example, 20 slots with pads 3 and 4 gives 13; without the flag it is
		// 0.
		int middleGap = (GameTables.tileRules[levelIndex][0] > 0) ? (random.getSlotCount() - padLeft - padRight) : (0);

		board = new EnemyManager(padLeft + padRight + middleGap, 55);
		board.loadTiles(poolA);
		board.setScrollY(worldWidth);
		board.spawnWave(middleGap, padLeft, padRight);
		board.setGroundLevel(worldHeight - backgroundLayer.getBottomInset());
		addObject(board);

		Display.flush();

		// Twelve masks in four groups of three: base at 0-2, then B at 3-5, C at 6-8 and D at
		// 9-11.
		int mGreenWhite = GameTables.tileMasks[levelIndex][0];
		int mGreenPink = GameTables.tileMasks[levelIndex][1];
		int mOrangeBlue = GameTables.tileMasks[levelIndex][2];
		int mGreenWhiteB = GameTables.tileMasks[levelIndex][3];
		int mGreenPinkB = GameTables.tileMasks[levelIndex][4];
		int mOrangeBlueB = GameTables.tileMasks[levelIndex][5];
		int mGreenWhiteC = GameTables.tileMasks[levelIndex][6];
		int mGreenPinkC = GameTables.tileMasks[levelIndex][7];
		int mOrangeBlueC = GameTables.tileMasks[levelIndex][8];
		int mGreenWhiteD = GameTables.tileMasks[levelIndex][9];
		int mGreenPinkD = GameTables.tileMasks[levelIndex][10];
		int mOrangeBlueD = GameTables.tileMasks[levelIndex][11];

		int itemNum = GameTables.tileRules[levelIndex][7];
		int shipABNum = GameTables.tileRules[levelIndex][9];
		int shipCDNum = GameTables.tileRules[levelIndex][8];

		int heroANum = GameTables.tileRules[levelIndex][3];
		int heroBNum = GameTables.tileRules[levelIndex][4];
		int heroCNum = GameTables.tileRules[levelIndex][5];
		int heroDNum = GameTables.tileRules[levelIndex][6];

		int availableTypesA = mGreenWhiteB + mGreenWhiteC + mGreenWhiteD;
		int availableTypesB = mGreenPinkB + mGreenPinkC + mGreenPinkD;
		int availableTypesC = mOrangeBlueB + mOrangeBlueC + mOrangeBlueD;

		int availableTypes = mGreenWhite + mGreenPink + mOrangeBlue + availableTypesA + availableTypesB
				+ availableTypesC;

		// queue exists only when some mask is nonzero. Otherwise it stays null and is still passed
		// to board and the piece groups below.
		if (availableTypes > 0) {

			random.reset();
			random.spawnIn(frame, 8);
			ObjectList poolB = random.getPool();

			nextPiece = new BoardListener(mGreenWhite + mGreenPink + mOrangeBlue, 54);
			nextPiece.setHero(hero);

			// Capacity covers all twelve masks; reset splits it between the base three and the
			// B/C/D sum.
			queue = new PieceManager(mGreenWhite + mGreenPink + mOrangeBlue + availableTypesA + availableTypesB
					+ availableTypesC, 57);

			queue.setWidth(worldWidth);
			queue.setPlayer(hero);
			queue.setListener(nextPiece);
			queue.loadTiles(poolB);
			queue.reset(mGreenWhite + mGreenPink + mOrangeBlue, availableTypesA + availableTypesB + availableTypesC);
			queue.spawnRandom(mGreenWhite, mGreenPink, mOrangeBlue);

			nextPiece.setListener(queue);
			addObject(queue);
			addObject(nextPiece);
		}

		Display.flush();

		if (itemNum > 0) {

			random.reset();
			random.spawnIn(frame, 5);
			ObjectList poolB = random.getPool();

			pieceA = new ItemPanel(itemNum, 56);
			// Quotas are linked to the queue only when some B/C/D mask is nonzero, which also
			// guarantees queue is non-null here.
			if (availableTypesA + availableTypesB + availableTypesC > 0) {
				pieceA.setQueue(queue);
				pieceA.setQuotas(mGreenWhiteB, mGreenPinkB, mOrangeBlueB);
			}

			pieceA.loadTiles(poolB);
			pieceA.layoutButtons();

			addObject(pieceA);
		}

		if (shipABNum > 0) {

			random.reset();
			random.spawnIn(frame, 6);
			ObjectList poolB = random.getPool();

			pieceB = new PieceGroup(shipABNum, 55);
			if (mGreenWhiteC + mGreenPinkC + mOrangeBlueC > 0) {
				pieceB.setQueue(queue);
				pieceB.setQuotas(mGreenWhiteC, mGreenPinkC, mOrangeBlueC);
			}

			pieceB.loadTiles(poolB);
			pieceB.startSpawning();

			addObject(pieceB);
		}

		if (shipCDNum > 0) {

			random.reset();
			random.spawnIn(frame, 7);
			ObjectList poolB = random.getPool();

			pieceC = new PlayerSprite(shipCDNum, 56);
			if (mGreenWhiteD + mGreenPinkD + mOrangeBlueD > 0) {
				pieceC.setQueue(queue);
				pieceC.setQuotas(mGreenWhiteD, mGreenPinkD, mOrangeBlueD);
			}

			pieceC.loadTiles(poolB);
			pieceC.showStatus();

			addObject(pieceC);
		}

		Display.flush();

		banner = new MissilePool(10, 64);
		banner.resetAll();
		addObject(banner);

		// timer and effects exist only when some hero count is positive; the hero blocks below
		// depend on them. Five bullets per hero: counts 2, 1, 0, 0 give 15.
		if (heroANum + heroBNum + heroCNum + heroDNum > 0) {

			timer = new RandomPicker(frame.getCapacity());

			effects = new BulletPool((heroANum + heroBNum + heroCNum + heroDNum) * 5, 65);
			effects.resetAll();
			effects.setHero(hero);

			addObject(effects);
		}

		if (heroANum > 0) {

			// Refills timer from slot kind 9. Heroes B, C and D reload from 10, 11 and 12 before
			// taking their coordinates.
			timer.loadFrom(frame, 9);

			enemyA = new HeroA(heroANum, 57);
			enemyA.setCoords(timer.takeRandomQuad());
			enemyA.setGroundLevel(worldHeight - backgroundLayer.getBottomInset());
			enemyA.setBullets(effects);
			enemyA.spawnHeroA();

			addObject(enemyA);
		}

		if (heroBNum > 0) {

			timer.loadFrom(frame, 10);

			enemyB = new HeroB(heroBNum, 57);
			enemyB.setCoords(timer.takeRandomQuad());
			enemyB.setGroundLevel(worldHeight - backgroundLayer.getBottomInset());
			enemyB.setBullets(effects);
			enemyB.spawnHeroB();

			addObject(enemyB);
		}

		if (heroCNum > 0) {

			timer.loadFrom(frame, 11);

			enemyC = new HeroC(heroCNum, 57);
			enemyC.setCoords(timer.takeRandomQuad());
			enemyC.setGroundLevel(worldHeight - backgroundLayer.getBottomInset());
			enemyC.setBullets(effects);
			enemyC.spawnHeroC();

			addObject(enemyC);
		}
		
		if (heroDNum > 0) {
			
			System.out.println("heroDNum  : " + heroDNum);

			timer.loadFrom(frame, 12);

			enemyD = new HeroD(heroDNum, 57);
			enemyD.setCoords(timer.takeRandomOctet());
			enemyD.setGroundLevel(worldHeight - backgroundLayer.getBottomInset());
			enemyD.setBullets(effects);
			enemyD.spawnHeroD();

			addObject(enemyD);
		}

		Display.flush();

		int bugCount = board.getCapacity();

		// Half the board capacity with integer division: 13 gives 6.
		ballGroup = new ParticleGroup(bugCount / 2, 55);
		ballGroup.clearAll();

		addObject(ballGroup);

		hero.setGameScreen(gameScreen);
		banner.setHero(hero);

		board.setHero(hero);
		board.setBallGroup(ballGroup);
		board.setQueue(queue);

		// Second wiring pass, done once ballGroup exists. These calls must stay after its
		// creation.
		if (itemNum > 0) {
			pieceA.setHero(hero);
			pieceA.setBanner(banner);
			pieceA.setBallGroup(ballGroup);
			pieceA.setQueue(queue);
		}

		if (shipABNum > 0) {
			pieceB.setHero(hero);
			pieceB.setBanner(banner);
			pieceB.setBallGroup(ballGroup);
			pieceB.setQueue(queue);
		}

		if (shipCDNum > 0) {
			pieceC.setHero(hero);
			pieceC.setBanner(banner);
			pieceC.setBallGroup(ballGroup);
			pieceC.setQueue(queue);
		}

		if (heroANum > 0) {
			enemyA.setHero(hero);
			enemyA.setBallGroup(ballGroup);
			// All four heroes are built before this pass so each sees the full set; absent ones
			// are passed as null.
			enemyA.setEnemies(enemyA, enemyB, enemyC,enemyD);
		}

		if (heroBNum > 0) {
			enemyB.setHero(hero);
			enemyB.setBallGroup(ballGroup);
			enemyB.setEnemies(enemyA, enemyB, enemyC,enemyD);
		}

		if (heroCNum > 0) {
			enemyC.setHero(hero);
			enemyC.setBallGroup(ballGroup);
			enemyC.setEnemies(enemyA, enemyB, enemyC,enemyD);
		}

		if (heroDNum > 0) {
			enemyD.setHero(hero);
			enemyD.setBallGroup(ballGroup);
			enemyD.setEnemies(enemyA, enemyB, enemyC,enemyD);
		}

		Display.flush();
	}

	@Override
	protected void setupHud() {

		Display.flush();
	}

	@Override
	protected void setupActors() {

		super.setupActors();
		Display.flush();
	}

	@Override
	public void update2() {

		super.update2();

		if (!paused) {

			// Origins use the camera position before scrollCamera runs, so a scroll shows on the
			// next frame.
			board.setOrigin(cameraX, cameraY);
			if (pieceA != null)
				pieceA.setOrigin(cameraX, cameraY);
			if (pieceB != null)
				pieceB.setOrigin(cameraX, cameraY);
			if (pieceC != null)
				pieceC.setOrigin(cameraX, cameraY);
			if (banner != null)
				banner.setOrigin(cameraX, cameraY);

			if (queue != null)
				queue.setOrigin(cameraX, cameraY);
			if (nextPiece != null)
				nextPiece.setOrigin(cameraX, cameraY);

			if (enemyA != null)
				enemyA.setOrigin(cameraX, cameraY);
			if (enemyB != null)
				enemyB.setOrigin(cameraX, cameraY);
			if (enemyC != null)
				enemyC.setOrigin(cameraX, cameraY);
			if (enemyD != null)
				enemyD.setOrigin(cameraX, cameraY);

			if (effects != null)
				effects.setOrigin(cameraX, cameraY);

			frame.setOrigin(cameraX, cameraY);
			ballGroup.setOrigin(cameraX, cameraY);

			// Overlays take input in a fixed priority order, and only one per frame. Gameplay
			// input runs only when none is enabled.
			if (resultPanel.isEnabled()) {
				resultPanel.handleInput(input);
				if (resultPanel.getSelection() == 0) {
					resume();
					resultPanel.setEnabled(false);
				}
			} else if (soundToggle.isEnabled()) {
				soundToggle.handleInput(input);
				int selection = soundToggle.getSelection();
				if (selection == 0) {
					resume();
				} else if (selection == 1) {
					GameEngine.currentScene.sendEvent((short) 12);
				}
			} else if (timerDisplay.isEnabled()) {
				timerDisplay.handleInput(input);
				int selection = timerDisplay.getSelection();
				if (selection == 0) {
					// Progress is saved before either leaving or advancing.
					saveProgress();
					GameEngine.currentScene.sendEvent((short) 13);
				} else if (selection == 1) {
					saveProgress();
					advanceLevel();
				}
			} else if (scoreDisplay.isEnabled()) {
				scoreDisplay.handleInput(input);
				if (scoreDisplay.getSelection() == 0) {
					GameEngine.currentScene.sendEvent((short) 12);
				}
			}

			else {
				handleInput();
				if (joypad.getSelection() == 0) {
					onPause();
				}
			}

			scrollCamera();

		}

	}

	@Override
	protected void paint(CanvasPainter g) {

		super.paint(g);

	}

}

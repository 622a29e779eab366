package unnamed;

/**
 * Play level over a 1600x640 world. Which groups exist depends on the per-level counts and masks
 * in GameTables.
 */
public class PlayScreen extends GameLevelScreen {

	private ParticleGroup ballGroup;

	private EnemyManager board;

	private ItemPanel pieceA;

	private TitleSprite pieceB;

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

		progress.startProgress(7);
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
		timerDisplay.showProgress(hero.getHealthPercent());
		timerDisplay.showPercent(stageTime);
		timerDisplay.showTime(elapsedTicks);
		timerDisplay.setEnabled(true);
		
		// Caps gold at 999 when a level is finished.
		if(GameStats.gold > 999) {
			GameStats.gold = 999;
		}

	}

	@Override
	protected void setupWorld() {

		super.setupWorld();

		topBar.buildLayout(false);
		topBar.setHealthTarget(100);
		topBar.setEnergyTarget(0);
		topBar.setStaminaTarget(0);

		gameScreen = new GameScreen(worldWidth, worldHeight, 51, false);
		gameScreen.drawLanes();
		gameScreen.resetLanes(stageTime);
		gameScreen.setScoreView(topBar);
		addObject(gameScreen);
		// A third of the button height: 48 gives 16.
		horizontalMargins[1] = gameScreen.getButtonHeight() / 3;
		foregroundLayer.setSpawnOffset(gameScreen.getButtonHeight());
		foregroundLayer.spawnStars();

		frame = new Board(levelIndex, stageGroup, 5, 52);
		frame.drawSlots(worldHeight - backgroundLayer.getLastValue());
		addObject(frame);

		// reset runs before each spawnIn, and each pool is read straight after, so a pool holds
		// only the slots of the kind just requested.
		random.clear();
		random.loadSegments(frame, 4);
		ObjectList poolA = random.getItems();

		int padLeft = GameTables.levelSpawns[levelIndex][1];
		int padRight = GameTables.levelSpawns[levelIndex][2];
		// With the rule flag set, middleGap fills the remaining slots, so board capacity equals
		// the slot count. For example, 20 slots with pads 3 and 4 gives 13; without the flag it is
		// 0.
		int middleGap = (GameTables.levelSpawns[levelIndex][0] > 0) ? (random.getItemCount() - padLeft - padRight) : (0);

		board = new EnemyManager(padLeft + padRight + middleGap, 55);
		board.loadTiles(poolA);
		board.setScrollY(worldWidth);
		board.spawnWave(middleGap, padLeft, padRight);
		board.setGroundY(worldHeight - backgroundLayer.getLastValue());
		addObject(board);

		progress.advance();

		// Twelve masks in four groups of three: base at 0-2, then B at 3-5, C at 6-8 and D at
		// 9-11.
		int mGreenWhite = GameTables.levelFlags[levelIndex][0];
		int mGreenPink = GameTables.levelFlags[levelIndex][1];
		int mOrangeBlue = GameTables.levelFlags[levelIndex][2];
		int mGreenWhiteB = GameTables.levelFlags[levelIndex][3];
		int mGreenPinkB = GameTables.levelFlags[levelIndex][4];
		int mOrangeBlueB = GameTables.levelFlags[levelIndex][5];
		int mGreenWhiteC = GameTables.levelFlags[levelIndex][6];
		int mGreenPinkC = GameTables.levelFlags[levelIndex][7];
		int mOrangeBlueC = GameTables.levelFlags[levelIndex][8];
		int mGreenWhiteD = GameTables.levelFlags[levelIndex][9];
		int mGreenPinkD = GameTables.levelFlags[levelIndex][10];
		int mOrangeBlueD = GameTables.levelFlags[levelIndex][11];

		int itemNum = GameTables.levelSpawns[levelIndex][7];
		int shipABNum = GameTables.levelSpawns[levelIndex][9];
		int shipCDNum = GameTables.levelSpawns[levelIndex][8];

		int heroANum = GameTables.levelSpawns[levelIndex][3];
		int heroBNum = GameTables.levelSpawns[levelIndex][4];
		int heroCNum = GameTables.levelSpawns[levelIndex][5];
		int heroDNum = GameTables.levelSpawns[levelIndex][6];

		int availableTypesA = mGreenWhiteB + mGreenWhiteC + mGreenWhiteD;
		int availableTypesB = mGreenPinkB + mGreenPinkC + mGreenPinkD;
		int availableTypesC = mOrangeBlueB + mOrangeBlueC + mOrangeBlueD;

		int availableTypes = mGreenWhite + mGreenPink + mOrangeBlue + availableTypesA + availableTypesB
				+ availableTypesC;

		// queue exists only when some mask is nonzero. Otherwise it stays null and is still passed
		// to board and the piece groups below.
		if (availableTypes > 0) {

			random.clear();
			random.loadSegments(frame, 8);
			ObjectList poolB = random.getItems();

			nextPiece = new BoardListener(mGreenWhite + mGreenPink + mOrangeBlue, 54);
			nextPiece.setPlayer(hero);

			// Capacity covers all twelve masks; reset splits it between the base three and the
			// B/C/D sum.
			queue = new PieceManager(mGreenWhite + mGreenPink + mOrangeBlue + availableTypesA + availableTypesB
					+ availableTypesC, 57);

			queue.setScrollY(worldWidth);
			queue.setPlayer(hero);
			queue.setListener(nextPiece);
			queue.loadTiles(poolB);
			queue.reset(mGreenWhite + mGreenPink + mOrangeBlue, availableTypesA + availableTypesB + availableTypesC);
			queue.spawnRandom(mGreenWhite, mGreenPink, mOrangeBlue);

			nextPiece.setListener(queue);
			addObject(queue);
			addObject(nextPiece);
		}

		progress.advance();

		if (itemNum > 0) {

			random.clear();
			random.loadSegments(frame, 5);
			ObjectList poolB = random.getItems();

			pieceA = new ItemPanel(itemNum, 56);
			// Quotas are linked to the queue only when some B/C/D mask is nonzero, which also
			// guarantees queue is non-null here.
			if (availableTypesA + availableTypesB + availableTypesC > 0) {
				pieceA.setCollider(queue);
				pieceA.setQuotas(mGreenWhiteB, mGreenPinkB, mOrangeBlueB);
			}

			pieceA.loadTiles(poolB);
			pieceA.spawnUnits();

			addObject(pieceA);
		}

		if (shipABNum > 0) {

			random.clear();
			random.loadSegments(frame, 6);
			ObjectList poolB = random.getItems();

			pieceB = new TitleSprite(shipABNum, 55);
			if (mGreenWhiteC + mGreenPinkC + mOrangeBlueC > 0) {
				pieceB.setCollider(queue);
				pieceB.setQuotas(mGreenWhiteC, mGreenPinkC, mOrangeBlueC);
			}

			pieceB.loadTiles(poolB);
			pieceB.drawTitle();

			addObject(pieceB);
		}

		if (shipCDNum > 0) {

			random.clear();
			random.loadSegments(frame, 7);
			ObjectList poolB = random.getItems();

			pieceC = new PlayerSprite(shipCDNum, 56);
			if (mGreenWhiteD + mGreenPinkD + mOrangeBlueD > 0) {
				pieceC.setCollider(queue);
				pieceC.setQuotas(mGreenWhiteD, mGreenPinkD, mOrangeBlueD);
			}

			pieceC.loadTiles(poolB);
			pieceC.spawnUnits();

			addObject(pieceC);
		}

		progress.advance();

		banner = new MissilePool(10, 64);
		banner.resetAll();
		addObject(banner);

		// timer and effects exist only when some hero count is positive; the hero blocks below
		// depend on them. Five bullets per hero: counts 2, 1, 0, 0 give 15.
		if (heroANum + heroBNum + heroCNum + heroDNum > 0) {

			timer = new RandomPicker(frame.getCapacity());

			effects = new BulletPool((heroANum + heroBNum + heroCNum + heroDNum) * 5, 65);
			effects.resetAll();
			effects.setPlayer(hero);

			addObject(effects);
		}

		if (heroANum > 0) {

			// Refills timer from slot kind 9. Heroes B, C and D reload from 10, 11 and 12 before
			// taking their coordinates.
			timer.loadFrom(frame, 9);

			enemyA = new HeroA(heroANum, 57);
			enemyA.setSpawnBox(timer.takeRandomQuad());
			enemyA.setGroundLevel(worldHeight - backgroundLayer.getLastValue());
			enemyA.setBullets(effects);
			enemyA.spawnHeroA();

			addObject(enemyA);
		}

		if (heroBNum > 0) {

			timer.loadFrom(frame, 10);

			enemyB = new HeroB(heroBNum, 57);
			enemyB.setSpawnBox(timer.takeRandomQuad());
			enemyB.setGroundLevel(worldHeight - backgroundLayer.getLastValue());
			enemyB.setBullets(effects);
			enemyB.spawnHeroB();

			addObject(enemyB);
		}

		if (heroCNum > 0) {

			timer.loadFrom(frame, 11);

			enemyC = new HeroC(heroCNum, 57);
			enemyC.setSpawnBox(timer.takeRandomQuad());
			enemyC.setGroundLevel(worldHeight - backgroundLayer.getLastValue());
			enemyC.setBullets(effects);
			enemyC.spawnHeroC();

			addObject(enemyC);
		}
		
		if (heroDNum > 0) {
			
			System.out.println("heroDNum  : " + heroDNum);

			timer.loadFrom(frame, 12);

			enemyD = new HeroD(heroDNum, 57);
			enemyD.setSpawnBox(timer.takeRandomOctet());
			enemyD.setGroundLevel(worldHeight - backgroundLayer.getLastValue());
			enemyD.setBullets(effects);
			enemyD.spawnHeroD();

			addObject(enemyD);
		}

		progress.advance();

		int bugCount = board.getCapacity();

		// Half the board capacity with integer division: 13 gives 6.
		ballGroup = new ParticleGroup(bugCount / 2, 55);
		ballGroup.clearAll();

		addObject(ballGroup);

		hero.setGameScreen(gameScreen);
		banner.setPlayer(hero);

		board.setPlayer(hero);
		board.setEffects(ballGroup);
		board.setCollider(queue);

		// Second wiring pass, done once ballGroup exists. These calls must stay after its
		// creation.
		if (itemNum > 0) {
			pieceA.setPlayer(hero);
			pieceA.setMissiles(banner);
			pieceA.setEffects(ballGroup);
			pieceA.setCollider(queue);
		}

		if (shipABNum > 0) {
			pieceB.setPlayer(hero);
			pieceB.setMissiles(banner);
			pieceB.setEffects(ballGroup);
			pieceB.setCollider(queue);
		}

		if (shipCDNum > 0) {
			pieceC.setPlayer(hero);
			pieceC.setMissiles(banner);
			pieceC.setEffects(ballGroup);
			pieceC.setCollider(queue);
		}

		if (heroANum > 0) {
			enemyA.setPlayer(hero);
			enemyA.setProjectiles(ballGroup);
			// All four heroes are built before this pass so each sees the full set; absent ones
			// are passed as null.
			enemyA.chooseTarget(enemyA, enemyB, enemyC,enemyD);
		}

		if (heroBNum > 0) {
			enemyB.setPlayer(hero);
			enemyB.setProjectiles(ballGroup);
			enemyB.chooseTarget(enemyA, enemyB, enemyC,enemyD);
		}

		if (heroCNum > 0) {
			enemyC.setPlayer(hero);
			enemyC.setProjectiles(ballGroup);
			enemyC.chooseTarget(enemyA, enemyB, enemyC,enemyD);
		}

		if (heroDNum > 0) {
			enemyD.setPlayer(hero);
			enemyD.setProjectiles(ballGroup);
			enemyD.chooseTarget(enemyA, enemyB, enemyC,enemyD);
		}

		progress.advance();
	}

	@Override
	protected void setupHud() {

		progress.advance();
	}

	@Override
	protected void setupActors() {

		super.setupActors();
		progress.advance();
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
				resultPanel.handleInput(touch);
				if (resultPanel.getMenuIndex() == 0) {
					resume();
					resultPanel.setEnabled(false);
				}
			} else if (soundToggle.isEnabled()) {
				soundToggle.handleInput(touch);
				int selection = soundToggle.takeEvent();
				if (selection == 0) {
					resume();
				} else if (selection == 1) {
					GameEngine.currentScene.setState((short) 12);
				}
			} else if (timerDisplay.isEnabled()) {
				timerDisplay.handleInput(touch);
				int selection = timerDisplay.getSelection();
				if (selection == 0) {
					// Progress is saved before either leaving or advancing.
					saveProgress();
					GameEngine.currentScene.setState((short) 13);
				} else if (selection == 1) {
					saveProgress();
					advanceLevel();
				}
			} else if (scoreDisplay.isEnabled()) {
				scoreDisplay.handleTouch(touch);
				if (scoreDisplay.getLeftState() == 0) {
					GameEngine.currentScene.setState((short) 12);
				}
			}

			else {
				handleInput();
				if (joypad.consumeEvent() == 0) {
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

/*
 * Builds and runs one play level in a 1600 by 640 world: setupWorld reads the level's rows of
 * GameTables.levelSpawns and levelFlags to decide which sprite groups to create, fills each from
 * board slots of one kind, then wires the player, missiles, effects group and pieces into them.
 * Groups a level does not use stay null, so pause, resume and the per-frame origin update check
 * them for null. update moves every group's origin to the camera, then routes touch to whichever
 * overlay is open, else to play input and the pause button.
 */
package unnamed;

public class PlayScreen extends GameLevelScreen {

	private ParticleGroup ballGroup;

	private EnemyManager creatures;

	private ItemPanel items;

	private TitleSprite shipsAB;

	private PlayerSprite shipsCD;

	private MissilePool missiles;

	private PieceManager pieces;

	private BoardListener pieceListener;

	private HeroA enemyA;
	private HeroB enemyB;
	private HeroC enemyC;
	private HeroD enemyD;

	private BulletPool bullets;

	private RandomPicker picker;

	private Board terrain;

	public PlayScreen() {

		worldWidth = 1600;
		worldHeight = 640;

		// Starts the camera centred horizontally: (1600 - 320) / 2 = 640.
		cameraX = (worldWidth - 320) / 2;

		// Seven steps: five advances in setupWorld plus one each in setupHud and setupActors.
		progress.startProgress(7);
	}

	@Override
	public void pauseSprites() {

		super.pauseSprites();

		// creatures, terrain and ballGroup are not null-checked, so this must not run before
		// setupWorld.
		creatures.setPaused(true);

		if (items != null)
			items.setPaused(true);
		if (shipsAB != null)
			shipsAB.setPaused(true);
		if (shipsCD != null)
			shipsCD.setPaused(true);

		if (missiles != null)
			missiles.setPaused(true);

		if (pieces != null)
			pieces.setPaused(true);
		if (pieceListener != null)
			pieceListener.setPaused(true);

		if (enemyA != null)
			enemyA.setPaused(true);
		if (enemyB != null)
			enemyB.setPaused(true);
		if (enemyC != null)
			enemyC.setPaused(true);
		if (enemyD != null)
			enemyD.setPaused(true);

		if (bullets != null)
			bullets.setPaused(true);

		terrain.setPaused(true);
		ballGroup.setPaused(true);
	}

	/**
	 * Exact inverse of pauseSprites; the two lists must stay matched.
	 */
	@Override
	public void resumeSprites() {

		super.resumeSprites();

		creatures.setPaused(false);

		if (items != null)
			items.setPaused(false);
		if (shipsAB != null)
			shipsAB.setPaused(false);
		if (shipsCD != null)
			shipsCD.setPaused(false);

		if (missiles != null)
			missiles.setPaused(false);

		if (pieces != null)
			pieces.setPaused(false);
		if (pieceListener != null)
			pieceListener.setPaused(false);

		if (enemyA != null)
			enemyA.setPaused(false);
		if (enemyB != null)
			enemyB.setPaused(false);
		if (enemyC != null)
			enemyC.setPaused(false);
		if (enemyD != null)
			enemyD.setPaused(false);

		if (bullets != null)
			bullets.setPaused(false);

		terrain.setPaused(false);
		ballGroup.setPaused(false);
	}

	@Override
	public void onPause() {

		// Pausing is refused while a clear, fail or result dialog is showing.
		if (clearDialog.isEnabled() || failDialog.isEnabled() || resultPanel.isEnabled()) {
			return;
		}

		super.onPause();
		pauseSprites();
	}

	@Override
	public void resume() {

		super.resume();
		resumeSprites();
	}

	@Override
	protected void onLevelFailed() {

		// Returns early on repeat calls, so the dialog is shown and the sprites paused once.
		if (failDialog.isEnabled()) {
			return;
		}

		pauseSprites();
		failDialog.setEnabled(true);
	}

	@Override
	protected void onLevelCleared() {

		if (clearDialog.isEnabled()) {
			return;
		}

		pauseSprites();
		// Shows the ship's health percent, the stage target and the elapsed ticks at the moment of
		// clearing.
		clearDialog.showProgress(ship.getHealthPercent());
		clearDialog.showPercent(stageTarget);
		clearDialog.showTime(elapsedTicks);
		clearDialog.setEnabled(true);
		
		// Gold is capped at 999 each time the level is cleared.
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

		base = new GameScreen(worldWidth, worldHeight, 51, false);
		base.drawLanes();
		// The lanes reset to stageTarget, the same value the clear dialog later shows as a
		// percent.
		base.resetLanes(stageTarget);
		base.setTopBar(topBar);
		addObject(base);
		// The bottom edge margin is a third of the button height, e.g. 48 gives 16.
		edgeMargins[1] = base.getButtonHeight() / 3;
		foregroundLayer.setSpawnOffset(base.getButtonHeight());
		foregroundLayer.spawnStars();

		terrain = new Board(levelIndex, stageGroup, 5, 52);
		terrain.drawSlots(worldHeight - groundRow.getTileHeight());
		addObject(terrain);

		// clear runs before each loadSegments, and each pool is read straight after, so a pool holds
		// only the slots of the kind just requested.
		segments.clear();
		segments.loadSegments(terrain, 4);
		ObjectList poolA = segments.getItems();

		// levelSpawns columns: 0 is the rule flag, 1 and 2 the pads, 3 to 6 the hero counts, 7
		// items, 8 shipsCD and 9 shipsAB.
		int padLeft = GameTables.levelSpawns[levelIndex][1];
		int padRight = GameTables.levelSpawns[levelIndex][2];
		// With the rule flag set, middleGap fills the remaining slots, so the creature capacity equals
		// the slot count. For example, 20 slots with pads 3 and 4 gives 13; without the flag it is
		// 0.
		int middleGap = (GameTables.levelSpawns[levelIndex][0] > 0) ? (segments.getItemCount() - padLeft - padRight) : (0);

		// spawnWave gets the gap and both pads, whose sum is the capacity passed here.
		creatures = new EnemyManager(padLeft + padRight + middleGap, 55);
		creatures.loadTiles(poolA);
		creatures.setWorldWidth(worldWidth);
		creatures.spawnWave(middleGap, padLeft, padRight);
		creatures.setGroundY(worldHeight - groundRow.getTileHeight());
		addObject(creatures);

		progress.advance();

		// levelFlags holds three colour counts per group: columns 0 to 2 are spawned directly by
		// pieces, 3 to 5 are item quotas, 6 to 8 shipsAB quotas and 9 to 11 shipsCD quotas.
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

		// Each sum gathers one colour across the item, shipsAB and shipsCD quotas.
		int availableTypesA = mGreenWhiteB + mGreenWhiteC + mGreenWhiteD;
		int availableTypesB = mGreenPinkB + mGreenPinkC + mGreenPinkD;
		int availableTypesC = mOrangeBlueB + mOrangeBlueC + mOrangeBlueD;

		int availableTypes = mGreenWhite + mGreenPink + mOrangeBlue + availableTypesA + availableTypesB
				+ availableTypesC;

		// pieces exists only when some mask is nonzero. Otherwise it stays null and is still passed
		// to creatures and the piece groups below.
		if (availableTypes > 0) {

			segments.clear();
			segments.loadSegments(terrain, 8);
			ObjectList poolB = segments.getItems();

			// The listener covers only the directly spawned pieces, while pieces has room for
			// those plus every quota; counts 2, 1, 0 with quotas summing to 4 give 3 and 7, and
			// reset(3, 4) splits them.
			pieceListener = new BoardListener(mGreenWhite + mGreenPink + mOrangeBlue, 54);
			pieceListener.setPlayer(ship);

			pieces = new PieceManager(mGreenWhite + mGreenPink + mOrangeBlue + availableTypesA + availableTypesB
					+ availableTypesC, 57);

			pieces.setWorldWidth(worldWidth);
			pieces.setPlayer(ship);
			pieces.setListener(pieceListener);
			pieces.loadTiles(poolB);
			pieces.reset(mGreenWhite + mGreenPink + mOrangeBlue, availableTypesA + availableTypesB + availableTypesC);
			pieces.spawnRandom(mGreenWhite, mGreenPink, mOrangeBlue);

			// The listener and pieces hold references to each other, linked both ways before
			// either is added.
			pieceListener.setListener(pieces);
			addObject(pieces);
			addObject(pieceListener);
		}

		progress.advance();

		if (itemNum > 0) {

			segments.clear();
			// Items come from slot kind 5, shipsAB from 6, shipsCD from 7 and pieces from 8.
			segments.loadSegments(terrain, 5);
			ObjectList poolB = segments.getItems();

			items = new ItemPanel(itemNum, 56);
			// Quotas are linked to the pieces only when some B/C/D mask is nonzero, which also
			// guarantees pieces is non-null here.
			if (availableTypesA + availableTypesB + availableTypesC > 0) {
				items.setCollider(pieces);
				items.setQuotas(mGreenWhiteB, mGreenPinkB, mOrangeBlueB);
			}

			items.loadTiles(poolB);
			items.spawnUnits();

			addObject(items);
		}

		if (shipABNum > 0) {

			segments.clear();
			segments.loadSegments(terrain, 6);
			ObjectList poolB = segments.getItems();

			shipsAB = new TitleSprite(shipABNum, 55);
			// shipsAB takes its quotas from the C columns, and shipsCD below from the D columns.
			if (mGreenWhiteC + mGreenPinkC + mOrangeBlueC > 0) {
				shipsAB.setCollider(pieces);
				shipsAB.setQuotas(mGreenWhiteC, mGreenPinkC, mOrangeBlueC);
			}

			shipsAB.loadTiles(poolB);
			shipsAB.spawnShips();

			addObject(shipsAB);
		}

		if (shipCDNum > 0) {

			segments.clear();
			segments.loadSegments(terrain, 7);
			ObjectList poolB = segments.getItems();

			shipsCD = new PlayerSprite(shipCDNum, 56);
			if (mGreenWhiteD + mGreenPinkD + mOrangeBlueD > 0) {
				shipsCD.setCollider(pieces);
				shipsCD.setQuotas(mGreenWhiteD, mGreenPinkD, mOrangeBlueD);
			}

			shipsCD.loadTiles(poolB);
			shipsCD.spawnUnits();

			addObject(shipsCD);
		}

		progress.advance();

		// Ten missiles, created on every level, unlike the optional groups.
		missiles = new MissilePool(10, 64);
		missiles.resetAll();
		addObject(missiles);

		// picker and bullets exist only when some hero count is positive; the hero blocks below
		// depend on them. Five bullets per hero: counts 2, 1, 0, 0 give 15.
		if (heroANum + heroBNum + heroCNum + heroDNum > 0) {

			picker = new RandomPicker(terrain.getCapacity());

			bullets = new BulletPool((heroANum + heroBNum + heroCNum + heroDNum) * 5, 65);
			bullets.resetAll();
			bullets.setPlayer(ship);

			addObject(bullets);
		}

		if (heroANum > 0) {

			// Refills picker from slot kind 9. Heroes B, C and D reload from 10, 11 and 12 before
			// taking their coordinates.
			picker.loadFrom(terrain, 9);

			enemyA = new HeroA(heroANum, 57);
			// Spawn box, ground level and bullets are all set before spawnHeroA is called.
			enemyA.setSpawnBox(picker.takeRandomQuad());
			enemyA.setGroundLevel(worldHeight - groundRow.getTileHeight());
			enemyA.setBullets(bullets);
			enemyA.spawnHeroA();

			addObject(enemyA);
		}

		if (heroBNum > 0) {

			picker.loadFrom(terrain, 10);

			enemyB = new HeroB(heroBNum, 57);
			enemyB.setSpawnBox(picker.takeRandomQuad());
			enemyB.setGroundLevel(worldHeight - groundRow.getTileHeight());
			enemyB.setBullets(bullets);
			enemyB.spawnHeroB();

			addObject(enemyB);
		}

		if (heroCNum > 0) {

			picker.loadFrom(terrain, 11);

			enemyC = new HeroC(heroCNum, 57);
			enemyC.setSpawnBox(picker.takeRandomQuad());
			enemyC.setGroundLevel(worldHeight - groundRow.getTileHeight());
			enemyC.setBullets(bullets);
			enemyC.spawnHeroC();

			addObject(enemyC);
		}
		
		if (heroDNum > 0) {
			
			System.out.println("heroDNum  : " + heroDNum);

			picker.loadFrom(terrain, 12);

			enemyD = new HeroD(heroDNum, 57);
			// Unlike heroes A to C, HeroD takes an octet from picker rather than a quad.
			enemyD.setSpawnBox(picker.takeRandomOctet());
			enemyD.setGroundLevel(worldHeight - groundRow.getTileHeight());
			enemyD.setBullets(bullets);
			enemyD.spawnHeroD();

			addObject(enemyD);
		}

		progress.advance();

		// Half the creature capacity with integer division: 13 gives 6.
		ballGroup = new ParticleGroup(creatures.getCapacity() / 2, 55);
		// clearAll adds one animated sprite per slot, parked at (-10, -10), and marks each slot
		// free; spawn reuses those sprites, so this must come first.
		ballGroup.clearAll();

		addObject(ballGroup);

		// Wiring runs only after every group exists, so each hero's chooseTarget sees all four
		// heroes, with null for any the level lacks.
		ship.setBase(base);
		missiles.setPlayer(ship);

		creatures.setPlayer(ship);
		creatures.setEffects(ballGroup);
		creatures.setCollider(pieces);

		if (itemNum > 0) {
			items.setPlayer(ship);
			items.setMissiles(missiles);
			items.setEffects(ballGroup);
			items.setCollider(pieces);
		}

		if (shipABNum > 0) {
			shipsAB.setPlayer(ship);
			shipsAB.setMissiles(missiles);
			shipsAB.setEffects(ballGroup);
			shipsAB.setCollider(pieces);
		}

		if (shipCDNum > 0) {
			shipsCD.setPlayer(ship);
			shipsCD.setMissiles(missiles);
			shipsCD.setEffects(ballGroup);
			shipsCD.setCollider(pieces);
		}

		if (heroANum > 0) {
			enemyA.setPlayer(ship);
			enemyA.setProjectiles(ballGroup);
			enemyA.chooseTarget(enemyA, enemyB, enemyC,enemyD);
		}

		if (heroBNum > 0) {
			enemyB.setPlayer(ship);
			enemyB.setProjectiles(ballGroup);
			enemyB.chooseTarget(enemyA, enemyB, enemyC,enemyD);
		}

		if (heroCNum > 0) {
			enemyC.setPlayer(ship);
			enemyC.setProjectiles(ballGroup);
			enemyC.chooseTarget(enemyA, enemyB, enemyC,enemyD);
		}

		if (heroDNum > 0) {
			enemyD.setPlayer(ship);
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
	public void update() {

		super.update();

		if (!paused) {

			// Origins follow the camera as the previous frame's scrollCamera left it, since
			// scrollCamera runs at the end of this method.
			creatures.setOrigin(cameraX, cameraY);
			if (items != null)
				items.setOrigin(cameraX, cameraY);
			if (shipsAB != null)
				shipsAB.setOrigin(cameraX, cameraY);
			if (shipsCD != null)
				shipsCD.setOrigin(cameraX, cameraY);
			if (missiles != null)
				missiles.setOrigin(cameraX, cameraY);

			if (pieces != null)
				pieces.setOrigin(cameraX, cameraY);
			if (pieceListener != null)
				pieceListener.setOrigin(cameraX, cameraY);

			if (enemyA != null)
				enemyA.setOrigin(cameraX, cameraY);
			if (enemyB != null)
				enemyB.setOrigin(cameraX, cameraY);
			if (enemyC != null)
				enemyC.setOrigin(cameraX, cameraY);
			if (enemyD != null)
				enemyD.setOrigin(cameraX, cameraY);

			if (bullets != null)
				bullets.setOrigin(cameraX, cameraY);

			terrain.setOrigin(cameraX, cameraY);
			ballGroup.setOrigin(cameraX, cameraY);

			// Input goes to the first open overlay in this order: result panel, pause menu, clear
			// dialog, fail dialog; with none open it goes to play.
			if (resultPanel.isEnabled()) {
				resultPanel.handleInput(touch);
				if (resultPanel.getMenuIndex() == 0) {
					// Index 0 resumes play and hides the result panel.
					resume();
					resultPanel.setEnabled(false);
				}
			} else if (pauseMenu.isEnabled()) {
				pauseMenu.handleInput(touch);
				// 0 resumes play and 1 sets state 12, the same state the fail dialog leads to.
				int selection = pauseMenu.takeEvent();
				if (selection == 0) {
					resume();
				} else if (selection == 1) {
					GameEngine.currentScene.setState((short) 12);
				}
			} else if (clearDialog.isEnabled()) {
				clearDialog.handleInput(touch);
				int selection = clearDialog.getSelection();
				// Both choices save progress first; 0 then sets state 13 and 1 moves to the next
				// level.
				if (selection == 0) {
					saveProgress();
					GameEngine.currentScene.setState((short) 13);
				} else if (selection == 1) {
					saveProgress();
					advanceLevel();
				}
			} else if (failDialog.isEnabled()) {
				failDialog.handleTouch(touch);
				if (failDialog.getSelection() == 0) {
					GameEngine.currentScene.setState((short) 12);
				}
			}

			else {
				handleInput();
				// Event 0 from the pause button calls onPause.
				if (pauseButton.consumeEvent() == 0) {
					onPause();
				}
			}

			// The camera scrolls on every unpaused frame, whether or not an overlay is open.
			scrollCamera();

		}

	}

	@Override
	protected void paint(CanvasPainter g) {

		super.paint(g);

	}

}

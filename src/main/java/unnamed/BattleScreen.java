/*
 * Shows a two-row options screen: the top row steps through five frames and the bottom row turns
 * music on or off, beside a back button whose side and target state depend on whether the main
 * menu opened it. setupWorld builds the panel, rows and cursor and records each row's sprite index
 * and bounds, which the key, tap and layout methods then use. setupActors needs frameRect from
 * setupWorld. soundOn is static, so the choice outlives the screen.
 */
package unnamed;

public class BattleScreen extends LevelScreen {
	
	public static boolean soundOn;
	
	private SpriteLayer cursor;
	
	private SpriteLayer menu;
	/**
	 * Index of the top row's value sprite; this index minus one is the frame-7 backing sprite that
	 * taps are tested against.
	 */
	private int topRowIndex;
	private int bottomRowIndex;
	private int[] topRowBounds;
	private int[] bottomRowBounds;
	
	private int[] frameRect;
	private SpriteLayer panel;
	
	private Label titleLabel;
	
	private boolean fromMenu;
	private int cycleIndex;
	private boolean isTopSelected;
	
	/**
	 * Only a lastState of 1, the main menu, sets fromMenu.
	 */
	public BattleScreen(int lastState) {
		if(lastState == 1) {
			fromMenu = true;
		} else {
			fromMenu = false;
		}
		cycleIndex = 0;
		isTopSelected = true;
		progress.startProgress(3);
	}

	private void advanceCycle() {
		cycleIndex++;
		// Five values: 4 wraps back to 0.
		if(cycleIndex > 4) {
			cycleIndex = 0;
		}
	}
	
	private void handleKeys() {
		
		// Key 14 picks the top row and 17 the bottom, moving the cursor to that row's y; key 18
		// acts on the picked row.
		if(keys.isJustPressed(14)) {
			isTopSelected = true;
			cursor.setPosition(0, 160, topRowBounds[1]);
		}
		else if(keys.isJustPressed(17)) {
			isTopSelected = false;
			cursor.setPosition(0, 160, bottomRowBounds[1]);
		}
		else if(keys.isJustPressed(18)) {
			if(isTopSelected) {
				advanceCycle();
				menu.setFrame(topRowIndex, cycleIndex);
			} else {
				// Off stops playback and shows frame 6; on plays entry 0, starts the music and
				// shows frame 5.
				if(soundOn) {
					soundOn = false;
					SoundController.getInstance().stop();
					menu.setFrame(bottomRowIndex, 6);
				} else {
					soundOn = true;
					SoundController.getInstance().play(0);
					SoundController.getInstance().startMusic();
					menu.setFrame(bottomRowIndex, 5);
				}
			}
		}
	}
	
	private void handlePointer() {
		if (input.tapped[0]) {
			// A tap acts on a row regardless of which row the keys selected.
			if(input.isPointInRect(menu.getBounds(topRowIndex - 1, 0), 0)) {
				advanceCycle();
				menu.setFrame(topRowIndex, cycleIndex);
			}
			else if(input.isPointInRect(menu.getBounds(bottomRowIndex - 1, 0), 0)) {	
				if(soundOn) {
					soundOn = false;
					SoundController.getInstance().stop();
					menu.setFrame(bottomRowIndex, 6);
				} else {
					soundOn = true;
					SoundController.getInstance().play(0);
					SoundController.getInstance().startMusic();
					menu.setFrame(bottomRowIndex, 5);
				}
			}
		}
	}
	
	public void initLayout() {
		// effectIds[0] stays 0, and row 1 of sequences stays all zeros.
		int[] musicIds = {0x3001};
		// Row 0 ends as 0, 1, 2, 3, pointing at the effect slots in order.
		int[][] sequences = new int[2][4];
		sequences[0][0] = 0;
		
		SoundController.getInstance().setMusicIds(musicIds);
		
		int[] effectIds = new int[4];
		effectIds[1] = 0x3000;
		effectIds[2] = 0x3002;
		effectIds[3] = 0x3003;
		sequences[0][1] = 1;
		sequences[0][2] = 2;
		sequences[0][3] = 3;
		SoundController.getInstance().setEffectIds(effectIds);
		SoundController.getInstance().setSequenceTable(sequences);
		
		// setupWorld always adds the bottom row with frame 6, so this brings it in line with
		// soundOn.
		if(soundOn) {
			menu.setFrame(bottomRowIndex, 5);
		} else {
			menu.setFrame(bottomRowIndex, 6);
		}
	}

	@Override
	protected void setupWorld() {
		
		super.setupWorld();
		
		createButtons(6, 3, 0);
		
		if(fromMenu) {
			addLeftButton(0x1812, 0x2401, new int[] {6, 4, 5});
		} else {
			addRightButton(0x1812, 0x2401, new int[] {21, 19, 20});
		}
		
		addObject(buttons);
		
		panel = new SpriteLayer();
		panel.setDepth(2);
		panel.allocate(1);
		panel.addStatic(6180, 6160, 5, 160, 240);
		// setupActors places the title text inside this rectangle, so it relies on this having
		// been set first.
		frameRect = panel.getBounds(0, 0);
		
		addObject(panel);
		
		menu = new SpriteLayer();
		menu.allocate(5);
		menu.setDepth(3);
		
		menu.addStatic(6178, 6158, 8, 160, 240);
		
		// Each row is centred vertically in box 0 or 1 of the frame-8 base sprite: a box at y 100
		// with height 40 puts the row at y 120.
		int[] bounds1 = menu.getBounds(menu.getCount() - 1, 0);
		int[] bounds2 = menu.getBounds(menu.getCount() - 1, 1);
		
		
		menu.addStatic(6178, 6158, 7, 160, bounds1[1] + bounds1[3] / 2);
		// Read before the add, so it is the index of the sprite added next.
		topRowIndex = menu.getCount();
		menu.addStatic(6178, 6158, 0, 160, bounds1[1] + bounds1[3] / 2);
		topRowBounds = menu.getBounds(menu.getCount() - 1, 2);
		
		menu.addStatic(6178, 6158, 7, 160, bounds2[1] + bounds2[3] / 2);
		bottomRowIndex = menu.getCount();
		
		menu.addStatic(6178, 6158, 6, 160, bounds2[1] + bounds2[3] / 2);
		bottomRowBounds = menu.getBounds(menu.getCount() - 1, 2);
		
		addObject(menu);
		
		cursor = new SpriteLayer();
		
		cursor.allocate(1);
		cursor.setDepth(3);
		cursor.addAnimated(6178, 6158, 0, 160, topRowBounds[1]);
		
		addObject(cursor);
		// Hidden from the start, though handleKeys still moves it.
		cursor.setEnabled(false);
		
		// Runs last because it sets a frame on the menu built above.
		initLayout();
	}

	@Override
	protected void setupHud() {

		progress.advance();
		
	}

	@Override
	protected void setupActors() {
		
		titleLabel = new Label();
		
		titleLabel.allocateTexts(1);
		titleLabel.setDepth(5);
		
		titleLabel.addTextBox(strings.getString(30), frameRect[0], frameRect[1], frameRect[2], frameRect[3]);
		
		addObject(titleLabel);
		
		progress.advance();
		
	}

	@Override
	protected void paint(CanvasPainter g) {

	}

	@Override
	protected void handleSelection() {
		// Only selection 0 does anything. The event sent depends on fromMenu.
		switch(selection) {
			case 0 : {
				if(fromMenu == true) {
					GameEngine.currentScene.setState((short) 1);
				} else {
					GameEngine.currentScene.setState((short) 19);
				}
				break;	
			}
		}
	}

	@Override
	public void update() {
		super.update();
		
		if(!paused) {
			
			if(fromMenu) {
				handleInput(0, 12);
			} else {
				handleInput(0, 13);
			}
			
			handleKeys();
			handlePointer();
			
		}
		
	}
	
}

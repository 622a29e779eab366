/*
 * Shows a three-row upgrade shop as one sprite layer plus a buy-button group, a text label and two
 * dialogs. buildLayout must run first, since it measures the layout rectangles and creates the
 * buttons and dialogs. onShow follows and creates infoText; update, render and refreshRows all use
 * objects from both calls. Keys or the pointer pick a row and arm and fire its buy button, and
 * update passes any button event to handleDialogs. handleDialogs opens the confirm dialog and, on
 * Buy, checks gold against currentCost before purchase changes GameStats, saves and redraws.
 * selectedRow, rowActive and currentCost are shared by all of these paths.
 */
package unnamed;

/**
 * Shop with three upgrade rows for holdLevel, hullLevel and speedLevel. Each row caps at level
 * 3, and its cost is GameTables.upgradeSteps at the current level.
 */
public class ShopScreen extends SpriteLayer
{
	/**
	 * Layer index of the first of the nine counter sprites added in buildLayout.
	 */
	private int counterBase;
	private int selectedRow;
	
	private int[] rightHits; 
	/**
	 * Each rect array holds 5 ints per entry, with x, y, width and height in the first four;
	 * buttonRects has one entry per row.
	 */
	private int[] buttonRects; 
	private int[] levelTileRect; 
	private int[] goldRect; 
	private int[] rowTileRects; 
	private int rowBase; 
	private int levelTile; 
	/**
	 * Cost of the selected row at its current level, set by refreshRows and compared with gold
	 * when Buy is chosen.
	 */
	private int currentCost; 
	private SelectorLayer promptDialog; // confirm dialog
	private TextPanel messageDialog;
	/**
	 * True when the selected row is below level 3; keyboard arming and firing of the buy button
	 * depend on it.
	 */
	private boolean rowActive;
	/**
	 * Set when a tap lands on the selected row's buy button, so that a later release over the
	 * button fires it.
	 */
	private boolean dragging;
	private int fallbackRow;
	private Label infoText;  
	private SpriteGroup buyButtons;
	private int[] counterRects;
	
	/**
	 * Three 5-int hit entries, copied into leftHits, midHits and rightHits for rows 0, 1 and 2.
	 */
	private int[] hitRects;
	private int[] leftHits;
	private int[] midHits;
	private final int maxRows = 5;

	public ShopScreen(int depth) {
		allocate(20);
		setDepth(depth);
		initState();
	}

	/**
	 * Counts rows still below level 3; gold is not checked. The checks run speedLevel, hullLevel,
	 * holdLevel, so fallbackRow ends on the lowest open row. With holdLevel=3, hullLevel=1 and
	 * speedLevel=0, this returns 2 with fallbackRow=1.
	 */
	private int	 countOpenRows() {
		int count = 0;

		if (GameStats.speedLevel < 3) {
			fallbackRow = 2; // speedLevel row
			count++;
		}
		if (GameStats.hullLevel < 3) {
			fallbackRow = 1;
			count++;
		}
		if (GameStats.holdLevel < 3) {
			fallbackRow = 0;
			count++;
		}
		return count;
	}

	private void refreshCounters() {

		// Counters are counterBase+0..2 for holdLevel, +3..5 for hullLevel and +6..8 for
		// speedLevel. With hullLevel=2, +3 and +4 show frame 1 and +5 shows frame 4.
		for (int i = 0; i < 3; i++) {
			// 1 = bought, 4 = not bought yet

			if (i <= GameStats.holdLevel - 1) {
				setFrame(counterBase + i, 1);
			} else {
				setFrame(counterBase + i, 4);
			}

			if (i <= GameStats.hullLevel - 1) {
				setFrame(counterBase + 3 + i, 1);
			} else {
				setFrame(counterBase + 3 +  i, 4);
			}

			if (i <= GameStats.speedLevel - 1) {
				setFrame(counterBase + 6 + i, 1);
			} else {
				setFrame(counterBase + 6 + i, 4);
			}
		}

	}

	private void refreshLevelTile() {

		int levelSum = GameStats.holdLevel + GameStats.hullLevel + GameStats.speedLevel;

		// The level sum runs from 0 to 9. Above 7 gives frame 3, 6 or 7 gives frame 2, 4 or 5
		// gives frame 1, and 3 or less leaves the frame as it is. Levels 2, 2 and 1 sum to 5 and
		// give frame 1.
		if (levelSum > 7) {
			setFrame(levelTile, 3);
		} else if (levelSum > 5) {
			setFrame(levelTile, 2);
		} else if (levelSum > 3) {
			setFrame(levelTile, 1);
		}
	}

	private void handleDialogs() {
		if (promptDialog.isEnabled()) {

			switch (promptDialog.getSelected()) {
			case 0: // Buy
				promptDialog.setEnabled(false);
				// With gold 50 and currentCost 80 the purchase is refused and the message dialog
				// opens. After a purchase, refreshRows recomputes the cost and active state for
				// the new level.
				if (GameStats.gold >= currentCost) {
					purchase(selectedRow);
					refreshRows();
				} else {

					// not enough gold
					promptDialog.setEnabled(false);
					messageDialog.setEnabled(true);
				}
				break;
			case 1: // Cancel
				promptDialog.setEnabled(false);
				break;
			}
		} else if (messageDialog.isEnabled()) {
			// Only selection 0 closes the message; any other value leaves it open for the next
			// update.
			switch (messageDialog.getSelection()) {
			case 0:
				messageDialog.setEnabled(false);
				break;
			}
		} else {
			// With no dialog open, a buy-button event opens the confirm dialog.
			openPromptIfChosen();
		}
	}

	private void advanceRow() {
		selectedRow++;
		// Cycles over rows 0 to 2; retreatRow cycles the other way.
		if (selectedRow >= 3) {
			selectedRow = 0;
		}
	}

	private void retreatRow() {
		selectedRow--;

		if (selectedRow < 0) {
			selectedRow = 2;
		}
	}

	private void loadRects(int slot) {

		// Regions 0 to 5 of the measured sprite fill the six rect arrays in turn.
		measure(slot, counterRects, 0);
		measure(slot, buttonRects, 1);
		measure(slot, rowTileRects, 2);
		measure(slot, goldRect, 3);
		measure(slot, levelTileRect, 4);
		measure(slot, hitRects, 5);

		// Copies the first four ints of each 5-int entry in hitRects into the per-row hit areas.
		for (int i = 0; i < 4; i++) {

			leftHits[i] = hitRects[i];
			midHits[i] = hitRects[i + 5];
			rightHits[i] = hitRects[i + 5 + 5];

		}
	}

	private void purchase(int upgrade) {
		// Gold is taken from upgradeSteps at the level before it rises, so holdLevel 1 pays
		// upgradeSteps[1] and becomes 2. Gold is not checked here; handleDialogs checks it first.
		switch (upgrade) {
		case 0:
			if (GameStats.holdLevel < 3) {
				GameStats.gold -= GameTables.upgradeSteps[GameStats.holdLevel]; // gold
				GameStats.holdLevel++;
			}
			break;
		case 1:
			if (GameStats.hullLevel < 3) {
				GameStats.gold -= GameTables.upgradeSteps[GameStats.hullLevel];
				GameStats.hullLevel++;
			}
			break;
		case 2:
			if (GameStats.speedLevel < 3) {
				GameStats.gold -= GameTables.upgradeSteps[GameStats.speedLevel];
				GameStats.speedLevel++;
			}
			break;
		}

		// Text 0 of infoText is the gold display. The new total is redrawn, entry 0 is saved
		// through the overlay, and the counter and level tiles follow the new levels.
		infoText.setTextAtSize(0, " " + GameStats.gold, goldRect[0], goldRect[1], goldRect[2],	goldRect[3]);
		GameEngine.overlay.saveEntry(0);
		refreshCounters();
		refreshLevelTile();
	}

	private boolean isRowMaxed(int row) {
		// Starts true, so a row outside 0 to 2 counts as maxed.
		boolean ret = true;

		switch (row) {
		case 0: {
			if (GameStats.holdLevel < 3) {
				ret = false;
			}
			break;
		}
		case 1: {
			if (GameStats.hullLevel < 3) {
				ret = false;
			}
			break;
		}
		case 2: {

			if (GameStats.speedLevel < 3) {
				ret = false;
			}
			break;
		}
		}

		return ret;

	}

	public void buildLayout() {

		addStatic(6180, 6160, 10, 160, 240);
		addStatic(6163, 6144, 0, 160, 240); 
		// Measures the sprite just added. This must come before the loops below, which read
		// counterRects and rowTileRects.
		loadRects(this.count - 1);
		counterBase = this.count;

		for (int i = 0; i < 9; i++) {
			// One counter sprite at the x and y of each of the nine counterRects entries, starting
			// at frame 1.
			addStatic(6163, 6144, 1, counterRects[i * 5], counterRects[(i*5)+1]);
		
		}

		rowBase = this.count;
		for (int i = 0; i < 3; i++) {
			// Three row tiles at rowTileRects positions. refreshRows later gives the selected row
			// frame 5 and the others frame 0.
			addAnimated(6163, 6144, 5, rowTileRects[i * 5], rowTileRects[i * 5 + 1]);
		}

		levelTile = this.count;
		// Centred in the level tile rect: x + w/2, y + h/2.
		addAnimated(6181, 6161, 0, levelTileRect[0] + levelTileRect[2] / 2, levelTileRect[1] + levelTileRect[3] / 2); 

		refreshLevelTile();

		buyButtons = new SpriteGroup(3, getDepth() + 1, 0);

		// All three buy buttons share these frames. bounds is refilled for each one from the
		// buttonRects entries at offsets 0, 5 and 10.
		int frames[] = { 3, 1, 2 }; 
		int[] bounds = { buttonRects[0], buttonRects[1],	buttonRects[2], buttonRects[3] };

		buyButtons.addSprite(6163, 6144, frames, bounds, 0, 0);

		bounds[0] = buttonRects[5];
		bounds[1] = buttonRects[6];
		bounds[2] = buttonRects[7];
		bounds[3] = buttonRects[8];

		buyButtons.addSprite(6163, 6144, frames, bounds, 0, 0);

		bounds[0] = buttonRects[10];
		bounds[1] = buttonRects[11];
		bounds[2] = buttonRects[12];
		bounds[3] = buttonRects[13];

		buyButtons.addSprite(6163, 6144, frames, bounds, 0, 0);

		promptDialog = new SelectorLayer(getDepth() + 4);
		promptDialog.setEnabled(false);
		promptDialog.buildButtons();

		messageDialog = new TextPanel(getDepth() + 5);
		messageDialog.setEnabled(false);
		messageDialog.layoutMenu();

		// sync up counter tiles with the current stats
		refreshCounters();
		
		 
	}

	public void onShow() {
		// The message dialog text is string 52 of the shared string bank.
		promptDialog.buildLabel();
		messageDialog.createLabel(FrameBank.getInstance().strings.getString(52));
		// lets setup the labels
			
		infoText = new Label();
		infoText.allocateTexts(2);
		infoText.setDepth(getDepth() + 2);

		// Text slot 0 holds the gold amount; slot 1 holds the cost that refreshRows writes under
		// the selected row.
		infoText.setTextBank(0, 1);
		infoText.addTextBox(" " + GameStats.gold, goldRect[0],	goldRect[1], goldRect[2], goldRect[3]);

		infoText.setTextBank(1, 1);
		infoText.addTextBox("0", goldRect[0], goldRect[1], goldRect[2], goldRect[3]);

		// refreshRows writes into infoText, so it must come after infoText is created.
		refreshRows();

		// When every row is maxed, all three row tiles are closed, including the one refreshRows
		// just opened.
		if (countOpenRows() == 0) {
			// all options closed
			for (int i = rowBase; i < rowBase + 3; i++) {
				// close all tiles
				setFrame(i, 0);
			}
		} 
		else {
			// Some rows are maxed, so selection moves to the lowest open row set by
			// countOpenRows.
			if (countOpenRows() < 3) {
				// shift to the last known valid option
				 selectedRow = fallbackRow;
				refreshRows();
			}
		}
	}

	private void refreshRows() {

		for (int i = 0; i < 3; i++) { // 3 options for now.

			// Only the selected row gets a cost and an opened tile. Every other row has its button
			// set to default and its tile closed.
			if (i == selectedRow) {

				rowActive = true;

				switch (selectedRow) {
				case 0: {
					// At level 3 this reads index 3, so upgradeSteps needs four entries.
					currentCost = GameTables.upgradeSteps[GameStats.holdLevel];
					if (GameStats.holdLevel == 3) {
						rowActive = false;
					}
					break;
				}
				case 1: {
					currentCost = GameTables.upgradeSteps[GameStats.hullLevel];
					if (GameStats.hullLevel == 3) {
						rowActive = false;
					}
					break;
				}
				case 2: {

					currentCost = GameTables.upgradeSteps[GameStats.speedLevel];
					if (GameStats.speedLevel == 3) {
						rowActive = false;
					}
					break;
				}
				}
				setFrame(rowBase + i, 5); // open the tile

				if (rowActive) {
					buyButtons.resetItem(i);

					// show the cost under the selected row
					int[] r = buyButtons.getRegion(i, 3);
					infoText.setTextAtWidth(1, "" + currentCost, r[0], r[1],	r[2]); 

				} else {
					// A maxed selected row keeps its open tile but shows an empty cost and its
					// button's default state.
					buyButtons.setDefault(i);
					int[] r = buyButtons.getRegion(i, 3);
					infoText.setTextAtWidth(1, "", r[0], r[1], r[2]); 
				}
			} else {
				buyButtons.setDefault(i);
				setFrame(rowBase + i, 0); // close the tile
			}
		}

	}

	private void openPromptIfChosen() {

		// Any result other than -1 opens the confirm dialog for the current selectedRow.
		if (buyButtons.consumeEvent() != -1) {
			// open confirm box
			promptDialog.setEnabled(true);
		}
	}

	private void advanceSelection() {
		// Each countOpenRows call also resets fallbackRow. With two open rows a maxed row is
		// skipped: if hold is maxed and row 2 is selected, the step goes to 0 and then on to 1.
		// With one open row the selection jumps to that row; with none it stays where it is.
		if (countOpenRows() == 3) {
			advanceRow();
		} else if (countOpenRows() == 2) {
			advanceRow();
			if (isRowMaxed(selectedRow))
				advanceRow();
		} else if (countOpenRows() == 1) {
			selectedRow = fallbackRow;
		}
		refreshRows();
	}

	private void retreatSelection() {
		// Mirrors advanceSelection in the other direction, skipping a maxed row when exactly two
		// rows are open.
		if (countOpenRows() == 3) {
			retreatRow();
		} else if (countOpenRows() == 2) {
			retreatRow();
			if (isRowMaxed(selectedRow))
				retreatRow();
		} else if (countOpenRows() == 1) {
			selectedRow = fallbackRow;
		}
		refreshRows();
	}

	private void initState() {
		// Nine counter entries and three entries for each row array, 5 ints apiece, matching the
		// offsets read in buildLayout and loadRects.
		counterRects = new int[9 * 5];
		hitRects = new int[3 * 5];
		leftHits = new int[4];
		midHits = new int[4];
		rightHits = new int[4];
		buttonRects = new int[3 * 5];
		levelTileRect = new int[5];
		goldRect = new int[5];
		rowTileRects = new int[3 * 5];

		selectedRow = 0;
		currentCost = 0;
		dragging = false;
	}

	@Override
	public void render(CanvasPainter g) {
		super.render(g);
		buyButtons.render(g);
		infoText.render(g);
		promptDialog.render(g);
		messageDialog.render(g);
	}

	public void handleKeys(KeyMap keys) {
		// An open dialog takes all key input; the row keys act only when neither dialog is open.
		if (promptDialog.isEnabled()) {
			promptDialog.handleKeys(keys);
		} else if (messageDialog.isEnabled()) {
			messageDialog.handleKeys(keys);
		} else 
		{
			if (keys.isJustPressed(14)) {
	                    retreatSelection();
	        }
	        else if (keys.isJustPressed(17))
	        {
	        	advanceSelection();
	        }
	        else if (keys.isJustPressed(18))
	        {
	        	// Key 18 arms the selected button on press and fires it on release, but only while
	        	// rowActive is true.
	        	if(rowActive==true)
	        	{
	        		buyButtons.armItem(selectedRow);
	        	}
	        }
	       
	        if (keys.isReleased(18)) {
	        	
	        	if(rowActive==true)
	        	{
	        		buyButtons.fireItem(selectedRow);	
	        	}
	        		
	        }
		}
	}

	public void handlePointer(TouchTracker input) {
		if (promptDialog.isEnabled()) {
			 promptDialog.handleTouch(input);
		} else if (messageDialog.isEnabled()) {
			messageDialog.handlePointer(input);
		} else {

			if (input.released[0]) {

				// A release inside a row's hit area selects that row unless it is already at level
				// 3.
				if (input.isPointInRect(leftHits, 0)&& GameStats.holdLevel < 3) {
					selectedRow = 0;
					refreshRows();
				} else if (input.isPointInRect(midHits, 0)&& GameStats.hullLevel < 3) {
					selectedRow = 1;
					refreshRows();
				} else if (input.isPointInRect(rightHits, 0)&& GameStats.speedLevel < 3) {
					selectedRow = 2;
					refreshRows();
				}
				
				 // A drag begun on the buy button fires only if it is released over the selected
				 // row's button while that row is still below level 3. dragging is cleared either
				 // way.
				 if(dragging)
				 {
						if (input.isPointInRect(buyButtons.getItemBounds(0),0)&& selectedRow == 0&& GameStats.holdLevel < 3) 
						{
							buyButtons.fireItem(0);
						}
						else if (input.isPointInRect(buyButtons.getItemBounds(1), 0) && selectedRow == 1&& GameStats.hullLevel < 3) 
						{
							buyButtons.fireItem(1);
						}
						else if (input.isPointInRect(buyButtons.getItemBounds(2), 0) && selectedRow == 2&& GameStats.speedLevel < 3) 
						{
							buyButtons.fireItem(2);
						}

						dragging=false;
				}

							
								
			} // end released if


			if(input.tapped[0])
			{

				// A tap on the selected, non-maxed row's button arms it and starts a drag.
				if (input.isPointInRect(buyButtons.getItemBounds(0), 0)&& selectedRow == 0 && GameStats.holdLevel < 3) 
				{
					dragging=true;
					buyButtons.armItem(0);
				} 
				else if (input.isPointInRect(buyButtons.getItemBounds(1), 0) && selectedRow == 1&& GameStats.hullLevel < 3) 
				{
					dragging=true;
					buyButtons.armItem(1);
				} 
				else if (input.isPointInRect(buyButtons.getItemBounds(2), 0) && selectedRow == 2&& GameStats.speedLevel < 3) 
				{
					dragging=true;
					buyButtons.armItem(2);
				}
				
				
			}

			if (input.pressed[0]) 
			{
				// While the pointer is held during a drag, the button is armed when the pointer is
				// inside it and disarmed once it leaves.
				if(dragging)
				{
					if (selectedRow == 0 && GameStats.holdLevel < 3) {
						if (input.isPointInRect(buyButtons.getItemBounds(0), 0)) {
							buyButtons.armItem(0);
						} else {
							buyButtons.disarmItem(0);
						}
					} else if (selectedRow == 1&& GameStats.hullLevel < 3) {
						if (input.isPointInRect(buyButtons.getItemBounds(1), 0)) {
							buyButtons.armItem(1);
						} else {
							buyButtons.disarmItem(1);
						}
					} else if (selectedRow == 2 && GameStats.speedLevel < 3) {
						if (input.isPointInRect(buyButtons.getItemBounds(2), 0)) {
							buyButtons.armItem(2);
						} else {
							buyButtons.disarmItem(2);
						}
					}
				}
			} // end pressed if
		}
	}

	

	@Override
	public void update() {
		super.update();
		buyButtons.update();
		infoText.update();
		promptDialog.update();
		messageDialog.update();
		// Runs after the child updates so that dialog choices and button events from this frame
		// are handled.
		handleDialogs();
	}

}

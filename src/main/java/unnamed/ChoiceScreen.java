/*
 * Menu screen with five rows whose labels come from the string table. Up and down keys or touch
 * regions move the highlighted row, and selecting a row either switches the scene state through
 * SelectionMenu or, for the last row, opens an InputBox. Setup runs one step per call across
 * setupWorld, setupHud and setupActors, and their three progress advances match the
 * startProgress(3) call. update then drives the InputBox while selected is 4, and otherwise
 * refreshes the label text and handles navigation.
 */
package unnamed;

public class ChoiceScreen extends SelectionMenu{
		String[] labelTexts={
		strings.getString(29),
		strings.getString(26),
		strings.getString(25),
		strings.getString(24),
		strings.getString(27),
		};
	/**
	 * One code per label. The last row (-1) opens no scene, so selecting it leaves selected at 4,
	 * which update treats as showing the input box.
	 */
	short cellCodes[]={
		12	,
		3		,	
		4	,
		6	,
		-1,
	};
	private InputBox inputBox;
	private SpriteLayer textPanel;
	private int[] downBounds;
	private int[] upBounds;
	private int[] selectBounds;
	private TouchTracker touch=TouchTracker.getInstance();
	private KeyMap keys=KeyMap.getInstance();	
	/**
	 * Starts the highlight on the row whose cell holds the page the player came from: lastPage 3,
	 * 4 and 6 pick rows 1, 2 and 3, lastPage 12 picks row 0, and lastPage 2 also picks row 3.
	 */
	public ChoiceScreen(int lastPage){
		super();
		switch (lastPage) {
			case 2: setRow(3);
				break;
			case 3: setRow(1);
				break;
			case 4:setRow(2);
				break;
			case 6:setRow(3);			
				break;	
			case 12:
				setRow(0);
				break;	
			default:
				setRow(0);
				break;
		}
		progress.startProgress(3);		
	}
	/**
	 * Choice 0 hides the box and sets GameEngine.screen to state 3. Choice 1 hides it and resets
	 * selected to -1, so update goes back to menu navigation. Any other value leaves the box open
	 * for the next frame.
	 */
	private void handleInputBox(){
		if(inputBox.isVisible()){
			switch (inputBox.getSelection()) {
				case 0:
					inputBox.setVisible(false);					
					GameEngine.screen.setState(3);
				
					break;
				case 1:
					inputBox.setVisible(false);	
					this.selected=-1;
					break;
				default:
					break;
			}
		
		}
	}
	
	@Override
	protected void setupWorld() {//runs one step per call, counting down
		// A count of 0 is reset to 3. At 3 it only counts down, at 2 it builds the background
		// layer, the text panel and the hidden InputBox, and at 1 it fills the menu rows.
		switch (worldPending) {		
			case 0:
				worldPending=3;
					break;			
			case 1:
					allocate(5);
					setCells(cellCodes);
					setLabels(labelTexts);				
					worldPending--;
					progress.advance();
				break;
			case 2:
				spriteLayer = new SpriteLayer();
				spriteLayer.setBgColor(0);
				spriteLayer.allocate(5);
				spriteLayer.addStatic(3073,3072,0,160,240);
				spriteLayer.addStatic(3073,3072,0,160,240);
				spriteLayer.addStatic(3073,3072,0,160,240);
				spriteLayer.addStatic(3073,3072,0,160,240);
				spriteLayer.addStatic(6170,6150,0,160,0);
				spriteLayer.setDepth(20);
				addObject(spriteLayer);				
				
				textPanel = new SpriteLayer();				
				textPanel.allocate(3);
				textPanel.setDepth(21);
					textPanel.addStatic(4099,4097,5,160,240);	
					// The select, up and down touch rectangles are read from the static sprite at
					// index 0 of textPanel. setupActors later places the label inside
					// selectBounds, so this step has to run before that one.
					selectBounds = textPanel.getBounds(0,0);					
					upBounds =  textPanel.getBounds(0,1);
					downBounds = textPanel.getBounds(0,2);
					System.out.println("textBox : "+selectBounds[0]+" , "+selectBounds[1]+" , "+selectBounds[2]+" , "+selectBounds[3]);
				textPanel.addAnimated(4099,4097,0,160,240);
				textPanel.addAnimated(4099,4097,2,160,240);
				addObject(textPanel);
			
				inputBox = new InputBox(22);
				inputBox.setVisible(false);
				inputBox.buildButtons();
				addObject(inputBox);		
				worldPending--;
					break;				
			default:
				worldPending--;
					break;
		}
	}
	@Override
	protected void setupHud() {
		progress.advance();
	}
	@Override
	protected void setupActors() {		
		// Step 1 builds the label from currentLabel() and selectBounds, so setupWorld must already
		// have filled the rows and built the text panel.
		switch (actorsPending) {
			case 0:
				actorsPending=3;
				break;
			case 1:					
				label = new Label();
				label.allocateTexts(1);				
				label.setDepth(21);
				label.setVisible(true);
				label.addTextBox(currentLabel(),selectBounds[0],selectBounds[1],selectBounds[2],selectBounds[3]);		
				label.setTextBank(0,1);
				addObject(label);
				
				inputBox.buildLabel();
				actorsPending--;
				progress.advance();
				break;
			default:
				actorsPending--;
				break;
		}
	}
	public void showLabel(){
		label.setTextAt(0,currentLabel() );			
	}
	@Override
	protected void paint(CanvasPainter g) {

	}
	protected void handleNavigation(){
		// Keys and touch are checked independently, so a key press and a touch release in the same
		// frame can both act, for example moving up twice.
		if(keys.isJustPressed(15)){
			moveUp();
		}
		else if(keys.isJustPressed(16)){
			moveDown();
		}
		else if(keys.isJustPressed(18)){
			select();
		}		
		if(touch.released[0] ){
			if(touch.isPointInRect(upBounds,0)){
				moveUp();
			}
			else if(touch.isPointInRect(downBounds,0)){
				moveDown();
			}
			else if(touch.isPointInRect(selectBounds,0)){
				select();
			}					
		}	
	}
	@Override
	public void update(){	
		super.update();
		if(paused)return;
		// select() leaves selected at the chosen row index. Only row 4, whose cell is -1 and so
		// starts no scene change, reaches the input box branch, and the box is made visible on
		// first entry.
		switch (this.selected) {
			case 4:
				if(!inputBox.isVisible())
					inputBox.setVisible(true);
				inputBox.handleTouch(touch);	
				inputBox.handleInput(keys);
				handleInputBox();						
				break;
			default:
				showLabel();	
				handleNavigation();
				break;
		}
		
		
	}
}

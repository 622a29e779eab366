package unnamed;

public class SelectorLayer extends SpriteLayer{
	private Label label;
	private SpriteGroup board;
	private boolean pending;
	private int selected;
	private int bounds[],labelBounds[];
	/**
	 * One slot only, filled by buildBoard; item 1 is preselected, and pending stays true until
	 * buildLabel runs.
	 */
	public SelectorLayer(int z){super();setDepth(z);allocate(1);selected=1;pending=true;}
	public void render(CanvasPainter g){if (isEnabled()){super.render(g);board.render(g);label.render(g);}}
	public void handleKeys(KeyMap keys){if (keys.isJustPressed(15)){selected = 0; board.armItem(0); board.disarmItem(1);} else if (keys.isJustPressed(16)){selected=1; board.armItem(1); board.disarmItem(0);} else if (keys.isJustPressed(18)){board.fireItem(selected);}}
	public void handleTouch(TouchTracker touch) {if (touch.pressed[0]){if (touch.isPointInRect(board.getItemBounds(0),0)){board.armItem(0); board.disarmItem(1);} else if (touch.isPointInRect(board.getItemBounds(1),0)){board.armItem(1); board.disarmItem(0);} else {board.disarmItem(0); board.disarmItem(1);} } else if (touch.released[0]){if (touch.isPointInRect(board.getItemBounds(0),0)){board.fireItem(0);} else if (touch.isPointInRect(board.getItemBounds(1),0)){board.fireItem(1);}}}
	/**
	 * Before buildLabel the board may not exist, so disarming waits until pending clears.
	 */
	public void setEnabled(boolean num){super.setEnabled(num);if (!pending){board.disarmItem(0);board.disarmItem(1);}}
	/**
	 * Reports the board's event, not the field selected.
	 */
	public int getSelected(){return board.consumeEvent();}
	/**
	 * Must run before buildLabel, which reads bounds; both items share labelBounds.
	 */
	public void buildBoard(){addStatic(6180,6160,11,160,240); bounds = getBounds(getCount()-1,3); labelBounds = getBounds(getCount()-1,4);board = new SpriteGroup(2,getDepth()+1,0);board.addSprite(6162, 9217, new int[]{7,9,8},labelBounds,0,2); board.addSprite(6162, 9217, new int[]{10,12,11},labelBounds,2,2);board.armItem(selected); }
	public void buildLabel(){label=new Label();label.allocateTexts(1);label.setDepth(getDepth()+2);label.setFlag(0,1); label.addTextBox(FrameBank.getInstance().currentGroup.getString(8),bounds[0],bounds[1],bounds[2],bounds[3]);pending=false; }
	public void update(){super.update();board.update();label.update();}
}

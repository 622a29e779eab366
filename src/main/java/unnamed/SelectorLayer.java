package unnamed;

public class SelectorLayer extends SpriteLayer{
	private Label label;
	private SpriteGroup buttons;
	private boolean labelPending;
	private int selected;
	private int textBounds[],buttonBounds[];
	/**
	 * One slot only, filled by buildButtons; item 1 is preselected, and labelPending stays true
	 * until buildLabel runs.
	 */
	public SelectorLayer(int depth){super();setDepth(depth);allocate(1);selected=1;labelPending=true;}
	public void render(CanvasPainter g){if (isEnabled()){super.render(g);buttons.render(g);label.render(g);}}
	public void handleKeys(KeyMap keys){if (keys.isJustPressed(15)){selected = 0; buttons.armItem(0); buttons.disarmItem(1);} else if (keys.isJustPressed(16)){selected=1; buttons.armItem(1); buttons.disarmItem(0);} else if (keys.isJustPressed(18)){buttons.fireItem(selected);}}
	public void handleTouch(TouchTracker touch) {if (touch.pressed[0]){if (touch.isPointInRect(buttons.getItemBounds(0),0)){buttons.armItem(0); buttons.disarmItem(1);} else if (touch.isPointInRect(buttons.getItemBounds(1),0)){buttons.armItem(1); buttons.disarmItem(0);} else {buttons.disarmItem(0); buttons.disarmItem(1);} } else if (touch.released[0]){if (touch.isPointInRect(buttons.getItemBounds(0),0)){buttons.fireItem(0);} else if (touch.isPointInRect(buttons.getItemBounds(1),0)){buttons.fireItem(1);}}}
	/**
	 * Before buildLabel the buttons may not exist, so disarming waits until labelPending clears.
	 */
	public void setEnabled(boolean enabled){super.setEnabled(enabled);if (!labelPending){buttons.disarmItem(0);buttons.disarmItem(1);}}
	/**
	 * Reports the buttons' event, not the field selected.
	 */
	public int getSelected(){return buttons.consumeEvent();}
	/**
	 * Must run before buildLabel, which reads textBounds; both items share buttonBounds.
	 */
	public void buildButtons(){addStatic(6180,6160,11,160,240); textBounds = getBounds(getCount()-1,3); buttonBounds = getBounds(getCount()-1,4);buttons = new SpriteGroup(2,getDepth()+1,0);buttons.addSprite(6162, 9217, new int[]{7,9,8},buttonBounds,0,2); buttons.addSprite(6162, 9217, new int[]{10,12,11},buttonBounds,2,2);buttons.armItem(selected); }
	public void buildLabel(){label=new Label();label.allocateTexts(1);label.setDepth(getDepth()+2);label.setTextBank(0,1); label.addTextBox(FrameBank.getInstance().strings.getString(8),textBounds[0],textBounds[1],textBounds[2],textBounds[3]);labelPending=false; }
	public void update(){super.update();buttons.update();label.update();}
}

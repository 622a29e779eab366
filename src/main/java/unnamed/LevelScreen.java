package unnamed;

public class LevelScreen extends GameScreen3{
	protected SpriteGroup board;
	protected int selection;
	private int touchIndex;
	protected TouchTracker input = TouchTracker.getInstance();
	protected KeyMap keys = KeyMap.getInstance();
	protected void createBoard(int a,int b, int c){board = new SpriteGroup(a,b,c);}
	protected void createBoardFull(int glyphB,int glyphA, int groupIds[]){int bounds[] = new int[4];bounds[2]=320;bounds[3]=480;board.addSprite(glyphB, glyphA, groupIds, bounds, 0, 2);}
	/**
	 * touchIndex holds the item a tap began on: a drag arms only that item, and release fires only
	 * when it ends on it. A held key fires the item on every call.
	 */
	public void handleInput(int frame, int key){if (keys.isJustPressed(key)){board.armItem(frame);}if (keys.isHeld(key)){board.fireItem(frame);} if (input.tapped[0]&&input.isPointInRect(board.getItemBounds(frame),0)){touchIndex=frame;} if (input.pressed[0]){if (input.isPointInRect(board.getItemBounds(frame),0)){if (touchIndex==frame){board.armItem(frame);}else{board.disarmItem(frame);}}else{board.disarmItem(frame);}} if (input.released[0]&&input.isPointInRect(board.getItemBounds(frame),0)){if (touchIndex == frame){board.fireItem(frame);}touchIndex=-1;}}
	protected void setupActors(){}
	protected void createOverlay(int glyphB,int glyphA, int groupIds[]){int bounds[] = new int[4];bounds[2]=320;bounds[3]=480;board.addSprite(glyphB, glyphA, groupIds, bounds, 2, 2);}
	protected void setupWorld(){initLayers();}
	protected void paint(CanvasPainter g){}
	protected void setupHud(){}
	/**
	 * Capacity 4 matches the four addStatic calls; later slots draw over earlier ones.
	 */
	protected void initLayers(){spriteLayer = new SpriteLayer();spriteLayer.allocate(4);spriteLayer.setDepth(1);spriteLayer.setHasBackground(false);spriteLayer.addStatic(6172+1,6152+1,0,160,240);spriteLayer.addStatic(6172+2,6152+2,0,160,240);spriteLayer.addStatic(6172-1,6152-1,0,160,240);spriteLayer.addStatic(6172,6152,0,160,240);addObject(spriteLayer);}
	protected void onLoaded(){}
	/**
	 * Selection is refreshed before onLoaded so it sees this tick's event.
	 */
	public void update2(){super.update2();if (!paused){updateSelection(); onLoaded();}}
	protected void updateSelection(){selection=board.consumeEvent();}
}

/*
 * Base for button menus: a SpriteGroup of buttons is driven by logical keys and by the first touch
 * pointer. On each unpaused update the group's event is stored in selection and handed to
 * handleSelection. createButtons must run before any add*Button call, since those write into
 * buttons.
 */
package unnamed;

public class LevelScreen extends GameScreen3{
	protected SpriteGroup buttons;
	protected int selection;
	private int touchIndex;
	protected TouchTracker input = TouchTracker.getInstance();
	protected KeyMap keys = KeyMap.getInstance();
	protected void createButtons(int count,int depth, int defaultValue){buttons = new SpriteGroup(count,depth,defaultValue);}
	/**
	 * Bounds cover the 320×480 area from 0,0. This differs from addRightButton only by the 0
	 * passed where that method passes 2.
	 */
	protected void addLeftButton(int sprite,int region, int frames[]){int bounds[] = new int[4];bounds[2]=320;bounds[3]=480;buttons.addSprite(sprite, region, frames, bounds, 0, 2);}
	/**
	 * touchIndex records the item a tap began on. While the pointer is held, the item is armed
	 * only if the pointer is inside it and the tap began there, and a release inside fires only
	 * that item. For example, a tap starting on item 1 and released over item 2 fires neither.
	 */
	public void handleInput(int item, int key){if (keys.isJustPressed(key)){buttons.armItem(item);}if (keys.isReleased(key)){buttons.fireItem(item);} if (input.tapped[0]&&input.isPointInRect(buttons.getItemBounds(item),0)){touchIndex=item;} if (input.pressed[0]){if (input.isPointInRect(buttons.getItemBounds(item),0)){if (touchIndex==item){buttons.armItem(item);}else{buttons.disarmItem(item);}}else{buttons.disarmItem(item);}} if (input.released[0]&&input.isPointInRect(buttons.getItemBounds(item),0)){if (touchIndex == item){buttons.fireItem(item);}touchIndex=-1;}}
	protected void setupActors(){}
	protected void addRightButton(int sprite,int region, int frames[]){int bounds[] = new int[4];bounds[2]=320;bounds[3]=480;buttons.addSprite(sprite, region, frames, bounds, 2, 2);}
	protected void setupWorld(){initLayers();}
	protected void paint(CanvasPainter g){}
	protected void setupHud(){}
	/**
	 * Four static pieces all at 160,240 are added in the order +1, +2, -1, 0. SpriteLayer draws by
	 * index, so the unoffset id is drawn last.
	 */
	protected void initLayers(){spriteLayer = new SpriteLayer();spriteLayer.allocate(4);spriteLayer.setDepth(1);spriteLayer.setHasBackground(false);spriteLayer.addStatic(6172+1,6152+1,0,160,240);spriteLayer.addStatic(6172+2,6152+2,0,160,240);spriteLayer.addStatic(6172-1,6152-1,0,160,240);spriteLayer.addStatic(6172,6152,0,160,240);addObject(spriteLayer);}
	protected void handleSelection(){}
	/**
	 * Selection is refreshed before handleSelection so it sees this tick's event.
	 */
	public void update(){super.update();if (!paused){updateSelection(); handleSelection();}}
	protected void updateSelection(){selection=buttons.consumeEvent();}
}

/*
 * Shows one static panel sprite with a single-button menu and a text label layered above it.
 * layoutMenu must run before createLabel, render, update and the input handlers, because it builds
 * menu and textBounds. Key 18 or pointer 0 arms the button on press and fires it on release.
 * getSelection reads the resulting event.
 */
package unnamed;

public class TextPanel extends SpriteLayer {

	private int[] textBounds, buttonBounds;
	private SpriteGroup menu;
	private Label label;
	private int timer;

	public TextPanel(int depth) {
		setDepth(depth);
		allocate(1);
		timer = 0;
	}

	@Override
	public void render(CanvasPainter g) {
		// A disabled panel also skips drawing its menu and label.
		if (!isEnabled()) {
			return;
		}
		super.render(g);
		menu.render(g);
		label.render(g);
	}

	public void handleKeys(KeyMap keys) {
		if (keys.isJustPressed(18)) {
			menu.armItem(0);
		}
		if (keys.isReleased(18)) {
			menu.fireItem(0);
		}
	}

	public void handlePointer(TouchTracker touch) {
		// Dragging off the button while pressed disarms it, so a release outside does not fire.
		if (touch.pressed[0]) {
			if (touch.isPointInRect(menu.getItemBounds(0), 0)) {
				menu.armItem(0);
			} else {
				menu.disarmItem(0);
			}
		} else if (touch.released[0]) {
			if (touch.isPointInRect(menu.getItemBounds(0), 0)) {
				menu.fireItem(0);
			}
		}
	}

	public int getSelection() {
		return menu.consumeEvent();
	}

	public void layoutMenu() {
		addStatic(6180, 6160, 11, 160, 240);
		// Both boxes come from parts 3 and 4 of the panel sprite just added.
		textBounds = getBounds(count - 1, 3);
		buttonBounds = getBounds(count - 1, 4);
		menu = new SpriteGroup(2, this.getDepth() + 1, 0);
		int[] frames = new int[]{15, 13, 14};
		menu.addSprite(6162, 9217, frames, buttonBounds, 1, 0);
	}

	public void createLabel(String text) {
		label = new Label();
		label.allocateTexts(1);
		label.setDepth(this.getDepth() + 2);
		label.setTextBank(0, 1);
		label.addTextBox(text, textBounds[0], textBounds[1], textBounds[2], textBounds[3]);
	}

	@Override
	public void update() {
		super.update();
		menu.update();
		label.update();
	}
}

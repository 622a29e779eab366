package unnamed;

/**
 * buildLeft must run before buildRight, which reads its rectangles. Both must run before render,
 * update or handleTouch, which use leftButtons and rightGroup.
 */
public class MenuPanel extends SpriteLayer {
    private int[] rightRect;
    private SpriteGroup leftButtons;
    private Label rightGroup;
    private int[] leftRect;
    private boolean pressed = false;

    public MenuPanel(int depth) {
        setDepth(depth);
        allocate(2);
    }

    @Override
    public void render(CanvasPainter canvasPainter) {
        super.render(canvasPainter);
        this.leftButtons.render(canvasPainter);
        this.rightGroup.render(canvasPainter);
    }

    public void handleTouch(TouchTracker touchTracker) {
        // A press starts only on a tap inside item 0.
        if (touchTracker.tapped[0] && !this.pressed && touchTracker.isPointInRect(this.leftButtons.getItemBounds(0), 0)) {
            this.pressed = true;
        }
        if (this.pressed) {
            // While the pointer is held, the item is armed or disarmed depending on whether the
            // pointer is inside. Returning here skips the release check for that frame.
            if (touchTracker.pressed[0]) {
                if (touchTracker.isPointInRect(this.leftButtons.getItemBounds(0), 0)) {
                    this.leftButtons.armItem(0);
                    return;
                } else {
                    this.leftButtons.disarmItem(0);
                    return;
                }
            }
            if (touchTracker.released[0]) {
                // Cleared whether or not the release lands on the item, but firing only happens
                // inside it.
                this.pressed = false;
                if (touchTracker.isPointInRect(this.leftButtons.getItemBounds(0), 0)) {
                    this.leftButtons.fireItem(0);
                }
            }
        }
    }

    public void buildLeft() {
        addStatic(6180, 6160, 2, 160, 240);
        // Both rectangles come from the sprite just added, parts 3 and 4.
        this.leftRect = getBounds(this.count - 1, 3);
        this.rightRect = getBounds(this.count - 1, 4);
        this.leftButtons = new SpriteGroup(1, getDepth() + 1, 0);
        this.leftButtons.addSprite(6180, 6160, new int[]{3, 2, 1}, this.rightRect, 0, 0);
    }

    public void buildRight() {
        this.rightGroup = new Label();
        this.rightGroup.allocateTexts(4);
        this.rightGroup.setDepth(getDepth() + 2);
        this.rightGroup.setFlag(0, 0);
        this.rightGroup.addTextBox(FrameBank.getInstance().currentGroup.getString(7), this.leftRect[0], this.leftRect[1], this.leftRect[2], this.leftRect[3]);
        this.rightGroup.setFlag(1, 1);
        this.rightGroup.addTextBox(FrameBank.getInstance().currentGroup.getString(37), this.rightRect[0], this.rightRect[1], this.rightRect[2], this.rightRect[3]);
    }

    public int getLeftState() {
        return this.leftButtons.consumeEvent();
    }

    @Override
    public void update() {
        super.update();
        this.leftButtons.update();
        this.rightGroup.update();
    }
}

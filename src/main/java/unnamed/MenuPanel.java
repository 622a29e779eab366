/*
 * Shows a one-button panel: a background static, a SpriteGroup holding the button, and a Label
 * with two text boxes placed on rectangles measured from the background. handleTouch turns the
 * first pointer's tap, hold and release into arm, disarm and fire calls, and getSelection reads
 * the resulting event.
 */
package unnamed;

/**
 * buildButton must run before buildLabel, which reads its rectangles. Both must run before render,
 * update or handleTouch, which use button and label.
 */
public class MenuPanel extends SpriteLayer {
    private int[] buttonRect;
    private SpriteGroup button;
    private Label label;
    private int[] textRect;
    private boolean pressed = false;

    public MenuPanel(int depth) {
        setDepth(depth);
        allocate(2);
    }

    @Override
    public void render(CanvasPainter canvasPainter) {
        super.render(canvasPainter);
        this.button.render(canvasPainter);
        this.label.render(canvasPainter);
    }

    public void handleTouch(TouchTracker touchTracker) {
        // The press latches only on a tap that starts inside the button, so a touch sliding in
        // from outside never arms it.
        if (touchTracker.tapped[0] && !this.pressed && touchTracker.isPointInRect(this.button.getItemBounds(0), 0)) {
            this.pressed = true;
        }
        if (this.pressed) {
            // While held, the button is armed inside its bounds and disarmed outside. The early
            // return leaves the release to a later frame.
            if (touchTracker.pressed[0]) {
                if (touchTracker.isPointInRect(this.button.getItemBounds(0), 0)) {
                    this.button.armItem(0);
                    return;
                } else {
                    this.button.disarmItem(0);
                    return;
                }
            }
            // Release clears the latch and fires only if the pointer is still inside.
            if (touchTracker.released[0]) {
                this.pressed = false;
                if (touchTracker.isPointInRect(this.button.getItemBounds(0), 0)) {
                    this.button.fireItem(0);
                }
            }
        }
    }

    public void buildButton() {
        addStatic(6180, 6160, 2, 160, 240);
        // count − 1 is the static just added; its bounds records 3 and 4 give the text and button
        // rectangles.
        this.textRect = getBounds(this.count - 1, 3);
        this.buttonRect = getBounds(this.count - 1, 4);
        this.button = new SpriteGroup(1, getDepth() + 1, 0);
        this.button.addSprite(6180, 6160, new int[]{3, 2, 1}, this.buttonRect, 0, 0);
    }

    public void buildLabel() {
        this.label = new Label();
        // Room for four texts, of which two are added, using text banks 0 and 1.
        this.label.allocateTexts(4);
        this.label.setDepth(getDepth() + 2);
        this.label.setTextBank(0, 0);
        this.label.addTextBox(FrameBank.getInstance().strings.getString(7), this.textRect[0], this.textRect[1], this.textRect[2], this.textRect[3]);
        this.label.setTextBank(1, 1);
        this.label.addTextBox(FrameBank.getInstance().strings.getString(37), this.buttonRect[0], this.buttonRect[1], this.buttonRect[2], this.buttonRect[3]);
    }

    public int getSelection() {
        return this.button.consumeEvent();
    }

    @Override
    public void update() {
        super.update();
        this.button.update();
        this.label.update();
    }
}

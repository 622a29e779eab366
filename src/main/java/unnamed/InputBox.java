/*
 * A two-button choice box drawn as a sprite layer, with a text label over its background. After
 * construction, buildButtons and then buildLabel must run before render, update, input handling or
 * getSelection, because those two calls create the button group and label the other methods use.
 * Keys and touches arm one of the two buttons and fire it, and getSelection reads the result from
 * the group's consumeEvent. The selected field only decides which button the fire key triggers.
 */
package unnamed;

public class InputBox extends SpriteLayer {
    private SpriteGroup buttons;
    /**
     * Index of the button the fire key triggers, 0 or 1; the key handlers change it, touch does
     * not.
     */
    private int selected;
    private Label label;
    private boolean labelPending;
    private int[] textBounds;
    private int[] buttonBounds;

    /**
     * Starts with item 1 selected. labelPending stays true until buildLabel, which keeps
     * setVisible from using the buttons before they exist.
     */
    public InputBox(int depth) {
        this.setDepth(depth);
        this.allocate(1);
        this.selected = 1;
        this.labelPending = true;
    }

    @Override
    public void render(CanvasPainter painter) {
        if (this.isVisible()) {
            super.render(painter);
            this.buttons.render(painter);
            this.label.render(painter);
        }

    }

    public void handleInput(KeyMap keys) {
        // Codes 15 and 16 choose item 0 or item 1, arming that button and disarming the other;
        // code 18 fires whichever is selected.
        if (keys.isJustPressed(15)) {
            this.selected = 0;
            this.buttons.armItem(0);
            this.buttons.disarmItem(1);
        } else if (keys.isJustPressed(16)) {
            this.selected = 1;
            this.buttons.armItem(1);
            this.buttons.disarmItem(0);
        } else if (keys.isJustPressed(18)) {
            this.buttons.fireItem(this.selected);
        }

    }

    public void handleTouch(TouchTracker touch) {
        // While pointer 0 is down, the button under it is armed and the other disarmed, and a
        // point outside both disarms both. On release only the button under the point fires, so
        // lifting off both buttons fires nothing.
        if (touch.pressed[0]) {
            if (touch.isPointInRect(this.buttons.getItemBounds(0), 0)) {
                this.buttons.armItem(0);
                this.buttons.disarmItem(1);
            } else if (touch.isPointInRect(this.buttons.getItemBounds(1), 0)) {
                this.buttons.armItem(1);
                this.buttons.disarmItem(0);
            } else {
                this.buttons.disarmItem(0);
                this.buttons.disarmItem(1);
            }
        } else if (touch.released[0]) {
            if (touch.isPointInRect(this.buttons.getItemBounds(0), 0)) {
                this.buttons.fireItem(0);
            } else if (touch.isPointInRect(this.buttons.getItemBounds(1), 0)) {
                this.buttons.fireItem(1);
            }
        }

    }

    @Override
    public void setVisible(boolean shown) {
        super.setVisible(shown);
        // Before buildLabel the buttons may not exist yet. After it, every show or hide leaves
        // both buttons disarmed, while selected keeps its value.
        if (!this.labelPending) {
            this.buttons.disarmItem(0);
            this.buttons.disarmItem(1);
        }

    }

    /**
     * Must run before buildLabel, which reads textBounds. Both sprites use the bounds of the static
     * part just added.
     */
    public void buildButtons() {
        this.addStatic(6180, 6160, 11, 160, 240);
        // Both areas come from the static part just added at index count - 1, so these reads must
        // follow addStatic.
        this.textBounds = getBounds(this.count - 1, 3);
        this.buttonBounds = getBounds(this.count - 1, 4);
        this.buttons = new SpriteGroup(2, this.getDepth() + 1, 0);
        int[] frames = {7, 9, 8};
        this.buttons.addSprite(6162, 9217, frames, this.buttonBounds, 0, 2);
        frames = new int[]{10, 12, 11};
        this.buttons.addSprite(6162, 9217, frames, this.buttonBounds, 2, 2);
        // Arms the starting choice, item 1 as set by the constructor.
        this.buttons.armItem(this.selected);
    }

    public void buildLabel() {
        this.label = new Label();
        this.label.allocateTexts(1);
        this.label.setDepth(this.getDepth() + 2);
        this.label.setTextBank(0, 1);
        this.label.addTextBox(
                FrameBank.getInstance().strings.getString(8),
                this.textBounds[0],
                this.textBounds[1],
                this.textBounds[2],
                this.textBounds[3]
        );
        this.labelPending = false;
    }

    public int getSelection() {
        // The result comes from the button group, which is fed by the fireItem calls in the input
        // handlers.
        return this.buttons.consumeEvent();
    }

    @Override
    public void update() {
        super.update();
        this.buttons.update();
        this.label.update();
    }
}

package unnamed;

public class InputBox extends SpriteLayer {
    private SpriteGroup animations;
    private int state;
    private Label overlay;
    private boolean initialized;
    private int[] frames;
    private int[] keyFrames;

    /**
     * Starts with item 1 selected. initialized stays true until buildOverlay, which keeps
     * setVisible from using the animations before they exist.
     */
    public InputBox(int depth) {
        this.setDepth(depth);
        this.allocate(1);
        this.state = 1;
        this.initialized = true;
    }

    @Override
    public void render(CanvasPainter painter) {
        if (this.isVisible()) {
            super.render(painter);
            this.animations.render(painter);
            this.overlay.render(painter);
        }

    }

    /**
     * Keys 15 and 16 select item 0 or 1, arming it and disarming the other. Key 18 fires the
     * selected item.
     */
    public void handleInput(KeyMap keys) {
        if (keys.isJustPressed(15)) {
            this.state = 0;
            this.animations.armItem(0);
            this.animations.disarmItem(1);
        } else if (keys.isJustPressed(16)) {
            this.state = 1;
            this.animations.armItem(1);
            this.animations.disarmItem(0);
        } else if (keys.isJustPressed(18)) {
            this.animations.fireItem(this.state);
        }

    }

    public void handleTouch(TouchTracker touch) {
        // A press arms the item under it, or disarms both if it hits neither. A release fires the
        // item it ends on.
        if (touch.pressed[0]) {
            if (touch.isPointInRect(this.animations.getItemBounds(0), 0)) {
                this.animations.armItem(0);
                this.animations.disarmItem(1);
            } else if (touch.isPointInRect(this.animations.getItemBounds(1), 0)) {
                this.animations.armItem(1);
                this.animations.disarmItem(0);
            } else {
                this.animations.disarmItem(0);
                this.animations.disarmItem(1);
            }
        } else if (touch.released[0]) {
            if (touch.isPointInRect(this.animations.getItemBounds(0), 0)) {
                this.animations.fireItem(0);
            } else if (touch.isPointInRect(this.animations.getItemBounds(1), 0)) {
                this.animations.fireItem(1);
            }
        }

    }

    @Override
    public void setVisible(boolean selected) {
        super.setVisible(selected);
        if (!this.initialized) {
            this.animations.disarmItem(0);
            this.animations.disarmItem(1);
        }

    }

    /**
     * Must run before buildOverlay, which reads frames. Both sprites use the bounds of the static
     * part just added.
     */
    public void buildAnimations() {
        this.addStatic(6180, 6160, 11, 160, 240);
        this.frames = getBounds(this.count - 1, 3);
        this.keyFrames = getBounds(this.count - 1, 4);
        this.animations = new SpriteGroup(2, this.getDepth() + 1, 0);
        int[] frames = {7, 9, 8};
        this.animations.addSprite(6162, 9217, frames, this.keyFrames, 0, 2);
        frames = new int[]{10, 12, 11};
        this.animations.addSprite(6162, 9217, frames, this.keyFrames, 2, 2);
        this.animations.armItem(this.state);
    }

    public void buildOverlay() {
        this.overlay = new Label();
        this.overlay.allocateTexts(1);
        this.overlay.setDepth(this.getDepth() + 2);
        this.overlay.setFlag(0, 1);
        this.overlay.addTextBox(
                FrameBank.getInstance().currentGroup.getString(8),
                this.frames[0],
                this.frames[1],
                this.frames[2],
                this.frames[3]
        );
        this.initialized = false;
    }

    public int getSelection() {
        return this.animations.consumeEvent();
    }

    @Override
    public void update() {
        super.update();
        this.animations.update();
        this.overlay.update();
    }
}

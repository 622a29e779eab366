/*
 * Drives a panel with a single-button menu. layout adds the statics and builds the button group,
 * and createBox adds the label. update, render and handleInput then run the layer, the menu and
 * the label in that order. A button release that counts as a press is read afterwards through
 * getMenuIndex.
 */
package unnamed;

/**
 * Layer with two static sprites, a one-item SpriteGroup button one depth above, and a Label two
 * depths above.
 */
public class ResultPanel  extends SpriteLayer {
    private SpriteGroup menu;
    private int[] hitCells;
    private boolean dragging;
    private Label label;
    private int pictureSlot;

    public ResultPanel(int depth) {
        this.setDepth(depth);
        allocate(3);
        this.dragging = false;
    }

    public void layout(int glyphRowId, int spriteId) {

        addStatic(6164, 6145, 0, 160, 240);

        // Read while the first static is the last one added. The next addStatic changes count.
        hitCells = getBounds(count-1, 3);

        // Records the index the next addStatic will take, which is the slot of the caller's glyph
        // row and sprite.
        pictureSlot = count;
        addStatic(glyphRowId, spriteId, 0, 160, 240);

        menu = new SpriteGroup(1, this.getDepth() + 1, 0);

        int[] frames = new int[]{ 21, 19, 20  };
        int[] bounds = new int[4];
        bounds[2] = 320;
        bounds[3] = 480;
        menu.addSprite(6162 , 9217, frames, bounds, 2, 2);

    }

    /**
     * createBox must have run before render or update, because label starts as null.
     */
    @Override
    public void render(CanvasPainter graphics) {
        super.render(graphics);
        menu.render(graphics);
        label.render(graphics);
    }

    /**
     * Dragging starts only with a tap on the button. The item is armed while the press stays
     * inside, disarmed outside, and fired only when released inside.
     */
    public void handleInput(TouchTracker input) {
        // Example: a tap on the button starts a drag; sliding out while pressed disarms it; a
        // release outside ends the drag with no fire, and the next drag again needs a tap on the
        // button.
        if (input.tapped[0] && !this.dragging && input.isPointInRect(this.menu.getItemBounds(0), 0)) {
            this.dragging = true;
        }
        if (this.dragging) {
            if (input.pressed[0]) {
                if (input.isPointInRect(this.menu.getItemBounds(0), 0)) {
                    this.menu.armItem(0);
                } else {
                    this.menu.disarmItem(0);
                }
            } else if (input.released[0]) {
                // The drag ends on any release, inside or outside, so a later press elsewhere
                // cannot fire the item.
                this.dragging = false;
                if (input.isPointInRect(this.menu.getItemBounds(0), 0)) {
                    this.menu.fireItem(0);
                }
            }
        }
    }

    public void createBox() {
        this.label = new Label();
        // Four text slots, with slot 0 drawn from bank 0.
        this.label.allocateTexts( 4);
        this.label.setDepth(this.getDepth() + 2);
        this.label.setTextBank(0, 0);
    }

    public int getMenuIndex() {
        return this.menu.consumeEvent();
    }

    @Override
    public void update() {
        super.update();
        menu.update();
        label.update();
    }
}

package unnamed;

/**
 * One region of a PackedMesh: the bounds of a group or cell, drawn through its owner.
 */
public class TileRegion extends Drawable {
    public final short x;
    public final short y;
    public final short width;
    public final short height;
    private final PackedMesh owner;
    private final short index;

    /**
     * rect is {x, y, width, height}. It and index are narrowed to short.
     */
    TileRegion(PackedMesh owner, int index, int[] rect) {
        this.owner = owner;
        this.index = (short)index;
        this.x = (short)rect[0];
        this.y = (short)rect[1];
        this.width = (short)rect[2];
        this.height = (short)rect[3];
    }

    @Override
    public int getWidth(int flip) {
        // Flag bit 4 swaps width and height.
        return (flip & 4) == 0 ? this.width : this.height;
    }

    @Override
    public int getHeight(int flip) {
        return (flip & 4) == 0 ? this.height : this.width;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getBox(int flip, int[] out, int part) {
        return this.owner.fillQuads(this.index, flip, out, part);
    }

    @Override
    public void drawFrame(CanvasPainter painter, int x, int y, int flip) {
        this.owner.drawParts(painter, this.index, x, y, flip);
    }

    // X offset for the given flip flags.
    public int getOffsetX(int flip) {
        // Without bit 4, bit 2 mirrors X: x 3 and width 10 give 3, or -13 when mirrored. With
        // bit 4, the Y fields and bit 1 are used instead.
        if ((flip & 4) == 0) {
            return (flip & 2) == 0 ? this.x : -(this.x + this.width);
        } else {
            return (flip & 1) == 0 ? this.y : -(this.y + this.height);
        }
    }

    // Y offset for the given flip flags.
    public int getOffsetY(int flip) {
        // This mirrors getOffsetX: bit 1 mirrors the unswapped Y and bit 2 the swapped case.
        if ((flip & 4) == 0) {
            return (flip & 1) == 0 ? this.y : -(this.y + this.height);
        } else {
            return (flip & 2) == 0 ? this.x : -(this.x + this.width);
        }
    }

    @Override
    public int getBoxCount() {
        // A negative index yields 0 without asking the owner.
        return this.index < 0 ? 0 : this.owner.getEntryCount(this.index);
    }
}

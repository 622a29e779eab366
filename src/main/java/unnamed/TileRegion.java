package unnamed;

/**
 * TileRegion是纹理图集里的一个独立图块
 */
public class TileRegion extends Drawable {
    public final short srcX;
    public final short srcY;
    public final short dstX;
    public final short dstY;
    private final PackedMesh owner;
    private final short index;

    /**
     * rect is {srcX, srcY, dstX, dstY}. It and index are narrowed to short.
     */
    TileRegion(PackedMesh atlas, int index, int[] rect) {
        this.owner = atlas;
        this.index = (short)index;
        this.srcX = (short)rect[0];
        this.srcY = (short)rect[1];
        this.dstX = (short)rect[2];
        this.dstY = (short)rect[3];
    }

    @Override
    public int getWidth(int flip) {
        // Flag bit 4 swaps width and height.
        return (flip & 4) == 0 ? this.dstX : this.dstY;
    }

    @Override
    public int getHeight(int flip) {
        return (flip & 4) == 0 ? this.dstY : this.dstX;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getBox(int part, int[] out, int start) {
        return this.owner.fillQuads(this.index, part, out, start);
    }

    @Override
    public void drawFrame(CanvasPainter painter, int transformData, int x, int y) {
        this.owner.drawParts(painter, this.index, transformData, x, y);
    }

    // 按翻转标志获取 X 偏移量
    public int getOffsetX(int flip) {
        // Without bit 4, bit 2 mirrors X: srcX 3 and dstX 10 give 3, or -13 when mirrored. With
        // bit 4, the Y fields and bit 1 are used instead.
        if ((flip & 4) == 0) {
            return (flip & 2) == 0 ?  (int) this.srcX : -(this.srcX + this.dstX);
        } else {
            return (flip & 1) == 0 ?  (int) this.srcY : -(this.srcY + this.dstY);
        }
    }

    // 按翻转标志获取 Y 偏移量
    public int getOffsetY(int flip) {
        // This mirrors getOffsetX: bit 1 mirrors the unswapped Y and bit 2 the swapped case.
        if ((flip & 4) == 0) {
            return (flip & 1) == 0 ?  (int) this.srcY : -(this.srcY + this.dstY);
        } else {
            return (flip & 2) == 0 ?  (int) this.srcX : -(this.srcX + this.dstX);
        }
    }

    @Override
    public int hasHitbox() {
        // A negative index yields 0 without asking the owner.
        return this.index < 0 ? 0 : this.owner.getEntryCount(this.index);
    }
}

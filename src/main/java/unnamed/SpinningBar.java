/*
 * Row of repeated sprites spaced stepX apart at height rowY, with enough slots to span a 320-wide
 * screen plus one.
 */
package unnamed;

public class SpinningBar extends SpriteLayer {

    private int tileHeight;
    private int stepX;
    private int rowY;


    public SpinningBar(int stepX,int rowY,int depth) {
        this.stepX = stepX; this.rowY = rowY;
        // Example: stepX 64 gives 320/64+1 = 6 slots, at x 0 to 320; stepX must not be zero.
        allocate(320/this.stepX+1);
        setDepth(depth);
    }

    public int getTileHeight() {
        return tileHeight;
    }



    public void drawFrames(int spriteId,int frame,int variant) {
        for (int i = 0; i < capacity; i++) {
            addStatic(spriteId,frame,variant,0,0);
            setPosition(count-1,stepX*i,rowY);
            tileHeight = getFrameHeight(count-1);
        }
    }
}

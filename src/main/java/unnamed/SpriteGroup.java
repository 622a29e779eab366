/*
 * Manages button-like sprites, each with three frames: normal, pressed and fired. armItem and
 * disarmItem switch between normal and pressed, and fireItem shows the fired frame and records the
 * index. update checks every fired item; once an item's frame is one past its fired frame, the
 * item stops being fired and an event is set. consumeEvent returns that event once as the item
 * index, and -1 otherwise. Each item's bounds are saved after placement so callers can hit-test
 * them.
 */
package unnamed;

/**
 * 一个SpriteGroup管理屏幕上的多个图片，
 */
public class SpriteGroup extends SpriteLayer {
    //存每个图片的三个帧号：普通、按下、触发
    private int[][] itemFrames;
    //存每个图片在屏幕上的实际位置
    private int[][] itemBounds;
    private int defaultValue;//记录默认值
    private int[] endTimes;
    /**
     * Per item, true while the pressed frame is shown.
     */
    private boolean[] armed;
    /**
     * Per item, true from fireItem until its frame moves one past the fired frame.
     */
    private boolean[] fired;
    private boolean pendingEvent;
    /**
     * Index of the most recently fired item, which consumeEvent returns.
     */
    private int lastIndex;

    /**
     * capacity sizes the arrays, depth goes to setDepth, and defaultValue is the frame setDefault
     * applies.
     */
    public SpriteGroup(int capacity, int depth, int defaultValue) {
        allocate(capacity);
        setDepth(depth);
        this.defaultValue = defaultValue;
    }

    @Override
    public void allocate(int size) {
        super.allocate(size);
        this.itemBounds = new int[size][4];
        this.armed = new boolean[size];
        this.fired = new boolean[size];
        this.endTimes = new int[size];
        this.itemFrames = new int[size][];
    }

    /**
     * 添加一个图片
     * @param frames 三个帧号：普通、按下、触发
     * @param bounds 显示位置的边界数组 {x, y, w, h}
     * @param anchorX   // 锚点X：0=MIN, 1=MID, 2=MAX
     * @param anchorY   // 锚点Y：0=MIN, 1=MID, 2=MAX
     * @return 新图片的索引
     */
    public int addSprite(int glyphRowId, int spriteId, int[] frames, int[] bounds, int anchorX, int anchorY) {
        // With anchor 1,1 and bounds {0, 0, 320, 480}, the sprite lands at 160, 240; anchor 0
        // keeps the top-left edge.
        int x = bounds[0];
        int y = bounds[1];
        switch (anchorX) {
            case 1:
                x = bounds[0] + (bounds[2] / 2);
                break;
            case 2:
                x = bounds[0] + bounds[2];
                break;
            default:
                break;
        }
        switch (anchorY) {
            case 1:
                y = bounds[1] + (bounds[3] / 2);
                break;
            case 2:
                y = bounds[1] + bounds[3];
                break;
            default:
                break;
        }
        //添加数据
        addAnimated(glyphRowId, spriteId, frames[0], x, y);
        itemFrames[this.count - 1] = frames;
        // Bounds are read back from the placed sprite, so hit-testing uses where it actually sits,
        // not the bounds passed in.
        itemBounds[this.count - 1] = getBounds(this.count - 1, 0);
        return this.count - 1;
    }

    public void resetItem(int i) {
        disarmItem(i);
    }

    public void armItem(int i) {
        // A fired item ignores arming, so a press cannot replace the fired frame while it plays.
        if (!this.fired[i]) {
            setFrame(i, this.itemFrames[i][1]);
            this.armed[i] = true;
        }
    }

    public void disarmItem(int i) {
        setFrame(i, this.itemFrames[i][0]);
        this.armed[i] = false;
    }

    public void fireItem(int i) {
        if (!this.fired[i]) {
            setFrame(i, this.itemFrames[i][2]);
            this.fired[i] = true;
            this.lastIndex = i;
        }
    }

    public void checkFired(int i) {
        if (this.fired[i]) {
            // With a fired frame of 4, the event is raised when the frame reaches 5.
            if (this.variants[i] == this.itemFrames[i][2] + 1) {
                this.fired[i] = false;
                this.pendingEvent = true;
            } else {
                this.pendingEvent = false;
            }
        }
    }

    public int[] getItemBounds(int i) {
        return this.itemBounds[i];
    }

    public void setDefault(int i) {
        setFrame(i, this.defaultValue);
    }

    /**
     * Clears the event as it is read, so each event is returned only once.
     */
    public int consumeEvent() {
        int r;
        if (this.pendingEvent) {
            this.pendingEvent = false;
            r = this.lastIndex;
        } else {
            r = -1;
        }
        return r;
    }

    public void setItem(int i, int item) {
        setFrame(i, item);
    }

    public int[] getRegion(int i, int part) {
        return getBounds(i, part);
    }

    @Override
    public void update() {
        for (int i = 0; i < this.count; i++) {
            checkFired(i);
        }
        super.update();
    }
}

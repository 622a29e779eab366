package unnamed;

/**
 * 一个SpriteGroup管理屏幕上的多个图片，
 */
public class SpriteGroup extends SpriteLayer {
    //存每个图片的三个帧号：普通、按下、触发
    private int[][] params;
    //存每个图片在屏幕上的实际位置
    private int[][] frames;
    private int defaultValue;//记录默认值
    private int[] endTimes;
    private boolean[] armed;
    private boolean[] fired;
    private boolean pendingEvent;
    private int lastIndex;

    /**
     * count2 sizes the arrays, depth goes to setDepth, and defaultValue is the frame setDefault
     * applies.
     */
    public SpriteGroup(int count2, int depth, int defaultValue) {
        allocate(count2);
        setDepth(depth);
        this.defaultValue = defaultValue;
    }

    @Override
    public void allocate(int size) {
        super.allocate(size);
        this.frames = new int[size][4];
        this.armed = new boolean[size];
        this.fired = new boolean[size];
        this.endTimes = new int[size];
        this.params = new int[size][];
    }

    /**
     * 添加一个图片
     * @param i 三个帧号：普通、按下、触发
     * @param j 显示位置的边界数组 {x, y, w, h}
     * @param anchorX   // 锚点X：0=MIN, 1=MID, 2=MAX
     * @param anchorY   // 锚点Y：0=MIN, 1=MID, 2=MAX
     * @return 新图片的索引
     */
    public int addSprite(int sprite, int region, int[] i, int[] j, int anchorX, int anchorY) {
        // Anchor 1 moves to the middle and 2 to the far edge. For example, bounds {0,0,320,480}
        // with anchors 1,1 give (160,240). Any other anchor keeps the corner.
        int x = j[0];
        int y = j[1];
        switch (anchorX) {
            case 1:
                x = j[0] + (j[2] / 2);
                break;
            case 2:
                x = j[0] + j[2];
                break;
            default:
                break;
        }
        switch (anchorY) {
            case 1:
                y = j[1] + (j[3] / 2);
                break;
            case 2:
                y = j[1] + j[3];
                break;
            default:
                break;
        }
        //添加数据
        addAnimated(sprite, region, i[0], x, y);
        // count - 1 is taken as the slot addAnimated just filled. The caller's frame array itself
        // is stored, not copied.
        params[this.count - 1] = i;
        frames[this.count - 1] = getBounds(this.count - 1, 0);
        return this.count - 1;
    }

    public void resetItem(int i) {
        disarmItem(i);
    }

    /**
     * This is ignored while the item is fired, so a press cannot replace the trigger frame until
     * checkFired clears it.
     */
    public void armItem(int i) {
        if (!this.fired[i]) {
            setFrame(i, this.params[i][1]);
            this.armed[i] = true;
        }
    }

    /**
     * This applies whether or not the item is fired.
     */
    public void disarmItem(int i) {
        setFrame(i, this.params[i][0]);
        this.armed[i] = false;
    }

    public void fireItem(int i) {
        if (!this.fired[i]) {
            setFrame(i, this.params[i][2]);
            this.fired[i] = true;
            this.lastIndex = i;
        }
    }

    /**
     * A fired item is released once its frame reaches the trigger frame + 1. Each fired item
     * checked rewrites pendingEvent, so one still animating clears an event set by an earlier
     * index.
     */
    public void checkFired(int i) {
        if (this.fired[i]) {
            if (this.variants[i] == this.params[i][2] + 1) {
                this.fired[i] = false;
                this.pendingEvent = true;
            } else {
                this.pendingEvent = false;
            }
        }
    }

    public int[] getFrame2(int i) {
        return this.frames[i];
    }

    public void setDefault(int i) {
        setFrame(i, this.defaultValue);
    }

    /**
     * Returns lastIndex once, then -1 until another item finishes. Only the most recently fired
     * index is kept.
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

    public int[] getRegion(int i, int j) {
        return getBounds(i, j);
    }

    @Override
    public void update() {
        // Fired items are checked before super.update, so the frame compared is the one left by
        // the previous update.
        for (int i = 0; i < this.count; i++) {
            checkFired(i);
        }
        super.update();
    }
}

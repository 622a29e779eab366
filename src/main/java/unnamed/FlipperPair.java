/*
 * Shows a background with a title and two option buttons: a SpriteGroup holds the buttons and a
 * Label the three texts, all placed from parts of the background's bounds. initGroup must run
 * before initLabel, and both before render, update or setEnabled. handleInput arms the option
 * under a press and disarms the other, and fires the option under the release point. takeEvent
 * then hands out the fired index once the group reports it, or -1 when there is nothing to report.
 */
package unnamed;

/**
 * 由两个可选按钮组成的控件
 */
public class FlipperPair extends SpriteLayer {
    //rect是位图的左上角xy和宽高
    private int[] titleRect;
    private int[] firstOptionRect;
    private int[] secondOptionRect;

    private Label label;

    private SpriteGroup group;
    /**
     * Index of the option shown pressed after initGroup; 0 arms the first option.
     */
    private int startIndex;

    public FlipperPair(int depth) {
        setDepth(depth);
        allocate(1);
        this.startIndex = 0;
    }

    /**
     * group and label exist only after initGroup and initLabel have run.
     */
    @Override
    public void render(CanvasPainter canvas) {
        super.render(canvas);
        this.group.render(canvas);
        this.label.render(canvas);
    }

    public void handleInput(TouchTracker inputState) {
        // A press outside both options disarms both, while a release outside both does nothing.
        if (inputState.pressed[0]) {
            //单点xy落入某范围之内
            if (inputState.isPointInRect(this.group.getItemBounds(0), 0)) {
                this.group.armItem(0);
                this.group.disarmItem(1);
            } else if (inputState.isPointInRect(this.group.getItemBounds(1), 0)) {
                this.group.armItem(1);
                this.group.disarmItem(0);
            } else {
                this.group.disarmItem(0);
                this.group.disarmItem(1);
            }
        } else if (inputState.released[0]) {
            if (inputState.isPointInRect(this.group.getItemBounds(0), 0)) {
                this.group.fireItem(0);
            } else if (inputState.isPointInRect(this.group.getItemBounds(1), 0)) {
                this.group.fireItem(1);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Changing the enabled state also returns both options to their normal frame.
        super.setEnabled(enabled);
        this.group.disarmItem(0);
        this.group.disarmItem(1);
    }

    public int takeEvent() {
        return this.group.consumeEvent();
    }

    //添加背景和两个选项，记录各自的位置
    public void initGroup() {
        // This must run before initLabel, which reads the three rects.
        addStatic(6180, 6160, 1, 160, 240);

        // Parts 3, 5 and 6 of the background's bounds give the title box and the two option boxes.
        titleRect = getBounds(this.count - 1, 3);
        firstOptionRect = getBounds(this.count - 1, 5);
        secondOptionRect = getBounds(this.count - 1, 6);

        this.group = new SpriteGroup(2, getDepth() + 1, 0);
        // In SpriteGroup order this means normal 3, pressed 2 and fired 1.
        int[] frames = new int[]{3, 2, 1};
        this.group.addSprite(6180, 6160, frames, firstOptionRect, 0, 0);
        this.group.addSprite(6180, 6160, frames, secondOptionRect, 0, 0);
        this.group.armItem(this.startIndex);

    }

    public void initLabel() {
        this.label = new Label();
        // Three text boxes: the title uses bank 0 and both options use bank 1.
        this.label.allocateTexts(3);
        this.label.setDepth(getDepth() + 2);
        this.label.setTextBank(0, 0);
        this.label.addTextBox(FrameBank.getInstance().strings.getString(10), this.titleRect[0], this.titleRect[1], this.titleRect[2], this.titleRect[3]);
        this.label.setTextBank(1, 1);
        this.label.addTextBox(FrameBank.getInstance().strings.getString(11), this.firstOptionRect[0], this.firstOptionRect[1], this.firstOptionRect[2], this.firstOptionRect[3]);
        this.label.setTextBank(2, 1);
        this.label.addTextBox(FrameBank.getInstance().strings.getString(40), this.secondOptionRect[0], this.secondOptionRect[1], this.secondOptionRect[2], this.secondOptionRect[3]);
    }

    @Override
    public void update() {
        super.update();
        this.group.update();
        this.label.update();
    }
}

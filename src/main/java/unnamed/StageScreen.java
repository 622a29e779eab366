/*
 * Stage select screen: it reports five load steps, adds two buttons from createButtons plus four
 * move buttons over a GridSelector, and turns button presses into scene changes or selector moves.
 * Each update polls the buttons, key 18 and touch for dragging. When the selector confirms, it
 * switches to scene 11 for stages 3, 10, 18 and 26, the codes EnemySpawner accepts as typeCode,
 * and to scene 9 for any other stage.
 */
package unnamed;

public class StageScreen extends LevelScreen{

    private GridSelector selector;

    public StageScreen() {
        // The chosen stage is kept in GameTables.tickCount, and update reads it back when a
        // choice is confirmed.
        GameTables.tickCount = GameStats.stage;
        // 加载过程共分 5 步
        progress.startProgress(5);
    }

    @Override
    protected void setupWorld() {
        super.setupWorld();
        createButtons(6, 4, 0);
        // Each frame set follows SpriteGroup's order of normal, pressed and fired.
        addLeftButton(6162, 9217, new int[]{6, 4, 5});
        addRightButton(6162, 9217, new int[]{3, 1, 2});
        addObject(buttons);
        // This is the first of five load steps. setupWorld reports three, and setupHud and
        // setupActors one each, which matches startProgress(5).
        progress.advance();

        {
            // 四个图片都以 320x480 的区域为基准居中
            int[] bounds = new int[4];
            bounds[2] = 320;
            bounds[3] = 480;
            this.buttons.addSprite(6175, 6155, new int[]{5, 3, 4}, bounds, 1, 1);
            this.buttons.addSprite(6175, 6155, new int[]{8, 6, 7}, bounds, 1, 1);
            this.buttons.addSprite(6175, 6155, new int[]{11, 9, 10}, bounds, 1, 1);
            this.buttons.addSprite(6175, 6155, new int[]{14, 12, 13}, bounds, 1, 1);
        }

        progress.advance();

        {
            // The selector is centred at 160, 240, the same point the four move buttons are
            // anchored to.
            selector = new GridSelector(3);
            selector.build(160, 240);
            addObject(selector);
            // Items 2 and 3 start on frames 15 and 16 when the selector is already on its last or
            // top row.
            if (selector.isAtLastRow()) {
                this.buttons.setItem(2, 15);
            }
            if (selector.isAtTopRow()) {
                this.buttons.setItem(3, 16);
            }
        }

        progress.advance();
    }

    @Override
    protected void setupHud() {
        progress.advance();
    }

    @Override
    protected void setupActors() {
        progress.advance();
    }

    @Override
    protected void handleSelection() {
        // Selections 2 and 3 move down and up; each move releases the opposite button, since
        // moving one way makes the other way possible again.
        switch (selection) {
            case 0:
                GameEngine.currentScene.setState((short) 1);
                break;
            case 1:
                GameEngine.currentScene.setState((short) 13);
                break;
            case 2:
                selector.moveDown();
                buttons.resetItem(3);

                // After a move down onto the last row, item 2 is set to frame 15, the same frame
                // setupWorld uses for that row.
                if (selector.isAtLastRow()) {
                    buttons.setItem(selection, 15);
                }

                break;
            case 3:
                selector.moveUp();
                buttons.resetItem(2);


                if (selector.isAtTopRow()) {
                    buttons.setItem(selection, 16);
                }

                break;
            case 4:
                selector.moveLeft();
                break;
            case 5:
                selector.moveRight();
                break;
            default:
                break;
        }
    }

    @Override
    public void update() {
        super.update();
        if (!paused) {
            // Each call pairs a button index with the value passed as the second argument; the two
            // buttons from createButtons are always polled.
            handleInput(0, 12);
            handleInput(1, 13);
            // Down and up are only listened for while a move that way is possible, matching the
            // frames set in handleSelection.
            if (!selector.isAtLastRow()) {
                handleInput(2, 17);//下
            }
            if (!selector.isAtTopRow()) {
                handleInput(3, 14);//上
            }
            handleInput(4, 15);//左
            handleInput(5, 16);//右
            handleDrag();

            // tickCount holds the stage chosen in the constructor.
            if (selector.confirmSelection()) {
                System.out.println("stage select : "+GameTables.tickCount);
                if (GameTables.tickCount == 3 || GameTables.tickCount == 10 || GameTables.tickCount == 18 || GameTables.tickCount == 26) {
                    GameEngine.currentScene.setState((short) 11);
                }
                else {
                    GameEngine.currentScene.setState((short) 9);
                }
            }
        }
    }

    /**
     * Key 18 and touch both drive dragging: a tap inside the drag bounds starts it, a press inside
     * marks dragging and outside marks idle, and a release inside holds while one outside cancels.
     */
    private void handleDrag() {
        if (keys.isJustPressed(18)) {
            selector.beginDrag();
        }

        if (keys.isReleased(18)) {
            selector.holdDrag();
        }

        if (input.tapped[0]) {
            if (input.isPointInRect(selector.getDragBounds(), 0)) {
                selector.beginDrag();
            }
        }

        if (input.pressed[0]) {
            if (input.isPointInRect(selector.getDragBounds(), 0)) {
                selector.markDragging();
            }
            else {
                selector.markIdle();
            }
        }

        if (input.released[0]) {
            if (input.isPointInRect(selector.getDragBounds(), 0)) {
                selector.holdDrag();
            }
            else {
                selector.cancelDrag();
            }
        }
    }

    @Override
    protected void paint(CanvasPainter painter) {

    }
}

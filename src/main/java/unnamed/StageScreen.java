package unnamed;

public class StageScreen extends LevelScreen{

    private GridSelector player;

    public StageScreen() {
        // The chosen stage is kept in GameTables.tickCount, and update2 reads it back when a
        // choice is confirmed.
        GameTables.tickCount = GameStats.stage;
        // 加载过程共分 5 步
        progress.startProgress(5);
    }

    @Override
    protected void setupWorld() {
        super.setupWorld();
        createBoard(6, 4, 0);
        createBoardFull(6162, 9217, new int[]{6, 4, 5});
        createOverlay(6162, 9217, new int[]{3, 1, 2});
        addObject(board);
        // This is the first of five load steps. setupWorld reports three, and setupHud and
        // setupActors one each, which matches setLoadSteps(5).
        progress.advance();

        {
            // 四个图片都以 320x480 的区域为基准居中
            int[] bounds = new int[4];
            // With anchors 1,1 each sprite lands at x = 0 + 320/2 = 160 and y = 0 + 480/2 = 240.
            bounds[2] = 320;
            bounds[3] = 480;
            this.board.addSprite(6175, 6155, new int[]{5, 3, 4}, bounds, 1, 1);
            this.board.addSprite(6175, 6155, new int[]{8, 6, 7}, bounds, 1, 1);
            this.board.addSprite(6175, 6155, new int[]{11, 9, 10}, bounds, 1, 1);
            this.board.addSprite(6175, 6155, new int[]{14, 12, 13}, bounds, 1, 1);
        }

        progress.advance();

        {
            // The selector is built at 160,240, the same centre the four sprites use.
            player = new GridSelector(3);
            player.build(160, 240);
            addObject(player);
            // Item 2 pairs with the down input and item 3 with up. At an edge, the matching item
            // is given frame 15 or 16.
            if (player.isAtLastRow()) {
                this.board.setItem(2, 15);
            }
            if (player.isAtTopRow()) {
                this.board.setItem(3, 16);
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
    protected void onLoaded() {
        // Cases 2 and 3 first reset the opposite item, because moving away from one edge makes
        // that direction usable again.
        switch (selection) {
            case 0:
                GameEngine.currentScene.setState((short) 1);
                break;
            case 1:
                GameEngine.currentScene.setState((short) 13);
                break;
            case 2:
                player.moveDown();
                board.resetItem(3);

                if (player.isAtLastRow()) {
                    board.setItem(selection, 15);
                }

                break;
            case 3:
                player.moveUp();
                board.resetItem(2);


                if (player.isAtTopRow()) {
                    board.setItem(selection, 16);
                }

                break;
            case 4:
                player.moveLeft();
                break;
            case 5:
                player.moveRight();
                break;
            default:
                break;
        }
    }

    @Override
    public void update2() {
        super.update2();
        if (!paused) {
            handleInput(0, 12);
            handleInput(1, 13);
            // Down and up are only listened for while a move that way is possible, matching the
            // frames set in onLoaded.
            if (!player.isAtLastRow()) {
                handleInput(2, 17);//下
            }
            if (!player.isAtTopRow()) {
                handleInput(3, 14);//上
            }
            handleInput(4, 15);//左
            handleInput(5, 16);//右
            handleInput();

            if (player.confirmSelection()) {
                System.out.println("stage select : "+GameTables.tickCount);
                // 3, 10, 18 and 26 are the four codes EnemySpawner maps to a type. Those stages go
                // to state 11 and every other stage goes to 9.
                if (GameTables.tickCount == 3 || GameTables.tickCount == 10 || GameTables.tickCount == 18 || GameTables.tickCount == 26) {
                    GameEngine.currentScene.setState((short) 11);
                }
                else {
                    GameEngine.currentScene.setState((short) 9);
                }
            }
        }
    }

    private void handleInput() {
        // Key 18 acts like a touch: a press begins a drag and a release holds it.
        if (keys.isJustPressed(18)) {
            player.beginDrag();
        }

        if (keys.isReleased(18)) {
            player.holdDrag();
        }

        if (input.tapped[0]) {
            if (input.isPointInRect(player.getSlotIds(), 0)) {
                player.beginDrag();
            }
        }

        if (input.pressed[0]) {
            if (input.isPointInRect(player.getSlotIds(), 0)) {
                player.markDragging();
            }
            else {
                player.markIdle();
            }
        }

        // A release outside the slots cancels the drag instead of holding it.
        if (input.released[0]) {
            if (input.isPointInRect(player.getSlotIds(), 0)) {
                player.holdDrag();
            }
            else {
                player.cancelDrag();
            }
        }
    }

    @Override
    protected void paint(CanvasPainter painter) {

    }
}

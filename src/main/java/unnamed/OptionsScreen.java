package unnamed;

import java.lang.reflect.Array;

public class OptionsScreen extends LevelScreen
{
    public static boolean soundToggled;
    private SpriteLayer cursorMenu;
    private SpriteLayer itemMenu;
    private int upperIndex;
    private int lowerIndex;
    private int[] onIds;
    private int[] offIds;
    private int[] frameRect;
    private Label titleLabel;
    private SpriteLayer panel;
    private boolean singleMode;

    /**
     * Type 1 selects single mode, which decides the board, the input set and the scene reached
     * from onLoaded.
     */
    public OptionsScreen(int type)
    {
        if (type == 1)
        {
            singleMode = true;
        }
        else
        {
            singleMode = false;
        }

        progress.startProgress(3);
    }

    private void handleKeys()
    {
        // Key 14 turns sound off and key 17 turns it on. The cursor goes to the upper row (onIds)
        // when sound is off and to the lower row (offIds) when on, matching applySound.
        if (keys.isJustPressed(14))
        {
            cursorMenu.setPosition(0, 160, onIds[1]);
            soundToggled = false;
            SoundController.getInstance().stop();
        }
        else if (keys.isJustPressed(17))
        {
            cursorMenu.setPosition(0, 160, offIds[1]);
            soundToggled = true;
            SoundController.getInstance().play(0);
            SoundController.getInstance().startMusic();
        }
    }

    private void handlePointer()
    {
        if (input.tapped[0])
        {
            // upperIndex and lowerIndex are item counts taken right after each frame-7 item is
            // added, so minus one addresses that item's bounds as the hit area.
            if (input.isPointInRect(itemMenu.getBounds(upperIndex - 1, 0), 0))
            {
                cursorMenu.setPosition(0, 160, onIds[1]);
                soundToggled = false;
                SoundController.getInstance().stop();
            }
            else if (input.isPointInRect(itemMenu.getBounds(lowerIndex - 1, 0), 0))
            {
                cursorMenu.setPosition(0, 160, offIds[1]);
                soundToggled = true;
                SoundController.getInstance().play(0);
                SoundController.getInstance().startMusic();
            }
        }
    }

    public void applySound()
    {
        // Sequence 0 uses table row 0: channel 0 takes musicIds[0], and channels 1 to 3 take
        // other[1] to other[3]. other[0] and row 1 stay zero. These tables must be set before the
        // handlers call play(0).
        int[] first = {12289};
        int[] dimensions = {2, 4};
        int[][] table = (int[][])Array.newInstance(int.class, dimensions);
        table[0][0] = 0;
        SoundController.getInstance().setMusicIds(first);

        int[] other = new int[4];
        other[1] = 12288;
        other[2] = 12290;
        other[3] = 12291;
        table[0][1] = 1;
        table[0][2] = 2;
        table[0][3] = 3;
        SoundController.getInstance().setEffectIds(other);
        SoundController.getInstance().setSequenceTable(table);

        // soundToggled is static, so the cursor reflects the last choice when the screen is built
        // again.
        if (soundToggled)
        {
            cursorMenu.setPosition(0, 160, offIds[1]);
        }
        else
        {
            cursorMenu.setPosition(0, 160, onIds[1]);
        }
    }

    @Override
    protected void setupWorld()
    {
        super.setupWorld();
        createBoard(6, 3, 0);

        if (singleMode)
        {
            createBoardFull(6162, 9217, new int[]{6, 4, 5});
        }
        else
        {
            createOverlay(6162, 9217, new int[]{21, 19, 20});
        }

        addObject(board);
        panel = new SpriteLayer();
        panel.setDepth(2);
        panel.allocate(1);
        panel.addStatic(6180, 6160, 5, 160, 240);
        // setupActors sizes the title from this rectangle, so setupWorld must run first.
        frameRect = panel.getBounds(0, 0);
        addObject(panel);

        itemMenu = new SpriteLayer();
        itemMenu.allocate(5);
        itemMenu.setDepth(3);
        itemMenu.addStatic(6178, 6158, 8, 160, 240);
        int[] bounds1 = itemMenu.getBounds(itemMenu.getCount() - 1, 0);
        int[] bounds2 = itemMenu.getBounds(itemMenu.getCount() - 1, 1);
        itemMenu.addStatic(6178, 6158, 7, 160, bounds1[1] + bounds1[3] / 2);
        upperIndex = itemMenu.getCount();
        itemMenu.addStatic(6178, 6158, 6, 160, bounds1[1] + bounds1[3] / 2);
        // Element 1 of onIds and offIds is the y the cursor moves to.
        onIds = itemMenu.getBounds(itemMenu.getCount() - 1, 2);
        itemMenu.addStatic(6178, 6158, 7, 160, bounds2[1] + bounds2[3] / 2);
        lowerIndex = itemMenu.getCount();
        itemMenu.addStatic(6178, 6158, 5, 160, bounds2[1] + bounds2[3] / 2);
        offIds = itemMenu.getBounds(itemMenu.getCount() - 1, 2);
        addObject(itemMenu);

        cursorMenu = new SpriteLayer();
        cursorMenu.allocate(1);
        cursorMenu.setDepth(3);
        cursorMenu.addAnimated(6178, 6158, 0, 160, onIds[1]);
        addObject(cursorMenu);
        // Runs last because it positions cursorMenu using onIds and offIds.
        applySound();
    }

    @Override
    protected void setupHud()
    {
        progress.advance();
    }

    @Override
    protected void setupActors()
    {
        titleLabel = new Label();
        titleLabel.allocateTexts(1);
        titleLabel.setDepth(5);
        titleLabel.addTextBox(strings.getString(24), frameRect[0], frameRect[1], frameRect[2], frameRect[3]);
        addObject(titleLabel);
        progress.advance();
    }

    @Override
    protected void paint(CanvasPainter g)
    {
    }

    @Override
    protected void onLoaded()
    {
        switch (selection)
        {
            case 0:
                if (singleMode)
                {
                    GameEngine.currentScene.setState((short)1);
                }
                else
                {
                    GameEngine.currentScene.setState((short)19);
                }
                break;
        }
    }

    @Override
    public void update2()
    {
        super.update2();
        if (!paused)
        {
            if (singleMode)
            {
                handleInput(0, 12);
            }
            else
            {
                handleInput(0, 13);
            }
            // Keys are handled before the pointer, so a pointer hit in the same update wins.
            handleKeys();
            handlePointer();
        }
    }
}

package unnamed;

public class OptionsScreen extends LevelScreen
{
    public static boolean soundOn;
    private SpriteLayer cursor;
    private SpriteLayer itemMenu;
    private int upperIndex;
    private int lowerIndex;
    private int[] offRowBounds;
    private int[] onRowBounds;
    private int[] frameRect;
    private Label titleLabel;
    private SpriteLayer panel;
    private boolean fromMenu;

    /**
     * Coming from state 1, the main menu, sets fromMenu, which decides the buttons, the input set
     * and the scene reached from handleSelection.
     */
    public OptionsScreen(int lastState)
    {
        if (lastState == 1)
        {
            fromMenu = true;
        }
        else
        {
            fromMenu = false;
        }

        progress.startProgress(3);
    }

    private void handleKeys()
    {
        // Key 14 turns sound off and key 17 turns it on. The cursor goes to the upper row (offRowBounds)
        // when sound is off and to the lower row (onRowBounds) when on, matching applySound.
        if (keys.isJustPressed(14))
        {
            cursor.setPosition(0, 160, offRowBounds[1]);
            soundOn = false;
            SoundController.getInstance().stop();
        }
        else if (keys.isJustPressed(17))
        {
            cursor.setPosition(0, 160, onRowBounds[1]);
            soundOn = true;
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
                cursor.setPosition(0, 160, offRowBounds[1]);
                soundOn = false;
                SoundController.getInstance().stop();
            }
            else if (input.isPointInRect(itemMenu.getBounds(lowerIndex - 1, 0), 0))
            {
                cursor.setPosition(0, 160, onRowBounds[1]);
                soundOn = true;
                SoundController.getInstance().play(0);
                SoundController.getInstance().startMusic();
            }
        }
    }

    public void applySound()
    {
        // Sequence 0 uses row 0 of sequences: channel 0 takes musicIds[0], and channels 1 to 3
        // take effectIds[1] to effectIds[3]. effectIds[0] and row 1 stay zero. These tables must
        // be set before the handlers call play(0).
        int[] musicIds = {12289};
        int[][] sequences = new int[2][4];
        sequences[0][0] = 0;
        SoundController.getInstance().setMusicIds(musicIds);

        int[] effectIds = new int[4];
        effectIds[1] = 12288;
        effectIds[2] = 12290;
        effectIds[3] = 12291;
        sequences[0][1] = 1;
        sequences[0][2] = 2;
        sequences[0][3] = 3;
        SoundController.getInstance().setEffectIds(effectIds);
        SoundController.getInstance().setSequenceTable(sequences);

        // soundOn is static, so the cursor reflects the last choice when the screen is built
        // again.
        if (soundOn)
        {
            cursor.setPosition(0, 160, onRowBounds[1]);
        }
        else
        {
            cursor.setPosition(0, 160, offRowBounds[1]);
        }
    }

    @Override
    protected void setupWorld()
    {
        super.setupWorld();
        createButtons(6, 3, 0);

        if (fromMenu)
        {
            addLeftButton(6162, 9217, new int[]{6, 4, 5});
        }
        else
        {
            addRightButton(6162, 9217, new int[]{21, 19, 20});
        }

        addObject(buttons);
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
        // Element 1 of offRowBounds and onRowBounds is the y the cursor moves to.
        offRowBounds = itemMenu.getBounds(itemMenu.getCount() - 1, 2);
        itemMenu.addStatic(6178, 6158, 7, 160, bounds2[1] + bounds2[3] / 2);
        lowerIndex = itemMenu.getCount();
        itemMenu.addStatic(6178, 6158, 5, 160, bounds2[1] + bounds2[3] / 2);
        onRowBounds = itemMenu.getBounds(itemMenu.getCount() - 1, 2);
        addObject(itemMenu);

        cursor = new SpriteLayer();
        cursor.allocate(1);
        cursor.setDepth(3);
        cursor.addAnimated(6178, 6158, 0, 160, offRowBounds[1]);
        addObject(cursor);
        // Runs last because it positions cursor using offRowBounds and onRowBounds.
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
    protected void handleSelection()
    {
        switch (selection)
        {
            case 0:
                if (fromMenu)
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
    public void update()
    {
        super.update();
        if (!paused)
        {
            if (fromMenu)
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

package unnamed;

/**
 * Maps pendingState to the next screen.
 */
public class SceneLoader extends Stage {
    @Override
    public void onExit() {
        // No sound when the next state is 9, which applyState maps to PlayScreen.
        if (pendingState != 9 && (BattleScreen.soundOn || OptionsScreen.soundOn)) {
            SoundController.getInstance().startMusic();
        }
    }

    @Override
    public void applyState() {
        // States 1, 2, 6 and 13 receive previousState, and 2 and 6 build the same screen. Any
        // unlisted state falls back to TitleScene.
        switch (pendingState) {
            case 0:
                screen = new TitleScene();
                screen.startMode(3);
                return;
            case 1:
                screen = new ChoiceScreen(previousState);
                screen.startMode(3);
                return;
            case 2:
                screen = new OptionsScreen(previousState);
                screen.startMode(3);
                return;
            case 3:
                screen = new MenuScreen();
                screen.startMode(3);
                return;
            case 4:
                screen = new TitleScreen();
                screen.startMode(3);
                return;
            case 6:
                screen = new OptionsScreen(previousState);
                screen.startMode(3);
                return;
            case 9:
                screen = new PlayScreen();
                screen.startMode(3);
                return;
            case 10:
                screen = new LevelScene();
                screen.startMode(3);
                return;
            case 11:
                screen = new GameScreen2();
                screen.startMode(3);
                return;
            case 12:
                screen = new StageScreen();
                screen.startMode(3);
                return;
            case 13:
                screen = new ModeScreen(previousState);
                screen.startMode(3);
                return;
            case 19:
                screen = new IntroScene();
                screen.startMode(3);
                return;
            default:
                screen = new TitleScene();
                screen.startMode(3);
                return;
        }
    }

    @Override
    public void createVisuals() {
        FrameBank bank = FrameBank.getInstance();
        bank.setBankIndex(1030);
        bank.setBankIds(new int[]{1026, 1024});
    }

    @Override
    public void setupProgress() {
        ProgressLayer progress = ProgressLayer.getInstance();
        progress.setBgColor(1);
        progress.setSpriteRef(4098, -1);
        progress.setText(1, 42);
        progress.setBarColors(4006400, 11723552);
        progress.setSegments(0);
        // Must come before setLayerFlags, which addresses layers 0 to 3.
        progress.resizeLayers(4);
        progress.setLayerFlags(0, false, true, true, true, false);
        progress.setLayerFlags(1, true, false, false, true, true);
        progress.setLayerFlags(2, true, true, true, true, true);
        progress.setLayerFlags(3, false, true, true, true, true);
    }

    @Override
    public void createStats() {
        // Replaces the shared overlay on every call.
        GameEngine.overlay = new GameStats();
    }
}

/*
 * Boots the game from the launcher activity and follows it from the logo, through the sound prompt
 * and the splash, to the menu. It also checks that the MIDlet from app.properties was built and
 * that the engine and Stage hold the same scene loader.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import scene.UFOMIDlet;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    private final GameHarness game = new GameHarness();

    @After
    public void tearDown() throws InterruptedException {
        game.stop();
    }

    @Test
    public void launchRunsLogoSoundPromptSplashAndMenu() {
        game.start();
        assertTrue(GameCanvas.instance.midlet instanceof UFOMIDlet);
        assertTrue(GameEngine.currentScene instanceof SceneLoader);
        assertSame(GameEngine.currentScene, Stage.current);
        assertTrue("logo", game.waitFor(() -> Stage.current.screen instanceof TitleScene, 5000));
        assertTrue("sound prompt", game.waitForScreen(6, OptionsScreen.class, 20000));
        // The prompt is answered with a tap here rather than a key, so touch input is what moves
        // the game past it.
        game.tap(270, 458);
        assertTrue("splash", game.waitFor(() -> Stage.current.screen instanceof IntroScene, 5000));
        assertTrue("menu", game.waitForScreen(1, ChoiceScreen.class, 20000));
        // More than three sampled colours tells a drawn menu from a blank or nearly blank frame.
        assertTrue("menu drawn", game.colourCount() > 3);
    }
}

/*
 * Checks that keys and touches sent through the launcher activity reach the current screen. The
 * first test walks the sound prompt, the menu and the help screen with keys, pauses and resumes
 * the activity, and resizes the view. The second enters a level and steers the ship by dragging.
 * Each test boots its own game, and tearDown stops it so the next one starts afresh.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The 320×480 dp qualifier and native graphics give the game a screen of that size and a Canvas
 * that really draws into the bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputTest {
    private final GameHarness game = new GameHarness();

    @After
    public void tearDown() throws InterruptedException {
        game.stop();
    }

    @Test
    public void keysMoveAndConfirmAndPauseResumeKeepsTheScreen() {
        // soundOn is static and can outlive an earlier game in the same process, so it is set to
        // false first, and the down key must then turn it on.
        OptionsScreen.soundOn = false;
        game.start();
        assertTrue("sound prompt", game.waitForScreen(6, OptionsScreen.class, 30000));
        game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue("down (17) picks sound on", game.waitFor(() -> OptionsScreen.soundOn, 3000));
        game.key(KeyEvent.KEYCODE_BACK);
        // Checked before the menu wait, so it is the confirm itself that is shown to change the
        // state, not only the later menu load.
        assertTrue("back (13) confirms", game.waitFor(() -> Stage.current.pendingState == 19, 5000));
        assertTrue("menu", game.waitForScreen(1, ChoiceScreen.class, 30000));
        // Captured once; the lambdas below read row from this same object.
        ChoiceScreen menu = (ChoiceScreen) Stage.current.screen;
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue("right (16) moves the row", game.waitFor(() -> menu.row == 1, 3000));
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("centre (18) opens help", game.waitForScreen(3, MenuScreen.class, 30000));
        game.key(KeyEvent.KEYCODE_MENU);
        assertTrue("menu (12) goes back", game.waitForScreen(1, ChoiceScreen.class, 30000));
        // BACK and MENU fall within KeyMapper's range, so the activity consumes them and the
        // default handling never finishes it.
        assertFalse("BACK and MENU stay in the game", game.activity.isFinishing());

        // Background and back: no frames while paused, then the same screen, taking keys again.
        Object screen = Stage.current.screen;
        game.controller.pause();
        // The first 300 ms lets any frame in flight finish; after that, the count must not change
        // for 600 ms.
        game.sleep(300);
        int frames = game.frames;
        game.sleep(600);
        assertEquals("paused", frames, game.frames);
        game.controller.resume();
        // More than three new frames shows the loop drawing again, rather than one stray frame.
        assertTrue("resumed", game.waitFor(() -> game.frames > frames + 3, 5000));
        // The same screen object after resume, because CommonMIDlet builds the game only on the
        // first start.
        assertSame(screen, Stage.current.screen);
        ChoiceScreen back = (ChoiceScreen) screen;
        int row = back.row;
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue("keys after resume", game.waitFor(() -> back.row == row + 1, 3000));

        // A size change of the view reaches the canvas.
        DisplayHolder.getView().layout(0, 0, 240, 400);
        // layout with a new size calls the view's onSizeChanged, which passes 240×400 through
        // SafeCalls to the screen.
        assertTrue("resized", game.waitFor(() -> GameCanvas.instance.getScreenWidth() == 240
                && GameCanvas.instance.getScreenHeight() == 400, 3000));
    }

    @Test
    public void dragInALevelSteersTheShipAndLiftingFires() throws Exception {
        game.start();
        assertTrue("sound prompt", game.waitForScreen(6, OptionsScreen.class, 30000));
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue("menu", game.waitForScreen(1, ChoiceScreen.class, 30000));
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("level select", game.waitForScreen(12, StageScreen.class, 30000));
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("level", game.waitForScreen(9, PlayScreen.class, 60000));
        PlayScreen level = (PlayScreen) Stage.current.screen;

        // The first play of level 0 opens on the tutorial panel: its button closes it.
        java.lang.reflect.Field menu = ResultPanel.class.getDeclaredField("menu");
        menu.setAccessible(true);
        // The private menu field is read by reflection to get the button's {x, y, w, h}.
        int[] button = ((SpriteGroup) menu.get(level.resultPanel)).getItemBounds(0);
        game.tap(button[0] + button[2] / 2, button[1] + button[3] / 2);
        assertTrue("tutorial closed", game.waitFor(() -> !level.resultPanel.isEnabled(), 3000));

        PlayerShip ship = level.ship;
        // World position minus the camera gives the ship's place on screen, so the drag starts on
        // the ship.
        int x = ship.getX() - level.cameraX;
        int y = ship.getY() - level.cameraY;
        int startX = ship.getX();
        // A down, a 100 ms pause and a move 100 pixels east make one drag. The up is held back
        // until the ship has moved more than 20.
        game.touch(MotionEvent.ACTION_DOWN, x, y);
        game.sleep(100);
        game.touch(MotionEvent.ACTION_MOVE, x + 100, y);
        assertTrue("the drag steers east", game.waitFor(() -> ship.getX() > startX + 20, 3000));
        // Before the lift, variant 1 must not yet be 1, so the later check shows that the up
        // caused the change.
        assertTrue(ship.getVariant(1) != 1);
        game.touch(MotionEvent.ACTION_UP, x + 100, y);
        assertTrue("lifting fires", game.waitFor(() -> ship.getVariant(1) == 1, 2000));
    }
}

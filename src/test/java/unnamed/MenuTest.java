/*
 * Drives the launcher activity in Robolectric on a 320x480 frame through GameHarness, sending key
 * codes and taps on boxes read by name with GameHarness.field, then waits for the current screen,
 * its row or its pixels to change. Every check reads the harness's shared frame bitmap:
 * assertDrawn samples its background and regions, while pixels, changed, colours and dominant copy
 * rectangles given as {x, y, width, height}. The first test walks the five-row menu into Help,
 * About, Options and level select and back. The second follows the boot screens and the quit box.
 * Each test starts the harness, and tearDown stops it.
 */
package unnamed;

import static unnamed.GameHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The main menu and the screens it opens, from the launcher activity: keys and taps on the
 * game's own touch boxes, and what each screen draws.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
    /**
     * Timeout in milliseconds for screen changes, which can include loading packs; row and pixel
     * waits use 3 to 5 seconds instead.
     */
    private static final long LOAD = 60000;
    private final GameHarness game = new GameHarness();

    @After
    public void tearDown() throws InterruptedException {
        game.stop();
    }

    @Test
    public void menuMovesByKeysAndTapsAndOpensEachScreenAndComesBack() throws Exception {
        game.start();
        assertTrue("menu", game.bootToMenu());
        ChoiceScreen menu = (ChoiceScreen) Stage.current.screen;
        // Touch boxes are int arrays {x, y, width, height}, the same layout pixels() and tapBox
        // take.
        int[] up = field(menu, "upBounds"), down = field(menu, "downBounds");
        int[] select = field(menu, "selectBounds");
        assertDrawn("menu", up, select);
        // The menu starts on row 0, so one tap on the down box moves it to row 1.
        game.tapBox(down);
        assertTrue("tap down", game.waitFor(() -> menu.row == 1, 3000));
        // From row 1, two taps go to 0 and then wrap to 4, the last of the five rows.
        game.tapBox(up);
        game.tapBox(up);
        assertTrue("tap up wraps to the last row", game.waitFor(() -> menu.row == 4, 3000));
        // DPAD_RIGHT moves the row forward like the down box, so from row 4 it wraps to 0.
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue("right (16) wraps to the first row", game.waitFor(() -> menu.row == 0, 3000));
        // DPAD_LEFT moves back: 0 wraps to 4, then 4 goes to 3.
        game.key(KeyEvent.KEYCODE_DPAD_LEFT);
        game.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue("left (15)", game.waitFor(() -> menu.row == 3, 3000));

        // Help (row 1): pages turn by keys and by the up and down boxes, wrapping; Back returns.
        game.tapBox(down);
        // Three downs from row 3 go 4, then 0, then 1.
        game.tapBox(down);
        game.tapBox(down);
        assertTrue("to help", game.waitFor(() -> menu.row == 1, 3000));
        game.tapBox(select);
        assertTrue("help", game.waitForScreen(3, MenuScreen.class, LOAD));
        LevelScreen help = (LevelScreen) Stage.current.screen;
        int[] title = field(help, "menuBounds");
        int[] pageUp = field(help, "upBounds"), pageDown = field(help, "downBounds");
        assertDrawn("help", help.buttons.getItemBounds(0), title);
        // The page area spans from the left of the up box to the right of the down box, and from
        // the bottom of the title (y plus height) to the top of the up box.
        int[] page = {pageUp[0], title[1] + title[3], pageDown[0] + pageDown[2] - pageUp[0],
                pageUp[1] - title[1] - title[3]};
        int[] page1 = pixels(page);
        // Page 1 goes to page 2 here; the down box then goes to a third page, whose pixels are
        // compared against page2.
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        int[] page2 = changed("right (16) turns the page", page, page1);
        game.tapBox(pageDown);
        changed("the down box turns the page", page, page2);
        // The up box returns to page 2, so the pixels must match page2 exactly; this is why
        // changed() lets the frame settle before capturing.
        game.tapBox(pageUp);
        assertTrue("up turns back", game.waitFor(() -> Arrays.equals(pixels(page), page2), 3000));
        // Two lefts go from page 2 to page 1 and then wrap to the last page, which must differ
        // from both captured pages.
        game.key(KeyEvent.KEYCODE_DPAD_LEFT);
        game.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue("left from the first page wraps to the last", game.waitFor(() ->
                !Arrays.equals(pixels(page), page1) && !Arrays.equals(pixels(page), page2), 3000));
        game.tapBox(help.buttons.getItemBounds(0));
        assertTrue("help back", game.waitForScreen(1, ChoiceScreen.class, LOAD));

        // About (row 2): the text scrolls by keys and by a swipe; Back returns.
        ChoiceScreen menu2 = (ChoiceScreen) Stage.current.screen;
        // The menu is rebuilt on return, yet it keeps the row that opened Help.
        assertEquals("help returns to its row", 1, menu2.row);
        // Right from row 1 reaches row 2 (About), and DPAD_CENTER selects it like the select box.
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("about", game.waitForScreen(4, TitleScreen.class, LOAD));
        LevelScreen about = (LevelScreen) Stage.current.screen;
        Label l = about.label;
        // The label's box, limited to the height of its text, is the region that scrolls.
        int[] text = {l.boxX, l.boxY, l.boxWidth, l.boxTextHeight};
        assertDrawn("about", about.buttons.getItemBounds(0), text);
        int[] top = pixels(text);
        // Down scrolls the text away from its top; up must restore the exact top pixels.
        game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        changed("down (17) scrolls the about text", text, top);
        game.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue("up (14) scrolls back", game.waitFor(() -> Arrays.equals(pixels(text), top), 3000));
        // The swipe starts 10 pixels above the bottom of the text box and drags 60 pixels up.
        swipe(text[0] + text[2] / 2, text[1] + text[3] - 10, -60);
        changed("a swipe up scrolls the about text", text, top);
        game.tapBox(about.buttons.getItemBounds(0));
        assertTrue("about back", game.waitForScreen(1, ChoiceScreen.class, LOAD));

        // Options (row 3) from the menu: Back (MENU, 12) returns.
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("options", game.waitForScreen(6, OptionsScreen.class, LOAD));
        LevelScreen options = (LevelScreen) Stage.current.screen;
        assertDrawn("options", options.buttons.getItemBounds(0), field(options, "frameRect"));
        // The MENU key leaves Options as its Back button would, and the menu returns on row 3.
        game.key(KeyEvent.KEYCODE_MENU);
        assertTrue("options back", game.waitForScreen(1, ChoiceScreen.class, LOAD));
        assertEquals("options returns to its row", 3, ((ChoiceScreen) Stage.current.screen).row);

        // Level select (row 0): its Back box returns to the menu.
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("level select", game.waitForScreen(12, StageScreen.class, LOAD));
        LevelScreen levels = (LevelScreen) Stage.current.screen;
        // The Back box serves as both the control and the text region, since its label is the only
        // text checked here.
        assertDrawn("level select", levels.buttons.getItemBounds(0), levels.buttons.getItemBounds(0));
        game.tapBox(levels.buttons.getItemBounds(0));
        assertTrue("level select back", game.waitForScreen(1, ChoiceScreen.class, LOAD));
        assertEquals(0, ((ChoiceScreen) Stage.current.screen).row);
    }

    @Test
    public void bootScreensDrawAndQuitBoxNoKeepsTheMenuAndYesEndsTheActivity() throws Exception {
        game.start();
        assertTrue("logo", game.waitForScreen(0, TitleScene.class, LOAD));
        SpriteLayer art = Stage.current.screen.spriteLayer;
        int w = art.getFrameWidth(0), h = art.getFrameHeight(0);
        // The logo is centred on the 320x480 frame using the size of sprite frame 0; with a 100x50
        // frame it sits at 110, 215.
        int[] logo = {(320 - w) / 2, (480 - h) / 2, w, h};
        assertDrawn("logo", logo, logo);
        assertTrue("sound prompt", game.waitForScreen(6, OptionsScreen.class, LOAD));
        LevelScreen prompt = (LevelScreen) Stage.current.screen;
        assertDrawn("sound prompt", prompt.buttons.getItemBounds(0), field(prompt, "frameRect"));
        // BACK answers the sound prompt and moves on to the splash.
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue("splash", game.waitForScreen(19, IntroScene.class, LOAD));
        // The splash has no control to check, only a fixed 120x80 region at 100, 200 that must
        // hold at least three colours.
        assertDrawn("splash", null, new int[] {100, 200, 120, 80});
        assertTrue("menu", game.waitForScreen(1, ChoiceScreen.class, LOAD));
        ChoiceScreen menu = (ChoiceScreen) Stage.current.screen;
        InputBox box = field(menu, "inputBox");
        SpriteGroup buttons = field(box, "buttons");
        // Left from row 0 wraps to row 4, the exit row, and selecting it opens the quit box
        // instead of changing screens.
        game.key(KeyEvent.KEYCODE_DPAD_LEFT);
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("exit opens the box", game.waitFor(box::isVisible, 3000));
        assertDrawn("quit box", buttons.getItemBounds(1), field(box, "textBounds"));
        // Button 1 of the box hides it and leaves the menu working: right then wraps row 4 to 0,
        // and the activity keeps running.
        game.tapBox(buttons.getItemBounds(1));
        assertTrue("no hides the box", game.waitFor(() -> !box.isVisible(), 3000));
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue("the menu moves again", game.waitFor(() -> menu.row == 0, 3000));
        assertFalse(game.activity.isFinishing());

        // Opens the box again from row 4; inside the box, left moves its focus, and centre then
        // finishes the activity.
        game.key(KeyEvent.KEYCODE_DPAD_LEFT);
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("the box again", game.waitFor(box::isVisible, 3000));
        game.key(KeyEvent.KEYCODE_DPAD_LEFT);
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("yes ends the activity", game.waitFor(game.activity::isFinishing, 5000));
    }

    /**
     * The frame is not blank (nor the loading screen's black), the control's box (if any) shows a
     * shape apart from the background, and the text box holds text.
     */
    private void assertDrawn(String what, int[] control, int[] text) {
        // Requires more than two new frames after the call, so the pixels read come from frames
        // drawn after the last input.
        int f = game.frames;
        assertTrue(what + " presented", game.waitFor(() -> game.frames > f + 2, 5000));
        // The most common colour of the whole frame counts as the background; pure black means the
        // loading screen is still up.
        int background = dominant(new int[] {0, 0, 320, 480});
        assertTrue(what + " not blank", game.colourCount() > 3 && background != Color.BLACK);
        if (control != null) {
            // The control's own most common colour must differ from the background, so its shape
            // was drawn over it.
            assertNotEquals(what + " control shows", background, dominant(control));
        }
        // Text needs at least three distinct colours in its box: background, glyph and edge
        // shades.
        assertTrue(what + " text shows", colours(text) >= 3);
    }

    /**
     * One drag of dy pixels (negative is up) with pauses between down, move and up, so each event
     * is handled before the next.
     */
    private void swipe(int x, int y, int dy) {
        game.touch(MotionEvent.ACTION_DOWN, x, y);
        game.sleep(100);
        game.touch(MotionEvent.ACTION_MOVE, x, y + dy);
        game.sleep(150);
        game.touch(MotionEvent.ACTION_UP, x, y + dy);
        game.sleep(150);
    }

    /** Waits until the rectangle's pixels differ from before; returns the new ones. */
    private int[] changed(String what, int[] r, int[] before) {
        assertTrue(what, game.waitFor(() -> !Arrays.equals(pixels(r), before), 3000));
        // Lets the frame settle after the first visible change, so the returned pixels can be
        // compared exactly later.
        game.sleep(200);
        return pixels(r);
    }

    private int[] pixels(int[] r) {
        // Rows are copied with stride width, so the array packs the rectangle row by row without
        // gaps.
        int[] p = new int[r[2] * r[3]];
        // Holds game.frame's monitor during the copy, so no other holder of that lock writes the
        // bitmap halfway through.
        synchronized (game.frame) {
            game.frame.getPixels(p, 0, r[2], r[0], r[1], r[2], r[3]);
        }
        return p;
    }

    private int colours(int[] r) {
        return (int) Arrays.stream(pixels(r)).distinct().count();
    }

    private int dominant(int[] r) {
        Map<Integer, Integer> n = new HashMap<>();
        for (int p : pixels(r)) {
            n.merge(p, 1, Integer::sum);
        }
        // Counts each colour and returns the one seen most; a rectangle with no pixels would make
        // get() throw.
        return n.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
    }
}

/*
 * Drives the game through GameHarness on a Robolectric launcher activity to check the shop. It
 * seeds two save entries as raw big-endian ints, boots to the menu, moves to the shop with keys
 * and tries the first upgrade twice. Results are read from the static GameStats fields and from
 * the bytes of save entry 0. The test then stops and restarts the game to show the same progress
 * is loaded back from the files. Private dialogs and labels are reached by reflection through
 * field.
 */
package unnamed;

import static unnamed.GameHarness.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The shop, from the launcher activity: a purchase with enough gold and one with too little, the
 * saves they leave, and the progress read back at the next launch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {
    /**
     * Timeout in milliseconds for screen changes that load resources; much longer than the 3000 ms
     * polls used for events inside a screen.
     */
    private static final long LOAD = 60000;
    /**
     * A new harness per test, since JUnit creates a new instance for each test method; tearDown
     * stops it even when an assertion fails.
     */
    private final GameHarness game = new GameHarness();

    @After
    public void tearDown() throws InterruptedException {
        // Runs after every test, passing or failing, so a running game never carries over into the
        // next test.
        game.stop();
    }

    @Test
    public void purchaseSpendsGoldOnlyWhenThereIsEnoughAndIsLoadedAtNextLaunch() throws Exception {
        // Gold 20 pays for the first cargo level (12) but not the second (18). Level 2 is unlocked,
        // with 3 stars on level 1.
        save(0, 20, 0, 0, 0);
        // Entry 1 holds 28 ints: the unlocked level first, then 27 star counts, so progress[2]
        // becomes stageCounts[1] at the next launch, as the final asserts expect.
        int[] progress = new int[28];
        progress[0] = 2;
        progress[1 + 1] = 3;
        save(1, progress);
        game.start();
        assertTrue("menu", game.bootToMenu());
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("level select", game.waitForScreen(12, StageScreen.class, LOAD));
        // Back from level select leads to the shop; the shop object is a private field of the
        // screen that is current afterwards.
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue("shop", game.waitForScreen(13, ModeScreen.class, LOAD));
        // field reads private members by reflection, so renaming shop, promptDialog,
        // messageDialog, label or texts breaks this test at run time, not at compile time.
        ShopScreen shop = field(Stage.current.screen, "shop");
        SelectorLayer confirm = field(shop, "promptDialog");
        TextPanel message = field(shop, "messageDialog");

        buyFirstRow(confirm);
        // The purchase is applied on the game thread, so the test polls; 20 gold minus the first
        // cost of 12 leaves 8.
        assertTrue("bought", game.waitFor(() -> GameStats.holdLevel == 1, 3000));
        assertEquals(8, GameStats.gold);
        // Entry 0 is rewritten at once: the test expects gold 8 as the first int and hold level 1
        // as the third.
        assertArrayEquals(ints(8, 0, 1, 0), saved(0));

        buyFirstRow(confirm);
        // With 8 gold the second level, costing 18, is refused: the message dialog opens instead
        // of the purchase going through.
        assertTrue("not enough gold", game.waitFor(message::isEnabled, 3000));
        // The shown text must be string 52 of the string table, which DataGen fills with the
        // shop's message.
        assertEquals(FrameBank.getInstance().strings.getString(52), text(message));
        assertEquals(1, GameStats.holdLevel);
        assertEquals(8, GameStats.gold);
        assertArrayEquals(ints(8, 0, 1, 0), saved(0));

        // The next launch reads gold, upgrades, the unlocked level and the stars back.
        game.stop();
        // Clearing the statics before restarting shows that the values come back from the save
        // files and not from memory left by the first run.
        GameStats.gold = GameStats.holdLevel = GameStats.stage = 0;
        GameStats.stageCounts = new int[27];
        game.start();
        assertTrue("menu again", game.bootToMenu());
        assertEquals(8, GameStats.gold);
        assertEquals(1, GameStats.holdLevel);
        assertEquals(2, GameStats.stage);
        assertEquals(3, GameStats.stageCounts[1]);
    }

    /** Key 18 on the selected row opens the confirm box; left (15) and 18 choose Buy. */
    private void buyFirstRow(SelectorLayer confirm) {
        // Center on the selected row opens the confirm box; the next keys are sent only once it is
        // enabled.
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("confirm box", game.waitFor(confirm::isEnabled, 3000));
        game.key(KeyEvent.KEYCODE_DPAD_LEFT);
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Waiting for the box to close keeps the caller's checks from running while the choice is
        // still being handled.
        assertTrue("confirm box closes", game.waitFor(() -> !confirm.isEnabled(), 3000));
    }

    /**
     * Returns the first line of the panel's label, reached through two private fields.
     */
    private static String text(TextPanel panel) throws Exception {
        Label label = field(panel, "label");
        String[] texts = field(label, "texts");
        return texts[0];
    }

    /**
     * Writes each int big-endian to the app's files directory under the name the game loads; mode
     * 0 (MODE_PRIVATE) replaces an existing file.
     */
    static void save(int entry, int... values) throws Exception {
        try (DataOutputStream out = new DataOutputStream(
                RuntimeEnvironment.getApplication().openFileOutput("JgDataPersistence" + entry, 0))) {
            for (int v : values) {
                out.writeInt(v);
            }
        }
    }

    /**
     * Reads the whole save file as written by the game, for a byte-for-byte comparison.
     */
    static byte[] saved(int entry) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "JgDataPersistence" + entry);
        return Files.readAllBytes(file.toPath());
    }

    /**
     * ByteBuffer is big-endian by default, matching DataOutputStream, so ints(8, 0, 1, 0) gives
     * the same 16 bytes as the game's save.
     */
    static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        for (int v : values) {
            buffer.putInt(v);
        }
        return buffer.array();
    }
}

/*
 * Checks music and sound effects by recording every MediaPlayer the app creates through
 * Robolectric's create listener, then polling their shadow states. One test picks sound on at the
 * prompt and follows the music through the menu, a pause and resume of the controller, and into a
 * level where damage to the ship starts an effect. The other picks sound off and expects no player
 * ever to be created.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {
    private final GameHarness game = new GameHarness();
    /**
     * Every MediaPlayer created since setUp; guarded by its own lock because the listener may add
     * to it from another thread than the test's.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Resets the static sound switch before each test so only the choice made at the prompt
        // decides whether sound plays.
        OptionsScreen.soundOn = false;
        // The listener is registered before the game starts, so no player created during boot is
        // missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            synchronized (players) {
                players.add(player);
            }
        });
    }

    @After
    public void tearDown() throws InterruptedException {
        game.stop();
    }

    /** Whether a player that loops (music) or not (an effect) is playing. */
    private boolean playing(boolean looping) {
        synchronized (players) {
            // Music and effects are told apart only by isLooping; a player counts as playing only
            // in the STARTED state of its shadow.
            return players.stream().anyMatch(p -> shadowOf(p).getState() == State.STARTED && p.isLooping() == looping);
        }
    }

    @Test
    public void soundOnAtThePromptPlaysLoopingMusicThatFollowsTheApp() {
        game.start();
        assertTrue("sound prompt", game.waitForScreen(6, OptionsScreen.class, 30000));
        // Down at the sound prompt chooses sound on; Back alone, as in the other test, leaves it
        // off.
        game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue("music", game.waitFor(() -> playing(true), 5000));
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue("menu", game.waitForScreen(1, ChoiceScreen.class, 30000));
        assertTrue("music in the menu", game.waitFor(() -> playing(true), 3000));
        // Checked without waiting: no non-looping player may have started before any game event.
        assertFalse("no effect yet", playing(false));

        // Pause must stop the music before it returns, so the check right after it does not poll.
        game.controller.pause();
        assertFalse("silent in the background", playing(true));
        game.controller.resume();
        assertTrue("music again", game.waitFor(() -> playing(true), 5000));

        // In a level, a hit on the ship is an event with an effect.
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("level select", game.waitForScreen(12, StageScreen.class, 30000));
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("level", game.waitForScreen(9, PlayScreen.class, 60000));
        ((PlayScreen) Stage.current.screen).ship.takeDamage(1);
        assertTrue("effect", game.waitFor(() -> playing(false), 3000));
    }

    @Test
    public void soundOffAtThePromptPlaysNothing() {
        game.start();
        assertTrue("sound prompt", game.waitForScreen(6, OptionsScreen.class, 30000));
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue("menu", game.waitForScreen(1, ChoiceScreen.class, 30000));
        // Gives the app half a second to create any player before asserting that none was created
        // at all.
        game.sleep(500);
        assertTrue(players.isEmpty());
    }
}

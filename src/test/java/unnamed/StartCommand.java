/*
 * Runs a small script against the launcher activity inside Robolectric, turning each command into
 * a harness call: waits, touches, key presses, pause and resume of the controller, or saving the
 * current frame as a PNG. The script comes from a system property or a file, and the harness is
 * stopped however the script ends.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the launcher activity and plays a script given as
 * -Dstart.script="cmd; cmd" or -Dstart.file=FILE, one command a line or between semicolons:
 * wait MS | down X Y | move X Y | up X Y | tap X Y | key NAME (KEYCODE_NAME) | pause | resume |
 * shot NAME (saves the frame to target/frames/NAME.png).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    @Test
    public void run() throws Exception {
        // Without properties the run waits 8 s and saves one frame named start.
        String script = System.getProperty("start.script", "wait 8000; shot start");
        String file = System.getProperty("start.file");
        // A file, when given, replaces the inline script entirely.
        if (file != null) {
            script = new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
        }
        GameHarness game = new GameHarness().start();
        try {
            // Splitting at semicolons or newlines; a blank piece yields an empty first word, which
            // the "" case skips.
            for (String line : script.split("[;\n]")) {
                String[] w = line.trim().split("\\s+");
                switch (w[0]) {
                    case "wait": game.sleep(Long.parseLong(w[1])); break;
                    case "down": game.touch(MotionEvent.ACTION_DOWN, i(w[1]), i(w[2])); break;
                    case "move": game.touch(MotionEvent.ACTION_MOVE, i(w[1]), i(w[2])); break;
                    case "up": game.touch(MotionEvent.ACTION_UP, i(w[1]), i(w[2])); break;
                    case "tap": game.tap(i(w[1]), i(w[2])); break;
                    // Names take the KEYCODE_ prefix, so "key DPAD_CENTER" sends
                    // KEYCODE_DPAD_CENTER.
                    case "key": game.key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1])); break;
                    case "pause": game.controller.pause(); break;
                    case "resume": game.controller.resume(); break;
                    case "shot":
                        File out = new File("target/frames/" + w[1] + ".png");
                        game.savePng(out);
                        // Logs the pending state of the current stage, or -1 before any stage
                        // exists.
                        System.out.println("saved " + out + " (scene state "
                                + (Stage.current == null ? -1 : Stage.current.pendingState) + ")");
                        break;
                    case "": break;
                    // An unknown command ends the run with an exception; missing arguments fail
                    // the same way through array indexing or number parsing, and finally still
                    // stops the harness.
                    default: throw new IllegalArgumentException("unknown command: " + line);
                }
            }
        } finally {
            game.stop();
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException on anything but a plain integer, which ends
     * the script.
     */
    private static int i(String s) {
        return Integer.parseInt(s);
    }
}

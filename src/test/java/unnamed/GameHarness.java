/*
 * Stands in for the device while the launcher activity runs under Robolectric. start builds the
 * activity and then installs the harness itself as the surface holder, so every frame the game
 * locks is drawn into the 320×480 frame bitmap and counted in frames when it is posted. Input goes
 * in as MotionEvents on the view and KeyEvents on the activity, each followed by a pause. Waits
 * poll while running the main looper. stop idles and ends the game thread and clears static links,
 * so each test starts its own game.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.javaground.android.AndroidBridgeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the device's part for the launcher activity under Robolectric: a surface whose canvas
 * draws into a bitmap, touches and keys, waits, and the game thread's end.
 */
public class GameHarness implements SurfaceHolder {
    public final Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
    public ActivityController<AndroidBridgeActivity> controller;
    public AndroidBridgeActivity activity;

    public GameHarness start() {
        // The device's media: every source plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(AndroidBridgeActivity.class);
        // setup runs create, start and resume, so the MIDlet's onStart has already built the game
        // before focus is given.
        controller.setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
        // Set after setup, so it replaces any holder the view's surfaceCreated stored, and all
        // drawing goes into the bitmap.
        DisplayHolder.setSurfaceHolder(this);
        return this;
    }

    /** Waits in real time while the game thread runs, keeping the main looper going. */
    public void sleep(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Running the main looper every 20 ms lets work posted to the main thread run during
            // the wait.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits up to ms for the condition; returns whether it came true. */
    public boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before the deadline, so one that is already true returns at
        // once even with ms 0. Each miss costs about 20 ms plus a looper run.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(20);
        }
        return true;
    }

    /** Waits until the current scene is the given state. */
    public boolean waitForState(int state, long ms) {
        // pendingState is read straight from the shared Stage while the game thread changes it;
        // repeated polling picks up the change.
        return waitFor(() -> Stage.current != null && Stage.current.pendingState == state, ms);
    }

    /** Waits until the scene is in the state with a screen of that class that has loaded. */
    public boolean waitForScreen(int state, Class<?> screen, long ms) {
        return waitFor(() -> Stage.current != null && Stage.current.pendingState == state
                && screen.isInstance(Stage.current.screen) && Stage.current.screen.phase == 4, ms);
    }

    /** The number of colours in the last frame that the game presented. */
    public int colourCount() {
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        synchronized (frame) {
            // Sampled on a 4-pixel grid, which is 80 × 120 = 9600 of the 320×480 pixels, enough to
            // tell a drawn screen from a blank one.
            for (int y = 0; y < frame.getHeight(); y += 4) {
                for (int x = 0; x < frame.getWidth(); x += 4) {
                    colours.add(frame.getPixel(x, y));
                }
            }
        }
        return colours.size();
    }

    /** Boots to the main menu: OK (BACK, game key 13) at the sound prompt, then the menu loaded. */
    public boolean bootToMenu() {
        if (!waitForScreen(6, OptionsScreen.class, 60000)) {
            return false;
        }
        key(KeyEvent.KEYCODE_BACK);
        return waitForScreen(1, ChoiceScreen.class, 60000);
    }

    public void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event in view coordinates with meta state 0. It is dispatched on the
        // view itself, so it reaches BridgeView.onTouchEvent without going through the window.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        DisplayHolder.getView().dispatchTouchEvent(e);
        // Recycled only after dispatch, which handles the event synchronously.
        e.recycle();
    }

    /** Taps the middle of a box {x, y, w, h}. */
    public void tapBox(int[] box) {
        // The halves use integer division: the box {10, 20, 31, 41} is tapped at (25, 40).
        tap(box[0] + box[2] / 2, box[1] + box[3] / 2);
    }

    /** Reads a field of the object, declared in its class or a superclass. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // The search walks up from the runtime class, so the most derived field with that name
        // wins, and a field it shadows in a superclass is never reached.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The cast is unchecked; a wrong type fails with ClassCastException at the
                // caller's assignment, where int fields are also unboxed.
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The 150 ms gaps let the game thread run while the press is held and again after it is
        // released.
        sleep(150);
        touch(MotionEvent.ACTION_UP, x, y);
        sleep(150);
    }

    public void key(int keyCode) {
        // Dispatched through the activity, so the key reaches AndroidBridgeActivity.onKeyDown and
        // onKeyUp.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        sleep(150);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        sleep(150);
    }

    public void savePng(File file) throws IOException {
        // Creates any missing directories; a file with no parent path throws NullPointerException
        // here.
        file.getParentFile().mkdirs();
        synchronized (frame) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless and ignores the quality value.
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Ends the game thread, so the next test starts afresh. */
    public void stop() throws InterruptedException {
        Thread thread = GameCanvas.getGameThread();
        GameCanvas canvas = GameCanvas.instance;
        if (canvas != null) {
            // Paused first, so the game thread idles (draws no more frames) while the engine is
            // destroyed.
            canvas.setState(1);
            // Waits in 300 ms steps until a whole step passes with no new frame, for at most 20
            // steps, about 6 s. seen starts at -1, so the first step always runs.
            for (int i = 0, seen = -1; i < 20 && seen != frames; i++) {
                seen = frames;
                sleep(300);
            }
            // State 3 is set only after drawing has stopped. The thread then gets up to 5 s to
            // end, and join simply returns if it has not.
            canvas.setState(3);
        }
        if (thread != null) {
            thread.join(5000);
        }
        // The loop's end turned the input queue off; a new process makes a tracker that turns it on.
        TouchTracker.instance = null;
        // Cleared, so a later game does not draw into this harness's bitmap.
        DisplayHolder.setSurfaceHolder(null);
    }

    // SurfaceHolder: a canvas on the frame bitmap.
    private Canvas canvas;
    /** Frames the game has presented. */
    public volatile int frames;

    @Override
    public Canvas lockCanvas() {
        synchronized (frame) {
            // A fresh Canvas each frame draws over the same bitmap, so whatever the game does not
            // repaint stays from earlier frames.
            canvas = new Canvas(frame);
            return canvas;
        }
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        // The dirty rectangle is ignored; the whole bitmap is always handed out.
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        // frames is volatile, so the waits on the test thread see each increment.
        frames++;
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Rect getSurfaceFrame() {
        // Always the bitmap's 320×480, whatever size the view is laid out at.
        return new Rect(0, 0, frame.getWidth(), frame.getHeight());
    }

    @Override
    public Surface getSurface() {
        // There is no real Surface behind this holder, so null is returned.
        return null;
    }
}

/*
 * Drives a game on an Android surface view. A thread started by the constructor waits for the
 * first resume and locks orientation, then loops: each pass applies resizes and pause/resume
 * requests, paces the frame, runs queued events, calls the subclass's onTick, runs the sequencer
 * and paints through render into a centered, letterboxed game area. Key events are written into
 * one 128-slot byte table under renderLock. swapBuffers swaps that table with the one isKeyDown
 * and isKeyReleased read, so queries see a stable snapshot between swaps. setState records pause
 * and resume requests under the game thread's monitor, and the game thread carries them out.
 * Static helpers cover big-endian reads and writes over shared byte buffers, gradients, padded
 * number formatting and file persistence.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ActivityInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public abstract class GameCanvas extends BufferedSurfaceView implements Runnable {
    /**
     * Shared big-endian byte streams. readByte, readInt and readLong consume inputBuffer at
     * inputPos, and writeInt fills outputBuffer at outputPos; each call advances its cursor.
     * Callers must allocate the arrays and reset the cursors themselves.
     */
    public static byte[] inputBuffer;
    public static byte[] outputBuffer;
    public static int inputPos;
    public static int outputPos;
    static Thread gameThread;
    public static GameCanvas instance;
    SequencerImpl sequencer;
    /**
     * Lifecycle value read by the loop. The constructor sets 0, run sets 3 once started, and
     * terminate sets 4. After 4, setState ignores requests and the loop ends.
     */
    private static volatile byte state;
    private static volatile boolean started;
    private long lastTick;
    private static int drawWidth;
    private static int drawHeight;
    private Object renderLock = new Object();
    /**
     * Each key slot packs a press count in its low six bits (capped at 63), bit 64 for held and
     * bit 128 for released since the last swap. Slots 1 to 63 hold positive key numbers and 64 to
     * 127 the negative ones, as mapped by keyIndex. currentKeys is the snapshot that queries read;
     * previousKeys is the table that input writes.
     */
    private byte[] currentKeys = new byte[128];
    private byte[] previousKeys = new byte[128];
    private int seqA = 1;
    private int seqB = 1;
    private int seqC = 1;
    private final Object sharedLock = new Object();
    private int frameTime = 10;
    private int minFrameTime = 10;
    private int maxFrameTime = 100;
    private int minFrameTimeHint = minFrameTime;
    private int maxFrameTimeHint = maxFrameTime;
    /**
     * -1 means the full screen in that dimension; setCanvasSize stores these and refreshSize
     * reapplies them.
     */
    private int requestedWidth = -1;
    private int requestedHeight = -1;
    private Vector pendingRunnables;
    private volatile boolean hasRunnables;
    private volatile boolean hasSavedData;
    private volatile int savedDataId;
    private volatile byte[] savedData;
    private Object eventLock;
    private boolean initialized;
    boolean ready;
    private boolean active;
    private boolean configured;
    private boolean resizePending;
    /**
     * -1 means no request; otherwise 1 (pause) or 2 (resume), consumed by applyPendingState or
     * waitForResume.
     */
    private volatile int pendingState = -1;
    /**
     * 1 while paused and 2 while running. The loop skips ticks and painting while this is 1,
     * except for the pauseFrame pass.
     */
    private int phase;
    private long lastFrameTime;
    private volatile boolean keysEnabled;
    private boolean timingEnabled;
    private int[] timingStats;
    private int gameWidth;
    private int gameHeight;
    private int offsetX;
    private int offsetY;
    private volatile boolean clearBackground;
    private volatile boolean needsRepaint;
    private volatile long stateChangeTime;
    private boolean pauseFrame;
    /**
     * Set by key presses not listed in reservedKeys; swapBuffers moves it into previousDirtyFlag
     * and clears it.
     */
    private boolean dirtyFlag;
    private boolean previousDirtyFlag;
    private volatile boolean keyRepeating;
    private volatile int lastKey;
    private volatile int keyRepeatIndex;
    private volatile long lastKeyTime;
    private volatile int keyState;
    private volatile char keyChar;
    private volatile boolean keyRepeatFlag;
    private volatile int savedKeyState;
    private volatile char savedKeyChar;
    private volatile boolean savedKeyRepeatFlag;
    private Button[] externalButtons;
    private boolean resetTiming;
    private int lagAccumulator;
    private boolean frameSkipped;
    protected AppBase midlet;
    /**
     * Maps key slot indices to key codes. updateKey scans every entry, so a code listed at two
     * indices updates both slots.
     */
    private static final int[] keyCodes = new int[64];
    private static int[] reservedKeys;
    private static byte unusedByte = 63;
    private static int initFlag = 1;

    /**
     * Tests bits of the snapshot slot. A key outside keyIndex's range reads as 0, so every flag
     * test is false for it.
     */
    private boolean hasFlag(byte key, byte mask) {
        return (keyValue(key) & mask) != 0;
    }

    /**
     * Handles raw key events; key 0 is ignored. A press not listed in reservedKeys sets dirtyFlag.
     * Every slot whose keyCodes entry equals the key is updated, so code -1, listed at slots 1 and
     * 30, counts in both. Slots 48 to 57 are skipped while keysEnabled. A press on a slot already
     * held in the write table is skipped, so repeated key-down events for one press count once.
     */
    private void updateKey(int key, boolean down) {
        if (key == 0) {
            return;
        }
        synchronized(renderLock) {
            if (down) {
                boolean reserved = false;
                if (reservedKeys != null) {
                    for (int i = reservedKeys.length - 1; i >= 0; --i) {
                        if (key != reservedKeys[i]) continue;
                        reserved = true;
                        break;
                    }
                }
                if (!reserved) {
                    dirtyFlag = true;
                }
            }
            for (int i = 1; i < 64; ++i) {
                if (keyCodes[i] != key || keysEnabled && i >= 48 && i <= 57 || down && (previousKeys[i] & 64) != 0) continue;
                setKeyState(i, down);
            }
        }
    }

    /**
     * Draws a vertical gradient: each row is one horizontal line, blended from startColor at the
     * top to endColor at the bottom.
     */
    public static void drawGradient(CanvasPainter graphics, int x, int y, int w, int h, int startColor, int endColor) {
        GameCanvas.fillGradient(graphics, x, y, w, h, startColor, endColor, false);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Any exception from parsing yields defaultValue, such as one from a null or malformed string
     * or an out-of-range value. E.g. ("ff", 0, 16) gives 255 and ("x", 7, 10) gives 7.
     */
    public static int parseIntOrDefault(String string, int defaultValue, int radix) {
        try {
            return Integer.parseInt(string, radix);
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Writes into the input-side table. A press increments the count, saturating at 63, and sets
     * held. A release turns held into released and keeps the count, so one press then a release
     * gives 1|128. A release on a slot that is not held changes nothing.
     */
    private void setKeyState(int index, boolean down) {
        synchronized(renderLock) {
            int v = previousKeys[index] & 63;
            if (down) {
                if (v < 63) {
                    v++;
                }
                previousKeys[index] = (byte)(v | 64);
                dirtyFlag = true;
            } else if ((previousKeys[index] & 64) != 0) {
                previousKeys[index] = (byte)(v | 128);
            }
        }
    }

    /**
     * Non-positive durations return at once, and sleeps of 50 ms or more yield first. An interrupt
     * ends the sleep early and is swallowed.
     */
    public static void sleepMs(int millis) {
        if (millis > 0) {
            if (millis >= 50) {
                Thread.yield();
            }
            try {
                Thread.sleep(millis);
            }
            catch (InterruptedException e) {
            }
        }
    }

    /**
     * Writes four bytes from outputPos, most significant first, and advances outputPos by 4; e.g.
     * 0x01020304 writes 1, 2, 3, 4. Writing past the array's end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void writeInt(int value) {
        GameCanvas.outputBuffer[GameCanvas.outputPos++] = (byte)(value >> 24);
        GameCanvas.outputBuffer[GameCanvas.outputPos++] = (byte)(value >> 16);
        GameCanvas.outputBuffer[GameCanvas.outputPos++] = (byte)(value >> 8);
        GameCanvas.outputBuffer[GameCanvas.outputPos++] = (byte)value;
    }

    /**
     * Interpolates each 8-bit channel linearly over length lines, dividing by length - 1 so the
     * first line is exactly color1 and the last exactly color2. E.g. red from 0 to 200 over 3
     * lines gives 0, 100, 200. Math.max keeps a single line from dividing by zero. Alpha bits of
     * the inputs are dropped from the colors passed to setColor, and zero width or height draws
     * nothing.
     */
    private static void fillGradient(CanvasPainter g, int x, int y, int w, int h, int color1, int color2, boolean horizontal) {
        if (w == 0 || h == 0) {
            return;
        }
        int r1 = color1 >> 16 & 255;
        int g1 = color1 >> 8 & 255;
        int b1 = color1 & 255;
        int dr = (color2 >> 16 & 255) - r1;
        int dg = (color2 >> 8 & 255) - g1;
        int db = (color2 & 255) - b1;
        int length = horizontal ? w : h;
        for (int i = 0; i < length; ++i) {
            int denom = Math.max(1, length - 1);
            int r = dr * i / denom + r1;
            int gr = dg * i / denom + g1;
            int b = db * i / denom + b1;
            g.setColor(r << 16 | gr << 8 | b);
            if (horizontal) {
                g.drawLine(x, y, x, y + h - 1);
                ++x;
                continue;
            }
            g.drawLine(x, y, x + w - 1, y);
            ++y;
        }
    }

    /**
     * Maps 0, 1 and 2 to unspecified, portrait and landscape requests on the activity. Any other
     * value changes nothing and returns false.
     */
    private boolean setOrientation(int value) {
        boolean result = true;
        switch (value) {
            case 0: {
                DisplayHolder.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            }
            case 1: {
                DisplayHolder.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
            case 2: {
                DisplayHolder.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            }
            default: {
                result = false;
            }
        }
        return result;
    }

    /**
     * Maps a key to a table slot. Keys 1 to 63 map to themselves, and -1 to -64 map to 63 - key,
     * so -1 gives 64 and -64 gives 127. Key 0 and anything outside that range give -1.
     */
    private int keyIndex(int key) {
        return key != 0 && key < 64 && key >= -64 ? (key < 0 ? 63 - key : key) : -1;
    }

    private int mapKey(int keyCode) {
        return keyCode;
    }

    /**
     * Picks a character for a key from a table of entries, walked by their stored lengths until
     * one matches the key; with no match, charOffset stays 0. Pressing the same key again within
     * 750 ms of the last press advances cyclically to the next character: with three characters
     * (entry length 5), offsets run 0, 1, 2, 0. Otherwise selection restarts at the first
     * character. A nonzero keyState uppercases a to z by subtracting 32, and keyState 1 drops back
     * to 0 once a non-repeating key is entered.
     */
    private void trackKeyRepeat(int key) {
        if (keysEnabled && key != 0) {
            long now = System.currentTimeMillis();
            // table entries: entry length, key code, then the characters cycled on repeated presses
            int pos = 0;
            int charOffset;
            while (true) {
                if (pos >= "".length()) {
                    charOffset = 0;
                    break;
                }
                short entryLength = (short) "".charAt(pos);
                if ((short) "".charAt(pos + 1) != key) {
                    pos += entryLength;
                    continue;
                }
                if (keyRepeating && lastKey == key && now - lastKeyTime < 750) {
                    charOffset = (keyRepeatIndex + 1) % (entryLength - 2);
                    keyRepeatFlag = true;
                } else {
                    if (keyRepeating && keyState == 1) {
                        keyState = 0;
                    }
                    keyRepeating = entryLength > 3;
                    keyRepeatFlag = false;
                    charOffset = 0;
                }
                keyChar = "".charAt(pos + charOffset + 2);
                if (keyChar >= 'a' && keyChar <= 'z' && keyState != 0) {
                    keyChar = (char)(keyChar - 32);
                }
                if (!keyRepeating && keyState == 1) {
                    keyState = 0;
                }
                break;
            }
            lastKey = key;
            keyRepeatIndex = charOffset;
            lastKeyTime = now;
        }
    }

    private void onBeforeUpdate() {
    }

    private void onAfterUpdate() {
    }

    /**
     * Runs inside swapBuffers. A multi-press sequence ends once 750 ms separate lastTick from the
     * last key, and then keyState 1 drops to 0. The state, character and repeat flag are copied to
     * the saved fields, and the character and flag are cleared so each is seen for one swap only.
     */
    private void latchKeyState() {
        if (keysEnabled) {
            if (keyRepeating && lastTick - lastKeyTime >= 750L) {
                keyRepeating = false;
                if (keyState == 1) {
                    keyState = 0;
                }
            }
            savedKeyState = keyState;
            savedKeyChar = keyChar;
            keyChar = (char)0;
            savedKeyRepeatFlag = keyRepeatFlag;
            keyRepeatFlag = false;
        }
    }

    private void onBeforeRender() {
    }

    private void initInput() {
        TouchInput.initKeyBuffers();
        InputQueue.init();
    }

    private void updateInputOffsets() {
        TouchInput.updateOffsetFromScreen();
        InputQueue.resetClip();
    }

    private void onStateChanged() {
    }

    /**
     * Accepts the hints in either order: hints 50 and 20 give minFrameTime 20 and maxFrameTime 50.
     * The minimum is raised to at least 0 and the maximum to at least 1, so hints -5 and -3 give 0
     * and 1.
     */
    private void updateFrameTimeLimits() {
        this.minFrameTime = Math.min(this.minFrameTimeHint, this.maxFrameTimeHint);
        this.minFrameTime = Math.max(this.minFrameTime, 0);
        this.maxFrameTime = Math.max(this.minFrameTimeHint, this.maxFrameTimeHint);
        this.maxFrameTime = Math.max(this.maxFrameTime, 1);
    }

    private long nowMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Called once per frame before onTick. It measures time since lastTick and keeps a clamped
     * running total of how far frames fell short of minFrameTime; when that total passes 40, it
     * sleeps an eighth of it. After resetTiming, which state changes and hidden passes set, it
     * skips measurement and reports minFrameTime. lastTick is updated on every path, so the next
     * delta starts here.
     */
    private void syncFrameTiming() {
        int ms;
        long now = this.nowMillis();
        if (this.resetTiming) {
            this.resetTiming = false;
            this.frameTime = this.minFrameTime;
            this.lagAccumulator = 0;
            if (this.timingEnabled) {
                this.frameSkipped = true;
            }
        } else {
            // frameTime ends as the frame duration in ms, clamped to [minFrameTime, maxFrameTime].
            // With limits 10 and 100, a 4 ms frame gives 10 and a 150 ms frame gives 100.
            int delta = (int)(now - this.lastTick);
            int target = delta < this.minFrameTime ? this.minFrameTime : delta;
            if (this.timingEnabled) {
                // When timing is enabled: [1] is the raw frame delta, [2] the sleep actually
                // achieved, [3] the time slept short of the request, [4] the oversleep, and [5]
                // the resulting frameTime.
                this.timingStats[1] = delta;
            }
            if (delta < 0) {
                delta = 0;
            }
            // This frame's shortfall against the minimum; e.g. a 4 ms frame with minFrameTime 10
            // adds 6. Steps are capped at ±250 and the running total at ±500.
            int diff = target - delta;
            if (diff > 250) {
                diff = 250;
            } else if (diff < -250) {
                diff = -250;
            }
            this.lagAccumulator += diff;
            if (this.lagAccumulator > 500) {
                this.lagAccumulator = 500;
            } else if (this.lagAccumulator < -500) {
                this.lagAccumulator = -500;
            }
            // Trace with minFrameTime 10 and 4 ms frames: the total grows by 6 each frame to 42.
            // This branch then adds the delta (46), sleeps 46 / 8 = 5 ms, measures about 9 ms
            // since lastTick, and leaves 46 - 9 = 37.
            if (this.lagAccumulator > 40) {
                this.lagAccumulator -= -delta;
                ms = this.lagAccumulator / 8;
                GameCanvas.sleepMs(ms);
                now = this.nowMillis();
                delta = (int)(now - this.lastTick);
                delta = Math.max(delta, 0);
                if (this.timingEnabled) {
                    this.timingStats[2] = ms;
                    // expected is the raw delta plus the requested sleep. A longer measured time
                    // is recorded as oversleep; a shorter one is recorded as shortfall, and the
                    // recorded sleep is reduced by it.
                    int expected = this.timingStats[1] + ms;
                    if (delta >= expected) {
                        this.timingStats[4] = delta - expected;
                        this.timingStats[3] = 0;
                    } else {
                        this.timingStats[4] = 0;
                        this.timingStats[3] = expected - delta;
                        this.timingStats[2] = this.timingStats[2] - (expected - delta);
                    }
                }
                this.lagAccumulator = -delta + this.lagAccumulator;
            } else if (this.timingEnabled) {
                this.timingStats[2] = 0;
                this.timingStats[4] = 0;
                this.timingStats[3] = 0;
            }
            this.frameTime = target > this.maxFrameTime ? this.maxFrameTime : target;
            if (this.timingEnabled) {
                this.timingStats[5] = this.frameTime;
            }
        }
        this.lastTick = now;
    }

    private final void onFrameStart() {
    }

    private void onInit() {
    }

    private void onFrameEnd() {
    }

    private void onPreRun() {
    }

    /**
     * Runs on the game thread at the top of each loop pass, so a size change reported by
     * onSizeChanged is applied between frames, not during painting.
     */
    private void applyPendingResize() {
        if (this.resizePending) {
            if (this.refreshSize()) {
                this.changeState(4);
            }
            this.resizePending = false;
            this.onResizeHandled();
        }
    }

    /**
     * Copies the view's size into the static screen size, then reapplies the last requested game
     * size, so the default of -1 again fills the new screen. Returns true on every path.
     */
    private boolean refreshSize() {
        boolean result = true;
        int w = this.getWidth();
        int h = this.getHeight();
        GameCanvas.drawWidth = w;
        GameCanvas.drawHeight = h;
        if (result) {
            this.setCanvasSize(this.requestedWidth, this.requestedHeight);
        }
        return result;
    }

    /**
     * Created on first use; guards delivery of saved data and queued runnables in
     * runPendingEvents.
     */
    private Object getEventLock() {
        if (this.eventLock == null) {
            this.eventLock = new Object();
        }
        return this.eventLock;
    }
    public static byte readByte()
    {
        return GameCanvas.inputBuffer[GameCanvas.inputPos++];
    }

    /**
     * Big-endian: the first byte keeps its sign and the next three are masked to 0..255. E.g.
     * bytes 0xFF, 0x00, 0x00, 0x01 give -16777215. Advances inputPos by 4.
     */
    public static int readInt()
    {
        return GameCanvas.inputBuffer[GameCanvas.inputPos++] << 24 |
                (GameCanvas.inputBuffer[GameCanvas.inputPos++] & 0xFF) << 16 |
                (GameCanvas.inputBuffer[GameCanvas.inputPos++] & 0xFF) << 8 |
                (GameCanvas.inputBuffer[GameCanvas.inputPos++] & 0xFF);
    }

    /**
     * Reads two ints, high word first. The mask keeps a negative low word from setting the high 32
     * bits.
     */
    public static long readLong()
    {
        return (long)readInt() << 32 | (long)readInt() & 0xFFFFFFFFL;
    }

    /**
     * Inverse of setOrientation for the activity's requested orientation; any other requested
     * value, including unspecified, gives 0.
     */
    private int getOrientationCode() {
        int code = 0;
        switch (DisplayHolder.getActivity().getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: {
                code = 2;
                break;
            }
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: {
                code = 1;
                break;
            }
        }
        return code;
    }

    /**
     * Requests portrait, then polls every 20 ms for up to 250 ms until getOrientation reports it.
     * If it matches in time, it keeps waiting within the same 250 ms deadline for onSizeChanged to
     * set resizePending. On timeout it returns without error.
     */
    private void lockOrientation() {
        boolean valid;
        int requested;
        boolean flipIfInverted = true;
        boolean isPortrait;
        if ("PORTRAIT".equalsIgnoreCase("PORTRAIT")) {
            isPortrait = true;
            valid = true;
        } else if ("LANDSCAPE".equalsIgnoreCase("PORTRAIT")) {
            isPortrait = false;
            valid = true;
        } else {
            isPortrait = false;
            valid = false;
        }
        if (valid) {
            if (isPortrait) {
                requested = flipIfInverted ? 1 : 2;
            } else if (flipIfInverted) {
                requested = 2;
            } else {
                requested = 1;
            }
            setOrientation(requested);
            long timeout = GameCanvas.currentTimeMillis() + 250L;
            do {
                if (GameCanvas.currentTimeMillis() >= timeout) {
                    return;
                }
                GameCanvas.sleepMs(20);
            } while (this.getOrientation() != requested);
            if (0 != requested) {
                while (GameCanvas.currentTimeMillis() < timeout) {
                    if (this.resizePending) break;
                    GameCanvas.sleepMs(20);
                }
            }
        }
    }

    private void onResizeHandled() {
    }

    /**
     * state is set to 4 first, so the game loop, waitForResume and later setState calls stop;
     * resources and the sequencer are released afterwards.
     */
    private void terminate() {
        state = 4;
        ResourceLoader.releaseAll();
        if (this.sequencer != null) {
            this.sequencer.shutdown();
        }
    }

    private void applyPendingState() {
        // Handles a pending pause or resume. Entering pause clears input and sets pauseFrame, so
        // the main loop still draws one frame while paused.
        while (this.pendingState != -1) {
            // Any request, a resume included, first passes through this step when not already
            // paused. So input and key state are reset before the wait, and changeState(1) also
            // resets frame pacing.
            if (this.phase != 1) {
                InputQueue.setDisabled(true);
                InputQueue.clearQueue();
                InputQueue.setSuspended(false);
                this.changeState(1);
                this.phase = 1;
                this.pauseFrame = true;
            }
            // The game thread's monitor is the lock setState uses when writing requests. Without a
            // thread, the request stays pending.
            Thread currentThread = GameCanvas.gameThread;
            if (currentThread == null) break;
            synchronized (currentThread) {
                if (this.pendingState == 1) {
                    this.pendingState = -1;
                }
            }
            // A resume first polls every 50 ms until the view is shown, then waits until 750 ms
            // after the request was recorded. E.g. a resume recorded at 0 and shown at 200 ms
            // completes at the first check past 750 ms, with checks 250 ms apart.
            while (this.pendingState == 2 && !this.isShown()) {
                GameCanvas.sleepMs(50);
            }
            while (this.pendingState == 2 && this.isShown()) {
                long elapsed = System.currentTimeMillis() - this.stateChangeTime;
                if ((int) elapsed < 750) {
                    GameCanvas.sleepMs(250);
                    continue;
                }
                // Rechecked under the lock because setState may replace the resume with a pause
                // during the sleep. In that case this loop ends and the outer loop consumes the
                // pause.
                synchronized (currentThread) {
                    if (this.pendingState != 2) continue;
                    this.pendingState = -1;
                }
                // changeState(2) resets pacing and key state before the input queue is re-enabled
                // and phase returns to running.
                this.changeState(2);
                InputQueue.setSuspended(false);
                InputQueue.setDisabled(false);
                this.phase = 2;
                this.changeState(5);
            }
        }
    }

    static {
        // Slots 16 to 25 get consecutive codes 48 to 57, and codes -1 to -5 and -8 each appear at
        // two slots. Slots left at 0 never match, because updateKey ignores key 0.
        GameCanvas.keyCodes[1] = -1;
        GameCanvas.keyCodes[2] = -3;
        GameCanvas.keyCodes[3] = 35;
        GameCanvas.keyCodes[4] = -8;
        GameCanvas.keyCodes[5] = -4;
        GameCanvas.keyCodes[6] = -2;
        GameCanvas.keyCodes[7] = -8;
        GameCanvas.keyCodes[8] = -5;
        GameCanvas.keyCodes[9] = -10;
        GameCanvas.keyCodes[10] = 42;
        GameCanvas.keyCodes[11] = -16;
        GameCanvas.keyCodes[12] = -17;
        GameCanvas.keyCodes[13] = -13;
        GameCanvas.keyCodes[14] = -14;
        GameCanvas.keyCodes[15] = -9;
        for (int i = 0; i < 10; ++i) {
            GameCanvas.keyCodes[i + 16] = i + 48;
        }
        GameCanvas.keyCodes[27] = -6;
        GameCanvas.keyCodes[29] = -7;
        GameCanvas.keyCodes[30] = -1;
        GameCanvas.keyCodes[31] = -2;
        GameCanvas.keyCodes[32] = -3;
        GameCanvas.keyCodes[33] = -4;
        GameCanvas.keyCodes[34] = -5;
        GameCanvas.keyCodes[35] = -23;
        GameCanvas.keyCodes[36] = -20;
        GameCanvas.keyCodes[37] = -21;
        GameCanvas.keyCodes[39] = -22;
        GameCanvas.keyCodes[40] = -15;
    }

    private void onIdle() {
    }

    private final void onPostFrame() {
    }

    /**
     * Holds the game thread before the first frame when a request is already pending. It polls
     * every 100 ms until a resume is consumed or the canvas terminates, so a pending pause alone
     * keeps it waiting.
     */
    private void waitForResume() {
        if (this.pendingState != -1) {
            while (state != 4) {
                Thread currentThread = GameCanvas.gameThread;
                synchronized (currentThread) {
                    if (this.pendingState == 2) {
                        this.pendingState = -1;
                        break;
                    }
                }
                GameCanvas.sleepMs(100);
            }
        }
    }

    /**
     * Reads the snapshot table, not the one input writes to, so results change only at
     * swapBuffers.
     */
    private byte keyValue(byte key) {
        int index = this.keyIndex(key);
        return index >= 0 ? this.currentKeys[index] : 0;
    }

    /**
     * A null target sets needsRepaint so the next frame repaints in full. When screen and game
     * sizes differ, black bars are painted only on frames flagged by clearBackground. The origin
     * then moves to the game area's offset so render draws in game coordinates, clipped to the
     * game area.
     */
    private void paintFrame(CanvasPainter graphics) {
        if (graphics == null) {
            this.needsRepaint = true;
        } else {
            this.getScreenWidth();
            this.getScreenHeight();
            if (drawWidth != this.gameWidth || drawHeight != this.gameHeight) {
                if (this.clearBackground) {
                    // Opaque black.
                    graphics.setColor(0xFF000000);
                    // The bottom bar height rounds up, while the top bar uses offsetY, which
                    // rounds down: a 161-pixel difference gives a top bar of 80 and a bottom bar
                    // of 81.
                    int barV = drawHeight - this.gameHeight + 1 >>> 1;
                    if (barV > 0) {
                        if (this.offsetY > 0) {
                            graphics.fillRect(0, 0, drawWidth, this.offsetY);
                        }
                        graphics.fillRect(0, drawHeight - barV, drawWidth, barV);
                    }
                    int barH = drawWidth - this.gameWidth + 1 >>> 1;
                    if (barH > 0) {
                        if (this.offsetX > 0) {
                            graphics.fillRect(0, this.offsetY, this.offsetX, this.gameHeight);
                        }
                        graphics.fillRect(drawWidth - barH, this.offsetY, barH, this.gameHeight);
                    }
                }
                graphics.translate(this.offsetX, this.offsetY);
            }
            this.setClipRegion(graphics);
            this.render(graphics);
        }
    }

    public static Thread getGameThread() {
        return gameThread;
    }

    public static void setGameThread(Thread thread) {
        GameCanvas.gameThread = thread;
    }

    public static int parseInt(String string, int defaultValue) {
        return GameCanvas.parseIntOrDefault(string, defaultValue, 10);
    }

    /**
     * Starts the game thread at once. run polls until onResume sets started, so construction does
     * not wait for it. The static instance and state are reset for this canvas, and refreshSize
     * runs last so size fields come from the current view.
     */
    public GameCanvas(AppBase midlet) {
        super(false);
        this.phase = 2;
        this.setScreenOn(true);
        this.lastFrameTime = System.currentTimeMillis();
        instance = this;
        this.midlet = midlet;
        GameCanvas.state = 0;
        GameCanvas.started = false;
        GameCanvas.gameThread = new Thread(this);
        GameCanvas.gameThread.start();
        this.updateFrameTimeLimits();
        this.onInit();
        this.refreshSize();
    }

    public GameImage createImage(int width, int height, boolean alpha, int regionMode) {
        return GameImage.createImage(width, height, alpha, regionMode);
    }

    public static GameImage createRgbImage(int[] pixels, int width, int height, boolean alpha) {
        ResourceLoader.ensureLoaded();
        GameImage image = GameImage.createRGBImage(pixels, width, height, alpha);
        ResourceLoader.ensureLoaded();
        return image;
    }

    /**
     * Feeds pointer 0 to the on-screen controls first, then posts to the input queue only while
     * the queue is enabled.
     */
    final void pointerPressed(int x, int y, int pointerId, long timestamp) {
        TouchInput.updateInput(0, x, y, true, true, externalButtons);
        if (InputQueue.isEnabled()) {
            InputQueue.post((byte)0, x, y, (byte)1, timestamp);
        }
    }

    public void saveState(OutputStream out) {
    }

    public void loadState(InputStream in) {
    }

    /**
     * Non-positive sizes mean the full screen size. The requested values are stored unchanged, so
     * refreshSize can reapply them after a resize. Offsets center the game area. A negative
     * difference is incremented before the arithmetic shift so it rounds toward zero: screen 480
     * and game 320 give 80, and screen 320 and game 481 give -80 rather than -81.
     */
    public void setCanvasSize(int width, int height) {
        this.needsRepaint = true;
        this.requestedWidth = width;
        this.requestedHeight = height;
        int sw = this.getScreenWidth();
        int sh = this.getScreenHeight();
        if (width <= 0) {
            width = sw;
        }
        if (height <= 0) {
            height = sh;
        }
        this.gameWidth = width;
        this.gameHeight = height;
        this.offsetX = sw - this.gameWidth;
        this.offsetY = sh - this.gameHeight;
        if (this.offsetX < 0) {
            this.offsetX++;
        }
        if (this.offsetY < 0) {
            this.offsetY++;
        }
        this.offsetX >>= 1;
        this.offsetY >>= 1;
        this.updateInputOffsets();
    }

    /**
     * Replaces the centered offsets until setCanvasSize or a resize recomputes them; input offsets
     * are refreshed to match.
     */
    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
        this.updateInputOffsets();
    }

    /**
     * Value 3 terminates and exits the app, and does so once because terminate sets state 4.
     * Values 0, 1 and 2 force a full repaint, reset frame pacing and clear key state. Other values
     * have no effect in this class.
     */
    public void changeState(int value) {
        if (value == 3) {
            if (state == 4) {
                return;
            }
            this.terminate();
            this.midlet.exit();
        }
        if (value == 0 || value == 1 || value == 2) {
            this.needsRepaint = true;
            this.resetTiming = true;
            this.clearBuffers();
            this.onStateChanged();
        }
    }

    /**
     * The key passes through mapKey before the table update and character tracking, and the
     * superclass receives the mapped key.
     */
    @Override
    protected void onKeyDown(int keyCode) {
        int key = this.mapKey(keyCode);
        this.updateKey(key, true);
        this.trackKeyRepeat(key);
        super.onKeyDown(key);
    }

    @Override
    protected void onKeyUp(int keyCode) {
        int key = this.mapKey(keyCode);
        this.updateKey(key, false);
        super.onKeyUp(key);
    }

    final void pointerReleased(int x, int y, int pointerId, long timestamp) {
        TouchInput.updateInput(0, x, y, false, true, externalButtons);
        if (InputQueue.isEnabled()) {
            InputQueue.post((byte)0, x, y, (byte)3, timestamp);
        }
    }

    /**
     * Game logic for one frame. The game thread calls it after frame pacing and queued events and
     * before audio and painting.
     */
    public abstract void onTick();

    @Override
    public final void onPause() {
        this.setState(1);
    }

    /**
     * started, set on the first resume, releases the game thread waiting at the top of run.
     */
    @Override
    public final void onResume() {
        this.setState(2);
        started = true;
    }

    final void pointerDragged(int x, int y, int pointerId, long timestamp) {
        TouchInput.updateInput(0, x, y, true, false, externalButtons);
        if (InputQueue.isEnabled()) {
            InputQueue.post((byte)0, x, y, (byte)2, timestamp);
        }
    }

    public abstract void render(CanvasPainter graphics);

    public void renderRegion(CanvasPainter graphics, int x, int y, int width, int height, int startColor, int endColor) {
        GameCanvas.drawGradient(graphics, x, y, width, height, startColor, endColor);
    }

    public static void drawRegion(GameImage image, int xSrc, int ySrc, int width, int height, CanvasPainter graphics, int xDest, int yDest) {
        graphics.drawRegion(image, xSrc, ySrc, width, height, 0, xDest, yDest, 16 | 4);
    }

    public static void appendInt(StringBuffer sb, int value) {
        GameCanvas.appendIntPadded(sb, value, 0);
    }

    public static void appendIntPadded(StringBuffer sb, int value, int minDigits) {
        GameCanvas.insertIntPadded(sb, value, minDigits, sb.length());
    }

    /**
     * Inserts each digit at index, in front of the previous one, so the number is built right to
     * left; 1234 inserts 4, 3, 2, 1. Negative values get a '-' first, and the index moves past it.
     * Zeros are added in front until minDigits digits are written: 7 with minDigits 3 gives "007".
     * Values of 65536 and above use StringBuffer.insert and ignore minDigits.
     */
    public static void insertIntPadded(StringBuffer sb, int value, int minDigits, int index) {
        if (value < 0) {
            sb.insert(index++, '-');
            value = -value;
        }
        if (value < 65536) {
            while (true) {
                // q = value / 10 for values below 65536
                int q = 52429 * value >>> 19;
                // r = value - 10q. For value 1234, q is 123 and (q << 3) + (q << 1) is 984 + 246 =
                // 1230, so r is 4.
                int r = value - ((q << 3) + (q << 1));
                sb.insert(index, (char)('0' + r));
                --minDigits;
                if (q == 0) {
                    while (minDigits > 0) {
                        --minDigits;
                        sb.insert(index, '0');
                    }
                    return;
                }
                value = q;
            }
        }
        sb.insert(index, value);
    }

    /**
     * Stores data in the app's private file named by the identifier, replacing any earlier
     * content. Null deletes the file and returns whether deletion succeeded. A failed write still
     * closes the stream and returns false.
     */
    public boolean saveData(int identifier, byte[] data) {
        boolean result = true;
        String name = "JgDataPersistence" + identifier;
        if (data != null) {
            try {
                FileOutputStream fos = DisplayHolder.getActivity().openFileOutput(name, Context.MODE_PRIVATE);
                try {
                    fos.write(data);
                }
                catch (IOException e) {
                    result = false;
                }
                fos.close();
            }
            catch (IOException e) {
                result = false;
            }
        } else {
            result = DisplayHolder.getActivity().deleteFile(name);
        }
        return result;
    }

    public void onDataSaved(int identifier, byte[] data) {
    }

    /**
     * Reads the whole private file for the identifier one byte at a time through a buffer.
     * available() only sizes the initial output buffer, which is 1024 when it reports 0. A missing
     * or unreadable file gives null.
     */
    public byte[] loadData(int identifier) {
        String name = "JgDataPersistence" + identifier;
        byte[] result = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(DisplayHolder.getActivity().openFileInput(name));
            int size = bis.available();
            ByteArrayOutputStream baos = new ByteArrayOutputStream(size > 0 ? size : 1024);
            try {
                while ((size = bis.read()) != -1) {
                    baos.write(size);
                }
                result = baos.toByteArray();
            }
            catch (IOException e) {
                result = null;
            }
            bis.close();
            baos.close();
        }
        catch (IOException e) {
            result = null;
        }
        return result;
    }

    /**
     * Vibrates only while active. Any error from the screen manager, platform exceptions included,
     * is swallowed.
     */
    public final void vibrate(int duration) {
        if (this.isActive()) {
            try {
                ScreenManager.getInstance(this.midlet).vibrate(duration);
            }
            catch (Throwable e) {
            }
        }
    }

    /**
     * Hints may be given in either order; updateFrameTimeLimits sorts and clamps them.
     */
    public void setMaxFrameTime(int value) {
        this.maxFrameTimeHint = value;
        this.updateFrameTimeLimits();
    }

    public void setMinFrameTime(int value) {
        this.minFrameTimeHint = value;
        this.updateFrameTimeLimits();
    }

    /**
     * State 4 is terminal and ignores all requests. Pause (1) and resume (2) are only recorded
     * here and carried out later on the game thread by applyPendingState.
     */
    public void setState(int value) {
        if (state == 4) {
            return;
        }
        if (value == 3) {
            this.changeState(value);
        } else if (value == 1 || value == 2) {
            // Only while running (state 3): a pause resets the sequencer and suspends the input
            // queue immediately, before the game thread applies it. A resume only resets the
            // sequencer.
            if (state == 3) {
                if (value == 1) {
                    if (this.sequencer != null) {
                        this.sequencer.reset(-1);
                    }
                    InputQueue.setSuspended(true);
                } else if (this.sequencer != null) {
                    this.sequencer.reset(-1);
                }
            }
            // Before a game thread exists, the fields are written without a lock.
            if (GameCanvas.gameThread == null) {
                this.pendingState = value;
                this.stateChangeTime = System.currentTimeMillis();
            } else {
                // pendingState and stateChangeTime are written together under the game thread's
                // monitor, which is the lock applyPendingState and waitForResume use to consume
                // them.
                synchronized (GameCanvas.gameThread) {
                    this.pendingState = value;
                    this.stateChangeTime = System.currentTimeMillis();
                }
            }
        } else {
            this.changeState(value);
        }
    }

    /**
     * True when the snapshot's press count is nonzero, which includes a press released before the
     * swap.
     */
    public boolean isKeyDown(byte key) {
        return this.hasFlag(key, (byte) 63);
    }

    /**
     * run does not call this. The tables swap, and the new write table starts with only the held
     * bits, so a key still down stays held without being counted again. Any snapshot slot with
     * presses is marked held, so a tap pressed and released between swaps (1|128) reads as both
     * down and released until the next swap. dirtyFlag moves to previousDirtyFlag, and the
     * key-repeat state is latched.
     */
    public void swapBuffers() {
        synchronized (this.renderLock) {
            this.onBeforeUpdate();
            byte[] swap = this.currentKeys;
            this.currentKeys = this.previousKeys;
            this.previousKeys = swap;
            for (int k = 0; k < 128; ++k) {
                this.previousKeys[k] = (byte)(this.currentKeys[k] & 64);
                if ((this.currentKeys[k] & 63) != 0) {
                    this.currentKeys[k] |= 64;
                }
            }
            this.previousDirtyFlag = this.dirtyFlag;
            this.dirtyFlag = false;
            this.seqA = 1;
            this.seqB = 1;
            this.seqC = 1;
            this.latchKeyState();
            this.onAfterUpdate();
        }
        TouchInput.refreshControls();
    }

    /**
     * Keys held at the time of clearing are written into the write table as released only (-128),
     * so the next swap reports a release and no press. Every other slot from 1 up is zeroed; slot
     * 0 is left as is.
     */
    public void clearBuffers() {
        synchronized (this.renderLock) {
            for (int k = 1; k < 128; ++k) {
                if ((this.currentKeys[k] & 64) != 0) {
                    this.previousKeys[k] = -128;
                } else {
                    this.previousKeys[k] = 0;
                }
                this.currentKeys[k] = 0;
            }
            this.dirtyFlag = false;
            this.previousDirtyFlag = false;
            this.seqA = 1;
            this.seqB = 1;
            this.seqC = 1;
        }
        TouchInput.resetAll();
    }

    public int getFrameTime() {
        return this.frameTime;
    }

    public int getScreenWidth() {
        return GameCanvas.drawWidth;
    }

    public int getScreenHeight() {
        return GameCanvas.drawHeight;
    }

    public int getGameWidth() {
        return this.gameWidth;
    }

    public int getGameHeight() {
        return this.gameHeight;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public void markDirty() {
        this.needsRepaint = true;
    }

    /**
     * Called on the game thread each frame before onTick. The volatile flags are checked first
     * without locking, so the lock is skipped when nothing is queued. Saved data is delivered
     * first and its reference dropped, then runnables run in insertion order while the lock is
     * held.
     */
    void runPendingEvents() {
        if (this.hasSavedData || this.hasRunnables) {
            synchronized (this.getEventLock()) {
                if (this.hasSavedData) {
                    this.hasSavedData = false;
                    this.onDataSaved(this.savedDataId, this.savedData);
                    this.savedData = null;
                }
                if (this.hasRunnables && this.pendingRunnables != null) {
                    while (!this.pendingRunnables.isEmpty()) {
                        Object item = this.pendingRunnables.elementAt(0);
                        this.pendingRunnables.removeElementAt(0);
                        ((Runnable) item).run();
                    }
                    this.hasRunnables = false;
                }
            }
        }
    }

    /**
     * The first call initializes the canvas as active, so this is true until setActive(false).
     */
    public final boolean isActive() {
        this.initOnce(false);
        return this.active;
    }

    public int getOrientation() {
        return this.getOrientationCode();
    }

    /**
     * Only records the change; the game loop applies it on its next pass through
     * applyPendingResize.
     */
    @Override
    protected void onSizeChanged(int width, int height) {
        this.markDirty();
        this.resizePending = true;
    }

    /**
     * True when the snapshot slot's released bit (128) is set.
     */
    public boolean isKeyReleased(byte key) {
        return this.hasFlag(key, (byte) -128);
    }

    /**
     * Goes through the same counting as a real key press. Key 0 and keys outside -64..63 are
     * ignored.
     */
    public void pressKey(byte key) {
        int index = this.keyIndex(key);
        if (index > 0) {
            this.setKeyState(index, true);
        }
    }

    public void releaseKey(byte key) {
        int index = this.keyIndex(key);
        if (index > 0) {
            this.setKeyState(index, false);
        }
    }

    @Override
    protected void onTouchDown(int x, int y) {
        // Touch down sends pointer type 1, move sends 2 and up sends 3.
        this.pointerPressed(x, y, 0, 0L);
        super.onTouchDown(x, y);
    }

    @Override
    protected void onTouchMove(int x, int y) {
        this.pointerDragged(x, y, 0, 0L);
        super.onTouchMove(x, y);
    }

    public void setClipRegion(CanvasPainter graphics) {
        graphics.setClip(0, 0, this.gameWidth, this.gameHeight);
    }

    @Override
    protected void onTouchUp(int x, int y) {
        this.pointerReleased(x, y, 0, 0L);
        super.onTouchUp(x, y);
    }

    /**
     * Startup order: wait for the first resume, lock orientation, set up input, wait for any
     * pending resume, re-measure the view, then enter state 3 with cleared input. Each loop pass
     * applies resizes and pause/resume requests. It then either runs a frame or, when hidden or
     * paused, sleeps 100 ms and flags timing for reset so the idle gap is not measured as a frame.
     * On leaving the loop, touch controls and the input queue are reset and the instance is
     * cleared.
     */
    @Override
    public final void run() {
        while (!started) {
            GameCanvas.sleepMs(50);
        }
        this.lockOrientation();
        this.initInput();
        this.onPreRun();
        this.onBeforeRender();
        this.waitForResume();
        // Any size change seen during startup is covered by the refresh just below.
        this.resizePending = false;
        this.refreshSize();
        GameCanvas.state = 3;
        this.changeState(0);
        System.gc();
        System.runFinalization();
        System.gc();
        System.runFinalization();
        while (GameCanvas.state != 4) {
            this.applyPendingResize();
            this.pauseFrame = false;
            this.onIdle();
            this.applyPendingState();
            // A frame runs while shown and not paused, or once more after pausing (pauseFrame).
            // Audio is skipped on that extra frame.
            if (this.isShown() && this.phase != 1 || this.pauseFrame) {
                this.syncFrameTiming();
                this.onPostFrame();
                this.onFrameEnd();
                this.runPendingEvents();
                this.onTick();
                // Termination from within onTick ends the thread at once, before audio or
                // painting.
                if (GameCanvas.state == 4) return;
                if (this.sequencer != null && this.isShown() && this.phase != 1 && !this.pauseFrame) {
                    this.onFrameStart();
                    this.sequencer.run();
                }
                if (GameCanvas.state == 4) return;
                if (this.isShown() && this.phase != 1 || this.pauseFrame) {
                    // clearBackground takes over the pending full-repaint request, so letterbox
                    // bars are painted on this frame only.
                    this.clearBackground = this.needsRepaint;
                    this.needsRepaint = false;
                    this.paintFrame(this.getRenderTarget());
                    this.present();
                }
            }
            else {
                GameCanvas.sleepMs(100);
                this.resetTiming = true;
            }
            Thread.yield();
        }
        if (GameCanvas.state == 4) {
            TouchInput.removeControlsWithKey((byte)0);
            InputQueue.setEnabled(false);
            InputQueue.setCapturing(false);
            InputQueue.clearQueue();
            InputQueue.setDisabled(false);
            InputQueue.setSuspended(false);
            GameCanvas.instance = null;
        }
    }

    /**
     * The body runs once; synchronized so concurrent first calls cannot both initialize.
     */
    synchronized void initOnce(boolean resume) {
        if (!this.initialized) {
            this.initialized = true;
            this.ready = true;
            this.active = true;
            this.configured = true;
        }
    }

    /**
     * Stores a change only when it differs from the current value, read through isActive so
     * initialization happens first.
     */
    public final void setActive(boolean active) {
        if (this.isActive() != active) {
            this.active = active;
            this.initOnce(true);
        }
    }
}

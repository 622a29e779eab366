/*
 * Static pointer-event queue that filters, clips and buffers press, drag and release events in a
 * ring of 20 slots for later polling. post shifts each raw event by the origin, drops or clamps it
 * against the clip rectangle and repairs the press, drag, release order before record stores it
 * under queueLock. pollEvent copies the oldest stored event into the event fields that the getters
 * return. init must run before post, and setEnabled(true) builds the ring; while the queue is
 * disabled, held-button state is still tracked but nothing is stored.
 */
package unnamed;

public final class InputQueue {
    /**
     * queueLock guards the ring and its indexes; clipLock guards the clip rectangle, which setClip
     * can change while post is reading it.
     */
    private static final Object queueLock = new Object();
    private static final Object clipLock = new Object();
    private static boolean enabled;
    private static byte eventType;
    private static byte eventButton;
    private static int eventX;
    private static int eventY;
    private static long eventTime;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int readIndex;
    private static int writeIndex;
    private static int originX;
    private static int originY;
    /**
     * Count of stored, unpolled events, from 0 to 20; readIndex marks the oldest slot and
     * writeIndex the newest.
     */
    private static int queued;
    private static int requestedClipWidth;
    private static int requestedClipHeight;
    private static TileRecord[] events;
    private static boolean[] buttonDown;
    private static int[] lastX;
    private static int[] lastY;
    private static long[] downTime;
    private static long[] pressTimes;
    private static boolean[] flags;
    private static boolean capturing;
    private static boolean suspended;
    private static boolean disabled;
    /**
     * Event times are stored as int offsets from this load time, and pollEvent adds it back.
     */
    private static final long startTime = System.currentTimeMillis();

    private InputQueue() {
    }

    public static void post(byte button, int x, int y, byte type, long time) {
        // Only button 0 passes while not capturing. The per-button arrays from init have length 1,
        // so button must be 0 or the lookups below throw.
        if (!disabled && (capturing || button == 0)) {
            x -= originX;
            y -= originY;
            boolean inClip;

            synchronized (clipLock) {
                inClip = x >= clipX && y >= clipY && x < clipX + clipWidth && y < clipY + clipHeight;

                // A held button leaving the clip area is clamped to its edge and released
                if (!inClip && buttonDown[button]) {
                    if (x < clipX) {
                        x = clipX;
                    } else if (x >= clipX + clipWidth) {
                        x = clipX + clipWidth - 1;
                    }

                    if (y < clipY) {
                        y = clipY;
                    } else if (y >= clipY + clipHeight) {
                        y = clipY + clipHeight - 1;
                    }

                    inClip = true;
                    type = 3;
                }
            }

            // An event outside the clip while its button is not held is dropped.
            if (inClip) {
                // Type 1 starts a hold, 2 continues it and 3 ends it. A release with nothing held
                // is dropped, a drag with nothing held becomes a press, and a press during a hold
                // first records a release at the last held point and time.
                if (not(buttonDown[button])) {
                    if (type == 3) {
                        return;
                    }

                    if (type == 2) {
                        type = 1;
                    }
                }

                if (type == 1 && buttonDown[button]) {
                    record(button, lastX[button], lastY[button], (byte) 3, downTime[button]);
                }

                record(button, x, y, type, time);
            }
        }

    }

    public static void resetClip() {
        // A negative request means the clip follows the game size, so it is recomputed from the
        // canvas while the negative values stay requested. The origin is then read again from the
        // canvas offset.
        if (requestedClipWidth < 0 || requestedClipHeight < 0) {
            setClip(clipX, clipY, requestedClipWidth, requestedClipHeight);
        }

        setOrigin(GameCanvas.instance.getOffsetX(), GameCanvas.instance.getOffsetY());
    }

    /**
     * Per-button arrays hold only button 0. Negative requested sizes mean the clip follows the game
     * size.
     */
    public static void init() {
        requestedClipWidth = -1;
        requestedClipHeight = -1;
        clipWidth = GameCanvas.instance.getGameWidth();
        clipHeight = GameCanvas.instance.getGameHeight();
        pressTimes = new long[1];
        lastX = new int[1];
        lastY = new int[1];
        downTime = new long[1];
        flags = new boolean[1];
        buttonDown = new boolean[1];
    }

    private static void record(byte button, int x, int y, byte type, long time) {
        synchronized (queueLock) {
            // With the queue disabled nothing is stored, but the held state below is still
            // updated, so post keeps tracking holds.
            if (enabled) {
                // Moves writeIndex onto the slot this event will fill, dropping old events first
                // if the ring is full.
                discardOldest();
                InputQueue.queued++;
                TileRecord event = events[writeIndex];
                // Coordinates are narrowed to short, and time becomes an int offset from
                // startTime.
                event.posX = (short) x;
                event.posY = (short) y;
                event.type = type;
                event.button = button;
                event.time = (int) (time - startTime);
            }
        }

        // Each recorded event sets the button state: held after a press or drag, free after a
        // release.
        buttonDown[button] = type == 1 || type == 2;
        lastX[button] = x;
        lastY[button] = y;
        downTime[button] = time;
    }

    /**
     * A negative width or height means the full game size. It is kept in requestedClipWidth and
     * requestedClipHeight so resetClip can re-read the canvas size. Always returns true.
     */
    public static boolean setClip(int x, int y, int width, int height) {
        synchronized (clipLock) {
            requestedClipWidth = width;
            requestedClipHeight = height;
            clipX = x;
            clipY = y;
            if (width < 0) {
                clipWidth = GameCanvas.instance.getGameWidth();
            } else {
                clipWidth = width;
            }

            if (height < 0) {
                clipHeight = GameCanvas.instance.getGameHeight();
            } else {
                clipHeight = height;
            }
        }

        return true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean pollEvent() {
        boolean available = false;
        // queued is read outside the lock as a quick test, and enabled is checked again inside it.
        // While suspended, events still queue but none are handed out.
        if (queued > 0 && not(suspended)) {
            synchronized (queueLock) {
                if (enabled) {
                    available = true;
                    TileRecord event = events[readIndex];
                    eventX = event.posX;
                    eventY = event.posY;
                    eventType = event.type;
                    eventTime = startTime + event.time;
                    eventButton = event.button;
                    queued--;
                    readIndex++;
                    readIndex %= 20;
                }
            }
        }

        return available;
    }

    public static void clearQueue() {
        synchronized (queueLock) {
            queued = 0;
            // The next discardOldest moves writeIndex to slot 0, the slot readIndex starts at, so
            // the first event lands where reading begins.
            writeIndex = 20 - 1;
            readIndex = 0;
            eventX = 0;
            eventY = 0;
            eventType = 0;
            eventTime = -1L;
        }

    }

    public static int getEventX() {
        return eventX;
    }

    public static int getEventY() {
        return eventY;
    }

    public static byte getEventType() {
        return eventType;
    }

    public static byte getEventButton() {
        return eventButton;
    }

    public static void releaseHeld() {
        long now = System.currentTimeMillis();

        // Each held button gets a release at its last point, stamped with the current time.
        for(int i = 0; i < buttonDown.length; ++i) {
            if (buttonDown[i]) {
                record((byte)i, lastX[i], lastY[i], (byte)3, now);
            }
        }

    }

    // Advances the write slot; when the ring buffer is full, the oldest entries are dropped
    private static void discardOldest() {
        ++writeIndex;
        writeIndex %= 20;
        // Full means the advanced write slot has reached the oldest unread slot. Example: release,
        // press, drag at the head gives offset 1. The press and drag swap, then the release swaps
        // into the dropped slot, so only the drag is lost and reading continues with release,
        // press. A press followed by its release is dropped as a pair, with skip 2.
        if (queued > 0 && writeIndex == readIndex) {
            int offset = 0;
            byte headType = events[readIndex].type;
            if (headType == 3) {
                offset = 1;
                headType = events[(readIndex + offset) % 20].type;
            }

            int skip;
            if (headType == 1) {
                if (events[(readIndex + offset + 1) % 20].type == 3) {
                    skip = 2;
                } else {
                    skip = 1;
                    swap((readIndex + offset) % 20, (readIndex + offset + 1) % 20);
                }
            } else {
                skip = 1;
            }

            if (offset > 0) {
                int i = skip == 2 ? (readIndex + offset + 1) % 20 : (readIndex + offset) % 20;
                swap(readIndex, i);
            }

            // The old readIndex slot, which now holds a dropped event, is where writeIndex points,
            // so record overwrites it next.
            readIndex = (readIndex + skip) % 20;
            queued -= skip;
        }

    }

    public static void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    public static boolean not(boolean v) {
        return !v;
    }

    public static boolean setEnabled(boolean enabled) {
        synchronized (queueLock) {
            if (InputQueue.enabled != enabled) {
                InputQueue.enabled = enabled;
                if (enabled) {
                    // Enabling builds a fresh ring of 20 records and resets the indexes; disabling
                    // drops the ring and the count. A call that matches the current state changes
                    // nothing.
                    events = new TileRecord[20];

                    for(int i = events.length - 1; i >= 0; --i) {
                        events[i] = new TileRecord();
                    }

                    clearQueue();
                } else {
                    events = null;
                    queued = 0;
                }
            }

            return true;
        }
    }

    public static void setSuspended(boolean suspended) {
        InputQueue.suspended = suspended;
    }

    public static void setCapturing(boolean capturing) {
        InputQueue.capturing = capturing;
    }

    public static void setDisabled(boolean disabled) {
        InputQueue.disabled = disabled;
    }

    private static void swap(int i, int j) {
        TileRecord ev = events[i];
        events[i] = events[j];
        events[j] = ev;
    }
}

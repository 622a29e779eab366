/*
 * Hosts the MIDlet-style app on Android. onCreate registers the activity and a surface view with
 * DisplayHolder, then builds the MIDlet by reflection from the class that app.properties names.
 * The activity's resume, pause and focus go to the MIDlet, and pause is passed on before the
 * platform's own pause. Keys, touches and size changes go through SafeCalls to whichever screen
 * bindScreen last stored. The properties map is loaded once and shared statically by every caller.
 */
package com.javaground.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import unnamed.AppBase;
import unnamed.DisplayHolder;
import unnamed.KeyMapper;
import unnamed.SafeCalls;
import unnamed.ScreenBase;

/**
 * The launcher activity: it reads the MIDlet's properties, creates the MIDlet that MIDlet-1 names,
 * forwards the activity's lifecycle to it, and hands the view's surface, keys, touches and size to
 * the screen.
 */
public class AndroidBridgeActivity extends Activity {
    /**
     * Filled lazily by getAppProperties and kept for the life of the process, so every activity
     * instance reads the same map.
     */
    private static Map properties;
    private AppBase midlet;
    private ScreenBase screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity and view are registered before the MIDlet is built, so they are already in
        // place when its constructor runs.
        DisplayHolder.setActivity(this);
        DisplayHolder.setView(new BridgeView(this));
        // MIDlet-1: <name>, <icon>, <class>
        String[] entry = ((String)getAppProperties().get("MIDlet-1")).split(",");
        try {
            // The class name is the third comma-separated field, trimmed: for "A, B,
            // scene.UFOMIDlet" it is scene.UFOMIDlet. An entry with fewer than three fields throws
            // ArrayIndexOutOfBoundsException, and a class that is not an AppBase fails the cast.
            midlet = (AppBase)Class.forName(entry[2].trim()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked, so a MIDlet that cannot be built stops the activity's creation
            // outright.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        midlet.onStart();
    }

    @Override
    protected void onPause() {
        // The MIDlet pauses before super.onPause, while the activity is still in its resumed
        // state.
        midlet.onPause();
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        midlet.onFocus(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Codes at or past the end of KeyMapper.keyCodes have no mapping and go to the default
        // Activity handling. Every code in range is consumed by returning true.
        if (keyCode >= KeyMapper.keyCodes.length) {
            return super.onKeyDown(keyCode, event);
        }
        SafeCalls.callKeyDown(screen, KeyMapper.translateKey(keyCode, event));
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode >= KeyMapper.keyCodes.length) {
            return super.onKeyUp(keyCode, event);
        }
        SafeCalls.callKeyUp(screen, KeyMapper.translateKey(keyCode, event));
        return true;
    }

    /** Binds the screen to the view's events. */
    public void bindScreen(ScreenBase screen) {
        this.screen = screen;
    }

    /** Reads the stream to its end; the caller closes it. */
    public static byte[] readAll(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            // Copies in 4 KB chunks until read returns no bytes. A read error is printed, and the
            // bytes read up to that point are still returned.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /** The MIDlet's attributes, from /app.properties on the class path. */
    public static synchronized Map getAppProperties() {
        // The synchronized method and the null check together load the file at most once, even
        // when several threads call at the same time.
        if (properties == null) {
            Properties p = new Properties();
            try (InputStream in = AndroidBridgeActivity.class.getResourceAsStream("/app.properties")) {
                p.load(in);
            } catch (IOException e) {
                // An unreadable file is fatal, because onCreate needs the MIDlet-1 entry to build
                // anything.
                throw new RuntimeException(e);
            }
            properties = p;
        }
        return properties;
    }

    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Holds the surface and hands touches and size changes to the bound screen. */
    private class BridgeView extends SurfaceView implements SurfaceHolder.Callback {
        BridgeView(Context context) {
            super(context);
            // The view registers itself as its own holder callback, so surface creation and
            // destruction reach DisplayHolder. Being focusable lets the view take key focus.
            getHolder().addCallback(this);
            setFocusable(true);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            DisplayHolder.setSurfaceHolder(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared on destroy, so DisplayHolder never keeps a holder whose surface is gone.
            DisplayHolder.setSurfaceHolder(null);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Only changes are reported, and each goes to the screen bound at that moment.
            SafeCalls.callResize(screen, w, h);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Coordinates are truncated to whole view pixels. getX and getY with no index read the
            // first pointer only.
            int x = (int)event.getX();
            int y = (int)event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    SafeCalls.callTouchDown(screen, x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    SafeCalls.callTouchMove(screen, x, y);
                    break;
                case MotionEvent.ACTION_UP:
                // Cancel is treated like a lift, so the screen is not left holding a press that
                // the system took away.
                case MotionEvent.ACTION_CANCEL:
                    SafeCalls.callTouchUp(screen, x, y);
                    break;
            }
            // Every touch is consumed, including multi-pointer actions that the switch passes
            // over.
            return true;
        }
    }
}

/*
 * Builds the game only on the first onStart, when screen is still null: canvas, engine, display,
 * then onLaunch. Every start, the first one included, resumes the screen, and a pause reaches the
 * screen only once it exists.
 */
package com.dynamics.common;

import unnamed.AppBase;
import unnamed.GameEngine;
import unnamed.GameScreen4;
import unnamed.ScreenManager;

/**
 * The MIDlet base: the first start creates the canvas and the engine, shows the canvas and
 * launches the game; later starts resume the canvas and pauses pause it.
 */
public abstract class CommonMIDlet extends AppBase {
    private GameScreen4 screen;

    public abstract void onLaunch();

    @Override
    public void onStart() {
        if (screen == null) {
            screen = new GameScreen4(this);
            new GameEngine(screen);
            ScreenManager.getInstance(this).show(screen);
            // onLaunch runs after the canvas is shown, so the subclass starts with the game
            // already on display.
            onLaunch();
        }
        screen.onResume();
    }

    @Override
    public void onPause() {
        if (screen != null) {
            screen.onPause();
        }
    }

    @Override
    public void onFocus(boolean hasFocus) {
    }
}

/*
 * Canvas screen that hands its lifecycle and frame work to GameEngine.instance. changeState maps
 * state ids to engine actions before passing them on to GameCanvas, and ticks and renders are
 * skipped once exiting is set.
 */
package unnamed;

public class GameScreen4 extends GameCanvas {

    private boolean exiting;

    private boolean dirty;

    private KeyMap keys;

    public GameScreen4(AppBase app) {
        super(app);
    }

    @Override
    public void changeState(int id) {
        // State 0 sets frame time limits of 40 and 200 and clears exiting. State 3 sets exiting
        // before the engine is destroyed, so later ticks and renders no longer use it.
        if (id == 0) {
            setMinFrameTime(40);
            setMaxFrameTime(200);
            exiting = false;
            dirty = true;
            keys = KeyMap.getInstance();
        } else if (id == 1) {
            GameEngine.instance.pause();
        } else if (id == 2) {
            GameEngine.firstFrame = true;
            GameEngine.instance.resume();
        } else if (id == 5) {
            GameEngine.instance.onStop();
        } else if (id == 3) {
            exiting = true;
            SoundController.getInstance().release();

            GameEngine.destroy();
        }

        super.changeState(id);
    }

    @Override
    public void onTick() {
        if (!exiting) {
            dirty = true;

            swapBuffers();

            GameEngine.instance.update();
        }
    }

    @Override
    public void render(CanvasPainter g) {
        if (!exiting) {
            dirty = true;

            GameEngine.instance.render(g);
        }
    }
}

/*
 * Forwards key, touch, resize, pause and resume events to a ScreenBase. Each method does nothing
 * when the screen is null and passes its arguments through unchanged, so callers need no null
 * check of their own before handing over whatever screen reference they hold.
 */
package unnamed;

public class SafeCalls {

    public static void callKeyDown (ScreenBase screen,int keyCode) {
        if(screen != null) screen.onKeyDown(keyCode);
    }

    public static void callResize(ScreenBase screen,int width, int height) {
        if(screen != null) screen.onSizeChanged(width,height);
    }

    public static void callResume(ScreenBase screen) {
        if(screen != null) screen.onResume();
    }

    public static void callKeyUp(ScreenBase screen,int keyCode) {
        if(screen != null) screen.onKeyUp(keyCode);
    }

    public static void callTouchMove(ScreenBase screen,int x ,int y) {
        if(screen != null) screen.onTouchMove(x,y);
    }

    public static void callPause(ScreenBase screen) {
        if(screen != null) screen.onPause();
    }

    public static void callTouchDown(ScreenBase screen,int x ,int y) {
        if(screen != null) screen.onTouchDown(x,y);
    }

    public static void callTouchUp(ScreenBase screen, int x ,int y) {
        if(screen != null) screen.onTouchUp(x,y);
    }


}

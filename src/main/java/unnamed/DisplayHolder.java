/*
 * Static fields hold the activity, the view, the surface holder and a surface id for the whole
 * process, and any code can set and read them. The surface holder and id are volatile and their
 * setters, and the holder's getter, are synchronized on the class. Activity and view are plain
 * fields with unsynchronized accessors, and release has no effect.
 */
package unnamed;

import android.view.SurfaceHolder;
import android.view.View;

import com.javaground.android.AndroidBridgeActivity;

public class DisplayHolder {
    private static AndroidBridgeActivity activity;
    private static View view;
    private static volatile SurfaceHolder surfaceHolder;
    private static volatile int surfaceId;

    public static synchronized void setSurfaceHolder(SurfaceHolder holder) {
        DisplayHolder.surfaceHolder = holder;
    }

    public static void setActivity(AndroidBridgeActivity activity) {
        DisplayHolder.activity = activity;
    }

    /**
     * Has no effect; several constructors call it with the object they build.
     */
    public static void ping(Object obj) {
    }

    public static AndroidBridgeActivity getActivity() {
        return DisplayHolder.activity;
    }

    public static synchronized SurfaceHolder getSurfaceHolder() {
        return DisplayHolder.surfaceHolder;
    }

    public static synchronized void setSurfaceId(int id) {
        DisplayHolder.surfaceId = id;
    }

    public static void release() {
    }

    public static View getView() {
        return DisplayHolder.view;
    }

    public static void setView(View view) {
        DisplayHolder.view = view;
    }
}

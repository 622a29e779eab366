/*
 * Base for the application object. Construction registers it with DisplayHolder and sets up
 * MediaCache. Subclasses supply the start, pause and focus callbacks. exit finishes the activity
 * that DisplayHolder holds, and does nothing when there is none.
 */
package unnamed;

import android.app.Activity;

import com.javaground.android.AndroidBridgeActivity;

import java.util.Map;

public abstract class AppBase {

    private Map properties;

    public AppBase() {
        DisplayHolder.ping(this);
        // Runs before setProperties can be called, so these lookups fill the map from
        // AndroidBridgeActivity.
        MediaCache.init(getProperty("MIDlet-Name"), getProperty("MIDlet-Version"));
    }

    public final void setProperties(Map properties) {
        this.properties = properties;
    }

    public final String getProperty(String key) {
        if (key == null) {
            throw new NullPointerException("The key must not be null");
        }
        if (properties == null) {
            properties = AndroidBridgeActivity.getAppProperties();
        }
        return (String)properties.get(key);
    }

    public abstract void onStart();

    public abstract void onPause();

    public final void exit() {
		Activity activity = DisplayHolder.getActivity();
		if (activity != null) {
            activity.finish();
		}
    }

    public abstract void onFocus(boolean hasFocus);
}

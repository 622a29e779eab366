/*
 * Base for widgets whose defaults report no size (-1), not shown, and ignore layout.
 */
package unnamed;

public abstract class Widget {

    Widget() { }

    protected void onLayout(int width, int height) {
    }

    public int getHeight() {
        return -1;
    }

    public int getWidth() {
        return -1;
    }

    public boolean isShown() {
        return false;
    }
}

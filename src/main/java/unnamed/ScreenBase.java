/*
 * Gives screens empty hooks for lifecycle, key, touch and size events, and takes size and
 * visibility from the view held by DisplayHolder rather than from its own layout.
 */
package unnamed;

import android.util.AndroidRuntimeException;
import android.view.View;

public abstract class ScreenBase extends Widget {
    private static boolean screenLocked = false;

    protected ScreenBase() {
    }

    protected void onPause() {
    }

    protected void onResume() {
    }

    protected void onKeyDown(int keyCode) {
    }

    protected void onKeyUp(int keyCode) {
    }

    protected void onTouchDown(int x, int y) {
    }

    protected void onTouchMove(int x, int y) {
    }

    protected void onTouchUp(int x, int y) {
    }

    // 视图尺寸改变时调用
    protected void onSizeChanged(int width, int height) {
    }

    // 如果此屏幕在前台显示且有尺寸则返回 true
    @Override
    public boolean isShown() {
        // A visible view with zero width or height still counts as not shown.
        View view = DisplayHolder.getView();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    // 返回容器的高度
    @Override
    public int getHeight() {
        return DisplayHolder.getView().getHeight();
    }

    // 返回容器的宽度
    @Override
    public int getWidth() {
        return DisplayHolder.getView().getWidth();
    }

    @Override
    protected void onLayout(int width, int height) {
    }

    // 为 true 时让屏幕保持常亮
    public void setScreenOn(boolean enabled) {
        // Only true has an effect; false leaves the current setting as it is, and an
        // AndroidRuntimeException from the activity is ignored.
        if (enabled) {
            try {
                DisplayHolder.getActivity().keepScreenOn();
                return;
            }catch (AndroidRuntimeException ignored) {
            }
        }

    }
}

/*
 * Detects the soft keyboard opening and closing by watching global layouts of the activity's first
 * content child. Each layout compares the window's visible height with the root view's height. The
 * listener is called only when the open state flips, starting from an assumed closed state.
 */
package com.bralavio.user.easemob;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

// KeyboardVisibilityHelper , 监听 键盘是否打开
public class KeyboardVisibilityHelper {

    public KeyboardVisibilityHelper(Context context) {
    }

    public void attach(
            final KeyboardVisibilityHelper.KeyboardListener listener, Activity activity) {

        final ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        final View child = contentView.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    private final Rect visibleFrame = new Rect();
                    // Height in dp by which the visible area must shrink to count as open; on
                    // Lollipop and later, 48 more dp are added.
                    private final int threshold = 100 + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0); // dp
                    private boolean lastKeyboardOpen;

                    // Each layout converts the threshold to pixels using unit 1, which is dp, so
                    // it scales with density. For example, 148 dp at density 3.0 gives 444 px, and
                    // a 2000 px root with a 1400 px visible frame counts as open because 1400 <=
                    // 1556.
                    @Override
                    public void onGlobalLayout() {
                        //通过getWindowVisibleDisplayFrame得到当前activity的可视区域
                        int thresholdPx = (int) TypedValue.applyDimension(
                                1, (float) this.threshold, child.getResources().getDisplayMetrics());
                        child.getWindowVisibleDisplayFrame(this.visibleFrame);
                        boolean keyboardIsOpen = this.visibleFrame.height() <= child.getRootView()
                                .getHeight() - thresholdPx;
                        if (keyboardIsOpen != this.lastKeyboardOpen) {
                            this.lastKeyboardOpen = keyboardIsOpen;

                            listener.onKeyboardVisibilityChanged(this.lastKeyboardOpen);
                        } else {
                            Log.e("Keyboard state", "Ignoring global layout change...");
                        }
                    }
                });
    }

    public interface KeyboardListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }
}

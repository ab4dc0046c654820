/*
 * Root layout that keeps fitting system windows but zeroes the top inset, so its content is not
 * padded down below the status bar. Each time insets are dispatched it reports a keyboard show or
 * hide to an optional listener, judged by whether a bottom inset is present.
 */
package com.velnorel.base.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutFitSysWin extends RelativeLayout {
    /**
     * Optional; while null, insets are still adjusted but no keyboard events are sent.
     */
    private OnKeyboardShowListener keyboardListener;

    public void setOnkeyboardShowListener(OnKeyboardShowListener listener) {
        this.keyboardListener = listener;
    }

    public RelativeLayoutFitSysWin(Context context) {
        super(context);
        init();
    }

    public RelativeLayoutFitSysWin(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RelativeLayoutFitSysWin(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFitsSystemWindows(true);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // 让根建议绕过系統窗口
        // 在视图树中的位置(保留侧边填充状态栏区域)。当键盘出现时，我们可以观察到此建议变化。
        insets.top = 0;
        // Called on every inset dispatch, so the listener may receive the same value several times
        // in a row.
        if (keyboardListener != null) {
            int bottom = insets.bottom;
            // Any positive bottom inset counts as the keyboard showing: 800px gives true, 0 gives
            // false.
            if (bottom > 0) {
                // show
                keyboardListener.onKeyboardShow(true);
            } else {
                // hidden
                keyboardListener.onKeyboardShow(false);
            }
        }
        return super.fitSystemWindows(insets);
    }
}

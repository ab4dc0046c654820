/*
 * Reports keyboard visibility from the system window insets. Each time insets reach this layout, a
 * bottom inset above zero is passed to OnKeyboardShowListener as shown, and zero as hidden. The
 * top inset is dropped first, so the base class pads only the bottom and sides.
 */
package com.velnorel.base.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 *@Description: 监听系统键盘是否弹起
 */

public class FrameLayoutFitSysWin extends FrameLayout {

    private OnKeyboardShowListener keyboardListener;

    public void setOnkeyboardShowListener(OnKeyboardShowListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public FrameLayoutFitSysWin(Context context) {
        super(context);
        init();
    }

    public FrameLayoutFitSysWin(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrameLayoutFitSysWin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化方法
     */
    private void init() {
        // Needed so that the base fitSystemWindows applies the insets as padding.
        setFitsSystemWindows(true);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        insets.top = 0;
        if (keyboardListener != null) {
            // Runs on every inset dispatch, so the listener can receive the same value several
            // times in a row.
            if (insets.bottom > 0) {
                keyboardListener.onKeyboardShow(true);
            } else {
                keyboardListener.onKeyboardShow(false);
            }
        }
        return super.fitSystemWindows(insets);
    }
}

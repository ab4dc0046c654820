/*
 * Uses the same inset handling as FrameLayoutFitSysWin, in a LinearLayout. The top inset is
 * zeroed, and any bottom inset is reported to OnKeyboardShowListener as the keyboard being shown,
 * zero as hidden. Every dispatch is also logged through LogUtils.
 */
package com.velnorel.base.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velnorel.common.utils.LogUtils;

/**
 *@Description: 监听系统键盘是否弹起
 */

public class LinearLayoutFitSysWin extends LinearLayout {

    private OnKeyboardShowListener keyboardListener;

    public void setOnkeyboardShowListener(OnKeyboardShowListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public LinearLayoutFitSysWin(Context context) {
        super(context);
        init();
    }

    public LinearLayoutFitSysWin(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinearLayoutFitSysWin(Context context, AttributeSet attrs,
            int defStyleAttr) {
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
        LogUtils.log("fitSystemWindows");
        // Zeroing the top keeps content from being pushed below the status bar. The change is made
        // on the same insets object that is then handed to super.
        insets.top = 0;
        if (keyboardListener != null) {
            if (insets.bottom > 0) {
                keyboardListener.onKeyboardShow(true);
            } else {
                keyboardListener.onKeyboardShow(false);
            }
        }
        return super.fitSystemWindows(insets);
    }
}

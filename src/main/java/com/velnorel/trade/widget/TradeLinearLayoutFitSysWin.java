/*
 * A LinearLayout that always opts into fitting system windows but zeroes the top and bottom insets
 * before the default handling, so no padding is added for the status bar or a bottom inset. A
 * non-zero bottom inset is reported to the keyboard listener as the keyboard being shown.
 */
package com.velnorel.trade.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velnorel.base.widget.OnKeyboardShowListener;
import com.velnorel.common.utils.LogUtils;

/**
 * 重写 LinearLayout 以适应 fitSystemWindows 机制
 */
public class TradeLinearLayoutFitSysWin extends LinearLayout {

    private OnKeyboardShowListener keyboardListener;

    public void setOnkeyboardShowListener(OnKeyboardShowListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public TradeLinearLayoutFitSysWin(Context context) {
        super(context);
        enableFitSystemWindows();
    }

    public TradeLinearLayoutFitSysWin(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableFitSystemWindows();
    }

    public TradeLinearLayoutFitSysWin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        enableFitSystemWindows();
    }

    private void enableFitSystemWindows() {
        setFitsSystemWindows(true);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        LogUtils.log("fitSystemWindows");

        // 屏蔽顶部系统状态栏的高度
        insets.top = 0;
        // 底部有插入区域时视为键盘弹出
        if (keyboardListener != null) {
            // This runs on every inset dispatch, so the listener may hear the same state several
            // times in a row.
            if (insets.bottom > 0) {
                keyboardListener.onKeyboardShow(true);
            } else {
                keyboardListener.onKeyboardShow(false);
            }
        }
        // Zeroed after the check so the keyboard area never becomes bottom padding.
        insets.bottom = 0;

        return super.fitSystemWindows(insets);
    }
}

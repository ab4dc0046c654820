/*
 * A ScrollView that stores the latest vertical scroll offset and reports each scroll change to one
 * optional listener. The framework's onScrollChanged first runs ScrollView's handling, then
 * updates the stored offset, then calls the listener with the new and old positions.
 */
package com.velnorel.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Description :监听滚动的scrollview
 */
public class ScrollListenerScrollView extends ScrollView {
    private OnScrollViewListener listener = null;

    /**
     * Written only in onScrollChanged, so it reads 0 until the first scroll change.
     */
    private int scrollY;

    public int getRealScrollY(){
        return scrollY;
    }

    public ScrollListenerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListenerScrollView(Context context) {
        super(context);
    }

    //自定义接口
    public interface OnScrollViewListener {
        /** * 当滑动的时候会执行这个方法 *
         * @param scrollView 当前监听的scrollview*
         * @param x 当前scrollView的x坐标 * @param y 当前scrollView的y坐标 *
         * @param oldX 移动之前的x坐标 * @param oldY 移动之前的y坐标 */
                void onScrollPositionChanged(ScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    //设置自定义滑动监听器
    public void setOnScrollViewListener(OnScrollViewListener listener) {
        // Replaces any earlier listener; passing null stops the callbacks.
        this.listener = listener;
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollY=t;
        if (listener != null) {
            listener.onScrollPositionChanged(this, l, t, oldl, oldt);
        }
    }

}

/*
 * A GridView that measures tall enough to show every row, so it can sit inside a scrolling parent,
 * and that ignores presses landing outside any cell.
 */
package com.velnorel.youbiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

//避免产生冲突的GridView.
public class AvoidConflictGridView extends GridView{

    public AvoidConflictGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public AvoidConflictGridView(Context context)
    {
        super(context);
    }

    public AvoidConflictGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    /**
     * 以极大的AT_MOST高度测量, 使GridView完整展开所有行.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Shifting right by 2 keeps the size within the 30 bits a MeasureSpec leaves below its two
        // mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false on ACTION_DOWN in empty space leaves the gesture to the parent, and the
        // later events of that gesture then do not reach this grid.
        if(pointToPosition((int) ev.getX(), (int) ev.getY()) == GridView.INVALID_POSITION
                && ev.getAction() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}

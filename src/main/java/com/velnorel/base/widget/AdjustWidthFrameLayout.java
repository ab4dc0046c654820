/*
 * Makes a FrameLayout square from its height: children are measured as usual, then the view's own
 * width is replaced by the height from the parent's spec.
 */
package com.velnorel.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdjustWidthFrameLayout extends FrameLayout {

    public AdjustWidthFrameLayout(Context context) {
        super(context);
    }

    public AdjustWidthFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustWidthFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A 200 px height spec gives a 200 by 200 view, whatever the width spec.
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(height,height);
    }
}

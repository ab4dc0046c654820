/*
 * Makes a RelativeLayout square: children are measured under its rules with the original specs,
 * then its own height becomes the width from the parent's spec.
 */
package com.velnorel.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdjustHeightRelativeLayout extends RelativeLayout {

    public AdjustHeightRelativeLayout(Context context) {
        super(context);
    }

    public AdjustHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustHeightRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both sides are set to this width even when the parent's height spec is EXACTLY.
        setMeasuredDimension(width,width);
    }
}

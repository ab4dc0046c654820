/*
 * Makes a RoundedImageView square: it measures as usual, then its height is forced to the width
 * from the parent's spec.
 */
package com.velnorel.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

public class AdjustHeightImageView extends RoundedImageView {

    public AdjustHeightImageView(Context context) {
        super(context);
    }

    public AdjustHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustHeightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a 300 px width spec the view is 300 by 300, whatever the drawable's shape.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width,width);
    }
}

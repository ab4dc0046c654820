/*
 * Sizes an ImageView so its height follows the drawable's aspect ratio at the width the parent
 * offers. Each measure pass reads the drawable's intrinsic size; without a drawable, ImageView's
 * own measuring is used.
 */
package com.velnorel.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdjustWidthImageView extends ImageView {

    /**
     * Cached on each measure pass that has a drawable; they keep their last values after the
     * drawable is removed.
     */
    int drawableWidth=0;
    int drawableHeight=0;

    public AdjustWidthImageView(Context context) {
		super(context);
        init(context);
	}
	
	public AdjustWidthImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}
	
	public AdjustWidthImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init(context);
	}
    private void init(Context context){
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable drawable=getDrawable();
        if (drawable!=null){
            drawableWidth=drawable.getIntrinsicWidth();
            drawableHeight=drawable.getIntrinsicHeight();

            final int width = MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Height is width / intrinsic width * intrinsic height, so width 300 with a 200 by 100
            // drawable gives 150.
            setMeasuredDimension(width, Math.round(width*1.0f/drawableWidth *drawableHeight));
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


}

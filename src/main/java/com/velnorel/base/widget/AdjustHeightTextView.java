/*
 * Makes an AutofitTextView square: the text view measures as usual, then its height is forced to
 * the width from the parent's spec.
 */
package com.velnorel.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import me.grantland.widget.AutofitTextView;

public class AdjustHeightTextView extends AutofitTextView {

	public AdjustHeightTextView(Context context) {
		super(context);
	}
	
	public AdjustHeightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
		// Under an UNSPECIFIED spec this size may be 0.
		final int width = MeasureSpec.getSize(widthMeasureSpec);  
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
		setMeasuredDimension(width, width);  
	}
	
}

/*
 * Sizes a stateful span's drawable from the text size: height is text size times scale, width is
 * that height times the aspect ratio. getSize recomputes the bounds on every measure, so they
 * follow the paint in use.
 */
package com.velnorel.base.widget.text.spans;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ScaledDrawableSpan extends StatefulDrawableSpan {

	public static final int DEFAULT_MODE = 1;


	private float aspectRatio;
	private float scale;
	/**
	 * Starts at 1, so bounds from the constructor are only about scale pixels high until the first
	 * measure.
	 */
	private float textSize = 1f;


	public ScaledDrawableSpan(Drawable drawable, float textScale, float aspectRatio, int verticalAlignment) {
		super(drawable, verticalAlignment);
		this.aspectRatio = aspectRatio;
		this.scale = textScale;
		updateBounds();
	}

	public ScaledDrawableSpan(Drawable drawable, float textScale, float aspectRatio) {
		this(drawable, textScale, aspectRatio, ALIGN_BOTTOM);
	}

	@Override
	public int getSize(
		Paint paint,
		CharSequence text,
		int start,
		int end,
		Paint.FontMetricsInt fm
	) {
		textSize = paint.getTextSize();
		updateBounds();
		return super.getSize(paint, text, start, end, fm);
	}

	private void updateBounds() {
		getDrawable().setBounds(createBounds());
	}


	private Rect createBounds() {
		final Rect rect = new Rect();
		rect.left = 0;
		rect.top = 0;
		// E.g. text size 40, scale 1.2 and aspect ratio 1.5 give bounds 72 wide by 48 high.
		rect.bottom = Math.round(textSize * scale);
		rect.right = Math.round(rect.bottom * aspectRatio);
		return rect;
	}
}

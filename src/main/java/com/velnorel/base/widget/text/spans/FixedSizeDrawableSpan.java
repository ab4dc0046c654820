/*
 * Gives a stateful span's drawable fixed pixel bounds of the requested width and height, once at
 * construction; the three-argument form passes alignment 0, which is ALIGN_BOTTOM.
 */
package com.velnorel.base.widget.text.spans;

import android.graphics.drawable.Drawable;

public class FixedSizeDrawableSpan extends StatefulDrawableSpan {

	public FixedSizeDrawableSpan(Drawable drawable, int width, int height) {
		this(drawable, width, height, 0);
	}

	public FixedSizeDrawableSpan(Drawable drawable, int width, int height, int verticalAlignment) {
		super(drawable, verticalAlignment);
		final Drawable bitmapDrawable = getDrawable();
		bitmapDrawable.setBounds(0, 0, width, height);
	}

}

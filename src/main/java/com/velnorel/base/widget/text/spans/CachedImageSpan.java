/*
 * Draws an image span's drawable centered between the line's top and bottom, lifted by the font
 * descent when baseline alignment is set. The drawable comes from a weakly held cache, which is
 * refilled from getDrawable whenever it is empty or has been cleared.
 */
package com.velnorel.base.widget.text.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CachedImageSpan extends ImageSpan {

	private WeakReference<Drawable> cachedDrawable;


	public CachedImageSpan(Drawable b, String source) {
		super(b, source);
	}

	@Override
	public void draw(
		Canvas canvas,
		CharSequence text,
		int start,
		int end,
		float x,
		int top,
		int y,
		int bottom,
		Paint paint
	) {
		Drawable b = getCachedDrawable(paint);
		if (b != null) {
			if (b instanceof BitmapDrawable) {
				// Drawing a recycled bitmap throws, so a recycled bitmap makes the span draw
				// nothing.
				if (((BitmapDrawable) b).getBitmap().isRecycled()) {
					return;
				}
			}
			canvas.save();

			// Line top plus half the gap below the drawable, e.g. top 0, bottom 60 and drawable bottom 40 give 10.
			int transY = bottom - top - b.getBounds().bottom;
			transY = top + transY / 2;
			if (mVerticalAlignment == ALIGN_BASELINE) {
				// Baseline alignment lifts the centered image by the descent, e.g. an offset of 10
				// becomes 2 when the descent is 8.
				transY -= paint.getFontMetricsInt().descent;
			}

			canvas.translate(x, transY);
			b.draw(canvas);
			canvas.restore();
		}
	}


	private Drawable getCachedDrawable(Paint paint) {
		Drawable drawable = null;
		if (cachedDrawable != null) {
			drawable = cachedDrawable.get();
		}
		if (drawable == null) {
			drawable = getDrawable();
			cachedDrawable = new WeakReference<>(drawable);
		}
		return drawable;
	}


}

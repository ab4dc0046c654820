/*
 * A Scroller whose explicitly timed scrolls run for a scaled duration set through
 * setDurationScale; the scale starts at 1.0, which leaves durations unchanged.
 */
package com.velnorel.youbiquan.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class AdjustableScroller extends Scroller {
	/**
	 * the factor to be applied on scroll duration: 0.5 means 1/2 of normal
	 * duration
	 */
	private double durationScale = 1.0;

	public AdjustableScroller(Context context) {
		super(context);
	}

	public AdjustableScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setDurationScale(double scale) {
		durationScale = scale;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The compound assignment truncates the double product to int, so 250 ms at scale 0.5
		// becomes 125 ms and 3 ms becomes 1 ms.
		duration *= durationScale;
		super.startScroll(startX, startY, dx, dy, duration);
	}

}

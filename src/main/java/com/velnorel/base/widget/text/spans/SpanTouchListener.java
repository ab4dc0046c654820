/*
 * Lets a span take a touch on its TextView and report whether it consumed it.
 */
package com.velnorel.base.widget.text.spans;

import android.view.MotionEvent;
import android.widget.TextView;

public interface SpanTouchListener {
	boolean onSpanTouch(MotionEvent event, TextView widget);
}

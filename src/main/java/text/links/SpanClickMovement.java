/*
 * Routes touches on a TextView to the SpanTouchListener span under the finger, and remembers the
 * one span that last received ACTION_DOWN. A press ends with ACTION_UP only when the finger lifts
 * over that same span. Otherwise the span gets a synthetic ACTION_CANCEL when the finger lands on
 * another span, moves to one, or leaves all spans. A single shared instance holds the pressed
 * span, so that state is shared by every TextView using this movement method.
 */
package text.links;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.velnorel.base.widget.text.spans.SpanTouchListener;

public class SpanClickMovement extends LinkMovementMethod {
	private static SpanClickMovement instance;
	private SpanTouchListener pressedSpan;

	/**
	 * Creates the shared instance lazily and without synchronization.
	 */
	public static MovementMethod getInstance() {
		if (instance == null)
			instance = new SpanClickMovement();
		return instance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Turns view coordinates into layout coordinates by removing padding and adding scroll, so
		// the line and offset lookups below match the laid-out text.
		x -= widget.getTotalPaddingLeft();
		y -= widget.getTotalPaddingTop();

		x += widget.getScrollX();
		y += widget.getScrollY();

		Layout layout = widget.getLayout();
		int line = layout.getLineForVertical(y);
		int top = layout.getLineTop(line);
		int bottom = layout.getLineBottom(line);
		int left = (int) layout.getLineLeft(line);
		int right = (int) layout.getLineRight(line);
		int off = layout.getOffsetForHorizontal(line, x);

		SpanTouchListener[] link = new SpanTouchListener[0];

		// Only touches strictly inside the touched line's text bounds count. A tap past the end of
		// a short line finds no span, even though getOffsetForHorizontal would still return an
		// offset.
		if (y > top && y < bottom
				&& x > left && x < right) {
			link = buffer.getSpans(off, off, SpanTouchListener.class);
		}

		if (link.length != 0) {
			// An UP with no recorded press delivers nothing. An UP over a different span cancels
			// the press instead of delivering the UP.
			if (action == MotionEvent.ACTION_UP) {
				if (pressedSpan != null) {
					if (link[0] != pressedSpan) {
						dispatchCancel(event, widget);
					} else {
						pressedSpan.onSpanTouch(event, widget);
						pressedSpan = null;
					}
				}
			} else if (action == MotionEvent.ACTION_DOWN) {
				// A press still recorded from an earlier gesture is cancelled before the new span
				// receives DOWN.
				if (pressedSpan != null)
					dispatchCancel(event, widget);
				link[0].onSpanTouch(event, widget);
				pressedSpan = link[0];
			} else if (action == MotionEvent.ACTION_MOVE) {
				// Moving within the pressed span sends nothing; moving onto another span cancels
				// the press.
				if (pressedSpan != null && pressedSpan != link[0])
					dispatchCancel(event, widget);
			} else if (action == MotionEvent.ACTION_CANCEL) {
				if (pressedSpan != null)
					dispatchCancel(event, widget);
			}
			return true;
		} else {
			// Outside all spans, a pending press is cancelled and the event consumed. Otherwise
			// false is returned, and the superclass handler is never called.
			if (pressedSpan != null) {
				dispatchCancel(event, widget);
				return true;
			}
			return false;
		}
	}

	/**
	 * Requires pressedSpan to be non-null, and each caller checks this first. A copy of the event
	 * is relabelled ACTION_CANCEL so the original event is left unchanged, and the copy is
	 * recycled after delivery.
	 */
	private void dispatchCancel(MotionEvent event, TextView widget) {
		MotionEvent emulatedEvent = MotionEvent.obtain(event);
		emulatedEvent.setAction(MotionEvent.ACTION_CANCEL);
		pressedSpan.onSpanTouch(emulatedEvent, widget);
		pressedSpan = null;
		emulatedEvent.recycle();
	}
}

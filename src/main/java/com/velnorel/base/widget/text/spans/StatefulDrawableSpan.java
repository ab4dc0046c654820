/*
 * A drawable span that acts like a small button. Touches passed to onSpanTouch update the pressed
 * and checked flags, and buildState turns them into a state set that is pushed to stateful
 * drawables. A release fires the click listener, with an optional click sound. An optional
 * interceptor sees each touch first, and a disabled span consumes nothing.
 */
package com.velnorel.base.widget.text.spans;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class StatefulDrawableSpan extends DynamicDrawableSpan implements SpanTouchListener {

	private Drawable drawable;
	private boolean soundEnabled = true;
	private boolean checkable = true;
	private boolean checked = false;
	private boolean pressed = false;
	private boolean enabled = true;
	private ClickListener clickListener;
	private TouchInterceptor touchInterceptor;

	/**
	 * Holds the last array built by getDrawableState; it is rebuilt on each call.
	 */
	int[] drawableState;

	StatefulDrawableSpan(Drawable drawable, int verticalAlignment) {
		super(verticalAlignment);
		this.drawable = drawable;

		updateState();
	}

	StatefulDrawableSpan(Drawable drawable) {
		this(drawable, ALIGN_BOTTOM);
	}


	@Override
	public Drawable getDrawable() {
		return drawable;
	}

	@Override
	public boolean onSpanTouch(MotionEvent event, TextView widget) {
		boolean consumed = false;

		// A disabled span returns false for every touch, so the pressed and checked flags stay as
		// they were.
		if (!this.enabled) {
			consumed = false;
		} else if (touchInterceptor != null && touchInterceptor.intercept(widget, event)) {
			consumed = true;
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressed = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				pressed = false;
				// The checked flag flips before the click listener runs, so the listener sees the
				// new value through isChecked.
				if (isCheckable()) {
					checked = !checked;
				}
				performClick(widget);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				pressed = false;
			}
			// Every event that reaches this branch, including moves, refreshes the drawable state,
			// redraws the widget and is consumed.
			updateState();
			consumed = true;
			widget.invalidate();
		}

		return consumed;
	}


	protected void updateState() {
		final Drawable bitmapDrawable = getDrawable();
		if (bitmapDrawable != null) {
			if (bitmapDrawable.isStateful()) {
				bitmapDrawable.setState(getDrawableState());
			}
		}
	}


	public final int[] getDrawableState() {
		drawableState = buildState();
		return drawableState;
	}

	private int[] buildState() {
		// Off states are written as negative ids, which match no positive state-list entry, so
		// only the flags that are set count as present.
		return new int[]{
				pressed ? android.R.attr.state_pressed : -android.R.attr.state_pressed,
				checked ? android.R.attr.state_checked : -android.R.attr.state_checked,
				enabled ? android.R.attr.state_enabled : -android.R.attr.state_enabled
		};
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void setSoundEnabled(final boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public boolean isPressed() {
		return pressed;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public void setCheckable(final boolean checkable) {
		this.checkable = checkable;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
		updateState();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(final boolean checked) {
		this.checked = checked;
		updateState();
	}

	/**
	 * Returns false, with no sound, when no listener is set.
	 */
	public boolean performClick(TextView view) {
		final boolean result;
		if (clickListener != null) {
			if (isSoundEnabled()) {
				view.playSoundEffect(android.view.SoundEffectConstants.CLICK);
			}
			clickListener.onClick();
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	public void setTouchInterceptor(TouchInterceptor interceptor) {
		touchInterceptor = interceptor;
	}

	public interface ClickListener {
		void onClick();
	}

	public interface TouchInterceptor {
		boolean intercept(TextView view, MotionEvent event);
	}
}

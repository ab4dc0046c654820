/*
 * A horizontal scroller that keeps horizontal drags away from its parent only while it has
 * something to scroll. When the content is wider than the view, a touch-down asks the parent not
 * to intercept and a touch-up allows it again. Reaching either edge also hands the gesture back to
 * the parent.
 */
package com.velnorel.base.widget.conflict;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.velnorel.common.utils.LogUtils;

public class NestedHorizontalScrollView extends HorizontalScrollView {

	public NestedHorizontalScrollView(Context context) {
		this(context, null);
	}

	public NestedHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NestedHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isDispatch = true;
		if(this.getChildCount() > 0 && this.getWidth() >= this.getChildAt(0).getWidth()) {//如果容器大小大于子控件大小，则不处理事件
			isDispatch = super.dispatchTouchEvent(ev);
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
			isDispatch = super.dispatchTouchEvent(ev);
		}
		return isDispatch;
	}
	
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		LogUtils.log("onOverScrolled=>"+scrollX + "," + clampedX);
		// The right edge is child width minus view width, e.g. 500 for a 1500 px child in a 1000
		// px view; a clamped scroll at 0 or 500 lets the parent intercept again.
		if (clampedX && (scrollX == 0 || scrollX == (this.getChildAt(0).getWidth() - this.getWidth()))) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
	
}

/*
 * Callback through which a child view reports an overscroll, with its scroll position, clamp flag,
 * vertical delta and vertical scroll range.
 */
package com.velnorel.base.widget.conflict;

import android.view.View;

public interface OnOverScrollListener {
    public void onOverScroll(View sender, int scrollX, boolean clampedX, int deltaY, int scrollRangeY);
}

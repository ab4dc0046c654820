/*
 * Puts android.widget.Scroller behind the ScrollHelper interface, so callers can use it like the
 * OverScroller version. Each call forwards directly, and the position read through
 * getCurrentX/getCurrentY changes only after computeScrollOffset advances the animation.
 */
package app.scroll;

import android.content.Context;
import android.widget.Scroller;

public class ScrollerHelper extends ScrollHelper {
	private final Scroller scroller;

	public ScrollerHelper(Context context) {
		scroller = new Scroller(context);
	}

	@Override
	public boolean computeScrollOffset() {
		// Returns true while the animation is still running and updates the current position. Once
		// it returns false, the position stays at the final value.
		return scroller.computeScrollOffset();
	}

	// Scroller has no overscroll, so overX and overY are ignored
	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY) {
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
				maxY);
	}

	@Override
	public void forceFinished(boolean finished) {
		scroller.forceFinished(finished);
	}

	@Override
	public boolean isFinished() {
		return scroller.isFinished();
	}

	@Override
	public int getCurrentX() {
		return scroller.getCurrX();
	}

	@Override
	public int getCurrentY() {
		return scroller.getCurrY();
	}
}

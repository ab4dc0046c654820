package app.scroll;

/**
 * Common face of the platform scrollers, so callers fling and read positions the same way whether
 * a Scroller or an OverScroller does the work.
 */
public abstract class ScrollHelper {

	public abstract boolean computeScrollOffset();

	public abstract void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY);

	public abstract void forceFinished(boolean finished);

	public abstract boolean isFinished();

	public abstract int getCurrentX();

	public abstract int getCurrentY();
}

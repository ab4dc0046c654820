/*
 * Puts android.widget.OverScroller behind the ScrollHelper interface, with every method forwarding
 * directly to it. Callers call fling, then call computeScrollOffset on each frame and read
 * getCurrentX/getCurrentY while it returns true. forceFinished stops the motion.
 */
package app.scroll;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

@TargetApi(9)
public class OverScrollerHelper extends ScrollHelper {
    /**
     * The field is protected so subclasses such as Api14OverScroller drive the same instance
     * instead of creating a second one.
     */
    protected final OverScroller scroller;

    public OverScrollerHelper(Context context) {
        scroller = new OverScroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY,
            int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // overX and overY let the fling pass the min/max bounds by that many pixels before
        // OverScroller brings it back.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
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

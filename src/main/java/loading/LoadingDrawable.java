/*
 * Wraps a SpinnerDrawable so that a view can host it as an ordinary Drawable. Bounds, drawing,
 * start and stop, intrinsic size, alpha and colour filter are all forwarded to the spinner. The
 * spinner's redraw and scheduling requests are routed back through this wrapper's own callback,
 * since the view registers itself only as the callback of the outer drawable.
 */
package loading;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import progress.SpinnerDrawable;

/**
 * Shows a SpinnerDrawable in a view (as an image or a background) and starts and stops it.
 */
public class LoadingDrawable extends Drawable implements Animatable {

    private final SpinnerDrawable spinner;

    /**
     * Without this relay, the spinner's invalidateSelf would reach no view, and its animation
     * would advance without being redrawn.
     */
    private final Callback spinnerCallback = new Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            unscheduleSelf(what);
        }
    };

    public LoadingDrawable(SpinnerDrawable spinner) {
        this.spinner = spinner;
        // Setting a callback replaces any callback the spinner already had, so one spinner should
        // back only one wrapper at a time.
        spinner.setCallback(spinnerCallback);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        spinner.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        spinner.draw(canvas);
    }

    @Override
    public void start() {
        spinner.start();
    }

    @Override
    public void stop() {
        spinner.stop();
    }

    @Override
    public boolean isRunning() {
        return spinner.isRunning();
    }

    @Override
    public int getIntrinsicWidth() {
        return spinner.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return spinner.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        spinner.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        spinner.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Draws a 270-degree stroked arc inside the largest centred square its bounds allow. An endlessly
 * repeating ValueAnimator turns the arc: it stores the current angle and invalidates the drawable
 * on each frame. The intrinsic size is 40 dp and the stroke 3 dp, both multiplied by the display
 * density. Redraws reach a view only through the callback set on this drawable.
 */
package progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A turning arc, drawn in one colour, used as an indeterminate loading indicator.
 */
public class SpinnerDrawable extends Drawable implements Animatable {

    /** Shortest time the spinner should stay on screen once shown, so it does not flash. */
    private static final long MIN_DURATION = 500;
    private static final long TURN_DURATION = 1000;
    private static final float ARC_SWEEP = 270f;
    private static final int SIZE_DP = 40;
    private static final int STROKE_DP = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final int size;
    private final ValueAnimator animator;
    private float rotation;

    public SpinnerDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(SIZE_DP * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(STROKE_DP * density);
        paint.setColor(0xff999999);

        // One full 0 to 360 turn per second at constant speed. Each repeat restarts at 0, which
        // draws the same as 360, so the turn shows no jump.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(TURN_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public long getMinDuration() {
        return MIN_DURATION;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Half the stroke width is inset so that the stroke stays inside the bounds. At density 2
        // the stroke is 6 px, so 80 by 80 bounds give a 74 px circle. When the bounds are no wider
        // than the stroke, the diameter is zero or less and nothing is drawn.
        float inset = paint.getStrokeWidth() / 2;
        float diameter = Math.min(bounds.width(), bounds.height()) - 2 * inset;
        if (diameter <= 0) {
            return;
        }
        float left = bounds.exactCenterX() - diameter / 2;
        float top = bounds.exactCenterY() - diameter / 2;
        arcBounds.set(left, top, left + diameter, top + diameter);
        // Subtracting 90 puts the arc's start at twelve o'clock when rotation is 0, because
        // drawArc measures angles from three o'clock.
        canvas.drawArc(arcBounds, rotation - 90, ARC_SWEEP, false, paint);
    }

    @Override
    public void start() {
        // Calling start while the animator is already started does nothing, so repeated calls do
        // not restart the turn from 0.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Draws a circular progress indicator made of three parts. A translucent white full ring sits
 * underneath, and an opaque white arc with round caps starts at the top and runs clockwise over
 * progress/max of the circle. The whole-number percentage can optionally be shown in the centre.
 * Each setter clamps its input and calls invalidate, and onDraw recomputes all geometry from the
 * current size and padding on every pass.
 */
package com.velnorel.base.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆形进度条：灰色底环上画出已完成的弧，可在中间显示百分比
 */
public class CircleProgressBar extends View {

    private static final int DEFAULT_SIZE_DP = 48;

    private int max = 100;
    private int progress;
    private boolean showProgressText;

    /**
     * The paints and bounds are allocated once and reused by every onDraw.
     */
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * Three dp, fixed in the constructor; it is used as the width of both rings and to shrink the
     * diameter.
     */
    private final float strokeWidth;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = dp(3);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(0x55ffffff);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xffffffff);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setMax(int max) {
        // A zero or negative max becomes 1, so the divisions in onDraw never divide by zero.
        // Progress is then lowered to the new max if it exceeds it.
        this.max = max > 0 ? max : 1;
        this.progress = Math.min(this.progress, this.max);
        invalidate();
    }

    /**
     * Clamped to 0..max.
     */
    public void setProgress(int progress) {
        // For example, with max 100, -5 becomes 0 and 150 becomes 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setShowProgressText(boolean showProgressText) {
        this.showProgressText = showProgressText;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) dp(DEFAULT_SIZE_DP);
        // The view asks for 48dp. resolveSize uses an exact parent size when one is imposed and
        // caps the request at an AT_MOST limit.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller padded side minus one stroke width keeps the half-stroke on each side inside
        // the padding. For example, a 48px square with no padding and a 3px stroke gives 45.
        float diameter = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - strokeWidth;
        // If the padding leaves no room for the circle, nothing is drawn.
        if (diameter <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        arcBounds.set(cx - diameter / 2, cy - diameter / 2, cx + diameter / 2, cy + diameter / 2);
        canvas.drawOval(arcBounds, ringPaint);
        // The angle -90 starts at twelve o'clock. For example, progress 25 of 100 sweeps 90
        // degrees clockwise.
        canvas.drawArc(arcBounds, -90, 360f * progress / max, false, progressPaint);
        if (showProgressText) {
            // Integer division rounds down, so 2 of 3 shows 66%.
            String text = (progress * 100 / max) + "%";
            // Ascent is negative, so this places the baseline so that the glyphs are centred
            // vertically on cy.
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, cx, baseline, textPaint);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

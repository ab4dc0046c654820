// Stand-in for the TimelineView widget (com.vipul.hp_hp.timelineview, not on Maven Central): a
// vertical timeline cell that draws a marker with a line above it (start) and below it (end).
// The row's place in the list (first, middle, last, only) decides which lines it has.
package com.vipul.hp_hp.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {

    public static final int NORMAL = 0;
    public static final int BEGIN = 1;
    public static final int END = 2;
    public static final int ONLYONE = 3;

    private Drawable marker;
    private Drawable startLine;
    private Drawable endLine;
    private final int markerSize;
    private final int lineSize;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        markerSize = (int) (20 * density + 0.5f);
        lineSize = Math.max(1, (int) (2 * density + 0.5f));
        startLine = new ColorDrawable(0xFFDDDDDD);
        endLine = new ColorDrawable(0xFFDDDDDD);
    }

    /**
     * Type of the row at position in a list of totalSize rows: BEGIN for the first, END for the
     * last, ONLYONE for a single row, NORMAL otherwise.
     */
    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return ONLYONE;
        } else if (position == 0) {
            return BEGIN;
        } else if (position == totalSize - 1) {
            return END;
        }
        return NORMAL;
    }

    /** The first row has no line above its marker, the last none below, a single row neither. */
    public void initLine(int viewType) {
        if (viewType == BEGIN || viewType == ONLYONE) {
            setStartLine(null);
        }
        if (viewType == END || viewType == ONLYONE) {
            setEndLine(null);
        }
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    public void setStartLine(Drawable startLine) {
        this.startLine = startLine;
        invalidate();
    }

    public void setEndLine(Drawable endLine) {
        this.endLine = endLine;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize(markerSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(markerSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        int size = Math.min(markerSize, Math.min(width, height));
        int centerX = left + width / 2;
        int centerY = top + height / 2;
        Rect markerBounds = new Rect(centerX - size / 2, centerY - size / 2,
                centerX - size / 2 + size, centerY - size / 2 + size);
        if (startLine != null) {
            startLine.setBounds(centerX - lineSize / 2, 0, centerX - lineSize / 2 + lineSize, markerBounds.top);
            startLine.draw(canvas);
        }
        if (endLine != null) {
            endLine.setBounds(centerX - lineSize / 2, markerBounds.bottom, centerX - lineSize / 2 + lineSize, getHeight());
            endLine.draw(canvas);
        }
        if (marker != null) {
            marker.setBounds(markerBounds);
            marker.draw(canvas);
        }
    }
}

// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts.PieChart), written
// from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.Utils;

/**
 * A pie of one data set: each entry a slice whose angle is its share of the sum, starting at the
 * rotation angle (0 is three o'clock, 270 is twelve o'clock) and going clockwise. A tap selects the
 * slice under it, which is drawn moved outwards; a drag turns the pie if rotation is enabled.
 */
public class PieChart extends Chart<PieData> {

    private RectF mCircleBox;
    private float[] mDrawAngles;
    private float[] mAbsoluteAngles;
    private float mRotationAngle;
    private boolean mRotationEnabled;
    private boolean mDrawHole;
    private float mHoleRadiusPercent;
    private boolean mDrawCenterText;

    private float mTouchStartX;
    private float mTouchStartY;
    private float mLastTouchAngle;
    private boolean mTouchMoved;
    private float mTouchSlop;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mCircleBox = new RectF();
        mDrawAngles = new float[0];
        mAbsoluteAngles = new float[0];
        mRotationAngle = 270f;
        mRotationEnabled = true;
        mDrawHole = true;
        mHoleRadiusPercent = 50f;
        mDrawCenterText = true;
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mRenderer = new PieChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        calcMinMax();
        calculateOffsets();
    }

    /**
     * Computes the angle of each slice and where each slice ends.
     */
    @Override
    protected void calcMinMax() {
        mXChartMin = 0f;
        mXChartMax = Math.max(mData.getXValCount() - 1, 0);
        mDeltaX = Math.max(mXChartMax, 1f);
        IPieDataSet set = mData.getDataSet();
        int count = set == null ? 0 : set.getEntryCount();
        mDrawAngles = new float[count];
        mAbsoluteAngles = new float[count];
        float sum = mData.getYValueSum();
        float total = 0f;
        for (int j = 0; j < count; j++) {
            Entry e = set.getEntryForIndex(j);
            mDrawAngles[j] = sum == 0f ? 0f : Math.abs(e.getVal()) / sum * 360f;
            total += mDrawAngles[j];
            mAbsoluteAngles[j] = total;
        }
    }

    @Override
    protected void calculateOffsets() {
        float base = Utils.convertDpToPixel(5f);
        // Only a fixed 5 dp margin plus the extra offsets is kept here; MPAndroidChart also sets
        // aside room for the legend, which this stub does not, so the legend can overlap the pie.
        mViewPortHandler.restrainViewPort(base + mExtraLeftOffset, base + mExtraTopOffset,
                base + mExtraRightOffset, base + mExtraBottomOffset);
        if (mData == null) {
            return;
        }
        IPieDataSet set = mData.getDataSet();
        float shift = set == null ? 0f : set.getSelectionShift();
        RectF content = mViewPortHandler.getContentRect();
        float radius = Math.max(Math.min(content.width(), content.height()) / 2f - shift, 0f);
        float cx = content.centerX();
        float cy = content.centerY();
        mCircleBox.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        mRenderer.drawData(canvas);
        if (valuesToHighlight()) {
            mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        }
        mRenderer.drawExtras(canvas);
        mRenderer.drawValues(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
    }

    /**
     * Whether the slice of the given x index is selected.
     */
    public boolean needsHighlight(int xIndex, int dataSetIndex) {
        if (!valuesToHighlight()) {
            return false;
        }
        for (Highlight h : mIndicesToHighlight) {
            if (h.getXIndex() == xIndex && h.getDataSetIndex() == dataSetIndex) {
                return true;
            }
        }
        return false;
    }

    public RectF getCircleBox() {
        return mCircleBox;
    }

    public PointF getCenterCircleBox() {
        return new PointF(mCircleBox.centerX(), mCircleBox.centerY());
    }

    public float getRadius() {
        return mCircleBox.width() / 2f;
    }

    public float[] getDrawAngles() {
        return mDrawAngles;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = ((angle % 360f) + 360f) % 360f;
        invalidate();
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public float getHoleRadius() {
        return mHoleRadiusPercent;
    }

    /**
     * Whether text may be drawn in the centre; this stand-in offers no centre text to set.
     */
    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    @Override
    public float getYChartMin() {
        return mData == null ? 0f : mData.getYMin();
    }

    @Override
    public float getYChartMax() {
        return mData == null ? 0f : mData.getYMax();
    }

    /** the angle of a pixel around the centre, 0 at three o'clock, clockwise */
    private float angleForPoint(float x, float y) {
        PointF c = getCenterCircleBox();
        double angle = Math.toDegrees(Math.atan2(y - c.y, x - c.x));
        return (float) ((angle % 360.0 + 360.0) % 360.0);
    }

    /**
     * The position of the slice under the given pixel, or -1 if the pixel is off the pie.
     */
    public int getIndexForPoint(float x, float y) {
        if (mData == null || mAbsoluteAngles.length == 0) {
            return -1;
        }
        PointF c = getCenterCircleBox();
        float distance = (float) Math.hypot(x - c.x, y - c.y);
        if (distance > getRadius() || (mDrawHole && distance < getRadius() * mHoleRadiusPercent / 100f)) {
            return -1;
        }
        float a = ((angleForPoint(x, y) - mRotationAngle) % 360f + 360f) % 360f;
        for (int j = 0; j < mAbsoluteAngles.length; j++) {
            if (mAbsoluteAngles[j] > a) {
                return j;
            }
        }
        return -1;
    }

    /**
     * The stub handles touches itself and never calls the gesture listener; MPAndroidChart passes
     * them to its chart touch listener, which calls it and, with drag deceleration on by default,
     * keeps the pie turning after a fling, which this stub never does.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = x;
                mTouchStartY = y;
                mLastTouchAngle = angleForPoint(x, y);
                mTouchMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mTouchMoved && Math.hypot(x - mTouchStartX, y - mTouchStartY) > mTouchSlop) {
                    mTouchMoved = true;
                    ViewParent parent = getParent();
                    if (mRotationEnabled && parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mTouchMoved && mRotationEnabled) {
                    float angle = angleForPoint(x, y);
                    setRotationAngle(mRotationAngle + angle - mLastTouchAngle);
                    mLastTouchAngle = angle;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mTouchMoved && mHighLightPerTapEnabled) {
                    int index = getIndexForPoint(x, y);
                    Highlight h = null;
                    if (index >= 0) {
                        h = new Highlight(mData.getDataSet().getEntryForIndex(index).getXIndex(), 0);
                        if (valuesToHighlight() && h.equalTo(mIndicesToHighlight[0])) {
                            h = null;
                        }
                    }
                    highlightValue(h, true);
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return true;
    }
}

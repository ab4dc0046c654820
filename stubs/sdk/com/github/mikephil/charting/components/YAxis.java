// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components.YAxis), written from
// the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;

/**
 * A y axis: its range (from the data, 10% padded, or set by the caller) and its labels.
 */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    public enum AxisDependency {
        LEFT, RIGHT
    }

    /** the label values, computed by the renderer */
    public float[] mEntries = new float[]{};
    public int mEntryCount;
    public int mDecimals;

    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    protected float mSpacePercentTop = 10f;
    protected float mSpacePercentBottom = 10f;

    public float mAxisMaximum = 0f;
    public float mAxisMinimum = 0f;
    public float mAxisRange = 0f;

    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private AxisDependency mAxisDependency;

    public YAxis() {
        this(AxisDependency.LEFT);
    }

    public YAxis(AxisDependency position) {
        super();
        this.mAxisDependency = position;
        this.mYOffset = 0f;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }

    public void setPosition(YAxisLabelPosition pos) {
        mPosition = pos;
    }

    /**
     * @param count how many labels to draw (2 to 25)
     * @param force true to draw exactly that many evenly spaced labels; false to round the step
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    public void setAxisMinValue(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaxValue(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    /**
     * Sets the range from the data's minimum and maximum, except where the caller fixed it.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            max = max + 1f;
            if (!mCustomAxisMin) {
                min = min - 1f;
            }
            range = Math.abs(max - min);
        }
        mAxisMinimum = mCustomAxisMin ? min : min - range / 100f * mSpacePercentBottom;
        mAxisMaximum = mCustomAxisMax ? max : max + range / 100f * mSpacePercentTop;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
        if (mAxisRange == 0f) {
            mAxisMaximum = mAxisMinimum + 1f;
            mAxisRange = 1f;
        }
    }

    public String getFormattedLabel(int index) {
        if (index < 0 || index >= mEntries.length) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < mDecimals; i++) {
            if (i == 0) {
                b.append(".");
            }
            b.append("0");
        }
        return new DecimalFormat("###,###,###,##0" + b.toString()).format(mEntries[index]);
    }

    /**
     * The widest label, for the offsets of labels drawn outside the chart.
     */
    public String getLongestLabel() {
        String longest = "";
        for (int i = 0; i < mEntries.length; i++) {
            String text = getFormattedLabel(i);
            if (longest.length() < text.length()) {
                longest = text;
            }
        }
        return longest;
    }

    public boolean needsOffset() {
        return isEnabled() && isDrawLabelsEnabled() && getLabelPosition() == YAxisLabelPosition.OUTSIDE_CHART;
    }

    public float getRequiredWidthSpace(android.graphics.Paint p) {
        p.setTextSize(mTextSize);
        return Utils.calcTextWidth(p, getLongestLabel()) + getXOffset() * 2f;
    }
}

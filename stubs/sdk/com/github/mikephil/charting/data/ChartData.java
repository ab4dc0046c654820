// Stand-in for MPAndroidChart's ChartData (com.github.mikephil.charting.data.ChartData), written from the
// app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The x labels of a chart and its data sets, with the y range of each axis.
 */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected float mYMax = 0f;
    protected float mYMin = 0f;
    protected float mLeftAxisMax = 0f;
    protected float mLeftAxisMin = 0f;
    protected float mRightAxisMax = 0f;
    protected float mRightAxisMin = 0f;
    protected boolean mHasLeft = false;
    protected boolean mHasRight = false;
    protected List<String> mXVals;
    protected List<T> mDataSets;

    public ChartData(List<String> xVals) {
        this(xVals, new ArrayList<T>());
    }

    public ChartData(List<String> xVals, List<T> sets) {
        this.mXVals = xVals == null ? new ArrayList<String>() : xVals;
        this.mDataSets = sets == null ? new ArrayList<T>() : sets;
        // This stub accepts data sets of any size and goes straight to computing the y ranges.
        // MPAndroidChart instead throws IllegalArgumentException when a data set has more entries
        // than there are x values.
        calcMinMax(0, Integer.MAX_VALUE);
    }

    protected static <T> List<T> toList(T dataSet) {
        List<T> list = new ArrayList<T>();
        if (dataSet != null) {
            list.add(dataSet);
        }
        return list;
    }

    /**
     * Recomputes the y ranges from the entries whose x index lies in [start, end].
     */
    public void calcMinMax(int start, int end) {
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        mLeftAxisMin = Float.MAX_VALUE;
        mLeftAxisMax = -Float.MAX_VALUE;
        mRightAxisMin = Float.MAX_VALUE;
        mRightAxisMax = -Float.MAX_VALUE;
        mHasLeft = false;
        mHasRight = false;
        List<T> sets = getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            T set = sets.get(i);
            if (set.getEntryCount() == 0) {
                continue;
            }
            set.calcMinMax(start, end);
            mYMin = Math.min(mYMin, set.getYMin());
            mYMax = Math.max(mYMax, set.getYMax());
            if (set.getAxisDependency() == YAxis.AxisDependency.LEFT) {
                mHasLeft = true;
                mLeftAxisMin = Math.min(mLeftAxisMin, set.getYMin());
                mLeftAxisMax = Math.max(mLeftAxisMax, set.getYMax());
            } else {
                mHasRight = true;
                mRightAxisMin = Math.min(mRightAxisMin, set.getYMin());
                mRightAxisMax = Math.max(mRightAxisMax, set.getYMax());
            }
        }
        if (mYMin == Float.MAX_VALUE) {
            mYMin = 0f;
            mYMax = 0f;
        }
        // an axis without data sets shares the other axis' range
        if (!mHasLeft) {
            mLeftAxisMin = mHasRight ? mRightAxisMin : mYMin;
            mLeftAxisMax = mHasRight ? mRightAxisMax : mYMax;
        }
        if (!mHasRight) {
            mRightAxisMin = mLeftAxisMin;
            mRightAxisMax = mLeftAxisMax;
        }
    }

    public void notifyDataChanged() {
        calcMinMax(0, Integer.MAX_VALUE);
    }

    public int getDataSetCount() {
        return getDataSets().size();
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }

    public float getYMin(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxisMin : mRightAxisMin;
    }

    public float getYMax(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxisMax : mRightAxisMax;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getYValCount() {
        int count = 0;
        List<T> sets = getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            count += sets.get(i).getEntryCount();
        }
        return count;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public T getDataSetByIndex(int index) {
        List<T> sets = getDataSets();
        if (index < 0 || index >= sets.size()) {
            return null;
        }
        return sets.get(index);
    }

    public int getIndexOfDataSet(IDataSet<?> dataSet) {
        return getDataSets().indexOf(dataSet);
    }

    /**
     * The entry a highlight points at, or null if its data set has no entry at its x index.
     */
    public Entry getEntryForHighlight(Highlight highlight) {
        T set = getDataSetByIndex(highlight.getDataSetIndex());
        if (set == null) {
            return null;
        }
        Entry e = set.getEntryForXIndex(highlight.getXIndex());
        if (e == null || e.getXIndex() != highlight.getXIndex()) {
            return null;
        }
        return e;
    }

    public void setHighlightEnabled(boolean enabled) {
        List<T> sets = getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            sets.get(i).setHighlightEnabled(enabled);
        }
    }

    public void setDrawValues(boolean enabled) {
        List<T> sets = getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            sets.get(i).setDrawValues(enabled);
        }
    }

    public void setValueFormatter(ValueFormatter f) {
        List<T> sets = getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            sets.get(i).setValueFormatter(f);
        }
    }

    public void setValueTextColor(int color) {
        List<T> sets = getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            sets.get(i).setValueTextColor(color);
        }
    }

    /**
     * @param size text size in dp
     */
    public void setValueTextSize(float size) {
        List<T> sets = getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            sets.get(i).setValueTextSize(size);
        }
    }
}

// Stand-in for MPAndroidChart's DataSet (com.github.mikephil.charting.data.DataSet), written from the
// app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A data set holding its entries, sorted by x index, and their y range.
 */
public abstract class DataSet<T extends Entry> extends BaseDataSet<T> {

    protected List<T> mYVals = null;
    protected float mYMax = 0f;
    protected float mYMin = 0f;

    public DataSet(List<T> yVals, String label) {
        super(label);
        this.mYVals = yVals;
        if (mYVals == null) {
            mYVals = new ArrayList<T>();
        }
        calcMinMax(0, Integer.MAX_VALUE);
    }

    @Override
    public void calcMinMax(int start, int end) {
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (int i = 0; i < mYVals.size(); i++) {
            T e = mYVals.get(i);
            if (e == null || e.getXIndex() < start || e.getXIndex() > end) {
                continue;
            }
            if (minOf(e) < mYMin) {
                mYMin = minOf(e);
            }
            if (maxOf(e) > mYMax) {
                mYMax = maxOf(e);
            }
        }
        if (mYMin == Float.MAX_VALUE) {
            mYMin = 0f;
            mYMax = 0f;
        }
    }

    /** The lowest value an entry reaches; candles override this. */
    protected float minOf(T e) {
        return e.getVal();
    }

    /** The highest value an entry reaches; candles override this. */
    protected float maxOf(T e) {
        return e.getVal();
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    @Override
    public int getEntryCount() {
        return mYVals.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mYVals.get(index);
    }

    @Override
    public T getEntryForXIndex(int xIndex) {
        int low = 0;
        int high = mYVals.size() - 1;
        if (high < 0) {
            return null;
        }
        // binary search on the sorted x indices, keeping the nearest entry
        while (low < high) {
            int m = (low + high) / 2;
            int x = mYVals.get(m).getXIndex();
            if (x == xIndex) {
                return mYVals.get(m);
            }
            if (x < xIndex) {
                low = m + 1;
            } else {
                high = m;
            }
        }
        T found = mYVals.get(low);
        if (low > 0) {
            T before = mYVals.get(low - 1);
            if (Math.abs(before.getXIndex() - xIndex) < Math.abs(found.getXIndex() - xIndex)) {
                return before;
            }
        }
        return found;
    }

    @Override
    public int getEntryIndex(Entry e) {
        return mYVals.indexOf(e);
    }

}

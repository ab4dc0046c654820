// Stand-in for MPAndroidChart's CombinedData (com.github.mikephil.charting.data.CombinedData), written from the
// app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Line, bar, candle, scatter and bubble data sharing one list of x labels. Its data set list joins
 * the sets of each part in the order the parts were set, and highlights index into that list.
 */
public class CombinedData extends ChartData<IDataSet<? extends Entry>> {

    private LineData mLineData;
    private BarData mBarData;
    private CandleData mCandleData;
    private ScatterData mScatterData;
    private BubbleData mBubbleData;
    private List<ChartData<?>> mParts = new ArrayList<ChartData<?>>();

    public CombinedData(List<String> xVals) {
        super(xVals);
    }

    private void setPart(ChartData<?> old, ChartData<?> data) {
        if (old != null) {
            mParts.remove(old);
        }
        if (data != null) {
            mParts.add(data);
        }
        mDataSets = new ArrayList<IDataSet<? extends Entry>>();
        for (int i = 0; i < mParts.size(); i++) {
            mDataSets.addAll(mParts.get(i).getDataSets());
        }
        notifyDataChanged();
    }

    public void setData(LineData data) {
        LineData old = mLineData;
        mLineData = data;
        setPart(old, data);
    }

    public void setData(BarData data) {
        BarData old = mBarData;
        mBarData = data;
        setPart(old, data);
    }

    public void setData(CandleData data) {
        CandleData old = mCandleData;
        mCandleData = data;
        setPart(old, data);
    }

    public void setData(ScatterData data) {
        ScatterData old = mScatterData;
        mScatterData = data;
        setPart(old, data);
    }

    public void setData(BubbleData data) {
        BubbleData old = mBubbleData;
        mBubbleData = data;
        setPart(old, data);
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BarData getBarData() {
        return mBarData;
    }

    public CandleData getCandleData() {
        return mCandleData;
    }

    public ScatterData getScatterData() {
        return mScatterData;
    }

    public BubbleData getBubbleData() {
        return mBubbleData;
    }
}

// Stand-in for MPAndroidChart's PieDataSet (com.github.mikephil.charting.data.PieDataSet), written from the
// app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * A pie series: one slice per entry, coloured from the colour list.
 */
public class PieDataSet extends DataSet<Entry> implements IPieDataSet {

    private float mSliceSpace = 0f;
    private float mShift = 18f;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
        mShift = Utils.convertDpToPixel(18f);
    }

    /**
     * @param spaceDp gap between slices in dp (0 to 20)
     */
    public void setSliceSpace(float spaceDp) {
        mSliceSpace = Utils.convertDpToPixel(Math.max(0f, Math.min(20f, spaceDp)));
    }

    @Override
    public float getSliceSpace() {
        return mSliceSpace;
    }

    @Override
    public float getSelectionShift() {
        return mShift;
    }
}

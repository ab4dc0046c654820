// Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data.LineDataSet), written from the
// app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * A line series with optional circles at its points.
 */
public class LineDataSet extends LineRadarDataSet<Entry> implements ILineDataSet {

    /** unset: circles take the line colour */
    private List<Integer> mCircleColors = null;
    private int mCircleColorHole = Color.WHITE;
    private float mCircleRadius = 8f;
    private float mCubicIntensity = 0.2f;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private boolean mDrawCubic = false;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
        mCircleRadius = Utils.convertDpToPixel(4f);
    }

    /**
     * @param radius circle radius in dp
     */
    public void setCircleRadius(float radius) {
        mCircleRadius = Utils.convertDpToPixel(radius);
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setCircleColor(int color) {
        mCircleColors = new java.util.ArrayList<Integer>();
        mCircleColors.add(color);
    }

    @Override
    public int getCircleColor(int index) {
        // Circles fall back to the line colour here only while no circle colour has been set;
        // MPAndroidChart's constructor instead fills the circle colour list with one fixed default
        // colour, so unset circles there do not follow the line colour.
        if (mCircleColors == null || mCircleColors.isEmpty()) {
            return getColor(index);
        }
        return mCircleColors.get(index % mCircleColors.size());
    }

    @Override
    public int getCircleHoleColor() {
        return mCircleColorHole;
    }

    public void setDrawCircles(boolean enabled) {
        this.mDrawCircles = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setDrawCubic(boolean enabled) {
        mDrawCubic = enabled;
    }

    @Override
    public boolean isDrawCubicEnabled() {
        return mDrawCubic;
    }

    @Override
    public float getCubicIntensity() {
        return mCubicIntensity;
    }
}

// Stand-in for MPAndroidChart's Transformer (com.github.mikephil.charting.utils.Transformer),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.utils;

/**
 * Converts chart values (x index, y value) to pixels and back for one y axis, using the chart's
 * value range and the view port's offsets, zoom and scroll.
 */
public class Transformer {

    protected ViewPortHandler mViewPortHandler;

    private float mXChartMin = 0f;
    private float mDeltaX = 1f;
    private float mYChartMin = 0f;
    private float mDeltaY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }

    /**
     * Sets the value range shown by the unzoomed content rectangle.
     */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mXChartMin = xChartMin;
        mDeltaX = deltaX == 0f ? 1f : deltaX;
        mYChartMin = yChartMin;
        mDeltaY = deltaY == 0f ? 1f : deltaY;
    }

    public float getPixelX(float xValue) {
        ViewPortHandler v = mViewPortHandler;
        return v.contentLeft() + (xValue - mXChartMin) / mDeltaX * v.contentWidth() * v.getScaleX()
                + v.getTransX();
    }

    public float getPixelY(float yValue) {
        ViewPortHandler v = mViewPortHandler;
        return v.contentBottom() - (yValue - mYChartMin) / mDeltaY * v.contentHeight() * v.getScaleY()
                + v.getTransY();
    }

    /**
     * Converts value pairs [x0, y0, x1, y1, ...] to pixels in place.
     */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = getPixelX(pts[i]);
            pts[i + 1] = getPixelY(pts[i + 1]);
        }
    }

    /**
     * Converts pixel pairs [x0, y0, ...] to values in place.
     */
    public void pixelsToValue(float[] pixels) {
        ViewPortHandler v = mViewPortHandler;
        for (int i = 0; i + 1 < pixels.length; i += 2) {
            float cw = v.contentWidth() * v.getScaleX();
            float ch = v.contentHeight() * v.getScaleY();
            pixels[i] = cw == 0f ? mXChartMin
                    : mXChartMin + (pixels[i] - v.contentLeft() - v.getTransX()) / cw * mDeltaX;
            pixels[i + 1] = ch == 0f ? mYChartMin
                    : mYChartMin + (v.contentBottom() + v.getTransY() - pixels[i + 1]) / ch * mDeltaY;
        }
    }

    /**
     * The pixel width of one x step at the current zoom.
     */
    public float getXStepWidth() {
        return mViewPortHandler.contentWidth() * mViewPortHandler.getScaleX() / mDeltaX;
    }
}

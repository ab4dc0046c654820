// Stand-in for MPAndroidChart's ViewPortHandler (com.github.mikephil.charting.utils.ViewPortHandler),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Holds the chart size, the content rectangle inside the offsets, and the current zoom (scale) and
 * scroll (translation) of the content. Translation x is 0 at the left end and negative when the
 * content is scrolled to the right; translation y is 0 at the bottom end and positive when scrolled.
 */
public class ViewPortHandler {

    protected RectF mContentRect = new RectF();
    protected float mChartWidth = 0f;
    protected float mChartHeight = 0f;

    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mTransX = 0f;
    private float mTransY = 0f;
    private float mMinScaleX = 1f;
    private float mMaxScaleX = Float.MAX_VALUE;
    private float mMinScaleY = 1f;
    private float mMaxScaleY = Float.MAX_VALUE;

    public void setChartDimens(float width, float height) {
        float offsetLeft = offsetLeft();
        float offsetTop = offsetTop();
        float offsetRight = offsetRight();
        float offsetBottom = offsetBottom();
        mChartWidth = width;
        mChartHeight = height;
        restrainViewPort(offsetLeft, offsetTop, offsetRight, offsetBottom);
    }

    public boolean hasChartDimens() {
        return mChartHeight > 0 && mChartWidth > 0;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
        limitTransAndScale();
    }

    public float offsetLeft() {
        return mContentRect.left;
    }

    public float offsetRight() {
        return mChartWidth - mContentRect.right;
    }

    public float offsetTop() {
        return mContentRect.top;
    }

    public float offsetBottom() {
        return mChartHeight - mContentRect.bottom;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    /**
     * Multiplies the scale by the given factors, keeping the content under the pixel (x, y) in
     * place.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        float px = x - mContentRect.left;
        float py = mContentRect.bottom - y;
        float ux = (px - mTransX) / mScaleX;
        float uy = (py + mTransY) / mScaleY;
        mScaleX = clamp(mScaleX * scaleX, mMinScaleX, mMaxScaleX);
        mScaleY = clamp(mScaleY * scaleY, mMinScaleY, mMaxScaleY);
        mTransX = px - ux * mScaleX;
        mTransY = uy * mScaleY - py;
        limitTransAndScale();
    }

    /**
     * Moves the content by the given pixels (positive dx moves it to the right, positive dy
     * down).
     */
    public void translate(float dx, float dy) {
        mTransX += dx;
        mTransY += dy;
        limitTransAndScale();
    }

    public void setTransX(float transX) {
        mTransX = transX;
        limitTransAndScale();
    }

    private void limitTransAndScale() {
        mScaleX = clamp(mScaleX, mMinScaleX, mMaxScaleX);
        mScaleY = clamp(mScaleY, mMinScaleY, mMaxScaleY);
        float maxTransX = contentWidth() * (mScaleX - 1f);
        float maxTransY = contentHeight() * (mScaleY - 1f);
        mTransX = clamp(mTransX, -Math.max(maxTransX, 0f), 0f);
        mTransY = clamp(mTransY, 0f, Math.max(maxTransY, 0f));
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    public boolean isFullyZoomedOutX() {
        return mScaleX <= mMinScaleX;
    }

    public boolean isFullyZoomedOutY() {
        return mScaleY <= mMinScaleY;
    }

    public boolean isFullyZoomedOut() {
        return isFullyZoomedOutX() && isFullyZoomedOutY();
    }

    public boolean isInBoundsLeft(float x) {
        return mContentRect.left <= x + 1;
    }

    public boolean isInBoundsRight(float x) {
        x = (float) ((int) (x * 100.f)) / 100.f;
        return mContentRect.right >= x - 1;
    }

    public boolean isInBoundsX(float x) {
        return isInBoundsLeft(x) && isInBoundsRight(x);
    }

    public boolean isInBoundsTop(float y) {
        return mContentRect.top <= y;
    }

    public boolean isInBoundsBottom(float y) {
        y = (float) ((int) (y * 100.f)) / 100.f;
        return mContentRect.bottom >= y;
    }

    public boolean isInBoundsY(float y) {
        return isInBoundsTop(y) && isInBoundsBottom(y);
    }
}

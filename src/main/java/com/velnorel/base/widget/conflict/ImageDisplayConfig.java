package com.velnorel.base.widget.conflict;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import imagescale.ScaleType;
import imagedisplay.DisplayOptions;

/**
 * Fixed 100x100 crop request with no target view.
 */
public class ImageDisplayConfig implements DisplayOptions {

    private String imageUri;
    private boolean released = false;

    public ImageDisplayConfig(String imgUri) {
        this.imageUri = imgUri;
    }

    @Override
    public int getWidth() {
        return 100;
    }

    @Override
    public int getHeight() {
        return 100;
    }

    @Override
    public ScaleType getScaleType() {
        return ScaleType.CROP;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public int getIdentity() {
        // Uses the object identity hash, so two configs for the same uri still differ.
        int hashCode = super.hashCode();
        return hashCode;
    }

    @Override
    public boolean onDrawableLoaded(Drawable drawable) {

        return true;
    }

    @Override
    public boolean onBitmapLoaded(final Bitmap bmp) {

        // The bitmap is recycled at once, so it must not be used after this callback returns.
        bmp.recycle();

        return true;
    }

    /**
     * 
     * 说明： 清理资源
     */
    public void release() {
        imageUri = null;
        released = true;
    }

}

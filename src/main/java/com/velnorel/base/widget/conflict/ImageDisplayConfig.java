/*
 * An image-loader target with no view, reporting a fixed 100 by 100 pixel size and CROP scaling,
 * so a load through it yields an image that is shown nowhere. A drawable is ignored and a bitmap
 * is recycled as soon as it arrives. After release(), isCollected returns true, which tells the
 * loader the target is gone.
 */
package com.velnorel.base.widget.conflict;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class ImageDisplayConfig implements ImageAware {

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
    public ViewScaleType getScaleType() {
        return ViewScaleType.CROP;
    }

    @Override
    public View getWrappedView() {
        return null;
    }

    @Override
    public boolean isCollected() {
        return released;
    }

    @Override
    public int getId() {
        // The identity hash from Object, so each instance is keyed on its own rather than by its
        // URI.
        return super.hashCode();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {

        return true;
    }

    @Override
    public boolean setImageBitmap(final Bitmap bmp) {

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

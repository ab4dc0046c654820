// Stand-in for Umeng share's image content (com.umeng.socialize, not on Maven Central): an image
// given by URL or as a bitmap, with an optional title and description.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private String imageUrl;
    private Bitmap bitmap;
    private String title;
    private String description;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The image as a shared text gives it: its address, or its title when it is a bitmap. */
    @Override
    public String toString() {
        return imageUrl != null ? imageUrl : title == null ? "" : title;
    }
}

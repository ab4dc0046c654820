/*
 * When the image loader finishes an image, looks up its file in the loader's disk cache and points
 * an img element in a WebView at it. onLoadingComplete turns the cached file into a file URI.
 * setImageSrcByJs then runs a javascript: URL that sets that element's src, with the element id
 * and the path both escaped for single-quoted strings.
 */
package com.velnorel.base.widget.conflict;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import java.io.File;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class WebImageLoadListener extends SimpleImageLoadingListener {
    
    private WebView webView;

    private String imageViewId;

    public WebImageLoadListener(WebView webView, String imageViewId) {
        super();
        this.webView = webView;
        this.imageViewId = imageViewId;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    	File localFile=ImageLoader.getInstance().getDiskCache().get(imageUri);
    	String path=Uri.fromFile(localFile).toString();
		setImageSrcByJs(imageViewId, path);
    }

    private void setImageSrcByJs(String mImgId, String path) {
        if (webView != null) {
            String jsString = "javascript:(function(){"
                    + "var img = document.getElementById('" + escapeJs(mImgId)
                    + "');"
                    + "img.src='" + escapeJs(path) + "'; })()";
            webView.loadUrl(jsString);
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added before quotes and line breaks
        // are not doubled again; for example a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}

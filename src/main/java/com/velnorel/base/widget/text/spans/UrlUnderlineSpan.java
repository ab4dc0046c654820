/*
 * A URL span that opens its link in the app's browser activity and draws the link in a fixed color
 * with an underline.
 */
package com.velnorel.base.widget.text.spans;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.velnorel.base.ui.CommonBrowserActivity;

/**
 * 说明:链接点击跳转到内置浏览器
 */

public class UrlUnderlineSpan extends URLSpan {

    public UrlUnderlineSpan(String url) {
        super(url);
    }

    public UrlUnderlineSpan(Parcel src) {
        super(src);
    }

    @Override
    public void onClick(View widget) {
        widget.getContext();
        CommonBrowserActivity.start(widget.getContext(), 0, "", getURL());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(0xff007fda);
        ds.setUnderlineText(true);
    }

}

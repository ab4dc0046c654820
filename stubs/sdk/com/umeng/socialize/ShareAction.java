// Stand-in for Umeng share's ShareAction (com.umeng.socialize, not on Maven Central). No platform
// SDK is present: when the chosen platform's own app is installed, the content (the text and what
// the media describe) is handed to that app as a shared text and the share succeeds (onStart, then
// onResult); otherwise it starts and then fails (onStart, then onError). The callbacks are posted
// to the main thread as the real ones are.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private final List<Object> media = new ArrayList<Object>();
    private String text;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media.add(image);
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media.add(web);
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(target);
                if (!UMShareAPI.get(activity).isInstall(activity, target)) {
                    listener.onError(target, new UnsupportedOperationException(
                            "no app for " + target + " on this device"));
                    return;
                }
                StringBuilder content = new StringBuilder(text == null ? "" : text);
                for (Object item : media) {
                    content.append(' ').append(item);
                }
                activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(target.getClientPackage())
                        .setType("text/plain").putExtra(Intent.EXTRA_TEXT, content.toString().trim()));
                listener.onResult(target);
            }
        });
    }
}

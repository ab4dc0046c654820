/*
 * Shares content through the Umeng social SDK to QQ, WeChat, WeChat Moments or Sina Weibo. share
 * builds a ShareAction for the platform chosen at construction and picks one payload: a web link
 * when a target URL exists, otherwise an image, otherwise plain title text. It then attaches a
 * callback that reposts each SDK event through a Handler to the inherited listener.
 */
package app.share.umeng;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import app.share.ShareChannel;
import app.share.ShareType;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import share.model.ShareContent;

/**
 * 微信，微信朋友圈，QQ, 微博
 */
public class UmengShareChannel extends ShareChannel {

    private Activity activity;
    private ShareAction shareAction;
    private ShareType shareType;
    /**
     * Created in the constructor, so it posts onto the looper of the thread that built this
     * channel. That thread must have a Looper.
     */
    private Handler handler;

    public UmengShareChannel(Activity activity, ShareType shareType) {
        this.activity = activity;
        this.shareAction = new ShareAction(activity);
        this.shareType = shareType;
        this.handler = new Handler();
    }

    @Override
    public void share(ShareContent sp) {
        // A null content object ends the call before any ShareAction is built, so no callback ever
        // fires.
        if (sp == null) {
            return;
        }
        // Each share builds a new action, replacing the one from the constructor, so no media
        // carries over between calls.
        shareAction = new ShareAction(activity);
        SHARE_MEDIA shareMedia = toPlatform(shareType);
        shareAction.setPlatform(shareMedia);
        //有链接时候，UMWeb
        if (!TextUtils.isEmpty(sp.getTargetUrl())) {
            UMWeb web = new UMWeb(sp.getTargetUrl());
            if (!TextUtils.isEmpty(sp.getTitle())) {
                web.setTitle(sp.getTitle());
            }
            if (!TextUtils.isEmpty(sp.getText())) {
                web.setDescription(sp.getText());
            }
            if (!TextUtils.isEmpty(sp.getImageUrl())) {
                UMImage image = null;
                // A value starting with "http" is passed as a remote URL. Anything else is read as
                // a local file path and decoded to a Bitmap, which BitmapFactory returns as null
                // if decoding fails.
                if (sp.getImageUrl().startsWith("http")) {
                    image = new UMImage(activity, sp.getImageUrl());
                    shareAction.withMedia(image);
                } else {
                    image = new UMImage(activity, BitmapFactory.decodeFile(sp.getImageUrl()));
                    shareAction.withMedia(image);
                }
                web.setThumb(image);
            }
            shareAction.withMedia(web);
        } else if (!TextUtils.isEmpty(sp.getImageUrl())) {//没有链接时分享图片
            UMImage image;
            if (sp.getImageUrl().startsWith("http")) {
                image = new UMImage(activity, sp.getImageUrl());
            } else {
                image = new UMImage(activity, BitmapFactory.decodeFile(sp.getImageUrl()));
            }
            if (!TextUtils.isEmpty(sp.getTitle())) {
                image.setTitle(sp.getTitle());
            }
            if (!TextUtils.isEmpty(sp.getText())) {
                image.setDescription(sp.getText());
            }
            shareAction.withMedia(image);
        } else if (!TextUtils.isEmpty(sp.getTitle())) {
            shareAction.withText(sp.getTitle());
        }
        // The listener is read when each SDK event arrives, so clearing it with getMode stops
        // later notices.
        shareAction.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                if (listener != null) {
                    // Posting defers each listener call to the handler's thread rather than
                    // whichever thread the SDK calls back on.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart(shareType);
                        }
                    });
                }
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(shareType);
                        }
                    });
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(shareType);
                        }
                    });
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancel(shareType);
                        }
                    });
                }
            }
        });
        shareAction.share();
    }

    private SHARE_MEDIA toPlatform(ShareType shareType) {
        SHARE_MEDIA mediaType = null;
        // Maps each of the four ShareType constants to one SHARE_MEDIA value.
        switch (shareType) {
            case TYPE_QQ:
                mediaType = SHARE_MEDIA.QQ;
                break;
            case TYPE_WECHAT:
                mediaType = SHARE_MEDIA.WEIXIN;
                break;
            case TYPE_WXCIRCLE:
                mediaType = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case TYPE_SINA:
                mediaType = SHARE_MEDIA.SINA;
                break;
        }
        return mediaType;
    }
}

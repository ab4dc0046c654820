/*
 * Builds shares in which the WeChat circle can carry its own image, title, text and link, separate
 * from the content used for WeChat, QQ and Sina. The constructor or setContents sets the common
 * content, and setCircleContents sets the circle overrides. buildContent then picks per platform:
 * each empty circle field falls back to its common counterpart, and an empty image falls back to a
 * fixed logo URL. Because setContents overwrites all four common fields, a null argument there
 * clears the earlier value.
 */
package share.builder;

import android.content.Context;
import android.text.TextUtils;

import app.share.ShareMenuBuilder;
import app.share.ShareType;
import app.util.ResourceUtil;
import share.model.ShareContent;

/**
 * 自定义构建
 * <p/>
 * 该类提供不同分享平台各自独立的内容
 */
public class CustomShareBuilder extends ShareMenuBuilder {
    /**
     * 图片链接
     */
    private String imageUrl;
    /**
     * 标题
     */
    private String title;
    /**
     * 内容
     */
    private String text;
    /**
     * 目标网址
     */
    private String targetUrl;
    /**
     * 朋友圈图片链接
     */
    private String circleImageUrl;
    /**
     * 朋友圈标题
     */
    private String circleTitle;
    /**
     * 朋友圈内容
     */
    private String circleText;
    /**
     * 朋友圈目标网址
     */
    private String circleTargetUrl;

    public CustomShareBuilder(Context context, String imageUrl, String title,
                              String text, String targetUrl) {
        super(context);
        this.imageUrl = imageUrl;
        this.title = title;
        this.text = text;
        this.targetUrl = targetUrl;
    }

    /**
     * 设置独立内容
     */
    public void setContents(String imageUrl, String title, String text,
                            String targetUrl) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.text = text;
        this.targetUrl = targetUrl;
    }

    /**
     * 设置朋友圈独立内容
     */
    public void setCircleContents(String imageUrl, String title, String text,
                                  String targetUrl) {
        // Circle fields left null or empty are allowed, and buildContent then uses the matching
        // common field in their place.
        this.circleImageUrl = imageUrl;
        this.circleTitle = title;
        this.circleText = text;
        this.circleTargetUrl = targetUrl;
    }

    @Override
    public ShareContent buildContent(ShareType type) {
        // The empty image is replaced in the field itself, so the default logo stays for later
        // calls until setContents assigns a new value.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "http://pic.app.example/common/logo.png";
        }
        ShareContent shareContent = new ShareContent();
        switch (type) {
            case TYPE_WECHAT:
            case TYPE_QQ:
                shareContent.setImageUrl(imageUrl);
                // Only WeChat and QQ fall back to the app name when the title is empty; the circle
                // and Sina paths keep the raw title.
                shareContent.setTitle(TextUtils.isEmpty(title) ? context
                        .getString(ResourceUtil.getStringResource(context,
                                "base_app_name")) : title);
                shareContent.setText(text);
                shareContent.setTargetUrl(targetUrl);
                break;
            case TYPE_WXCIRCLE:
                // Example: with circleImageUrl empty and imageUrl "a.png", the circle image is
                // "a.png"; a non-empty circleImageUrl always wins.
                String circleImage = TextUtils.isEmpty(circleImageUrl) ? imageUrl
                        : circleImageUrl;
                shareContent
                        .setImageUrl(TextUtils.isEmpty(circleImage) ? "http://pic.app.example/common/logo.png"
                                : circleImage);
                // The circle title falls back to the common title, not to the app name, so if both
                // are empty the title stays empty.
                shareContent.setTitle(TextUtils.isEmpty(circleTitle) ? title
                        : circleTitle);
                shareContent.setText(TextUtils.isEmpty(circleText) ? text
                        : circleText);
                shareContent
                        .setTargetUrl(TextUtils.isEmpty(circleTargetUrl) ? targetUrl
                                : circleTargetUrl);
                break;
            // Sina takes the common content unchanged, including an empty title.
            case TYPE_SINA:
                shareContent.setImageUrl(imageUrl);
                shareContent.setTitle(title);
                shareContent.setTargetUrl(targetUrl);
                shareContent.setText(text);
                break;
        }
        return shareContent;
    }

    @Override
    protected ShareType[] getAvailableTypes() {
        return new ShareType[]{ShareType.TYPE_WECHAT,
                ShareType.TYPE_WXCIRCLE, ShareType.TYPE_QQ, ShareType.TYPE_SINA};
    }
}

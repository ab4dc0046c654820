/*
 * Holds fixed share links. Those with placeholders are String.format templates: NOTICE_URL,
 * BLOG_URL and FEED_URL take one integer id, while both promotion URLs take a string and then an
 * integer id.
 */
package app.share;

/**
 * 分享的链接
 */
public class ShareUrls {
    //分享页面默认的shareLogo
    public static final String LOGO_URL = "http://pic.shareapp.example/common/logo.png";
    /**
     * Fixed link with no placeholders.
     */
    public static final String APP_DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.shareapp";
    public static final String NOTICE_URL = "https://www.shareapp.example/app-web/index.html#/notices/%d?share=true";
    public static final String BLOG_URL = "https://www.shareapp.example/app-web/index.html#/blogs/%d?share=true";
    /**
     * Takes an integer first and then a string, e.g. String.format(STOCK_URL, 12, "abc").
     */
    public static final String STOCK_URL = "https://www.shareapp.example/app-web/index.html#/stocks/%d/%s?share=true";
    public static final String FEED_URL = "https://www.shareapp.example/app-web/index.html#/feeds/%d?share=true";
    // 托管分享
    public static final String MERCHANT_PROMOTION_URL = "https://promotion.shareapp.example/promotion-frontend/%s/merchant/%d";
    // 现货分享
    public static final String PRODUCT_PROMOTION_URL = "https://promotion.shareapp.example/promotion-frontend/%s/product/%d";
}

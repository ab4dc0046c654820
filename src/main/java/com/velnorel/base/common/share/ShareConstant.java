/*
 * Holds the fixed logo, download and share-page links that the share providers put into
 * ShareModel. Each share-page pattern is a format string with a %d for a numeric id; the stock
 * pattern also has a following %s.
 */
package com.velnorel.base.common.share;

public class ShareConstant {

	public static final String LOGO_URL = "http://pic.app-host.example/common/logo.png";
	public static final String DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=cc.fentefen.youbiquan";

	/** 个股分享 */
	public static final String SHARE_STOCK_URL = "http://www.app-host.example/share-web/index.html#/stocks/%d/%s?share=true";
	/** 圈子分享 */
	public static final String SHARE_FEED_URL = "http://www.app-host.example/share-web/index.html#/feeds/%d?share=true";
	/** 资讯分享 */
	public static final String SHARE_INFORMATION_URL = "http://www.app-host.example/share-web/index.html#/blogs/%d?share=true";
	/** 实时公告分享 */
	public static final String SHARE_NOTICE_URL = "http://www.app-host.example/share-web/index.html#/notices/%d?share=true";

}

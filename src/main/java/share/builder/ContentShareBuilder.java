/*
 * Wraps a caller-supplied title, text, image URL and target URL into a share for WeChat and QQ
 * only. The values are fixed at construction and copied into a new ShareContent on each call.
 */
package share.builder;

import android.content.Context;

import app.share.ShareMenuBuilder;
import app.share.ShareType;
import share.model.ShareContent;

public class ContentShareBuilder extends ShareMenuBuilder {
	/** 标题 */
	private String title;
	/** 内容 */
	private String text;
	/** 图片链接 */
	private String imageUrl;
	/** 目标网址 */
	private String targetUrl;

	public ContentShareBuilder(Context context, String title, String text,
			String imageUrl, String targetUrl) {
		super(context);
		this.title = title;
		this.text = text;
		this.imageUrl = imageUrl;
		this.targetUrl = targetUrl;
	}

	@Override
	protected ShareContent buildContent(ShareType type) {
		ShareContent content = new ShareContent();
		// Any type other than QQ or WeChat passes through the switch and yields an empty
		// ShareContent, and a null type throws when switched on.
		switch (type) {
		case TYPE_QQ:
		case TYPE_WECHAT:
			content.setImageUrl(imageUrl);
			content.setTitle(title);
			content.setText(text);
			content.setTargetUrl(targetUrl);
			break;
		}
		return content;
	}

	@Override
	protected ShareType[] getAvailableTypes() {
		return new ShareType[] { ShareType.TYPE_WECHAT, ShareType.TYPE_QQ };
	}
}

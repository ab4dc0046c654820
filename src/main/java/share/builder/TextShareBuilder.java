/*
 * Builds a general share from a mode, title, text and optional link, using a default download link
 * and a default logo image unless they are replaced. The constructor keeps the default link when
 * the given one is empty, and in FEED mode it fills empty text with a fixed placeholder.
 * setImageUrl can replace the image before building, and buildContent then lays the values out per
 * platform.
 */
package share.builder;

import android.content.Context;
import android.text.TextUtils;

import com.zx.datamodels.content.constants.ContentTypeDef;

import app.share.ShareMenuBuilder;
import app.share.ShareType;
import share.model.ShareContent;

/**
 * 综合分享（带文字）
 */
public class TextShareBuilder extends ShareMenuBuilder {
	/** 模式 */
	private int mode;
	/** 网址 */
	private String targetUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.app";
	/** 标题 */
	private String title;
	/** 图片链接 */
	private String imageUrl = "http://pic.app.example/common/logo.png";
	/** 内容 */
	private String content;

	public TextShareBuilder(Context context, int mode, String title,
			String content, String targetUrl) {
		super(context);
		this.mode = mode;
		this.title = title;
		this.content = content;
		if (!TextUtils.isEmpty(targetUrl)) {
			this.targetUrl = targetUrl;
		}
		// 如果是图片分享模式却没有文本内容的话，手动加入一个说明文本
		if (mode == ContentTypeDef.FEED && TextUtils.isEmpty(this.content)) {
			this.content = "[图片]";
		}
	}

	/**
	 * Accepts any value, including null or empty, which then goes unchanged into the image of
	 * every platform.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	protected ShareContent buildContent(ShareType type) {
		// 构造分享参数对象
		ShareContent shareContent = new ShareContent();
		// 根据分享类型赋值
		switch (type) {
		case TYPE_WECHAT:
		case TYPE_QQ:
			shareContent.setImageUrl(imageUrl);
			shareContent.setTitle(title);
			shareContent.setText(content);
			shareContent.setTargetUrl(targetUrl);
			break;
		case TYPE_WXCIRCLE:
			shareContent.setImageUrl(imageUrl);
			// 图片模式下把标题和内容一起作为标题
			if (mode == ContentTypeDef.FEED) {
				// In FEED mode, title and text are joined directly; for example, title "A" with
				// the placeholder text gives "A" followed by the placeholder.
				shareContent.setTitle(title + content);
			} else if (!TextUtils.isEmpty(title)) {
				shareContent.setTitle(title);
			} else {
				// Outside FEED mode, an empty title falls back to the text, so the circle title is
				// filled whenever the text has a value.
				shareContent.setTitle(content);
			}
			shareContent.setText(" ");
			shareContent.setTargetUrl(targetUrl);
			break;
		case TYPE_SINA:
			shareContent.setImageUrl(imageUrl);
			shareContent.setTitle(title);
			shareContent.setTargetUrl(targetUrl);
			shareContent.setText(content);
			break;
		}
		return shareContent;
	}

	@Override
	protected ShareType[] getAvailableTypes() {
		return new ShareType[] { ShareType.TYPE_WECHAT,
				ShareType.TYPE_WXCIRCLE, ShareType.TYPE_QQ, ShareType.TYPE_SINA };
	}
}

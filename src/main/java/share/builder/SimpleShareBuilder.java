/*
 * Shares one image, given at construction, on all four platforms, with no title or link set.
 * WeChat, QQ and Sina also get the app name as text, read from resources on each call, while the
 * circle gets only the image.
 */
package share.builder;

import android.content.Context;

import app.share.ShareMenuBuilder;
import app.share.ShareType;
import app.util.ResourceUtil;
import share.model.ShareContent;

public class SimpleShareBuilder extends ShareMenuBuilder {
	/** 图片链接 */
	private String imageUrl;

	public SimpleShareBuilder(Context context, String imageUrl) {
		super(context);
		this.imageUrl = imageUrl;
	}

	@Override
	public ShareContent buildContent(ShareType type) {
		ShareContent content = new ShareContent();
		switch (type) {
		case TYPE_WECHAT:
		case TYPE_QQ:
		case TYPE_SINA:
			content.setImageUrl(imageUrl);
			content.setText(context.getString(ResourceUtil.getStringResource(context, "base_app_name")));
			break;
		case TYPE_WXCIRCLE:
			content.setImageUrl(imageUrl);
			break;
		}
		return content;
	}

	@Override
	protected ShareType[] getAvailableTypes() {
		return new ShareType[] { ShareType.TYPE_WECHAT,
				ShareType.TYPE_WXCIRCLE, ShareType.TYPE_QQ, ShareType.TYPE_SINA };
	}
}

/*
 * Builds the app's own promotional share for WeChat, WeChat circle, QQ and Sina. It uses a fixed
 * title, a description made once in the constructor from the app name resource, a fixed logo image
 * and a fixed download page link. Each call to buildContent returns a new ShareContent shaped for
 * the requested platform.
 */
package share.builder;

import android.content.Context;

import app.share.ShareMenuBuilder;
import app.share.ShareType;
import app.util.ResourceUtil;
import share.model.ShareContent;

public class AppShareBuilder extends ShareMenuBuilder {
	/** 标题 */
	private String title = "邮币卡投资者的圈子";
	/** 摘要 */
	private String description;

	public AppShareBuilder(Context context) {
		super(context);
		// The app name is looked up by resource name only at construction, so description stays
		// fixed for the builder's lifetime.
		String appName = context.getString(ResourceUtil.getStringResource(
				context, "base_app_name"));
		description = "「" + appName
				+ "」集成国内几大「文交所大盘」，为文交所邮币卡投资者打造的移动资讯平台。";
	}

	@Override
	protected ShareContent buildContent(ShareType type) {
		ShareContent content = new ShareContent();
		switch (type) {
		case TYPE_QQ:
		case TYPE_WECHAT:
			content.setImageUrl("http://pic.app.example/common/logo.png");
			content.setTitle(title);
			content.setText(description);
			content.setTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.example.app");
			break;
		case TYPE_WXCIRCLE:
			content.setImageUrl("http://pic.app.example/common/logo.png");
			// For the circle, the description goes in the title and the text is a single space,
			// while the other platforms get title and description separately.
			content.setTitle(description);
			content.setText(" ");
			content.setTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.example.app");
			break;
		case TYPE_SINA:
			content.setImageUrl("http://pic.app.example/common/logo.png");
			content.setTitle(title);
			content.setText(description);
			content.setTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.example.app");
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

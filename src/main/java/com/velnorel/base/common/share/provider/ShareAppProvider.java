/*
 * Shares the app's download link. getShareModel builds a ShareModel for each of the four channels
 * from initShareChannel, using a fixed title, a content line built around the base_app_name string
 * resource, and the logo and download links in ShareConstant.
 */
package com.velnorel.base.common.share.provider;

import android.content.Context;

import com.velnorel.base.common.share.AShareDataProvider;
import com.velnorel.base.common.share.EnumShareChannel;
import com.velnorel.base.common.share.ShareConstant;
import com.velnorel.base.common.share.model.ShareModel;
import com.velnorel.base.utils.ResourceIdUtils;

/**
 * 分享app下载地址
 */
public class ShareAppProvider extends AShareDataProvider {

	private String shareTitle = "邮币卡投资者的圈子";
	private String shareContent;

	public ShareAppProvider(Context context) {
		super(context);
		// The app name is resolved once here, so the content stays fixed for this provider's
		// lifetime.
		shareContent = "「" + context.getString(ResourceIdUtils.getStringId(context, "base_app_name"))
				+ "」集成国内几大「文交所大盘」，为文交所邮币卡投资者打造的移动资讯平台。";

	}

	@Override
	protected ShareModel getShareModel(EnumShareChannel viewType) {
		ShareModel shareModel = new ShareModel();
		switch (viewType) {
		case TYPE_WECHAT:// 微信
		case TYPE_QQ:// QQ
			shareModel.setImg(ShareConstant.LOGO_URL);
			shareModel.setTitle(shareTitle);
			shareModel.setContent(shareContent);
			shareModel.setLink(ShareConstant.DOWNLOAD_URL);
			break;
		case TYPE_WXCIRCLE:// 朋友圈
			shareModel.setImg(ShareConstant.LOGO_URL);
			// Here the long content becomes the title, and the content is set to a single space
			// rather than left unset.
			shareModel.setTitle(shareContent);
			shareModel.setContent(" ");
			shareModel.setLink(ShareConstant.DOWNLOAD_URL);
			break;
		case TYPE_SINA:// 新浪
			// TYPE_SINA gets no image, title or link field; instead the download link follows the
			// content after two spaces.
			shareModel.setContent(shareContent+"  "+ShareConstant.DOWNLOAD_URL);
			break;

		default:
			break;
		}
		return shareModel;
	}

	@Override
	protected EnumShareChannel[] initShareChannel() {
		return new EnumShareChannel[] { EnumShareChannel.TYPE_WECHAT, EnumShareChannel.TYPE_WXCIRCLE,
				EnumShareChannel.TYPE_QQ, EnumShareChannel.TYPE_SINA };
	}

}

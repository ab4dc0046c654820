/*
 * Shares one image given as a cover URL. getShareModel sets it on every offered channel.
 * TYPE_WECHAT, TYPE_QQ and TYPE_SINA also get the base_app_name string as content, while
 * TYPE_WXCIRCLE gets the download link instead.
 */
package com.velnorel.base.common.share.provider;

import android.content.Context;

import com.velnorel.base.common.share.AShareDataProvider;
import com.velnorel.base.common.share.EnumShareChannel;
import com.velnorel.base.common.share.ShareConstant;
import com.velnorel.base.common.share.model.ShareModel;
import com.velnorel.base.utils.ResourceIdUtils;

/**
 * 分享图片
 * 
 */
public class ShareImgProvider extends AShareDataProvider {

	private String imgUrl;

	public ShareImgProvider(Context context, String cover) {
		super(context);
		imgUrl = cover;
	}

	@Override
	public ShareModel getShareModel(EnumShareChannel viewType) {
		ShareModel shareModel = new ShareModel();
		switch (viewType) {
		case TYPE_WECHAT:// 微信
		case TYPE_QQ:// QQ
		case TYPE_SINA:// 新浪
			shareModel.setImg(imgUrl);
			// The app name is resolved on each call, and these three channels get no title or
			// link.
			shareModel.setContent(context
					.getString(ResourceIdUtils.getStringId(context, "base_app_name")));
			break;
		// This channel gets the image and download link but no content or title.
		case TYPE_WXCIRCLE:
			shareModel.setImg(imgUrl);
			shareModel.setLink(ShareConstant.DOWNLOAD_URL);
			break;
		default:
			break;
		}
		return shareModel;
	}

	@Override
	protected EnumShareChannel[] initShareChannel() {
		// 微信、朋友圈、QQ、新浪
		return new EnumShareChannel[] { EnumShareChannel.TYPE_WECHAT, EnumShareChannel.TYPE_WXCIRCLE,
				EnumShareChannel.TYPE_QQ, EnumShareChannel.TYPE_SINA };
	}
}

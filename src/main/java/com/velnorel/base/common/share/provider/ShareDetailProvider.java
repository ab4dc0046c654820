/*
 * Shares an item's detail. The constructor takes a title, content text, module type and optional
 * link, and falls back to the download link and logo in ShareConstant. getShareModel lays these
 * out per channel, and TYPE_SINA receives one text built from them.
 */
package com.velnorel.base.common.share.provider;

import android.content.Context;
import android.text.TextUtils;

import com.velnorel.base.common.share.AShareDataProvider;
import com.velnorel.base.common.share.EnumShareChannel;
import com.velnorel.base.common.share.ShareConstant;
import com.velnorel.base.common.share.model.ShareModel;
import com.velnorel.common.utils.StringUtils;

/**
 * 分享详情
 */
public class ShareDetailProvider extends AShareDataProvider {

	private int type;
	private String title;
	private String content;
	private String link =ShareConstant.DOWNLOAD_URL;
	private String imgUrl = ShareConstant.LOGO_URL;

	public ShareDetailProvider(Context context, int moduleType,String defTitle, String moduleName, String url) {
		super(context);
		this.type = moduleType;
		this.title = defTitle;
		this.content = moduleName;
		// A null or empty url keeps the download link.
		if(!TextUtils.isEmpty(url)){
			this.link = url;
		}
	}

	@Override
	protected ShareModel getShareModel(EnumShareChannel viewType) {
		ShareModel shareModel = new ShareModel();
		switch (viewType) {
		case TYPE_WECHAT:// 微信
		case TYPE_QQ:// QQ
			shareModel.setImg(imgUrl);
			shareModel.setTitle(title);
			shareModel.setContent(content);
			shareModel.setLink(link);
			break;
		case TYPE_WXCIRCLE:// 朋友圈
			shareModel.setImg(imgUrl);
			// A null or empty title is replaced by the content.
			if(!TextUtils.isEmpty(title)){
				shareModel.setTitle(title);
			}else{
				shareModel.setTitle(content);
			}
			shareModel.setContent(" ");
			shareModel.setLink(link);
			break;
		case TYPE_SINA:// 新浪
			shareModel.setImg(imgUrl);
			// Type 99 puts the title directly before the cSubstring result of content and 15, with
			// no separator; the link follows after a space.
			if(type==99){
				shareModel.setContent(title+StringUtils.cSubstring(content,15)+ " " + link);
			}else{
				shareModel.setContent(StringUtils.cSubstring(content,15)+ " " + link);
			}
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

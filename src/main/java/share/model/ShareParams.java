/*
 * Plain bean grouping a share source id, title, image URL, content, the chosen ShareType and the
 * ShareContent it came from. Its getters and setters store and return values unchanged, and unlike
 * ShareContent it is not Serializable.
 */
package share.model;

import app.share.ShareType;

public class ShareParams {

	/** 分享来源 */
	private int sourceId;
	/** 标题 */
	private String title;
	/** 图片链接 */
	private String imageUrl;
	/** 内容 */
	private String content;
	/** 类型 */
	private ShareType shareType;
	/** 原始参数 */
	private ShareContent shareContent;

	public int getSourceId() {
		return sourceId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ShareType getShareType() {
		return shareType;
	}

	/**
	 * No default is set, so shareType stays null until this setter is called.
	 */
	public void setShareType(ShareType shareType) {
		this.shareType = shareType;
	}

	public ShareContent getShareContent() {
		return shareContent;
	}

	public void setShareContent(ShareContent shareContent) {
		this.shareContent = shareContent;
	}

}

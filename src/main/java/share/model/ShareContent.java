/*
 * Holds one share payload as a serializable bean of plain fields: mode, level, image URL, summary,
 * title, text, link label, target URL and extra. The builders here set only image, title, text and
 * target URL. The other fields keep their defaults of zero or null unless some other caller sets
 * them. No setter checks or changes its input.
 */
package share.model;

import java.io.Serializable;

/**
 * 分享内容
 */
public class ShareContent implements Serializable {

	/** 分享模式 */
	private int mode;
	/** 级别 */
	private int level;
	/** 分享图片 */
	private String imageUrl;
	/** 分享摘要 */
	private String summary;
	/** 分享标题 */
	private String title;
	/** 分享内容 */
	private String text;
	/** 链接文字 */
	private String linkLabel;
	/** 目标网址 */
	private String targetUrl;
	/** 额外信息 */
	private String extra;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLinkLabel() {
		return linkLabel;
	}

	public void setLinkLabel(String linkLabel) {
		this.linkLabel = linkLabel;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

}

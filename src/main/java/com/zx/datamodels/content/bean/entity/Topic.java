/*
 * Serializable topic record that extends DocHighLight with a Long id, an Integer type, content, a
 * description, an avatar and an author name. Every field is an object type, so each is null until
 * set, and callers must check for null before unboxing topicId or topicType.
 */
package com.zx.datamodels.content.bean.entity;

import com.zx.datamodels.common.entity.DocHighLight;

import java.io.Serializable;

public class Topic extends DocHighLight implements Serializable {

	private static final long serialVersionUID = 1009648956990071431L;

	private Long topicId;
	/**
	 * Integer rather than int, so an unset type is null. Comparing it with == against an int
	 * unboxes it and throws NullPointerException.
	 */
	private Integer topicType;
	private String topicContent;
	private String topicDesc;
	private String topicAvatar;
	private String authorName;

	public Long getTopicId() {
		return topicId;
	}

	public void setTopicId(Long topicId) {
		this.topicId = topicId;
	}

	public Integer getTopicType() {
		return topicType;
	}

	public void setTopicType(Integer topicType) {
		this.topicType = topicType;
	}

	public String getTopicContent() {
		return topicContent;
	}

	public void setTopicContent(String topicContent) {
		this.topicContent = topicContent;
	}

	public String getTopicDesc() {
		return topicDesc;
	}

	public void setTopicDesc(String topicDesc) {
		this.topicDesc = topicDesc;
	}

	public String getTopicAvatar() {
		return topicAvatar;
	}

	public void setTopicAvatar(String topicAvatar) {
		this.topicAvatar = topicAvatar;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
}

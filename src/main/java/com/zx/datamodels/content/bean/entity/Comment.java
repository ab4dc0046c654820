/*
 * Serializable record of one comment: its id, author User, text, a preformatted post date, an
 * images string, a list of FeedResource links and a praise count. Every field is an object type,
 * so each starts null; praiseNum in particular is null, not 0, until set.
 */
package com.zx.datamodels.content.bean.entity;

import com.zx.datamodels.content.bean.FeedResource;
import com.zx.datamodels.user.bean.entity.User;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable {

	private static final long serialVersionUID = 103261849183891490L;

	private Long commentId;
	private User user;
	private String postContent;
	private String postDateStr;
	/**
	 * The images are kept in one String rather than a list, so any splitting into separate entries
	 * happens outside this class.
	 */
	private String images;
	private List<FeedResource> resourceList;
	private Integer praiseNum;

	public Long getCommentId() {
		return commentId;
	}

	public void setCommentId(Long commentId) {
		this.commentId = commentId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getPostContent() {
		return postContent;
	}

	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}

	public String getPostDateStr() {
		return postDateStr;
	}

	public void setPostDateStr(String postDateStr) {
		this.postDateStr = postDateStr;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public List<FeedResource> getResourceList() {
		return resourceList;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show through
	 * getResourceList.
	 */
	public void setResourceList(List<FeedResource> resourceList) {
		this.resourceList = resourceList;
	}

	public Integer getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(Integer praiseNum) {
		this.praiseNum = praiseNum;
	}
}

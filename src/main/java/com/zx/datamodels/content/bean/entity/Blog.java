/*
 * Serializable blog record that extends DocHighLight with an id, a title, an image, an author User
 * and two dates. The two dates take different forms: the creation date is preformatted text, while
 * the modification date is a java.sql.Timestamp, so only the latter can be compared or computed
 * on.
 */
package com.zx.datamodels.content.bean.entity;

import com.zx.datamodels.common.entity.DocHighLight;
import com.zx.datamodels.user.bean.entity.User;

import java.io.Serializable;
import java.sql.Timestamp;

public class Blog extends DocHighLight implements Serializable {

	private static final long serialVersionUID = 564648407486616381L;

	/**
	 * Boxed Long, so the id can be null, which a caller can tell apart from an id of 0.
	 */
	private Long blogId;
	private String blogTitle;
	private String blogImage;
	private String createDateStr;
	private Timestamp modifyDate;
	private User user;

	public Long getBlogId() {
		return blogId;
	}

	public void setBlogId(Long blogId) {
		this.blogId = blogId;
	}

	public String getBlogTitle() {
		return blogTitle;
	}

	public void setBlogTitle(String blogTitle) {
		this.blogTitle = blogTitle;
	}

	public String getBlogImage() {
		return blogImage;
	}

	public void setBlogImage(String blogImage) {
		this.blogImage = blogImage;
	}

	public String getCreateDateStr() {
		return createDateStr;
	}

	public void setCreateDateStr(String createDateStr) {
		this.createDateStr = createDateStr;
	}

	public Timestamp getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Timestamp modifyDate) {
		this.modifyDate = modifyDate;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}

/*
 * Request for posting content. It holds an int type and a discussion type, a target object given
 * as objType plus objId, text, an images string, a list of related FeedResource entries and a
 * feedNeeded flag. validate() is inherited unchanged from Request, so it returns null whatever
 * these fields hold.
 */
package com.zx.datamodels.content.request;

import com.zx.datamodels.common.request.Request;
import com.zx.datamodels.content.bean.FeedResource;

import java.util.List;

public class PostRequest extends Request {

	private static final long serialVersionUID = 85993953342440807L;

	/**
	 * type, objType and discussionType are primitives, so any left unset arrive as 0, and an unset
	 * feedNeeded arrives as false.
	 */
	private int type;
	private int objType;
	private String objId;
	private String content;
	private String images;
	private List<FeedResource> relatedResource;
	private int discussionType;
	private boolean feedNeeded;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public List<FeedResource> getRelatedResource() {
		return relatedResource;
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setRelatedResource(List<FeedResource> relatedResource) {
		this.relatedResource = relatedResource;
	}

	public int getDiscussionType() {
		return discussionType;
	}

	public void setDiscussionType(int discussionType) {
		this.discussionType = discussionType;
	}

	public boolean isFeedNeeded() {
		return feedNeeded;
	}

	public void setFeedNeeded(boolean feedNeeded) {
		this.feedNeeded = feedNeeded;
	}
}

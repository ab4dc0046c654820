/*
 * Points at some object by an int type and a string id, and carries text content. Comment,
 * TermItem and PostRequest hold lists of these. objType is primitive, so it reads 0 when unset.
 */
package com.zx.datamodels.content.bean;

import java.io.Serializable;

public class FeedResource implements Serializable {

	private static final long serialVersionUID = 672688863500888717L;

	private int objType;
	private String objId;
	private String content;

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
}

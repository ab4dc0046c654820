/*
 * One entry in an order's status history: comment text, a creation date already in string form,
 * and a finished flag that defaults to false.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class OrderStatusHistory implements Serializable {

	private static final long serialVersionUID = 51781715156144029L;

	private String comments;
	private String createDateStr;
	private boolean finished;

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getCreateDateStr() {
		return createDateStr;
	}

	public void setCreateDateStr(String createDateStr) {
		this.createDateStr = createDateStr;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}
}

/*
 * Adds a long groupId to the fields of IDRequest; it reads 0 until set.
 */
package com.zx.datamodels.user.request;

import com.zx.datamodels.common.request.IDRequest;

public class MemberRequest extends IDRequest {

	private static final long serialVersionUID = 800057722919555193L;

	private long groupId;

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
}

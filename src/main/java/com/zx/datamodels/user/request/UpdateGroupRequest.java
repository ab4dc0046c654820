/*
 * Extends Request with a groupId, a Usergroup and a list of member ids; groupId is set separately
 * from the Usergroup's own usergroupid, so nothing makes them agree.
 */
package com.zx.datamodels.user.request;

import com.zx.datamodels.common.request.Request;
import com.zx.datamodels.user.bean.entity.Usergroup;

import java.util.List;

public class UpdateGroupRequest extends Request {

	private static final long serialVersionUID = 358881956361841877L;

	private long groupId;
	private Usergroup usergroup;
	/**
	 * setMembers stores the list reference it is given, so later changes to that list show through
	 * getMembers.
	 */
	private List<Long> members;

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public Usergroup getUsergroup() {
		return usergroup;
	}

	public void setUsergroup(Usergroup usergroup) {
		this.usergroup = usergroup;
	}

	public List<Long> getMembers() {
		return members;
	}

	public void setMembers(List<Long> members) {
		this.members = members;
	}
}

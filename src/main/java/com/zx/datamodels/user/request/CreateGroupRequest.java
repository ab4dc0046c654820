/*
 * Extends Request with the name, description, avatar URL and inviteFans choice for a new group.
 * The strings read null until set and inviteFans reads false, so a request that never calls
 * setInviteFans(true) has inviteFans false.
 */
package com.zx.datamodels.user.request;

import com.zx.datamodels.common.request.Request;

public class CreateGroupRequest extends Request {

	private static final long serialVersionUID = 731029151670314073L;

	private String groupName;
	private String groupDesc;
	private String avatarUrl;
	private boolean inviteFans;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public boolean isInviteFans() {
		return inviteFans;
	}

	public void setInviteFans(boolean inviteFans) {
		this.inviteFans = inviteFans;
	}
}

/*
 * Pairs a Usergroup with an inGroup flag that reads false until set; the Usergroup reference is
 * stored as given, so later changes to that object show through getUserGroup.
 */
package com.zx.datamodels.user.bean;

import com.zx.datamodels.user.bean.entity.Usergroup;

import java.io.Serializable;

public class BizUserGroup implements Serializable {

	private static final long serialVersionUID = 465215093446244875L;

	private Usergroup userGroup;
	private boolean inGroup;

	public Usergroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(Usergroup userGroup) {
		this.userGroup = userGroup;
	}

	public boolean isInGroup() {
		return inGroup;
	}

	public void setInGroup(boolean inGroup) {
		this.inGroup = inGroup;
	}
}

/*
 * Extends Request with five profile strings that match User fields by name, except sigiture, which
 * User spells signiture, so code copying this request into a User maps that field by hand. Each
 * string reads null until set, so a copy must decide whether null means leave unchanged.
 */
package com.zx.datamodels.user.request;

import com.zx.datamodels.common.request.Request;

public class UpdateUserInfoRequest extends Request {

	private static final long serialVersionUID = 8993659256912370L;

	private String avatarUrl;
	private String homePic;
	private String sigiture;
	private String userRemark;
	private String tags;

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getHomePic() {
		return homePic;
	}

	public void setHomePic(String homePic) {
		this.homePic = homePic;
	}

	public String getSigiture() {
		return sigiture;
	}

	public void setSigiture(String sigiture) {
		this.sigiture = sigiture;
	}

	public String getUserRemark() {
		return userRemark;
	}

	public void setUserRemark(String userRemark) {
		this.userRemark = userRemark;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}

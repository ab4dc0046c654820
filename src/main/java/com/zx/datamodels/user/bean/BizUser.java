/*
 * Pairs a User with extra per-instance fields: two primitive flags, a nullable Boolean and two
 * strings, each stored by its setter as given.
 */
package com.zx.datamodels.user.bean;

import com.zx.datamodels.user.bean.entity.User;

import java.io.Serializable;

public class BizUser implements Serializable {

	private static final long serialVersionUID = 725887256519603889L;

	private User user;
	private boolean ifollowed;
	private boolean followMe;
	/**
	 * signInable is a Boolean wrapper, so it has three states: null, true and false. ifollowed and
	 * followMe are primitives that read false until set; callers unboxing getSignInable must check
	 * for null first.
	 */
	private Boolean signInable;
	/**
	 * exchangeFollows and marketFollows are each stored as one string, and no parsing happens
	 * here.
	 */
	private String exchangeFollows;
	private String marketFollows;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean isIfollowed() {
		return ifollowed;
	}

	public void setIfollowed(boolean ifollowed) {
		this.ifollowed = ifollowed;
	}

	public boolean isFollowMe() {
		return followMe;
	}

	public void setFollowMe(boolean followMe) {
		this.followMe = followMe;
	}

	public Boolean getSignInable() {
		return signInable;
	}

	public void setSignInable(Boolean signInable) {
		this.signInable = signInable;
	}

	public String getExchangeFollows() {
		return exchangeFollows;
	}

	public void setExchangeFollows(String exchangeFollows) {
		this.exchangeFollows = exchangeFollows;
	}

	public String getMarketFollows() {
		return marketFollows;
	}

	public void setMarketFollows(String marketFollows) {
		this.marketFollows = marketFollows;
	}
}

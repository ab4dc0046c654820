/*
 * Serializable view of an Exchange plus three extra values: a comment count and the followed and
 * alert flags. All three extras are primitives, so an unset count reads 0 and unset flags read
 * false; only exchange can be null.
 */
package com.zx.datamodels.market.bean;

import com.zx.datamodels.market.bean.entity.Exchange;

import java.io.Serializable;

public class StockBasicInfo implements Serializable {

	private static final long serialVersionUID = 479656601646970562L;

	private Exchange exchange;
	private int commentNum;
	private boolean followed;
	private boolean alert;

	public Exchange getExchange() {
		return exchange;
	}

	public void setExchange(Exchange exchange) {
		this.exchange = exchange;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public boolean isAlert() {
		return alert;
	}

	public void setAlert(boolean alert) {
		this.alert = alert;
	}
}

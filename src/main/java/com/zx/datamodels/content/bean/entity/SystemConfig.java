/*
 * Serializable holder of client settings: three int intervals and a long feedback topic id. All
 * four are primitives, so a config built without setters carries 0 in each, and a reader cannot
 * tell an unset interval from an explicit 0.
 */
package com.zx.datamodels.content.bean.entity;

import java.io.Serializable;

public class SystemConfig implements Serializable {

	private static final long serialVersionUID = 615462251675518714L;

	/**
	 * No unit is fixed here; the code that sets an interval and the code that reads it must agree
	 * on one.
	 */
	private int refreshInterval;
	private int tradeRefreshInterval;
	private int updateHomeInterval;
	private long feedBackTopic;

	public int getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public int getTradeRefreshInterval() {
		return tradeRefreshInterval;
	}

	public void setTradeRefreshInterval(int tradeRefreshInterval) {
		this.tradeRefreshInterval = tradeRefreshInterval;
	}

	public int getUpdateHomeInterval() {
		return updateHomeInterval;
	}

	public void setUpdateHomeInterval(int updateHomeInterval) {
		this.updateHomeInterval = updateHomeInterval;
	}

	public long getFeedBackTopic() {
		return feedBackTopic;
	}

	public void setFeedBackTopic(long feedBackTopic) {
		this.feedBackTopic = feedBackTopic;
	}
}

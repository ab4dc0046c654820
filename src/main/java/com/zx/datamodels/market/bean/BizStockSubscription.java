/*
 * Serializable group of SubscriptionStock entries under one notice id and exchange name, with an
 * alertOpen switch. noticeId is a boxed Long and can be null; alertOpen is a primitive and
 * defaults to false. The subscriptions list is stored as given, not copied, so later changes to it
 * show through the getter.
 */
package com.zx.datamodels.market.bean;

import com.zx.datamodels.market.bean.entity.SubscriptionStock;

import java.io.Serializable;
import java.util.List;

public class BizStockSubscription implements Serializable {

	private static final long serialVersionUID = 1054945053976489723L;

	private Long noticeId;
	private String exchangeName;
	private boolean alertOpen;
	private List<SubscriptionStock> subscriptions;

	public Long getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(Long noticeId) {
		this.noticeId = noticeId;
	}

	public String getExchangeName() {
		return exchangeName;
	}

	public void setExchangeName(String exchangeName) {
		this.exchangeName = exchangeName;
	}

	public boolean isAlertOpen() {
		return alertOpen;
	}

	public void setAlertOpen(boolean alertOpen) {
		this.alertOpen = alertOpen;
	}

	public List<SubscriptionStock> getSubscriptions() {
		return subscriptions;
	}

	public void setSubscriptions(List<SubscriptionStock> subscriptions) {
		this.subscriptions = subscriptions;
	}
}

/*
 * Serializable pairing of one Subscription summary with a list of SubscriptionStock entries. Both
 * fields start null. The list is kept by reference, so a caller that alters the list after calling
 * setSubscriptionStocks also alters what getSubscriptionStocks returns.
 */
package com.zx.datamodels.market.bean;

import com.zx.datamodels.market.bean.entity.Subscription;
import com.zx.datamodels.market.bean.entity.SubscriptionStock;

import java.io.Serializable;
import java.util.List;

public class NoticeStockSubscription implements Serializable {

	private static final long serialVersionUID = 322419227257011379L;

	private Subscription subscription;
	private List<SubscriptionStock> subscriptionStocks;

	public Subscription getSubscription() {
		return subscription;
	}

	public void setSubscription(Subscription subscription) {
		this.subscription = subscription;
	}

	public List<SubscriptionStock> getSubscriptionStocks() {
		return subscriptionStocks;
	}

	public void setSubscriptionStocks(List<SubscriptionStock> subscriptionStocks) {
		this.subscriptionStocks = subscriptionStocks;
	}
}

/*
 * Serializable holder pairing one MarketPriceDT with a long id and a selected flag; all three
 * fields are plain state set and read through getters and setters, with no logic tying them
 * together.
 */
package com.velnorel.youbiquan.model.market;

import com.zx.datamodels.market.bean.entity.MarketPriceDT;

import java.io.Serializable;

public class BisMarketPriceDT implements Serializable {
	private MarketPriceDT marketPriceDT;
	private long mId;
	private boolean isSelected;

	public long getmId() {
		return mId;
	}

	public void setmId(long mId) {
		this.mId = mId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	public MarketPriceDT getMarketPriceDT() {
		return marketPriceDT;
	}

	public void setMarketPriceDT(MarketPriceDT marketPriceDT) {
		this.marketPriceDT = marketPriceDT;
	}
}

/*
 * Alert payload for large resting orders. It keeps the buy and sell sides as separate price and
 * amount lists and reports type BIG_ORDER, number 6.
 */
package com.zx.datamodels.quote.alert.messages;

import com.zx.datamodels.quote.alert.message.AlertMessage;
import com.zx.datamodels.quote.alert.message.MessageType;

import java.util.List;

/**
 * 主动买 主动卖
 */
public class BigOrderMessage extends AlertMessage {

	/**
	 * Prices and amounts sit in separate lists, and the setters store the given list references
	 * with no check that their lengths agree. Any pairing by index relies on the caller filling
	 * both lists in step.
	 */
	private List<Double> buyPrices;// 买一
	private List<Long> buyAmounts;// 买一量
	private List<Double> sellPrices;// 卖一
	private List<Long> sellAmounts;// 卖单量

	@Override
	public int getType() {
		return MessageType.BIG_ORDER.type();
	}

	public List<Double> getBuyPrices() {
		return buyPrices;
	}

	public void setBuyPrices(List<Double> buyPrices) {
		this.buyPrices = buyPrices;
	}

	public List<Long> getBuyAmounts() {
		return buyAmounts;
	}

	public void setBuyAmounts(List<Long> buyAmounts) {
		this.buyAmounts = buyAmounts;
	}

	public List<Double> getSellPrices() {
		return sellPrices;
	}

	public void setSellPrices(List<Double> sellPrices) {
		this.sellPrices = sellPrices;
	}

	public List<Long> getSellAmounts() {
		return sellAmounts;
	}

	public void setSellAmounts(List<Long> sellAmounts) {
		this.sellAmounts = sellAmounts;
	}

}

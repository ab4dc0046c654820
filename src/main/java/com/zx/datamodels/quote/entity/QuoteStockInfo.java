/*
 * Carries a stock's basic listing data: kind (normal or index), status code, pinyin, listing price
 * and listing date. Each field has one short key for both fastjson and Gson. Some keys match
 * QuoteSnap keys with other meanings: here "p" is pinyin, not the latest price, and status uses
 * "s" rather than "st".
 */
package com.zx.datamodels.quote.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;
import com.zx.datamodels.quote.common.StockQuoteVo;

/**
 * 股票基本信息
 *
 */
public class QuoteStockInfo extends StockQuoteVo {
	private static final long serialVersionUID = 1L;
	
	public static final int TYPE_NORMAL = 0; 
	public static final int TYPE_INDEX = 1; 

	@JSONField(name = "t")
	@SerializedName("t")
	private int type = TYPE_NORMAL;
	
	@JSONField(name = "s")
	@SerializedName("s")
	private int status = 0;
	
	/**
	 * Starts as an empty string, so it is non-null unless setPinyin is given null.
	 */
	@JSONField(name = "p")
	@SerializedName("p")
	private String pinyin = "";

	@JSONField(name = "ls")
	@SerializedName("ls")
	private double listPrice = 0;

	@JSONField(name = "ld")
	@SerializedName("ld")
	private int listDate = 0;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		// Any int is accepted; only the two TYPE constants are defined here.
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public double getListPrice() {
		return listPrice;
	}

	public void setListPrice(double listPrice) {
		// Rounded through the inherited round, matching how QuoteSnap stores its listing price.
		this.listPrice = round(listPrice);
	}

	public int getListDate() {
		return listDate;
	}

	public void setListDate(int listDate) {
		this.listDate = listDate;
	}
	
}

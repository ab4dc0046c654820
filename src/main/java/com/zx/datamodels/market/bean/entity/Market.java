/*
 * Serializable market record: Integer market and exchange ids, full and short names, a logo and an
 * Integer popularFlag. Every field is an object type and starts null. exchangeId is a plain number
 * that nothing here links to an Exchange object, so keeping it consistent is up to the code that
 * fills it.
 */
package com.zx.datamodels.market.bean.entity;

import java.io.Serializable;

public class Market implements Serializable {

	private static final long serialVersionUID = 231370111447403790L;

	private Integer marketId;
	private Integer exchangeId;
	private String name;
	private String shortName;
	private String logo;
	private Integer popularFlag;

	public Integer getMarketId() {
		return marketId;
	}

	public void setMarketId(Integer marketId) {
		this.marketId = marketId;
	}

	public Integer getExchangeId() {
		return exchangeId;
	}

	public void setExchangeId(Integer exchangeId) {
		this.exchangeId = exchangeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public Integer getPopularFlag() {
		return popularFlag;
	}

	public void setPopularFlag(Integer popularFlag) {
		this.popularFlag = popularFlag;
	}
}

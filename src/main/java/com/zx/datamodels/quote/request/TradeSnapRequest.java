/*
 * Request for trade snapshots that carries an exchange id, a search key, a single code and a list
 * of codes. The class does not pick which of them applies, so all four can be set at once. The
 * list is kept as the caller's own reference.
 */
package com.zx.datamodels.quote.request;

import com.zx.datamodels.common.request.Request;

import java.util.List;

public class TradeSnapRequest extends Request {

	private static final long serialVersionUID = 3866624716580763L;

	private int exchangeId;
	private String searchKey;
	private String code;
	private List<String> codes;

	public int getExchangeId() {
		return exchangeId;
	}

	public void setExchangeId(int exchangeId) {
		this.exchangeId = exchangeId;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<String> getCodes() {
		return codes;
	}

	public void setCodes(List<String> codes) {
		this.codes = codes;
	}
}

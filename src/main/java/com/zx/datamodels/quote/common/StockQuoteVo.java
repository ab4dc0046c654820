/*
 * Base for per-stock quote records. It adds a code serialized under the key c, plus helpers that
 * build a key and format numbers as text.
 */
package com.zx.datamodels.quote.common;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;
import com.zx.datamodels.utils.NumUtil;

/**
 * 股票行情数据
 */
public class StockQuoteVo extends QuoteVo {

	private static final long serialVersionUID = 1L;
	
	@JSONField(name="c")
	@SerializedName(value="c")
	private String code;

	/**
	 * Joins the code and the inherited market with a dash; a null code appears as the text null.
	 */
	public String stockKey(){
		return this.code+"-"+market;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Values below 10000, including every negative value, print as plain digits. Larger values are
	 * widened to double and handed to NumUtil.format.
	 */
	protected String format(long value){
		return value<10000?String.valueOf(value):format((double)value);
	}

	protected String format(double value){
		return NumUtil.format(value);
	}

}

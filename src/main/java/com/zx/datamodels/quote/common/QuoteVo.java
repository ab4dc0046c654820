package com.zx.datamodels.quote.common;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 行情数据基类: market, name, trading date and update time, plus the rounding that the price
 * setters of the subclasses go through.
 */
public class QuoteVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 价格、比率保留的小数位数
	 */
	public static final int SCALE = 2;

	/*
	 * 市场ID
	 */
	@JSONField(name = "m")
	@SerializedName("m")
	protected Integer market;
	/*
	 * 名称
	 */
	@JSONField(name = "n")
	@SerializedName("n")
	private String name;
	/*
	 * 交易日, yyyyMMdd
	 */
	@JSONField(name = "d")
	@SerializedName("d")
	private int date;
	/*
	 * 更新时间
	 */
	@JSONField(name = "ut")
	@SerializedName("ut")
	private Date updTime;

	/**
	 * Rounds half up to SCALE decimals, on the decimal text of the value, so 1.005 gives 1.01.
	 * NaN and the infinities are returned unchanged.
	 */
	protected double round(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		return new BigDecimal(String.valueOf(value)).setScale(SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	protected float round(float value) {
		if (Float.isNaN(value) || Float.isInfinite(value)) {
			return value;
		}
		return new BigDecimal(String.valueOf(value)).setScale(SCALE, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * Returns a new list with each value rounded; null stays null and a null element stays null.
	 */
	protected List<Double> round(List<Double> values) {
		if (values == null) {
			return null;
		}
		List<Double> rounded = new ArrayList<Double>(values.size());
		for (Double value : values) {
			rounded.add(value == null ? null : round(value.doubleValue()));
		}
		return rounded;
	}

	public Integer getMarket() {
		return market;
	}

	public void setMarket(Integer market) {
		this.market = market;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public Date getUpdTime() {
		return updTime;
	}

	public void setUpdTime(Date updTime) {
		this.updTime = updTime;
	}

}

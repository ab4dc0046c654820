/*
 * Holds one daily candle for a stock: prices, volume and money totals, turnover, change, and the
 * 5, 10 and 20 period averages. Each field carries the same short key for fastjson and for Gson,
 * so both libraries write and read identical JSON; changing one annotation without the other makes
 * the two formats disagree. The price, average and waveRate setters route their values through the
 * inherited round, while volumes, money, capital and wave are stored as given.
 */
package com.zx.datamodels.quote.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;
import com.zx.datamodels.quote.common.RateField;
import com.zx.datamodels.quote.common.StockQuoteVo;

/**
 * 日K数据模型
 */
public class KData extends StockQuoteVo {

	private static final long serialVersionUID = 1L;

	@JSONField(name = "pp")
	@SerializedName("pp")
	private double preClosePrice;
	/**
	 * The key cp here names closePrice, whereas in MinK cp names totalCapital and tc names
	 * todayClosePrice. A reader of these short keys must know which class it is decoding.
	 */
	@JSONField(name = "cp")
	@SerializedName("cp")
	private double closePrice;
	@JSONField(name = "ta")
	@SerializedName("ta")
	private long totalAmount;
	@JSONField(name = "tm")
	@SerializedName("tm")
	private double totalMoney;
	@JSONField(name = "tc")
	@SerializedName("tc")
	private double totalCapital;
	@JSONField(name = "tr")
	@SerializedName("tr")
	@RateField
	private double turnoverRate;

	@JSONField(name = "op")
	@SerializedName("op")
	private double openPrice;
	@JSONField(name = "hp")
	@SerializedName("hp")
	private double highPrice;
	@JSONField(name = "lp")
	@SerializedName("lp")
	private double lowPrice;// 最低价
	@JSONField(name = "p")
	@SerializedName("p")
	private double currentPrice;// 当前价
	@JSONField(name = "bp")
	@SerializedName("bp")
	private double balancePrice;// 均价
	@JSONField(name = "ca")
	@SerializedName("ca")
	private long currentAmount;// 当前量
	@JSONField(name = "ra")
	@SerializedName("ra")
	private long reserveAmount;// 在场量
	
	@JSONField(name = "w")
	@SerializedName("w")
	private double wave;// 涨跌
	@JSONField(name = "wr")
	@SerializedName("wr")
	@RateField
	private double waveRate;// 涨跌率

	@JSONField(name = "m5")
	@SerializedName("m5")
	private double ma5;
	/**
	 * ma10 and ma20 are written under the keys m1 and m2, not m10 and m20, so clients must use
	 * those keys.
	 */
	@JSONField(name = "m1")
	@SerializedName("m1")
	private double ma10;
	@JSONField(name = "m2")
	@SerializedName("m2")
	private double ma20;

	public double getPreClosePrice() {
		return preClosePrice;
	}

	public void setPreClosePrice(double preClosePrice) {
		// Rounding happens on the way in, so every later read sees only the rounded value; no raw
		// copy is kept.
		this.preClosePrice = round(preClosePrice);
	}

	public double getClosePrice() {
		return closePrice;
	}

	public void setClosePrice(double closePrice) {
		this.closePrice = round(closePrice);
	}

	public long getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(long totalAmount) {
		// Volumes are longs stored as given, with no check for negative values.
		this.totalAmount = totalAmount;
	}

	public double getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(double totalMoney) {
		this.totalMoney = totalMoney;
	}

	public double getTotalCapital() {
		return totalCapital;
	}

	public void setTotalCapital(double totalCapital) {
		this.totalCapital = totalCapital;
	}

	public double getTurnoverRate() {
		return turnoverRate;
	}

	public void setTurnoverRate(double turnoverRate) {
		// NaN or infinity, such as the NaN from 0.0/0.0, is stored as 0. Finite values are kept
		// unrounded, unlike waveRate.
		if(Double.isInfinite(turnoverRate) || Double.isNaN(turnoverRate)) this.turnoverRate = 0;
		else this.turnoverRate = turnoverRate;
	}

	public double getOpenPrice() {
		return openPrice;
	}

	public void setOpenPrice(double openPrice) {
		this.openPrice = round(openPrice);
	}

	public double getHighPrice() {
		return highPrice;
	}

	public void setHighPrice(double highPrice) {
		this.highPrice = round(highPrice);
	}

	public double getLowPrice() {
		return lowPrice;
	}

	public void setLowPrice(double lowPrice) {
		this.lowPrice = round(lowPrice);
	}

	public double getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(double currentPrice) {
		this.currentPrice = round(currentPrice);
	}

	public double getBalancePrice() {
		return balancePrice;
	}

	public void setBalancePrice(double balancePrice) {
		this.balancePrice = round(balancePrice);
	}

	public long getCurrentAmount() {
		return currentAmount;
	}

	public void setCurrentAmount(long currentAmount) {
		this.currentAmount = currentAmount;
	}

	public double getWave() {
		return wave;
	}

	/**
	 * wave is kept exactly as passed, while waveRate below goes through round.
	 */
	public void setWave(double wave) {
		this.wave = wave;
	}

	public double getWaveRate() {
		return waveRate;
	}

	public void setWaveRate(double waveRate) {
		this.waveRate = round(waveRate);
	}

	public long getReserveAmount() {
		return reserveAmount;
	}

	public void setReserveAmount(long reserveAmount) {
		this.reserveAmount = reserveAmount;
	}

	public double getMa5() {
		return ma5;
	}

	public void setMa5(double ma5) {
		this.ma5 = round(ma5);
	}

	public double getMa10() {
		return ma10;
	}

	public void setMa10(double ma10) {
		this.ma10 = round(ma10);
	}

	public double getMa20() {
		return ma20;
	}

	public void setMa20(double ma20) {
		this.ma20 = round(ma20);
	}
	
}

/*
 * Holds one point of a stock's intraday time-share series: its time and index, the day's reference
 * prices, volume and money figures, turnover, price levels and changes. Fields use short keys
 * shared by their fastjson and Gson annotations. Unlike KData, every double setter except those
 * for money, totalMoney and totalCapital passes its value through the inherited round, including
 * turnoverRate and wave.
 */
package com.zx.datamodels.quote.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;
import com.zx.datamodels.quote.common.RateField;
import com.zx.datamodels.quote.common.StockQuoteVo;

/**
 * 分时行情
 */
public class MinK extends StockQuoteVo {

	private static final long serialVersionUID = 1L;

	/**
	 * time and index are separate values. index is protected so subclasses can set it directly,
	 * and neither setter checks the range or ties one value to the other.
	 */
	@JSONField(name = "t")
	@SerializedName("t")
	private int time;
	@JSONField(name = "i")
	@SerializedName("i")
	protected int index;

	@JSONField(name = "pp")
	@SerializedName("pp")
	private double preClosePrice;
	/**
	 * todayOpenPrice and openPrice are distinct fields, with keys to and op. Both are rounded, and
	 * no code here derives one from the other.
	 */
	@JSONField(name = "to")
	@SerializedName("to")
	private double todayOpenPrice;
	/**
	 * The key tc here is todayClosePrice and cp below is totalCapital, whereas in KData cp is
	 * closePrice and tc is totalCapital. JSON from the two classes therefore cannot be read with
	 * one key table.
	 */
	@JSONField(name = "tc")
	@SerializedName("tc")
	private double todayClosePrice;
	@JSONField(name = "ta")
	@SerializedName("ta")
	private long totalAmount;
	@JSONField(name = "tm")
	@SerializedName("tm")
	private double totalMoney;
	@JSONField(name = "cp")
	@SerializedName("cp")
	private double totalCapital;
	/**
	 * amount and money sit beside totalAmount and totalMoney under their own keys, am and mo.
	 * Nothing here sums one into the other or checks that they agree.
	 */
	@JSONField(name = "am")
	@SerializedName("am")
	private long amount;
	@JSONField(name = "mo")
	@SerializedName("mo")
	private double money;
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
	@JSONField(name = "sw")
	@SerializedName("sw")
	private double shortWave;// 短涨跌幅(这个数据会存在不准确,因为要下一分时数据出)
	@JSONField(name = "wr")
	@SerializedName("wr")
	@RateField
	private double waveRate;// 涨跌率


	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public double getPreClosePrice() {
		return preClosePrice;
	}

	public void setPreClosePrice(double preClosePrice) {
		this.preClosePrice = round(preClosePrice);
	}

	public double getTodayOpenPrice() {
		return todayOpenPrice;
	}

	public void setTodayOpenPrice(double todayOpenPrice) {
		this.todayOpenPrice = round(todayOpenPrice);
	}

	public double getTodayClosePrice() {
		return todayClosePrice;
	}

	public void setTodayClosePrice(double todayClosePrice) {
		this.todayClosePrice = round(todayClosePrice);
	}
	
	public long getTotalAmount() {
		return totalAmount;
	}
	
	public void setTotalAmount(long totalAmount) {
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

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public double getTurnoverRate() {
		return turnoverRate;
	}

	public void setTurnoverRate(double turnoverRate) {
		// turnoverRate is rounded like the prices, with no special case for NaN or infinity as
		// KData's setter has; what gets stored for those inputs depends on round.
		this.turnoverRate = round(turnoverRate);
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

	public void setWave(double wave) {
		// wave, shortWave and waveRate are all rounded here, whereas KData keeps wave unrounded,
		// so the same change value can differ between the two classes.
		this.wave = round(wave);
	}

	public double getShortWave() {
		return shortWave;
	}

	public void setShortWave(double shortWave) {
		this.shortWave = round(shortWave);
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


	
}

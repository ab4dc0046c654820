/*
 * Holds one stock's quote snapshot: previous close, open, high, low and latest prices, volume and
 * money totals, outer and inner volume, five-level buy and sell books, change and amplitude
 * figures, exchange rate, float capital, listing data and trading status. Each annotated field
 * gives fastjson and Gson the same short key, so the two annotations on a field must change
 * together to keep one wire name. Price and rate setters pass values through round inherited from
 * StockQuoteVo, while volume, money and several change fields are stored as given.
 */
package com.zx.datamodels.quote.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;
import com.zx.datamodels.quote.common.RateField;
import com.zx.datamodels.quote.common.StockQuoteVo;

import java.util.Arrays;
import java.util.List;

/**
 * 快照行情数据
 */
public class QuoteSnap extends StockQuoteVo {
	private static final long serialVersionUID = 1L;

	/**
	 * Five zeros used as an empty order-book side. Arrays.asList gives a fixed-size list, so add
	 * or remove throws UnsupportedOperationException. The list is shared through a static field,
	 * so calling set on it would change the constant for every user.
	 */
	public static final List<Double> EMPTY_5PRICES = Arrays.asList(0.0,0.0,0.0,0.0,0.0);
	public static final List<Long> EMPTY_5AMOUNTS = Arrays.asList(0l,0l,0l,0l,0l);
	
	/*
	 * 昨收价格
	 */
	@JSONField(name = "pp")
	@SerializedName("pp")
	private double preClosePrice;
	/*
	 * 开盘价格
	 */
	@JSONField(name = "op")
	@SerializedName("op")
	private double openPrice;
	/*
	 * 收盘价格
	 */
	@JSONField(name = "np")
	@SerializedName("np")
	private double closePrice;
	/*
	 * 最高价
	 */
	@JSONField(name = "hp")
	@SerializedName("hp")
	private double highPrice;
	/*
	 * 最低价
	 */
	@JSONField(name = "lp")
	@SerializedName("lp")
	private double lowPrice;
	/*
	 * 最新价
	 */
	@JSONField(name = "p")
	@SerializedName("p")
	private double currentPrice;
	/*
	 * 竞结价
	 */
	@JSONField(name = "bp")
	@SerializedName("bp")
	private double balancePrice;
	/*
	 * 总手
	 */
	@JSONField(name = "ca")
	@SerializedName("ca")
	private long currentAmount;
	/*
	 * 现量
	 */
	@JSONField(name = "ra")
	@SerializedName("ra")
	private long reserveAmount;
	/*
	 * 总币
	 */
	@JSONField(name = "tm")
	@SerializedName("tm")
	private double totalMoney;
	/*
	 * 总股
	 */
	@JSONField(name = "ta")
	@SerializedName("ta")
	private long totalAmount;
	/*
	 * 外盘
	 */
	@JSONField(name = "oa")
	@SerializedName("oa")
	private long outAmount;
	/*
	 * 内盘
	 */
	@JSONField(name = "ia")
	@SerializedName("ia")
	private long inAmount;
	/*
	 * 量比
	 */
	@JSONField(name = "ar")
	@SerializedName("ar")
	private float amountRate;
	/*
	 * 买入, 5档
	 */
	@JSONField(name = "bps")
	@SerializedName("bps")
	private List<Double> buyPrices;
	/*
	 * 买入量, 5档
	 */
	@JSONField(name = "bas")
	@SerializedName("bas")
	private List<Long> buyAmounts;
	/*
	 * 卖出,5档
	 */
	@JSONField(name = "sps")
	@SerializedName("sps")
	private List<Double> sellPrices;
	/*
	 * 卖出量, 5档
	 */
	@JSONField(name = "sas")
	@SerializedName("sas")
	private List<Long> sellAmounts;
	/*
	 * 总挣
	 */
	@JSONField(name = "tw")
	@SerializedName("tw")
	private double totalWaveRate;
	/*
	 * 涨
	 */
	@JSONField(name = "w")
	@SerializedName("w")
	private double wave;
	/*
	 * 涨幅%
	 */
	@JSONField(name = "wr")
	@SerializedName("wr")
	@RateField
	private double waveRate;
	/*
	 * 振幅%
	 */
	@JSONField(name = "ap")
	@SerializedName("ap")
	@RateField
	private double amplitude;
	/*
	 * 短挣
	 */
	@JSONField(name = "sw")
	@SerializedName("sw")
	private double shortWave;
	/*
	 * 汇率
	 */
	@JSONField(name = "er")
	@SerializedName("er")
	@RateField
	private double exchangeRate;
	/*
	 * 股票流通盘
	 */
	@JSONField(name = "cp")
	@SerializedName("cp")
	private double capital;
	/**
	 * 最高价
	 */
	@JSONField(name = "mx")
	@SerializedName("mx")
	private double maxPrice;
	
	/**
	 * 最低价
	 */
	@JSONField(name = "mi")
	@SerializedName("mi")
	private double minPrice;
	
	/**
	 * 上市价格
	 */
	@JSONField(name = "ls")
	@SerializedName("ls")
	private double listPrice;
	
	/**
	 * 上市时间
	 */
	@JSONField(name = "ld")
	@SerializedName("ld")
	private int listDate;
	
	/**
	 * 股票状态 0:正常， 1代表停牌，2代表退市
	 */
	@JSONField(name = "st")
	@SerializedName("st")
	private int status = 0;
	
	/**
	 * Has no JSON annotation, unlike the other instance fields. As a primitive it defaults to
	 * false until a value is set.
	 */
	private boolean hasF10;
	
	public double getPreClosePrice() {
		return preClosePrice;
	}
	
	/**
	 * 默认报价基准值,用于非零判断等情形
	 */
	public double getInitPrice(){
		// Picks the first positive price in the order previous close, open, latest. For example,
		// previous close 0, open 10.5 and latest 10.8 give 10.5. A zero or negative previous close
		// is skipped like a missing one. If all three are non-positive, the latest price is
		// returned unchanged, so callers can still get 0.
		return preClosePrice > 0.0 ? preClosePrice : (openPrice > 0.0 ? openPrice : currentPrice); 
	}
	
	public void setPreClosePrice(double preClosePrice) {
		// This setter and the other price setters store the rounded value. A value read back
		// through the getter can therefore differ from the one passed in.
		this.preClosePrice = round(preClosePrice);
	}
	public double getOpenPrice() {
		return openPrice;
	}
	public void setOpenPrice(double openPrice) {
		this.openPrice = round(openPrice);
	}
	public double getClosePrice() {
		return closePrice;
	}
	public void setClosePrice(double closePrice) {
		this.closePrice = round(closePrice);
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
		// Volume and money setters store the value as given, without rounding.
		this.currentAmount = currentAmount;
	}
	public long getReserveAmount() {
		return reserveAmount;
	}
	public void setReserveAmount(long reserveAmount) {
		this.reserveAmount = reserveAmount;
	}
	public double getTotalMoney() {
		return totalMoney;
	}
	public void setTotalMoney(double totalMoney) {
		this.totalMoney = totalMoney;
	}
	public long getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(long totalAmount) {
		this.totalAmount = totalAmount;
	}
	public long getOutAmount() {
		return outAmount;
	}
	public void setOutAmount(long outAmount) {
		this.outAmount = outAmount;
	}
	public long getInAmount() {
		return inAmount;
	}
	public void setInAmount(long inAmount) {
		this.inAmount = inAmount;
	}
	public float getAmountRate() {
		return amountRate;
	}
	public void setAmountRate(float amountRate) {
		// Uses the float overload of round, so the stored value stays a float.
		this.amountRate = round(amountRate);
	}
	public List<Double> getBuyPrices() {
		return buyPrices;
	}
	public void setBuyPrices(List<Double> buyPrices) {
		// The field holds whatever round returns for the list. The getter hands back that same
		// list, so changes a caller makes through it show up in this snapshot.
		this.buyPrices = round(buyPrices);
	}
	public List<Long> getBuyAmounts() {
		return buyAmounts;
	}
	public void setBuyAmounts(List<Long> buyAmounts) {
		// Stores the caller's list reference as is, with no rounding or copying. Later changes to
		// that list are seen here.
		this.buyAmounts = buyAmounts;
	}
	public List<Double> getSellPrices() {
		return sellPrices;
	}
	public void setSellPrices(List<Double> sellPrices) {
		this.sellPrices = round(sellPrices);
	}
	public List<Long> getSellAmounts() {
		return sellAmounts;
	}
	public void setSellAmounts(List<Long> sellAmounts) {
		this.sellAmounts = sellAmounts;
	}
	public double getCapital() {
		return capital;
	}
	public void setCapital(double capital) {
		this.capital = capital;
	}
	public double getTotalWaveRate() {
		return totalWaveRate;
	}
	public void setTotalWaveRate(double totalWaveRate) {
		this.totalWaveRate = totalWaveRate;
	}
	public double getWave() {
		return wave;
	}
	public void setWave(double wave) {
		this.wave = wave;
	}
	public double getWaveRate() {
		return waveRate;
	}
	public void setWaveRate(double waveRate) {
		this.waveRate = round(waveRate);
	}
	public double getAmplitude() {
		return amplitude;
	}
	public void setAmplitude(double amplitude) {
		// Stored as given. Unlike waveRate and exchangeRate, it is not passed through round, even
		// though the field is marked RateField.
		this.amplitude = amplitude;
	}
	public double getShortWave() {
		return shortWave;
	}
	public void setShortWave(double shortWave) {
		this.shortWave = shortWave;
	}
	public double getExchangeRate() {
		return exchangeRate;
	}
	public void setExchangeRate(double exchangeRate){
		this.exchangeRate = round(exchangeRate);
	}

	public double getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(double maxPrice) {
		this.maxPrice = round(maxPrice);
	}

	public double getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(double minPrice) {
		this.minPrice = round(minPrice);
	}

	public double getListPrice() {
		return listPrice;
	}

	public void setListPrice(double listPrice) {
		this.listPrice = round(listPrice);
	}

	public int getListDate() {
		return listDate;
	}

	public void setListDate(int listDate) {
		this.listDate = listDate;
	}

	/**
	 * Static accessor for the serialization id; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		// Accepts any int; nothing here restricts it to the documented codes.
		this.status = status;
	}

	/**
	 * The primitive field is boxed on return, so this never returns null.
	 */
	public Boolean getHasF10() {
		return hasF10;
	}

	/**
	 * Unboxes the argument into the primitive field, so passing null throws NullPointerException.
	 */
	public void setHasF10(Boolean hasF10) {
		this.hasF10 = hasF10;
	}
	
}

/*
 * Holds one security's quote snapshot and derives display values on demand when stored fields are
 * empty. String getters return a stored string when one is set; otherwise they format the matching
 * number through MarketUtils or DateUtil. The change amount is worked out from the latest price
 * minus the previous settlement, and the live change rate from the latest price against
 * publishPrice. Getters marked serialize=false are left out of fastjson output, and compareTo
 * orders snapshots by totalValue.
 */
package com.zx.datamodels.market.bean.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.zx.datamodels.common.entity.DocHighLight;
import com.zx.datamodels.utils.DateUtil;
import com.zx.datamodels.utils.MarketUtils;
import com.zx.datamodels.utils.StringUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * 类描述 市场实时行情对象
 */
public class MarketPriceDT extends DocHighLight implements Serializable, Comparable<MarketPriceDT>{
	private static final long serialVersionUID = 3569000815676233872L;
	private Long marketPriceDTId;  	//主键ID
	private Integer market;  		//市场ID
	private Long marketPriceHD;  	//市场历史ID
	private String stockCode;  		//证券代码
	private String stockName;  		//证券名称
	private Double stockzsp;  		//证券昨结算
	private Double stockjkp;  		//证券今开盘
	private Double stockzxj;  		//证券最新价
	private Double stockzdf;  		//证券涨跌幅
	private Double stockcjl;  		//证券成交量
	private String stockcjlStr;  		//证券成交量Str
	private Double stockcjje;  		//证券成交金额
	private String stockcjjeStr;  		//证券成交金额Str
	private Double stockzgj;  		//证券最高价
	private Double stockzdj;  		//证券最低价
	/**
	 * Primitive double, so it defaults to 0 and can never be null, unlike the other price fields.
	 */
	private double shortWave;
	private Double stockZzdf;  		//实时涨幅
	private Double fiveMean; //该份收盘价的五日均线
	private Double tenMean;  //该份收盘价的十日均线
	private Double  monthMean;//该份收盘价的月均线
	private Date publishDate;//该份纪录发行时间
	private String publishDateStr;
	private Double publishPrice;  		//该份收盘价
	private Double stockAmount;  		//股份总金额
	private Double stockHsl; 			//证券换手率
	private String publishPriceStr;
	/**
	 * Attached market object, set only through its setter; no getter in this class reads it.
	 */
	private Market marketInfo;
	
	public double getShortWave() {
		return shortWave;
	}
	public void setShortWave(double shortWave) {
		this.shortWave = shortWave;
	}
	private Double mean;  //该份收盘价的n日均线（不一定为5日均线）
	private Double totalValue; //总市值
	private String totalValueStr; //总市值
	private String stockZdeStr;     //证券涨跌额
	private Timestamp createDate; 	//记录创建时间
	private Timestamp modifyDate;	//记录更新时间
	private String createDateStr;

	public Double getTotalValue() {
		return totalValue;
	}
	public void setTotalValue(Double totalValue) {
		this.totalValue = totalValue;
	}

	@Override
	public int compareTo(MarketPriceDT other) {
		// Ascending by totalValue: 5.0 against 8.0 gives a negative result, so sorting puts the
		// smaller value first. Both objects need a non-null totalValue, because a null on either
		// side throws NullPointerException.
		return  this.getTotalValue().compareTo(other.getTotalValue());
	}

	public String getTotalValueStr() {
		// A stored non-empty string wins; otherwise the text is formatted from totalValue on each
		// call and is not cached.
		if (!StringUtils.isEmpty(this.totalValueStr)) {
			return this.totalValueStr;
		}
		return MarketUtils.toTotalValueStrWithNoPrefix(this.totalValue);
	}
	public void setTotalValueStr(String totalValueStr) {
		this.totalValueStr = totalValueStr;
	}
	public String getPublishDateStr() {
		// A stored string is returned as is; otherwise publishDate is formatted with DateUtil's
		// ymdDash pattern. A null date, or one equal to epoch millisecond 0, counts as unset and
		// yields null.
		if(publishDateStr != null)
			return publishDateStr;
		else
			return (publishDate != null && publishDate.getTime()!=0) ? DateUtil.toString(publishDate,DateUtil.ymdDash.get()) :null;
	}
	public void setPublishDateStr(String publishDateStr) {
		this.publishDateStr = publishDateStr;
	}

	public Long getMarketPriceDTId() {
		return marketPriceDTId;
	}
	public void setMarketPriceDTId(Long marketPriceDTId) {
		this.marketPriceDTId = marketPriceDTId;
	}
	public Integer getMarket() {
		return market;
	}
	public void setMarket(Integer market) {
		this.market = market;
	}
	public Long getMarketPriceHD() {
		return marketPriceHD;
	}
	public void setMarketPriceHD(Long marketPriceHD) {
		this.marketPriceHD = marketPriceHD;
	}
	public String getStockCode() {
		return stockCode;
	}
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	public String getStockName() {
		return stockName;
	}
	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
	public Double getStockzsp() {
		return stockzsp;
	}
	public void setStockzsp(Double stockzsp) {
		this.stockzsp = stockzsp;
	}
	public Double getStockjkp() {
		return stockjkp;
	}
	public void setStockjkp(Double stockjkp) {
		this.stockjkp = stockjkp;
	}
	public Double getStockzxj() {
		return stockzxj;
	}
	public void setStockzxj(Double stockzxj) {
		this.stockzxj = stockzxj;
	}
	public Double getStockzdf() {
		// A missing rate returns 0.0 instead of null; any other value goes through
		// MarketUtils.formatDouble first.
		if (stockzdf == null) {
			return 0.0;
		}
		return MarketUtils.formatDouble(stockzdf);
	}
	public void setStockzdf(Double stockzdf) {
		this.stockzdf = stockzdf;
	}
	@JSONField(serialize=false)
	public String getStockzdfStr() {
		// Returns the placeholder "- -" when the rate or the latest price is missing, or when the
		// latest price is 0. Otherwise the rate gets two decimals and a percent sign, for example
		// 1.234 becomes "1.23%".
		if (stockzdf == null || stockzxj == null || stockzxj == 0) {
			return "- -";
		} else {
			return String.format("%.2f", stockzdf) + "%";
		}
	}

	public Double getStockcjl() {
		return stockcjl;
	}
	public void setStockcjl(Double stockcjl) {
		this.stockcjl = stockcjl;
	}
	public Double getStockcjje() {
		return stockcjje;
	}
	public void setStockcjje(Double stockcjje) {
		this.stockcjje = stockcjje;
	}
	public Double getStockzgj() {
		return stockzgj;
	}
	public void setStockzgj(Double stockzgj) {
		this.stockzgj = stockzgj;
	}
	public Double getStockzdj() {
		return stockzdj;
	}
	public void setStockzdj(Double stockzdj) {
		this.stockzdj = stockzdj;
	}
	public Timestamp getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
	}
	public Timestamp getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(Timestamp modifyDate) {
		this.modifyDate = modifyDate;
	}
	
	public String getCreateDateStr() {
		return createDateStr;
	}
	public void setCreateDateStr(String createDateStr) {
		this.createDateStr = createDateStr;
	}
	private double getStockZde() {
		// A missing latest price or settlement gives 0, which makes both isUp and isDown return
		// false. For example, 10.5 against 10.0 gives 0.5.
		if (this.stockzxj == null || this.stockzsp == null) {
			return 0;
		}
		return this.stockzxj - this.stockzsp;
	}

	public String getStockZdeStr() {
		// Worked out only when no non-empty string is stored and both prices are set. A latest
		// price of 0 yields "0.00" rather than a negative difference; for example, 12.30 against
		// 12.00 gives "0.30". In every other case the stored value, possibly null, is returned.
		if (StringUtils.isEmpty(this.stockZdeStr) && stockzsp != null && stockzxj != null) {
			if (stockzxj == 0) {
				return "0.00";
			}
			return String.format("%.2f", stockzxj - stockzsp);
		}
		return this.stockZdeStr;
	}
	
	public Double getMean() {
		return mean;
	}
	public void setMean(Double mean) {
		this.mean = mean;
	}
	public Double getStockZzdf() {
			// A stored rate wins. Otherwise the rate is computed against the publishPrice field as
			// (latest - publish) / publish * 100, so 11 against 10 gives 10.0. The result is null
			// when publishPrice is null or 0, or when the latest price is null.
			if (stockZzdf != null) {
				return this.stockZzdf;
			} else {
				if (this.publishPrice != null && this.publishPrice != 0 && this.stockzxj != null) {
					return MarketUtils.formatDouble((this.stockzxj - this.publishPrice) / this.publishPrice * 100);
				}
				return null;
			}
	}
	public void setStockZzdf(Double stockZzdf) {
		this.stockZzdf = stockZzdf;
	}
	public Double getFiveMean() {
		return fiveMean;
	}
	public void setFiveMean(Double fiveMean) {
		this.fiveMean = fiveMean;
	}
	public Double getTenMean() {
		return tenMean;
	}
	public void setTenMean(Double tenMean) {
		this.tenMean = tenMean;
	}
	public Double getMonthMean() {
		return monthMean;
	}
	public void setMonthMean(Double monthMean) {
		this.monthMean = monthMean;
	}

	public String getStockcjlStr() {
		// Falls back to formatting the volume whenever no string is stored; unlike
		// getTotalValueStr, an empty stored string is still returned.
		return stockcjlStr != null ? stockcjlStr : MarketUtils.toTotalValueStrWithNoPrefix(stockcjl);
	}
	public void setStockcjlStr(String stockcjlStr) {
		this.stockcjlStr = stockcjlStr;
	}
	
	public String getStockcjjeStr() {
		// Same fallback as the volume string, applied to the trade amount.
		return stockcjjeStr != null ? stockcjjeStr : MarketUtils.toTotalValueStrWithNoPrefix(stockcjje);
	}

	public void setStockcjjeStr(String stockcjjeStr) {
		this.stockcjjeStr = stockcjjeStr;
	}

	/**
	 * 是否为涨
	 */
	@JSONField(serialize=false)
	public boolean isUp() {
		// Uses getStockZde, so a missing latest price or settlement reads as "not up" rather than
		// throwing.
		return (getStockZde() > 0) ? true : false;
	}

	/**
	 * 是否为跌
	 */
	@JSONField(serialize=false)
	public boolean isDown() {
		return (getStockZde() < 0)? true : false;
	}
	
	/**
	 * 是否为高开
	 */
	@JSONField(serialize=false)
	public boolean isOpenUp() {
		// Compares the opening price with the previous settlement and returns false, rather than
		// throwing, when either is null.
		return (stockjkp != null && stockzsp != null && stockjkp - stockzsp > 0);
	}
	
	/**
	 * 是否为低开
	 */
	@JSONField(serialize=false)
	public boolean isOpenDown() {
		return (stockjkp != null && stockzsp != null && stockjkp - stockzsp < 0);
	}
	
	/**
	 * 最高是否为涨(即最高价相对开盘价是否涨)
	 */
	@JSONField(serialize=false)
	public boolean isTopUp() {
		// The high is measured against the opening price, not the previous settlement; a null on
		// either side gives false.
		return (stockzgj != null && stockjkp != null && stockzgj - stockjkp > 0);
	}
	
	/**
	 * 最高是否为跌(即最高价相对开盘价是否跌)
	 */
	@JSONField(serialize=false)
	public boolean isTopDown() {
		return (stockzgj != null && stockjkp != null && stockzgj - stockjkp < 0);
	}

	/**
	 * 最低是否为涨(即最低价相对开盘价是否涨)
	 */
	@JSONField(serialize=false)
	public boolean isBottomUp() {
		// The low is measured against the opening price; a null on either side gives false.
		return (stockzdj != null && stockjkp != null && stockzdj - stockjkp > 0);
	}

	/**
	 * 最低是否为跌(即最低价相对开盘价是否跌)
	 */
	@JSONField(serialize=false)
	public boolean isBottomDown() {
		return (stockzdj != null && stockjkp != null && stockzdj - stockjkp < 0);
	}
	
	public Date getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}
	public Double getPublishPrice() {
		// A price of 0 is treated as absent and comes back as null, so callers see only null or a
		// non-zero value.
		return (publishPrice != null && publishPrice!=0) ? publishPrice : null;
	}
	public void setPublishPrice(Double publishPrice) {
		this.publishPrice = publishPrice;
	}
	public Double getStockAmount() {
		return stockAmount;
	}
	public void setStockAmount(Double stockAmount) {
		this.stockAmount = stockAmount;
	}

	public Double getStockHsl() {
		return stockHsl;
	}

	@JSONField(serialize=false)
	public String getStockHslStr() {
		// A missing rate gives "--"; otherwise two decimals and a percent sign, for example 0.5
		// becomes "0.50%".
		if (stockHsl == null) {
			return "--";
		} else {
			return String.format("%.2f", stockHsl) + "%";
		}
	}

	public void setStockHsl(Double stockHsl) {
		this.stockHsl = stockHsl;
	}

	public String getPublishPriceStr() {
		// When nothing is stored this returns "--"; it does not fall back to formatting
		// publishPrice.
		if(publishPriceStr == null) {
			return "--";
		}
		return publishPriceStr;
	}

	public void setPublishPriceStr(String publishPriceStr) {
		this.publishPriceStr = publishPriceStr;
	}

	public Market getMarketInfo() {
		return marketInfo;
	}

	/**
	 * Stores the reference given; the passed Market object is held as is.
	 */
	public void setMarketInfo(Market marketInfo) {
		this.marketInfo = marketInfo;
	}
}

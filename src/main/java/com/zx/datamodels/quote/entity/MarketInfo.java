/*
 * Carries per-market settings and live status for quote clients: trade time, open status, daily
 * rise and fall bounds, intraday chart size and push gap, price precision, a grouping base, and
 * labels for trading sessions. Each field has a short key shared by its fastjson and Gson
 * annotations, and the initial values below hold whenever nothing sets the field.
 */
package com.zx.datamodels.quote.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;
import com.zx.datamodels.quote.common.QuoteVo;

import java.util.Map;

/**
 * 市场信息
 */
public class MarketInfo extends QuoteVo {
    private static final long serialVersionUID = 1L;

    @JSONField(name = "t")
    @SerializedName("t")
    private String tradeTime = "";// 报价(数据)时间
    @JSONField(name = "s")
    @SerializedName("s")
    private int status = 0;// 市场开市状态:0休市,1开市
    @JSONField(name = "mr")
    @SerializedName("mr")
    private float maxRiseRate = 0.1F;// 最大涨幅
    @JSONField(name = "mf")
    @SerializedName("mf")
    private float maxFallRate = -0.1F;// 最大跌幅
    @JSONField(name = "mc")
    @SerializedName("mc")
    private int minKCount = 241;// 最小K线最大点数,用于分时折线展现
    @JSONField(name = "mg")
    @SerializedName("mg")
    private int minKGap = 60;// 分时最小推送间隔(S)
    @JSONField(name = "fn")
    @SerializedName("fn")
    private int fracNum = 2;// 股价小数点精确度,用于格式化小数点显示/四舍五入计算
    @JSONField(name = "gc")
    @SerializedName("gc")
    private int grpCount = 3;// 市场分组基数,用于计算当前市场属于第几梯队,使用方可以按梯队发起订阅
    @JSONField(name = "tl")
    @SerializedName("tl")
    private Map<String, String> tradeTimeLabels;// 分时交易时段及时间显示Label,不同市场可能有多组时段,比如香港A股

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getMaxRiseRate() {
        return maxRiseRate;
    }

    public void setMaxRiseRate(float maxRiseRate) {
        this.maxRiseRate = round(maxRiseRate);
    }

    public float getMaxFallRate() {
        return maxFallRate;
    }

    public void setMaxFallRate(float maxFallRate) {
        this.maxFallRate = round(maxFallRate);
    }

    public void setTradeTimeLabels(Map<String, String> tradeTimeLabels) {
        this.tradeTimeLabels = tradeTimeLabels;
    }

    public Map<String, String> getTradeTimeLabels() {
        return tradeTimeLabels;
    }

    public int getMinKCount() {
        return minKCount;
    }

    public void setMinKCount(int minKCount) {
        this.minKCount = minKCount;
    }

	public int getMinKGap() {
		return minKGap;
	}

	public void setMinKGap(int minKGap) {
		this.minKGap = minKGap;
	}

	public int getFracNum() {
		return fracNum;
	}

	public void setFracNum(int fracNum) {
		this.fracNum = fracNum;
	}

	public int getGrpCount() {
		return grpCount;
	}

	public void setGrpCount(int grpCount) {
		this.grpCount = grpCount;
	}
    
}

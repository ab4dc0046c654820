/*
 * A serializable bean for one payment method: its id and name, an Integer minimum and maximum
 * charge, and a Float charge rate. It also carries the fee, goods total, agent fee and order total
 * for an order paid that way. None of these amounts are computed or checked against each other
 * here, so callers must fill each one. The name is the only value that is trimmed when set.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class SupportedPayments implements Serializable {
    private static final long serialVersionUID = 5474115685917293340L;

	private Long paymentId;

    private String paymentName;

    private Integer paymentMinCharge;

    private Integer paymentMaxCharge;

    private Float paymentChargeRate;
    //手续费
    private Float chargeFee;
    //商品总价-商品*数量
    private Float goodsTotalMoney;
    //代购费
    private Float agentFee;
    //订单总额
    private Float orderTotal;

    public Long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(Long paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentName(String paymentName) {
        // Null stays null; otherwise surrounding whitespace is removed before storing.
        this.paymentName = paymentName == null ? null : paymentName.trim();
    }

    public Integer getPaymentMinCharge() {
        return paymentMinCharge;
    }

    public void setPaymentMinCharge(Integer paymentMinCharge) {
        this.paymentMinCharge = paymentMinCharge;
    }

    public Integer getPaymentMaxCharge() {
        return paymentMaxCharge;
    }

    public void setPaymentMaxCharge(Integer paymentMaxCharge) {
        this.paymentMaxCharge = paymentMaxCharge;
    }

    public Float getPaymentChargeRate() {
        return paymentChargeRate;
    }

    public void setPaymentChargeRate(Float paymentChargeRate) {
        this.paymentChargeRate = paymentChargeRate;
    }

	public Float getChargeFee() {
		return chargeFee;
	}

	public void setChargeFee(Float chargeFee) {
		this.chargeFee = chargeFee;
	}

	public Float getGoodsTotalMoney() {
		return goodsTotalMoney;
	}

	public void setGoodsTotalMoney(Float goodsTotalMoney) {
		this.goodsTotalMoney = goodsTotalMoney;
	}

	public Float getAgentFee() {
		return agentFee;
	}

	public void setAgentFee(Float agentFee) {
		this.agentFee = agentFee;
	}

	public Float getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(Float orderTotal) {
		this.orderTotal = orderTotal;
	}
    
    
}

/*
 * Groups payment entries into two lists, one for alipays and one for banks. Each setter stores the
 * list reference it is given, and each getter returns null until its list is set.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;
import java.util.List;

public class PaymentsBo implements Serializable{

	private static final long serialVersionUID = 4037946762958965075L;
	
	private List<Payment> alipays;
	
	private List<Payment> banks;

	public List<Payment> getAlipays() {
		return alipays;
	}

	public void setAlipays(List<Payment> alipays) {
		this.alipays = alipays;
	}

	public List<Payment> getBanks() {
		return banks;
	}

	public void setBanks(List<Payment> banks) {
		this.banks = banks;
	}

}

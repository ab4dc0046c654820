package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class PropsGroup implements Serializable {

	private static final long serialVersionUID = 373311386753121303L;

	private String propsIcon;
	private String holdingTips;

	public String getPropsIcon() {
		return propsIcon;
	}

	public void setPropsIcon(String propsIcon) {
		this.propsIcon = propsIcon;
	}

	public String getHoldingTips() {
		return holdingTips;
	}

	public void setHoldingTips(String holdingTips) {
		this.holdingTips = holdingTips;
	}
}

/*
 * Groups the host-stock product metas of one market with the market name, a notice id and two
 * alert flags. allowAlert and alertOpen are separate primitives that default to false, and nothing
 * here links them, so alertOpen can be true while allowAlert is false.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;
import java.util.List;

public class MarketHostStockProduct implements Serializable {

	private static final long serialVersionUID = 58925969129140006L;

	private Long noticeId;
	private String marketName;
	private boolean allowAlert;
	private boolean alertOpen;
	/**
	 * The list is stored and returned as the same reference and may be null.
	 */
	private List<HostStockProductMeta> hostStockProductMetas;

	public Long getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(Long noticeId) {
		this.noticeId = noticeId;
	}

	public String getMarketName() {
		return marketName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public boolean isAllowAlert() {
		return allowAlert;
	}

	public void setAllowAlert(boolean allowAlert) {
		this.allowAlert = allowAlert;
	}

	public boolean isAlertOpen() {
		return alertOpen;
	}

	public void setAlertOpen(boolean alertOpen) {
		this.alertOpen = alertOpen;
	}

	public List<HostStockProductMeta> getHostStockProductMetas() {
		return hostStockProductMetas;
	}

	public void setHostStockProductMetas(List<HostStockProductMeta> hostStockProductMetas) {
		this.hostStockProductMetas = hostStockProductMetas;
	}
}

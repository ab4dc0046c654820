/*
 * Records an offer of a product with quantities, order limits, price, region, trading flags and an
 * agent fee rate, all kept as nullable boxed values. Most accessors store and return fields
 * unchanged. The region setters trim whitespace. getDateAvailableStr returns an explicitly set
 * date string or else formats the stored date with a pattern taken from DateUtil.
 */
package com.zx.datamodels.store.entity;

import com.zx.datamodels.utils.DateUtil;

import java.io.Serializable;
import java.util.Date;

public class ProductAvailability implements Serializable {

	private static final long serialVersionUID = 2174437961549272874L;

	private Long productAvailId;

	private Long productId;

	private Date dateAvailable;

	private Boolean freeShipping;

	private Integer quantity;

	/**
	 * Both order limits are nullable Integers with no check tying them to each other or to
	 * quantity.
	 */
	private Integer quantityOrdMax;

	private Integer quantityOrdMin;

	private Boolean status;

	private String region;

	private String regionVariant;

	/**
	 * The price is kept as a Double, while the agent fee rate below is a Float.
	 */
	private Double productPrice;

	private String remark;
	
	private Long productMetaId;
	
	private String dateAvailableStr;
	
    private Integer transactionType;
    
    private Integer minQuantity;
    
    private Boolean separable;
    
    private Boolean useAgent;
    
    private String pictures;
    
    private Float agentFeeRate;
    
    private Integer quantityTotal;

	public Long getProductAvailId() {
		return productAvailId;
	}

	public void setProductAvailId(Long productAvailId) {
		this.productAvailId = productAvailId;
	}

	public Long getProductId() {
		return productId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public Date getDateAvailable() {
		return dateAvailable;
	}

	public void setDateAvailable(Date dateAvailable) {
		this.dateAvailable = dateAvailable;
	}

	public Boolean getFreeShipping() {
		return freeShipping;
	}

	public void setFreeShipping(Boolean freeShipping) {
		this.freeShipping = freeShipping;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Integer getQuantityOrdMax() {
		return quantityOrdMax;
	}

	public void setQuantityOrdMax(Integer quantityOrdMax) {
		this.quantityOrdMax = quantityOrdMax;
	}

	public Integer getQuantityOrdMin() {
		return quantityOrdMin;
	}

	public void setQuantityOrdMin(Integer quantityOrdMin) {
		this.quantityOrdMin = quantityOrdMin;
	}

	public Boolean getStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		// Trims surrounding whitespace and keeps null, so " east " is stored as "east".
		this.region = region == null ? null : region.trim();
	}

	public String getRegionVariant() {
		return regionVariant;
	}

	public void setRegionVariant(String regionVariant) {
		// The region variant is trimmed the same way as the region.
		this.regionVariant = regionVariant == null ? null : regionVariant.trim();
	}

	public Double getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(Double productPrice) {
		this.productPrice = productPrice;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Long getProductMetaId() {
		return productMetaId;
	}

	public void setProductMetaId(Long productMetaId) {
		this.productMetaId = productMetaId;
	}

	public String getDateAvailableStr() {
		// A string set through the setter takes priority, even when it disagrees with
		// dateAvailable. Only when that string is null is the date formatted, each time the getter
		// is called; the result is not stored back.
		return dateAvailableStr != null?dateAvailableStr:DateUtil.toString(dateAvailable, DateUtil.ymdHmDash.get());
	}

	public void setDateAvailableStr(String dateAvailableStr) {
		// Setting null here switches the getter back to formatting dateAvailable.
		this.dateAvailableStr = dateAvailableStr;
	}

	public Integer getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(Integer transactionType) {
		this.transactionType = transactionType;
	}

	public Integer getMinQuantity() {
		return minQuantity;
	}

	public void setMinQuantity(Integer minQuantity) {
		this.minQuantity = minQuantity;
	}

	public Boolean getSeparable() {
		return separable;
	}

	public void setSeparable(Boolean separable) {
		this.separable = separable;
	}

	public Boolean getUseAgent() {
		return useAgent;
	}

	public void setUseAgent(Boolean useAgent) {
		this.useAgent = useAgent;
	}

	public String getPictures() {
		return pictures;
	}

	public void setPictures(String pictures) {
		this.pictures = pictures;
	}

	public Float getAgentFeeRate() {
		return agentFeeRate;
	}

	public void setAgentFeeRate(Float agentFeeRate) {
		this.agentFeeRate = agentFeeRate;
	}

	public Integer getQuantityTotal() {
		return quantityTotal;
	}

	public void setQuantityTotal(Integer quantityTotal) {
		this.quantityTotal = quantityTotal;
	}

}

/*
 * One product line within an order: ids, name and title, price, several quantity counts, remarks,
 * pictures, a free-shipping flag, a category and attribute view objects for display. The class
 * only stores values; it enforces no relation between the quantities and validates no format.
 */
package com.zx.datamodels.store.entity;

import com.zx.datamodels.store.vo.ProductAttributeVo;

import java.io.Serializable;
import java.util.List;

public class OrderProduct implements Serializable {

	private static final long serialVersionUID = 44947711998705879L;

	private Long orderProductId;
	private Long baikeMetaId;
	private String productName;
	private String productTitle;
	/**
	 * Nullable Double, so an unset price reads as null rather than 0.
	 */
	private Double productPrice;
	/**
	 * The four quantity fields are nullable Integers, and nothing here requires qualified plus
	 * unqualified to equal the delivered quantity or keeps delivered within ordered.
	 */
	private Integer productQuantity;
	/**
	 * The bean property name follows these accessors as they are spelled, so renaming the field or
	 * accessors changes the property name that callers see.
	 */
	private Integer deliveryQuanlity;
	private Integer qualifiedQuantity;
	private Integer unqualifiedQuantity;
	private String productRemark;
	private String agentRemark;
	/**
	 * All pictures are held in one String whose format is not defined here.
	 */
	private String pictures;
	private Boolean freeShipping;
	private Long category;
	/**
	 * List of display attribute objects, stored and returned by reference.
	 */
	private List<ProductAttributeVo> attributeForDisp;

	public Long getOrderProductId() {
		return orderProductId;
	}

	public void setOrderProductId(Long orderProductId) {
		this.orderProductId = orderProductId;
	}

	public Long getBaikeMetaId() {
		return baikeMetaId;
	}

	public void setBaikeMetaId(Long baikeMetaId) {
		this.baikeMetaId = baikeMetaId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public Double getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(Double productPrice) {
		this.productPrice = productPrice;
	}

	public Integer getProductQuantity() {
		return productQuantity;
	}

	public void setProductQuantity(Integer productQuantity) {
		this.productQuantity = productQuantity;
	}

	public Integer getDeliveryQuanlity() {
		return deliveryQuanlity;
	}

	public void setDeliveryQuanlity(Integer deliveryQuanlity) {
		this.deliveryQuanlity = deliveryQuanlity;
	}

	public Integer getQualifiedQuantity() {
		return qualifiedQuantity;
	}

	public void setQualifiedQuantity(Integer qualifiedQuantity) {
		this.qualifiedQuantity = qualifiedQuantity;
	}

	public Integer getUnqualifiedQuantity() {
		return unqualifiedQuantity;
	}

	public void setUnqualifiedQuantity(Integer unqualifiedQuantity) {
		this.unqualifiedQuantity = unqualifiedQuantity;
	}

	public String getProductRemark() {
		return productRemark;
	}

	public void setProductRemark(String productRemark) {
		this.productRemark = productRemark;
	}

	public String getAgentRemark() {
		return agentRemark;
	}

	public void setAgentRemark(String agentRemark) {
		this.agentRemark = agentRemark;
	}

	public String getPictures() {
		return pictures;
	}

	public void setPictures(String pictures) {
		this.pictures = pictures;
	}

	public Boolean getFreeShipping() {
		return freeShipping;
	}

	public void setFreeShipping(Boolean freeShipping) {
		this.freeShipping = freeShipping;
	}

	public Long getCategory() {
		return category;
	}

	public void setCategory(Long category) {
		this.category = category;
	}

	public List<ProductAttributeVo> getAttributeForDisp() {
		return attributeForDisp;
	}

	public void setAttributeForDisp(List<ProductAttributeVo> attributeForDisp) {
		this.attributeForDisp = attributeForDisp;
	}
}

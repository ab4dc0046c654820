/*
 * Product listing that holds ids for the product, its meta, its type, its baike meta and its
 * category, together with the merchant, description, availability, attributes, pictures and trade
 * flags. Related values are kept side by side without being linked, so an id and its object, or a
 * code and its description, stay consistent only if the caller sets both.
 */
package com.zx.datamodels.store.entity;

import com.zx.datamodels.store.vo.ProductAttributeVo;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable {

	private static final long serialVersionUID = 512162286118593919L;

	private Long productId;
	/**
	 * productMetaId and productMeta are set independently, and changing one does not update the
	 * other.
	 */
	private Long productMetaId;
	private HostStockProductMeta productMeta;
	private Long productTypeId;
	private Long baikeMetaId;
	private Long category;
	private Merchant merchant;
	private ProductDescription productDesc;
	private ProductAvailability productAvailability;
	/**
	 * Two separate lists: ProductAttribute entities and ProductAttributeVo objects for display,
	 * each set on its own and returned by reference.
	 */
	private List<ProductAttribute> productAttributes;
	private List<ProductAttributeVo> attributeForDisp;
	private String pictures;
	/**
	 * Boxed Boolean, so the flag may be null besides true or false.
	 */
	private Boolean saleBuyFlag;
	/**
	 * Integer code with its text held separately in transactionTypeDesc; neither one is derived
	 * from the other.
	 */
	private Integer transactionType;
	private String transactionTypeDesc;
	/**
	 * Primitive flag that defaults to false until it is set.
	 */
	private boolean sticky;

	public Long getProductId() {
		return productId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public Long getProductMetaId() {
		return productMetaId;
	}

	public void setProductMetaId(Long productMetaId) {
		this.productMetaId = productMetaId;
	}

	public HostStockProductMeta getProductMeta() {
		return productMeta;
	}

	public void setProductMeta(HostStockProductMeta productMeta) {
		this.productMeta = productMeta;
	}

	public Long getProductTypeId() {
		return productTypeId;
	}

	public void setProductTypeId(Long productTypeId) {
		this.productTypeId = productTypeId;
	}

	public Long getBaikeMetaId() {
		return baikeMetaId;
	}

	public void setBaikeMetaId(Long baikeMetaId) {
		this.baikeMetaId = baikeMetaId;
	}

	public Long getCategory() {
		return category;
	}

	public void setCategory(Long category) {
		this.category = category;
	}

	public Merchant getMerchant() {
		return merchant;
	}

	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}

	public ProductDescription getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(ProductDescription productDesc) {
		this.productDesc = productDesc;
	}

	public ProductAvailability getProductAvailability() {
		return productAvailability;
	}

	public void setProductAvailability(ProductAvailability productAvailability) {
		this.productAvailability = productAvailability;
	}

	public List<ProductAttribute> getProductAttributes() {
		return productAttributes;
	}

	public void setProductAttributes(List<ProductAttribute> productAttributes) {
		this.productAttributes = productAttributes;
	}

	public List<ProductAttributeVo> getAttributeForDisp() {
		return attributeForDisp;
	}

	public void setAttributeForDisp(List<ProductAttributeVo> attributeForDisp) {
		this.attributeForDisp = attributeForDisp;
	}

	public String getPictures() {
		return pictures;
	}

	public void setPictures(String pictures) {
		this.pictures = pictures;
	}

	public Boolean getSaleBuyFlag() {
		return saleBuyFlag;
	}

	public void setSaleBuyFlag(Boolean saleBuyFlag) {
		this.saleBuyFlag = saleBuyFlag;
	}

	public Integer getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(Integer transactionType) {
		this.transactionType = transactionType;
	}

	public String getTransactionTypeDesc() {
		return transactionTypeDesc;
	}

	public void setTransactionTypeDesc(String transactionTypeDesc) {
		this.transactionTypeDesc = transactionTypeDesc;
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}
}

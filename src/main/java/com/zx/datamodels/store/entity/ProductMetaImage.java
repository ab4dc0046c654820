/*
 * Holds one image entry tied to a product meta id, with its path string, type number, default and
 * crop flags. The boxed fields stay null until set. The path setter trims surrounding whitespace
 * and keeps null unchanged.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class ProductMetaImage implements Serializable {

	private static final long serialVersionUID = 8398508088140330735L;

	private Long metaImageId;

	private Boolean defaultImage;

	private Boolean imageCrop;

	/**
	 * The image type is a nullable Integer, and no code here limits or checks its value.
	 */
	private Integer imageType;

	private String productImage;

	private Long productMetaId;

	public Long getMetaImageId() {
		return metaImageId;
	}

	public void setMetaImageId(Long metaImageId) {
		this.metaImageId = metaImageId;
	}

	public Boolean getDefaultImage() {
		return defaultImage;
	}

	public void setDefaultImage(Boolean defaultImage) {
		this.defaultImage = defaultImage;
	}

	public Boolean getImageCrop() {
		return imageCrop;
	}

	public void setImageCrop(Boolean imageCrop) {
		this.imageCrop = imageCrop;
	}

	public Integer getImageType() {
		return imageType;
	}

	public void setImageType(Integer imageType) {
		this.imageType = imageType;
	}

	public String getProductImage() {
		return productImage;
	}

	public void setProductImage(String productImage) {
		// A path given as " a.jpg " is stored as "a.jpg"; a null path stays null.
		this.productImage = productImage == null ? null : productImage.trim();
	}

	public Long getProductMetaId() {
		return productMetaId;
	}

	public void setProductMetaId(Long productMetaId) {
		this.productMetaId = productMetaId;
	}

}

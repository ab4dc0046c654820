/*
 * Serializable bean grouping a product meta record's identifiers, names and first-level category.
 * Every field is a wrapper type, so each reads null until its setter runs.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class ProductMeta implements Serializable {

	private static final long serialVersionUID = 1080049356316294440L;

	private Long productMetaId;
	/**
	 * Kept as a separate Long from productMetaId; nothing in this class links the two ids.
	 */
	private Long baikeMetaId;
	private String name;
	private String displayName;
	/**
	 * cateLevel1 holds the id and cateLevel1Name its label, but the class does not keep them in
	 * step, so callers set both.
	 */
	private Long cateLevel1;
	private String cateLevel1Name;

	public Long getProductMetaId() {
		return productMetaId;
	}

	public void setProductMetaId(Long productMetaId) {
		this.productMetaId = productMetaId;
	}

	public Long getBaikeMetaId() {
		return baikeMetaId;
	}

	public void setBaikeMetaId(Long baikeMetaId) {
		this.baikeMetaId = baikeMetaId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Long getCateLevel1() {
		return cateLevel1;
	}

	public void setCateLevel1(Long cateLevel1) {
		this.cateLevel1 = cateLevel1;
	}

	public String getCateLevel1Name() {
		return cateLevel1Name;
	}

	public void setCateLevel1Name(String cateLevel1Name) {
		this.cateLevel1Name = cateLevel1Name;
	}
}

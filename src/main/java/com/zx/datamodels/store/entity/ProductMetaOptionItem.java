/*
 * Extends the product meta id and item id pair from ProductMetaOptionItemKey with an option item's
 * name, description, code, logo, state, order, level and parent id. Name, description and code are
 * trimmed on set, while the logo is stored as given.
 */
package com.zx.datamodels.store.entity;

public class ProductMetaOptionItem extends ProductMetaOptionItemKey {
	private String itemName;

	private String itemDesc;

	private Boolean state;

	/**
	 * Order and level are boxed Bytes, so they hold only values from -128 to 127, or null.
	 */
	private Byte itemOrder;

	/**
	 * The parent link is a Long id held as a plain value, not a reference to another item object.
	 */
	private Long itemParent;

	private String itemCode;

	private Byte itemLevel;
	
	private String itemLogo;
	
	/**
	 * 是否支持多选(true:是 false:否)
	 */
	private Boolean multiSelectable;
	
	/**
	 * 可供筛选(true:是 false:否)
	 */
	private Boolean filterEnable;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		// Trims surrounding whitespace and keeps null unchanged; the description and code setters
		// below do the same.
		this.itemName = itemName == null ? null : itemName.trim();
	}

	public String getItemDesc() {
		return itemDesc;
	}

	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc == null ? null : itemDesc.trim();
	}

	public Boolean getState() {
		return state;
	}

	public void setState(Boolean state) {
		this.state = state;
	}

	public Byte getItemOrder() {
		return itemOrder;
	}

	public void setItemOrder(Byte itemOrder) {
		this.itemOrder = itemOrder;
	}

	public Long getItemParent() {
		return itemParent;
	}

	public void setItemParent(Long itemParent) {
		this.itemParent = itemParent;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode == null ? null : itemCode.trim();
	}

	public Byte getItemLevel() {
		return itemLevel;
	}

	public void setItemLevel(Byte itemLevel) {
		this.itemLevel = itemLevel;
	}

	public String getItemLogo() {
		return itemLogo;
	}

	public void setItemLogo(String itemLogo) {
		// Unlike the other text setters, the logo setter does not trim, so surrounding spaces are
		// kept.
		this.itemLogo = itemLogo;
	}

	public Boolean getMultiSelectable() {
		return multiSelectable;
	}

	public void setMultiSelectable(Boolean multiSelectable) {
		this.multiSelectable = multiSelectable;
	}

	public Boolean getFilterEnable() {
		return filterEnable;
	}

	public void setFilterEnable(Boolean filterEnable) {
		this.filterEnable = filterEnable;
	}

}

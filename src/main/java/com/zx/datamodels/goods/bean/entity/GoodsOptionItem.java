/*
 * Serializable node in a tree of goods options: each item can hold child items in subOptions and
 * also records a parent id. These are independent fields, so nothing here keeps itemParent equal
 * to the enclosing item's itemId; whoever builds the tree must set both. The three capability
 * flags are boxed Booleans that can be null, while selected is a primitive that starts false.
 */
package com.zx.datamodels.goods.bean.entity;

import java.io.Serializable;
import java.util.List;

public class GoodsOptionItem implements Serializable {

	private static final long serialVersionUID = 559834385327177834L;

	private Long itemId;
	private Long itemParent;
	private String itemName;
	private Boolean multipleSelectable;
	private Boolean filterableInList;
	private Boolean filterableInSidebar;
	/**
	 * Recursive list. A leaf may have either a null list or an empty one, so code walking the tree
	 * should treat both as having no children.
	 */
	private List<GoodsOptionItem> subOptions;
	private boolean selected;

	public Long getItemId() {
		return itemId;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

	public Long getItemParent() {
		return itemParent;
	}

	public void setItemParent(Long itemParent) {
		this.itemParent = itemParent;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public Boolean getMultipleSelectable() {
		return multipleSelectable;
	}

	public void setMultipleSelectable(Boolean multipleSelectable) {
		this.multipleSelectable = multipleSelectable;
	}

	public Boolean getFilterableInList() {
		return filterableInList;
	}

	public void setFilterableInList(Boolean filterableInList) {
		this.filterableInList = filterableInList;
	}

	public Boolean getFilterableInSidebar() {
		return filterableInSidebar;
	}

	public void setFilterableInSidebar(Boolean filterableInSidebar) {
		this.filterableInSidebar = filterableInSidebar;
	}

	public List<GoodsOptionItem> getSubOptions() {
		return subOptions;
	}

	public void setSubOptions(List<GoodsOptionItem> subOptions) {
		this.subOptions = subOptions;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

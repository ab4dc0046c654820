/*
 * Serializable bean describing a group of props for display: id, name, description, icon, holding
 * tips, a group attribute with its own icon, and the member Props list. Nesting runs from
 * PropsGroup to Props to PropsPrice, and PropsGroupBo wraps a group with per-holder purchase
 * state.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;
import java.util.List;

public class PropsGroup implements Serializable {

	private static final long serialVersionUID = 373311386753121303L;

	private Long propsGroupId;
	private String propsGroupName;
	private String propsDesc;
	private String propsIcon;
	/**
	 * holdingTips is stored as given; nothing here ties it to PropsGroupBo.holdingThis.
	 */
	private String holdingTips;
	private String groupAttr;
	private String groupAttrIcon;
	/**
	 * The list is held by reference, so edits made to it after setProps also change this group.
	 */
	private List<Props> props;

	public Long getPropsGroupId() {
		return propsGroupId;
	}

	public void setPropsGroupId(Long propsGroupId) {
		this.propsGroupId = propsGroupId;
	}

	public String getPropsGroupName() {
		return propsGroupName;
	}

	public void setPropsGroupName(String propsGroupName) {
		this.propsGroupName = propsGroupName;
	}

	public String getPropsDesc() {
		return propsDesc;
	}

	public void setPropsDesc(String propsDesc) {
		this.propsDesc = propsDesc;
	}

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

	public String getGroupAttr() {
		return groupAttr;
	}

	public void setGroupAttr(String groupAttr) {
		this.groupAttr = groupAttr;
	}

	public String getGroupAttrIcon() {
		return groupAttrIcon;
	}

	public void setGroupAttrIcon(String groupAttrIcon) {
		this.groupAttrIcon = groupAttrIcon;
	}

	public List<Props> getProps() {
		return props;
	}

	public void setProps(List<Props> props) {
		this.props = props;
	}
}

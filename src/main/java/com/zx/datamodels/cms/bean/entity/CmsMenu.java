/*
 * A serializable node in a menu tree, where each menu holds its children in subMenus. clone copies
 * the whole subtree, so edits to the copy's child list or to its children do not reach the source
 * tree. Setters for name, icon and redirect target trim their input and keep null as null.
 */
package com.zx.datamodels.cms.bean.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CmsMenu implements Serializable, Cloneable {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible while the class keeps the
	 * same fields.
	 */
	private static final long serialVersionUID = 3642503275671642894L;

	private Integer menuId;

	private String menuGroup;

	private String menuCode;

	private String menuName;

	private Integer parentId;

	private Integer menuType;

	private Integer position;

	private String menuIcon;

	private Integer seq;

	private Integer hierarchyNum;

	private Integer useFlg;

	private String redirectTarget;

	private boolean actived;

	/**
	 * Starts empty rather than null, because clone iterates this list and it must be non-null at
	 * that point.
	 */
	private List<CmsMenu> subMenus = new ArrayList<CmsMenu>();

	public Integer getMenuId() {
		return menuId;
	}

	public void setMenuId(Integer menuId) {
		this.menuId = menuId;
	}

	public String getMenuGroup() {
		return menuGroup;
	}

	public void setMenuGroup(String menuGroup) {
		this.menuGroup = menuGroup;
	}

	public String getMenuCode() {
		return menuCode;
	}

	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		// Trims surrounding whitespace, so " Home " is stored as "Home".
		this.menuName = menuName == null ? null : menuName.trim();
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public Integer getMenuType() {
		return menuType;
	}

	public void setMenuType(Integer menuType) {
		this.menuType = menuType;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public String getMenuIcon() {
		return menuIcon;
	}

	public void setMenuIcon(String menuIcon) {
		this.menuIcon = menuIcon == null ? null : menuIcon.trim();
	}

	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
	}

	public Integer getHierarchyNum() {
		return hierarchyNum;
	}

	public void setHierarchyNum(Integer hierarchyNum) {
		this.hierarchyNum = hierarchyNum;
	}

	public Integer getUseFlg() {
		return useFlg;
	}

	public void setUseFlg(Integer useFlg) {
		this.useFlg = useFlg;
	}

	public String getRedirectTarget() {
		return redirectTarget;
	}

	public void setRedirectTarget(String redirectTarget) {
		this.redirectTarget = redirectTarget == null ? null : redirectTarget
				.trim();
	}

	public List<CmsMenu> getSubMenus() {
		return subMenus;
	}

	public void setSubMenus(List<CmsMenu> subMenus) {
		this.subMenus = subMenus;
	}

	public boolean getActived() {
		return actived;
	}

	public void setActived(boolean actived) {
		this.actived = actived;
	}

	@Override
	public CmsMenu clone() {
		try {
			// super.clone copies every field shallowly, including the subMenus reference, which is
			// replaced below.
			CmsMenu other = (CmsMenu) super.clone();
			List<CmsMenu> subMenus = new ArrayList<CmsMenu>();
			// Each child is cloned recursively, so the recursion goes as deep as the tree.
			for (CmsMenu item : this.subMenus) {
				CmsMenu cloneItem = item.clone();
				subMenus.add(cloneItem);
			}
			other.subMenus = subMenus;
			return other;
		} catch (CloneNotSupportedException e) {
			// Cannot occur in practice because the class implements Cloneable; it is wrapped as
			// unchecked so callers need no catch.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		// Printing subMenus calls toString on each child, so the whole subtree is printed.
		return "CmsMenu [menuId=" + menuId + ", menuGroup=" + menuGroup
				+ ", menuCode=" + menuCode + ", menuName=" + menuName
				+ ", parentId=" + parentId + ", menuType=" + menuType
				+ ", position=" + position + ", menuIcon=" + menuIcon
				+ ", seq=" + seq + ", hierarchyNum=" + hierarchyNum
				+ ", useFlg=" + useFlg + ", redirectTarget=" + redirectTarget
				+ ", actived=" + actived + ", subMenus=" + subMenus + "]";
	}

}

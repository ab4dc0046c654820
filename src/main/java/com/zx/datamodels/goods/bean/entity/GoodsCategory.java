/*
 * A serializable bean for one goods category that can form a tree. The parent is held only as an
 * id and a name in cateParent and cateParentName, and the children are held as objects in
 * childCategories. Option items sit in a separate list beside the children. Name and description
 * setters trim their input. The other setters store values as given. addChild creates the child
 * list on first use and skips a child that is already in it.
 */
package com.zx.datamodels.goods.bean.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsCategory implements Serializable {
    private static final long serialVersionUID = 5919732581503742430L;

    private Integer cateId;

    /**
     * Parent id only, so walking upward needs a lookup by id; walking downward uses
     * childCategories.
     */
    private Integer cateParent;

    /**
     * Stored untrimmed, unlike cateName, so the two can differ in surrounding whitespace for the
     * same text.
     */
    private String cateParentName;

    private String cateName;

    private String cateDesc;

    private Boolean state;

    private Byte cateOrder;

    private String cateLocate;

    private Short cateModule;

    private String cateLogo;

    /**
     * Stays null until addChild or setChildCategories runs, so callers of getChildCategories must
     * handle null.
     */
    private List<GoodsCategory> childCategories;

    private List<GoodsOptionItem> cateOptions;

    public Integer getCateId() {
        return cateId;
    }

    public void setCateId(Integer cateId) {
        this.cateId = cateId;
    }

    public Integer getCateParent() {
        return cateParent;
    }

    public void setCateParent(Integer cateParent) {
        this.cateParent = cateParent;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        // Null stays null; "  Coins " is stored as "Coins".
        this.cateName = cateName == null ? null : cateName.trim();
    }

    public String getCateDesc() {
        return cateDesc;
    }

    public void setCateDesc(String cateDesc) {
        this.cateDesc = cateDesc == null ? null : cateDesc.trim();
    }

    public Boolean getState() {
        return state;
    }

    public void setState(Boolean state) {
        this.state = state;
    }

    public Byte getCateOrder() {
        return cateOrder;
    }

    public void setCateOrder(Byte cateOrder) {
        this.cateOrder = cateOrder;
    }

    public String getCateParentName() {
        return cateParentName;
    }

    public void setCateParentName(String cateParentName) {
        this.cateParentName = cateParentName;
    }

    public String getCateLocate() {
        return cateLocate;
    }

    public void setCateLocate(String cateLocate) {
        this.cateLocate = cateLocate;
    }

    public List<GoodsOptionItem> getCateOptions() {
        return cateOptions;
    }

    public void setCateOptions(List<GoodsOptionItem> cateOptions) {
        this.cateOptions = cateOptions;
    }

    public List<GoodsCategory> getChildCategories() {
        return childCategories;
    }

    public void setChildCategories(List<GoodsCategory> childCategories) {
        // Keeps the caller's list itself, so later addChild calls append into that same list
        // object.
        this.childCategories = childCategories;
    }

    public void addChild(GoodsCategory category) {
        if( childCategories == null) {
            childCategories = new ArrayList<>();
        }
        // contains relies on equals, which this class does not override, so only the very same
        // instance counts as a duplicate; two separate objects with the same cateId are both
        // added.
        if( !childCategories.contains(category)) {
            childCategories.add(category);
        }
    }

    public Short getCateModule() {
        return cateModule;
    }

    public void setCateModule(Short cateModule) {
        this.cateModule = cateModule;
    }

    public String getCateLogo() {
        return cateLogo;
    }

    public void setCateLogo(String cateLogo) {
        this.cateLogo = cateLogo;
    }

    @Override
    public String toString() {
        // Children print through their own toString, so the output nests one level per depth of
        // the tree.
        return "GoodsCategory{" +
                "cateId=" + cateId +
                ", cateParent=" + cateParent +
                ", cateParentName='" + cateParentName + '\'' +
                ", cateName='" + cateName + '\'' +
                ", cateDesc='" + cateDesc + '\'' +
                ", state=" + state +
                ", cateOrder=" + cateOrder +
                ", cateLocate='" + cateLocate + '\'' +
                ", cateModule=" + cateModule +
                ", cateLogo='" + cateLogo + '\'' +
                ", childCategories=" + childCategories +
                ", cateOptions=" + cateOptions +
                '}';
    }
}

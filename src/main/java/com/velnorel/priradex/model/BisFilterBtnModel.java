/*
 * Serializable bean that holds a filter button's display and sort settings along with its current
 * selection. Each accessor only reads or writes its own field, with no checks.
 */
package com.velnorel.priradex.model;

import com.zx.datamodels.goods.bean.entity.GoodsOptionItem;

import java.io.Serializable;

public class BisFilterBtnModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 654517519308411280L;

    private int type;
    private String title;
    private int order;
    private String orderName;
    private GoodsOptionItem goodsOptionItem;
    /**
     * -1 means no item is selected; a new instance starts here, not at 0, until setSelectedItem is
     * called.
     */
    private int selectedItem = -1;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public GoodsOptionItem getGoodsOptionItem() {
        return goodsOptionItem;
    }

    public void setGoodsOptionItem(GoodsOptionItem goodsOptionItem) {
        this.goodsOptionItem = goodsOptionItem;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }
}

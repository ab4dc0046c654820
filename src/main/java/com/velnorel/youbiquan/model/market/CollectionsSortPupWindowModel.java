/*
 * Extends MenuPopupItem with two int sort settings, sortBy and sortOrder, both zero until set. The
 * code that reads them decides what each value selects.
 */
package com.velnorel.youbiquan.model.market;

import com.velnorel.base.view.MenuPopupItem;

public class CollectionsSortPupWindowModel extends MenuPopupItem {

    private int sortBy;
    private int sortOrder;

    public int getSortBy() {
        return sortBy;
    }

    public void setSortBy(int sortBy) {
        this.sortBy = sortBy;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}

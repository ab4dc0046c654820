package com.velnorel.youbiquan.model.market;

import com.velnorel.base.view.MenuItem2;

public class CollectionsSortPupWindowModel extends MenuItem2 {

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

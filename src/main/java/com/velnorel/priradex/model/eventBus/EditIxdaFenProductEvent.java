/*
 * Event describing an edit to one product, reusing the ACTION_TYPE_* codes 1 to 8 for the kind of
 * edit. productId is fixed at construction, while editAction is set afterwards through
 * setEditAction; until then it stays 0, which matches none of the action codes.
 */
package com.velnorel.priradex.model.eventBus;

public class EditIxdaFenProductEvent {

    /**
     * 置顶
     */
    public static final int ACTION_TYPE_TOP = 1;

    /**
     * 置顶取消
     */
    public static final int ACTION_TYPE_TOP_CANCEL = 2;

    /**
     * 上架
     */
    public static final int ACTION_TYPE_UP = 3;

    /**
     * 下架
     */
    public static final int ACTION_TYPE_BOTTOM = 4;

    /**
     * 锁定
     */
    public static final int ACTION_TYPE_LOCK = 5;

    /**
     * 取消锁定
     */
    public static final int ACTION_TYPE_LOCK_CANCEL = 6;

    /**
     * 移动
     */
    public static final int ACTION_TYPE_MOVE = 7;

    /**
     * 删除
     */
    public static final int ACTION_TYPE_DELETE = 8;

    /**
     * 产品id
     */
    protected long productId;

    /**
     * 操作类型
     */
    protected int editAction;

    /**
     * Only the product id is taken here, so a sender must call setEditAction separately to say
     * which action happened.
     */
    public EditIxdaFenProductEvent(long productId) {
        this.productId = productId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public int getEditAction() {
        return editAction;
    }

    public void setEditAction(int editAction) {
        this.editAction = editAction;
    }
}

package com.velnorel.priradex.model;

import com.zx.datamodels.common.request.Request;

/**
 * Request for one product-management action. action_type takes the ACTION_TYPE_* codes 1 to 8,
 * which match those in EditIxdaFenProductEvent. sub_type only matters for pinning.
 */
public class ManageSoptGoodsRequest extends Request {
    private static final long serialVersionUID = 6635334641566694477L;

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
     * 置顶范围 门店置顶
     */
    public static final int TOP_TYPE_STORE = 1;

    /**
     * 置顶范围 品类置顶
     */
    public static final int TOP_TYPE_SORT = 2;

    /**
     * 置顶范围 版块
     */
    public static final int TOP_TYPE_PLATE = 3;

    /**
     * 产品
     */
    private long product_id;
    /**
     * 操作类型
     */
    private int action_type;
    /**
     * 置顶范围
     */
    private String sub_type;

    public long getProduct_id() {
        return product_id;
    }

    public void setProduct_id(long product_id) {
        this.product_id = product_id;
    }

    public int getAction_type() {
        return action_type;
    }

    public void setAction_type(int action_type) {
        this.action_type = action_type;
    }

    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }
}

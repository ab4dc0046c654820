/*
 * A serializable bean for one recommendation record. It holds the recommended merchant or product,
 * the recommending user's id, the display position, the type and status codes, and the start/end
 * window. It also carries product name, title and price copied onto the record, plus an attached
 * User object. Only setRecProductName normalises its input; every other setter stores the value as
 * given.
 */
package com.zx.datamodels.store.entity;

import com.zx.datamodels.user.bean.entity.User;

import java.io.Serializable;
import java.util.Date;

public class RecommendMerchant implements Serializable {
    /**
     * Fixed so that instances serialized earlier still deserialize; changing it makes those old
     * streams fail to load.
     */
    private static final long serialVersionUID = -937333090676458774L;
    /**
     * 推荐id
     */
    private Long recMerchantId;

    /**
     * 推荐的卖家
     */
    private Long merchantId;

    /**
     * 推荐人id
     */
    private Long userId;

    /**
     * 推荐位置 1 2 3
     */
    private Integer position;

    /**
     * 推荐类型 1-卖家 2-货品
     */
    private Integer recType;

    /**
     * 状态 1:有效 2:无效
     */
    private Integer recStatus;

    /**
     * 推荐生效时间
     */
    private Date startTime;

    /**
     * 推荐结束时间
     */
    private Date endTime;

    private Date createDate;

    /**
     * 推荐的货品
     */
    private Long recProductId;

    /**
     * 货品名字
     */
    private String recProductName;
    /**
     * 货品标题
     */
    private String recProductTitle;
    /**
     * 价格
     */
    private Double recProductPrice;

    /**
     * 是否限时推广
     */
    private Boolean promotionFlag;

    /**
     * Separate from userId and not kept in sync with it: setting one leaves the other untouched,
     * so callers populate both if both are read.
     */
    private User userObj;


    public Long getRecMerchantId() {
        return recMerchantId;
    }

    public void setRecMerchantId(Long recMerchantId) {
        this.recMerchantId = recMerchantId;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getRecType() {
        return recType;
    }

    public void setRecType(Integer recType) {
        this.recType = recType;
    }

    public Integer getRecStatus() {
        return recStatus;
    }

    public void setRecStatus(Integer recStatus) {
        this.recStatus = recStatus;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Long getRecProductId() {
        return recProductId;
    }

    public void setRecProductId(Long recProductId) {
        this.recProductId = recProductId;
    }

    public String getRecProductName() {
        return recProductName;
    }

    public void setRecProductName(String recProductName) {
        // Null stays null and other values lose surrounding whitespace, e.g. "  Tea  " is stored
        // as "Tea".
        this.recProductName = recProductName == null ? null : recProductName.trim();
    }

    public Double getRecProductPrice() {
        return recProductPrice;
    }

    public void setRecProductPrice(Double recProductPrice) {
        this.recProductPrice = recProductPrice;
    }

    public Boolean getPromotionFlag() {
        return promotionFlag;
    }

    public void setPromotionFlag(Boolean promotionFlag) {
        this.promotionFlag = promotionFlag;
    }

    public User getUserObj() {
        return userObj;
    }

    public void setUserObj(User userObj) {
        this.userObj = userObj;
    }

    public String getRecProductTitle() {
        return recProductTitle;
    }

    public void setRecProductTitle(String recProductTitle) {
        // Unlike the product name, the title is stored untrimmed.
        this.recProductTitle = recProductTitle;
    }
}

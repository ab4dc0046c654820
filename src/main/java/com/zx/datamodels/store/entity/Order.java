/*
 * Holds every detail of one store order as a plain serializable object: billing, delivery and
 * agent contact data, card and bank-transfer payment fields, money amounts, review, cancel and
 * arbitration state, and links to related users, merchants, products and actions. Most members are
 * a field with a getter and setter. Many String setters trim their input before storing it, while
 * others store the value exactly as given. Two getters derive display text when no explicit text
 * has been set: the order-type label, which looks up the nested OrderTypeDef constants, and the
 * purchase-time string, which formats datePurchased through DateUtil. Nothing in the class checks
 * values or keeps amounts, statuses and related objects consistent with each other.
 */
package com.zx.datamodels.store.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.zx.datamodels.store.alipay.entity.AlipayNotice;
import com.zx.datamodels.user.bean.entity.User;
import com.zx.datamodels.utils.DateUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Java serialization writes all non-transient fields, so every non-null object held here, such as
 * User, Merchant, OrderAction, Payment, AlipayNotice and each OrderProduct in the list, must
 * itself be serializable or writing the order fails. When fastjson serializes an order it reads
 * the getters, so the derived order-type label and purchase-time string appear in JSON even when
 * their backing fields are null.
 */
public class Order implements Serializable {
	/**
	 * Java serialization checks this number when reading an order back, so changing it makes
	 * previously serialized orders unreadable.
	 */
	private static final long   serialVersionUID = 587240359276813981L;
	private Long orderId;

    /**
     * Billing address parts go through trimming setters. A value of "  Main St " is stored as
     * "Main St", and a whitespace-only value becomes the empty string rather than null.
     */
    private String billingStreetAddress;

    private String billingCity;

    private String billingCompany;

    private String billingFirstName;

    private String billingLastName;

    private String billingPostcode;

    private String billingState;

    private String billingTelephone;

    /**
     * channel and the card fields below pass through the same null-preserving trim. No format,
     * length or digit check is done on them here.
     */
    private String channel;

    private String cardType;

    private String ccCvv;

    private String ccExpires;

    private String ccNumber;

    private String ccOwner;

    /**
     * Stored as handed in, with no rounding or scale change applied by this class.
     */
    private BigDecimal currencyValue;

    /**
     * A Boolean wrapper, so it can be true, false or null. Callers that unbox it to boolean must
     * handle null first.
     */
    private Boolean customerAgreed;

    private String customerEmailAddress;

    private Long userId;

    /**
     * Also the source for getDatePurchasedStr when datePurchasedStr is null. Date is mutable and
     * the setter keeps the caller's instance, so changing that Date later changes the formatted
     * text too.
     */
    private Date datePurchased;

    private String deliveryStreetAddress;

    private String deliveryCity;

    private String deliveryCompany;

    private String deliveryFirstName;

    private String deliveryLastName;

    private String deliveryPostcode;

    private String deliveryState;

    private String deliveryTelephone;

    private String ipAddress;

    private Date lastModified;

    private String locale;

    private Date orderDateFinished;

    /**
     * Compared by value against OrderTypeDef constants in getOrderTypeStr. This class does not
     * restrict which numbers may be stored.
     */
    private Integer orderType;

    private String paymentModuleCode;

    private Integer paymentType;

    private String shippingModuleCode;

    /**
     * Set directly. No code here adds up goodsTotal, fees or agentFee to produce it, so keeping
     * the amounts consistent is up to whoever fills the order.
     */
    private BigDecimal orderTotal;

    private Integer billingCountryId;

    private Long billingZoneId;

    private Long currencyId;

    private Integer deliveryCountryId;

    private Long deliveryZoneId;

    private Long merchantId;

    private String orderCode;
    
    /**
     * The numeric status and orderStatusStr are set separately. Unlike the order-type label, no
     * text is derived from this code, so the two can disagree if only one is updated.
     */
    private Integer orderStatus;
    
    private String orderStatusStr;
    
    /**
     * The setter stores the list reference and the getter returns that same list, so changes made
     * through either side are visible to every holder of the order.
     */
    private List<OrderProduct> orderProducts;
    
    private User user;
    
    private String deliverySnapshot;
    
    private Merchant merchant;
    
    /**
     * A nullable Boolean. Its three states are not interpreted anywhere in this class.
     */
    private Boolean saleBuyFlag;
    
    /**
     * The remark setters store text exactly as given, with no trimming, unlike the address and
     * contact setters above.
     */
    private String buyerRemark;
    private String sellerRemark;
    
    /**
     * Picture fields are single strings. This class neither splits nor parses them.
     */
    private String buyerRemarkPictures;
    private String sellerRemarkPictures;
    
    /**
     * Held independently of orderTotal and refundProcessed. No check here keeps a refund within
     * the order total.
     */
    private BigDecimal refundTotal; //退款金额
    
    /**
     * A full action list plus separate single-action references (remark actions, listItemAction,
     * lastAction). These references are set on their own and are not looked up from this list.
     */
    private List<OrderAction> actions;
    
    private String cancelReason; //取消订单原因
    
    private String cancelReasonDesc;//取消订单原因描述
    
    private OrderAction sellerRemarkAction;
    private OrderAction buyerRemarkAction;
    
    private OrderAction listItemAction;
    
    private String cancelRemark; //取消原因备注
    
    private String transactionId; //外部支付平台交易流水号
    
    /**
     * When non-null, this overrides the label that getOrderTypeStr would otherwise derive from
     * orderType. Setting it back to null brings the derivation back.
     */
    private String orderTypeStr;//订单类型文字描述
    
    /**
     * When non-null, getDatePurchasedStr returns it verbatim in place of formatting datePurchased.
     */
    private String datePurchasedStr;//下单时间，文字描述
    
    /**
     * A Float rate kept next to the BigDecimal chargeFee. No code here computes one from the
     * other.
     */
    private Float chargeRate;
    
    private Long productType;//商品类型
    
    /**
     * Review status codes for buyer and seller are stored as plain Integers, with no meaning
     * attached in this class.
     */
    private Integer buyerReviewedStatus;//买家评论状态
    
    private Integer  sellerReviewedStatus;//卖家评论状态
    
    private Long sellerUserId; //卖家userId
    
    private BigDecimal chargeFee;//手续费
    
    private String sellerRejectReason; //卖家拒绝接单的原因
    
    /**
     * cancelStatus is held apart from orderStatus and the cancel reason fields. The class does not
     * tie them together.
     */
    private Integer cancelStatus;//取消状态
    
    private BigDecimal revenueTotal;
    
    /**
     * Set directly and not read from the last entry of actions, so it can differ from that list.
     */
    private OrderAction lastAction; //该订单最后一个操作
    
    private User sellerUser;

    private Float successRate;
    
    /**
     * The payment notice object is kept by reference alongside transactionId. The two are not
     * cross-checked here.
     */
    private AlipayNotice alipayNotice;
    
    private Boolean refundProcessed;
    
    /**
     * Buyer and seller service fees are separate BigDecimals. Neither is derived from chargeRate
     * or chargeFee in this class.
     */
    private BigDecimal buyerPayFee;//买家服务费
    
    private BigDecimal sellerPayFee;//卖家服务费
    
    private Merchant buyerMerchant;//买家店铺
    private Merchant sellerMerchant;//卖家店铺
    
    /**
     * 代理信息
     */
    private String agentStreetAddress;
    /**
     * The agent contact fields, including agentStreetAddress above, use plain setters with no
     * trim, so surrounding spaces are kept, unlike the billing and delivery setters.
     */
    private String agentCity;
	private String agentPostcode;
    private String agentState;
    private String agentDistrict; 
    private String agentTelephone;
    private String agentLastName;
    private String agentFirstName;
    private String agentCompany;
    private Long agentUserId;
    private Long agentMerchantId;
    /**
     * A numeric courier code stored as given. Its values are not mapped to names here.
     */
    private Integer shippingCommany;//快递公司
    private String paymentProofPictures;//支付凭证
    private String agentToBuyerDeliveryCode;//代理与买家之间的快递单号
    private String agentToSellerDeliveryCode;//代理与卖家之间的快递单号
    private String agentName;//代理商名称
    /**
     * The seller and buyer Payment objects exist alongside the flat buyerPayment and sellerPayment
     * fields further down. Setting one does not update the other.
     */
    private Payment sellerPayment;//收款人信息
    private Payment buyerPayment;//付款人信息
    
    /**
     * The district fields are stored untrimmed, unlike the other billing and delivery address
     * parts.
     */
    private String billingDistrict;
    private String deliveryDistrict;
    
    private BigDecimal goodsTotal;//商品价格
    
    /**
     * Agent fee and goods total are plain amounts. Nothing here combines them into orderTotal.
     */
    private BigDecimal agentFee;//代理费用
    /**
     * 代理是否已经核对款项无误
     */
    private Boolean agentChecked; 
    
    /**人民币支付对应字段*/
    /*付款人信息*/
    private String buyerPaymentAccountName;//买家付款人姓名
    /**
     * These bank-transfer fields, and the channel name and address fields below, are trimmed on
     * set with null kept as null. The channel codes are stored as given.
     */
    private String buyerPaymentAccountCardNumber;//买家付款账号
    /*卖家收款方信息(买家付款的目标账户信息)*/
    private Integer buyerPaymentChannel;//支付渠道
    private String buyerPaymentChannelName;//渠道名称
    private String buyerPaymentChannelAddress;
    /*卖家收款人信息*/
    private String sellerPaymentAccountName;//收款人
    private String sellerPaymentAccountCardNumber;
    /*卖家付款方信息(卖家提现的目标账户信息)*/
    private Integer sellerPaymentChannel;//支付渠道
    private String sellerPaymentChannelName;
    private String sellerPaymentChannelAddress;
    
    /**
     * Stored as one string with no parsing, like the other picture fields.
     */
    private String arbitrationRemarkPictures;//仲裁补充材料下标
    /**
     * fastjson's serialize = false drops this property, and the two deletion flags below, from
     * JSON output. Java serialization still writes them.
     */
    @JSONField(serialize = false)
    private String buyerDel;//买家是否删除
    @JSONField(serialize = false)
    private String sellerDel;//卖家是否删除
    @JSONField(serialize = false)
    private String agentDel;//代理是否删除
    
    /**
     * 仲裁相关的属性
     */
    private Integer arbitrationStatus;//仲裁状态
    /**
     * The arbitration fields are independent values with no transition rules enforced here, so any
     * status can be set with any reason or result.
     */
    private Integer arbitrationApplier;//申请仲裁人
    private String arbitrationReason;//仲裁申请原因
    private String arbitrationResult;//仲裁申请处理结果
    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getBillingStreetAddress() {
        return billingStreetAddress;
    }

    public void setBillingStreetAddress(String billingStreetAddress) {
        // Example of the trim pattern used by these setters: null stays null, " Paris " becomes
        // "Paris", and "   " becomes "".
        this.billingStreetAddress = billingStreetAddress == null ? null : billingStreetAddress.trim();
    }

    public String getBillingCity() {
        return billingCity;
    }

    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity == null ? null : billingCity.trim();
    }

    public String getBillingCompany() {
        return billingCompany;
    }

    public void setBillingCompany(String billingCompany) {
        this.billingCompany = billingCompany == null ? null : billingCompany.trim();
    }

    public String getBillingFirstName() {
        return billingFirstName;
    }

    public void setBillingFirstName(String billingFirstName) {
        this.billingFirstName = billingFirstName == null ? null : billingFirstName.trim();
    }

    public String getBillingLastName() {
        return billingLastName;
    }

    public void setBillingLastName(String billingLastName) {
        this.billingLastName = billingLastName == null ? null : billingLastName.trim();
    }

    public String getBillingPostcode() {
        return billingPostcode;
    }

    public void setBillingPostcode(String billingPostcode) {
        this.billingPostcode = billingPostcode == null ? null : billingPostcode.trim();
    }

    public String getBillingState() {
        return billingState;
    }

    public void setBillingState(String billingState) {
        this.billingState = billingState == null ? null : billingState.trim();
    }

    public String getBillingTelephone() {
        return billingTelephone;
    }

    public void setBillingTelephone(String billingTelephone) {
        this.billingTelephone = billingTelephone == null ? null : billingTelephone.trim();
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel == null ? null : channel.trim();
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType == null ? null : cardType.trim();
    }

    public String getCcCvv() {
        return ccCvv;
    }

    public void setCcCvv(String ccCvv) {
        // Trimmed like the other card fields. The value is kept in this object exactly as trimmed,
        // with no masking.
        this.ccCvv = ccCvv == null ? null : ccCvv.trim();
    }

    public String getCcExpires() {
        return ccExpires;
    }

    public void setCcExpires(String ccExpires) {
        this.ccExpires = ccExpires == null ? null : ccExpires.trim();
    }

    public String getCcNumber() {
        return ccNumber;
    }

    public void setCcNumber(String ccNumber) {
        this.ccNumber = ccNumber == null ? null : ccNumber.trim();
    }

    public String getCcOwner() {
        return ccOwner;
    }

    public void setCcOwner(String ccOwner) {
        this.ccOwner = ccOwner == null ? null : ccOwner.trim();
    }

    public BigDecimal getCurrencyValue() {
        return currencyValue;
    }

    public void setCurrencyValue(BigDecimal currencyValue) {
        this.currencyValue = currencyValue;
    }

    public Boolean getCustomerAgreed() {
        return customerAgreed;
    }

    public void setCustomerAgreed(Boolean customerAgreed) {
        this.customerAgreed = customerAgreed;
    }

    public String getCustomerEmailAddress() {
        return customerEmailAddress;
    }

    public void setCustomerEmailAddress(String customerEmailAddress) {
        this.customerEmailAddress = customerEmailAddress == null ? null : customerEmailAddress.trim();
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Date getDatePurchased() {
        return datePurchased;
    }

    public void setDatePurchased(Date datePurchased) {
        // The setter stores the caller's Date instance, which getDatePurchasedStr formats later.
        this.datePurchased = datePurchased;
    }

    public String getDeliveryStreetAddress() {
        return deliveryStreetAddress;
    }

    public void setDeliveryStreetAddress(String deliveryStreetAddress) {
        this.deliveryStreetAddress = deliveryStreetAddress == null ? null : deliveryStreetAddress.trim();
    }

    public String getDeliveryCity() {
        return deliveryCity;
    }

    public void setDeliveryCity(String deliveryCity) {
        this.deliveryCity = deliveryCity == null ? null : deliveryCity.trim();
    }

    public String getDeliveryCompany() {
        return deliveryCompany;
    }

    public void setDeliveryCompany(String deliveryCompany) {
        this.deliveryCompany = deliveryCompany == null ? null : deliveryCompany.trim();
    }

    public String getDeliveryFirstName() {
        return deliveryFirstName;
    }

    public void setDeliveryFirstName(String deliveryFirstName) {
        this.deliveryFirstName = deliveryFirstName == null ? null : deliveryFirstName.trim();
    }

    public String getDeliveryLastName() {
        return deliveryLastName;
    }

    public void setDeliveryLastName(String deliveryLastName) {
        this.deliveryLastName = deliveryLastName == null ? null : deliveryLastName.trim();
    }

    public String getDeliveryPostcode() {
        return deliveryPostcode;
    }

    public void setDeliveryPostcode(String deliveryPostcode) {
        this.deliveryPostcode = deliveryPostcode == null ? null : deliveryPostcode.trim();
    }

    public String getDeliveryState() {
        return deliveryState;
    }

    public void setDeliveryState(String deliveryState) {
        this.deliveryState = deliveryState == null ? null : deliveryState.trim();
    }

    public String getDeliveryTelephone() {
        return deliveryTelephone;
    }

    public void setDeliveryTelephone(String deliveryTelephone) {
        this.deliveryTelephone = deliveryTelephone == null ? null : deliveryTelephone.trim();
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress == null ? null : ipAddress.trim();
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale == null ? null : locale.trim();
    }

    public Date getOrderDateFinished() {
        return orderDateFinished;
    }

    public void setOrderDateFinished(Date orderDateFinished) {
        this.orderDateFinished = orderDateFinished;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public String getPaymentModuleCode() {
        return paymentModuleCode;
    }

    public void setPaymentModuleCode(String paymentModuleCode) {
        this.paymentModuleCode = paymentModuleCode == null ? null : paymentModuleCode.trim();
    }

    public Integer getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(Integer paymentType) {
        this.paymentType = paymentType;
    }

    public String getShippingModuleCode() {
        return shippingModuleCode;
    }

    public void setShippingModuleCode(String shippingModuleCode) {
        this.shippingModuleCode = shippingModuleCode == null ? null : shippingModuleCode.trim();
    }

    public BigDecimal getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(BigDecimal orderTotal) {
        this.orderTotal = orderTotal;
    }

    public Integer getBillingCountryId() {
        return billingCountryId;
    }

    public void setBillingCountryId(Integer billingCountryId) {
        this.billingCountryId = billingCountryId;
    }

    public Long getBillingZoneId() {
        return billingZoneId;
    }

    public void setBillingZoneId(Long billingZoneId) {
        this.billingZoneId = billingZoneId;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public Integer getDeliveryCountryId() {
        return deliveryCountryId;
    }

    public void setDeliveryCountryId(Integer deliveryCountryId) {
        this.deliveryCountryId = deliveryCountryId;
    }

    public Long getDeliveryZoneId() {
        return deliveryZoneId;
    }

    public void setDeliveryZoneId(Long deliveryZoneId) {
        this.deliveryZoneId = deliveryZoneId;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        // Trimming here means a code handed in with surrounding spaces is stored without them.
        this.orderCode = orderCode == null ? null : orderCode.trim();
    }

	public Integer getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}

	public List<OrderProduct> getOrderProducts() {
		return orderProducts;
	}

	/**
	 * The caller's list is kept as is, and null is accepted.
	 */
	public void setOrderProducts(List<OrderProduct> orderProducts) {
		this.orderProducts = orderProducts;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

    public Boolean getSaleBuyFlag() {
		return saleBuyFlag;
	}

	public void setSaleBuyFlag(Boolean saleBuyFlag) {
		this.saleBuyFlag = saleBuyFlag;
	}

	public String getBuyerRemark() {
		return buyerRemark;
	}

	public void setBuyerRemark(String buyerRemark) {
		// Unlike the trimming setters, the remark text is kept with its surrounding whitespace.
		this.buyerRemark = buyerRemark;
	}

	public String getSellerRemark() {
		return sellerRemark;
	}

	public void setSellerRemark(String sellerRemark) {
		this.sellerRemark = sellerRemark;
	}

	public String getBuyerRemarkPictures() {
        return buyerRemarkPictures;
    }

    public void setBuyerRemarkPictures(String buyerRemarkPictures) {
        this.buyerRemarkPictures = buyerRemarkPictures;
    }

    public String getSellerRemarkPictures() {
        return sellerRemarkPictures;
    }

    public void setSellerRemarkPictures(String sellerRemarkPictures) {
        this.sellerRemarkPictures = sellerRemarkPictures;
    }
    public String getDeliverySnapshot() {
		return deliverySnapshot;
	}

	public void setDeliverySnapshot(String deliverySnapshot) {
		this.deliverySnapshot = deliverySnapshot;
	}

	public BigDecimal getRefundTotal() {
		return refundTotal;
	}

	public void setRefundTotal(BigDecimal refundTotal) {
		this.refundTotal = refundTotal;
	}

	public String getOrderStatusStr() {
		return orderStatusStr;
	}

	public void setOrderStatusStr(String orderStatusStr) {
		this.orderStatusStr = orderStatusStr;
	}

	public List<OrderAction> getActions() {
		return actions;
	}

	public void setActions(List<OrderAction> actions) {
		this.actions = actions;
	}

	public String getCancelReason() {
		return cancelReason;
	}

	public void setCancelReason(String cancelReason) {
		this.cancelReason = cancelReason;
	}

	public String getCancelRemark() {
		return cancelRemark;
	}

	public void setCancelRemark(String cancelRemark) {
		this.cancelRemark = cancelRemark;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public Merchant getMerchant() {
		return merchant;
	}

	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}

	public String getOrderTypeStr() {
		// The label is computed on every call, not cached. An explicit orderTypeStr wins.
		// Otherwise, for example, orderType 0 gives the fixed label of YOUBIQUAN_GURANTEE and 1
		// gives PAY_YOUSELF's label. A null orderType fails both equals checks, so the last branch
		// runs, and for 2 or any other value the method returns orderTypeStr, which is null at
		// that point.
		if( orderTypeStr != null )
			return orderTypeStr;
		else if( OrderTypeDef.YOUBIQUAN_GURANTEE.equals( orderType ) )
			return "邮币圈担保交易";
		else if( OrderTypeDef.PAY_YOUSELF.equals( orderType ) )
			return "自行交易";
		else
			return orderTypeStr;
	}

	public void setOrderTypeStr(String orderTypeStr) {
		// Passing null clears the override, so getOrderTypeStr goes back to deriving the label
		// from orderType.
		this.orderTypeStr = orderTypeStr;
	}

	public String getDatePurchasedStr() {
		// An explicit datePurchasedStr is returned verbatim. Otherwise datePurchased is formatted
		// on each call with the formatter that DateUtil.ymdHmDash.get() supplies, and the result
		// is not stored back into the field.
		if( datePurchasedStr != null )
			return datePurchasedStr;
		else
			return DateUtil.toString( datePurchased, DateUtil.ymdHmDash.get() );
	}

	public void setDatePurchasedStr(String datePurchasedStr) {
		// Any non-null value, even an empty string, replaces the formatted purchase time in
		// getDatePurchasedStr.
		this.datePurchasedStr = datePurchasedStr;
	}

	public OrderAction getSellerRemarkAction() {
		return sellerRemarkAction;
	}

	public void setSellerRemarkAction(OrderAction sellerRemarkAction) {
		this.sellerRemarkAction = sellerRemarkAction;
	}

	public OrderAction getBuyerRemarkAction() {
		return buyerRemarkAction;
	}

	public void setBuyerRemarkAction(OrderAction buyerRemarkAction) {
		this.buyerRemarkAction = buyerRemarkAction;
	}

	public Float getChargeRate() {
		return chargeRate;
	}

	public void setChargeRate(Float chargeRate) {
		this.chargeRate = chargeRate;
	}

	public OrderAction getListItemAction() {
		return listItemAction;
	}

	public void setListItemAction(OrderAction listItemAction) {
		this.listItemAction = listItemAction;
	}

	public String getCancelReasonDesc() {
		return cancelReasonDesc;
	}

	public void setCancelReasonDesc(String cancelReasonDesc) {
		this.cancelReasonDesc = cancelReasonDesc;
	}

	public Long getProductType() {
		return productType;
	}

	public void setProductType(Long productType) {
		this.productType = productType;
	}

	public Integer getBuyerReviewedStatus() {
		return buyerReviewedStatus;
	}

	public void setBuyerReviewedStatus(Integer buyerReviewedStatus) {
		this.buyerReviewedStatus = buyerReviewedStatus;
	}

	public Integer getSellerReviewedStatus() {
		return sellerReviewedStatus;
	}

	public void setSellerReviewedStatus(Integer sellerReviewedStatus) {
		this.sellerReviewedStatus = sellerReviewedStatus;
	}

	public Long getSellerUserId() {
		return sellerUserId;
	}

	public void setSellerUserId(Long sellerUserId) {
		this.sellerUserId = sellerUserId;
	}

	public BigDecimal getChargeFee() {
		return chargeFee;
	}

	public void setChargeFee(BigDecimal chargeFee) {
		this.chargeFee = chargeFee;
	}

	public String getSellerRejectReason() {
		return sellerRejectReason;
	}

	public void setSellerRejectReason(String sellerRejectReason) {
		this.sellerRejectReason = sellerRejectReason;
	}

	public Integer getCancelStatus() {
		return cancelStatus;
	}

	public void setCancelStatus(Integer cancelStatus) {
		this.cancelStatus = cancelStatus;
	}

	public BigDecimal getRevenueTotal() {
		return revenueTotal;
	}

	public void setRevenueTotal(BigDecimal revenueTotal) {
		this.revenueTotal = revenueTotal;
	}

	public OrderAction getLastAction() {
		return lastAction;
	}

	public void setLastAction(OrderAction lastAction) {
		this.lastAction = lastAction;
	}

	public User getSellerUser() {
		return sellerUser;
	}

	public void setSellerUser(User sellerUser) {
		this.sellerUser = sellerUser;
	}

	public Float getSuccessRate() {
		return successRate;
	}

	public void setSuccessRate(Float successRate) {
		this.successRate = successRate;
	}

	public AlipayNotice getAlipayNotice() {
		return alipayNotice;
	}

	public void setAlipayNotice(AlipayNotice alipayNotice) {
		this.alipayNotice = alipayNotice;
	}

	public Boolean getRefundProcessed() {
		return refundProcessed;
	}

	public void setRefundProcessed(Boolean refundProcessed) {
		this.refundProcessed = refundProcessed;
	}

	public BigDecimal getBuyerPayFee() {
		return buyerPayFee;
	}

	public void setBuyerPayFee(BigDecimal buyerPayFee) {
		this.buyerPayFee = buyerPayFee;
	}

	public BigDecimal getSellerPayFee() {
		return sellerPayFee;
	}

	public void setSellerPayFee(BigDecimal sellerPayFee) {
		this.sellerPayFee = sellerPayFee;
	}

	public Merchant getBuyerMerchant() {
		return buyerMerchant;
	}

	public void setBuyerMerchant(Merchant buyerMerchant) {
		this.buyerMerchant = buyerMerchant;
	}

	public Merchant getSellerMerchant() {
		return sellerMerchant;
	}

	public void setSellerMerchant(Merchant sellerMerchant) {
		this.sellerMerchant = sellerMerchant;
	}

	public String getAgentStreetAddress() {
		return agentStreetAddress;
	}

	public void setAgentStreetAddress(String agentStreetAddress) {
		this.agentStreetAddress = agentStreetAddress;
	}

	public String getAgentCity() {
		return agentCity;
	}

	public void setAgentCity(String agentCity) {
		this.agentCity = agentCity;
	}

	public String getAgentPostcode() {
		return agentPostcode;
	}

	public void setAgentPostcode(String agentPostcode) {
		this.agentPostcode = agentPostcode;
	}

	public String getAgentState() {
		return agentState;
	}

	public void setAgentState(String agentState) {
		this.agentState = agentState;
	}

	public String getAgentDistrict() {
		return agentDistrict;
	}

	public void setAgentDistrict(String agentDistrict) {
		this.agentDistrict = agentDistrict;
	}

	public String getAgentTelephone() {
		return agentTelephone;
	}

	public void setAgentTelephone(String agentTelephone) {
		this.agentTelephone = agentTelephone;
	}

	public String getAgentLastName() {
		return agentLastName;
	}

	public void setAgentLastName(String agentLastName) {
		this.agentLastName = agentLastName;
	}

	public String getAgentFirstName() {
		return agentFirstName;
	}

	public void setAgentFirstName(String agentFirstName) {
		this.agentFirstName = agentFirstName;
	}

	public String getAgentCompany() {
		return agentCompany;
	}

	public void setAgentCompany(String agentCompany) {
		this.agentCompany = agentCompany;
	}

	public Long getAgentUserId() {
		return agentUserId;
	}

	public void setAgentUserId(Long agentUserId) {
		this.agentUserId = agentUserId;
	}

	public Long getAgentMerchantId() {
		return agentMerchantId;
	}

	public void setAgentMerchantId(Long agentMerchantId) {
		this.agentMerchantId = agentMerchantId;
	}

	public Integer getShippingCommany() {
		return shippingCommany;
	}

	public void setShippingCommany(Integer shippingCommany) {
		this.shippingCommany = shippingCommany;
	}

	public String getPaymentProofPictures() {
		return paymentProofPictures;
	}

	public void setPaymentProofPictures(String paymentProofPictures) {
		this.paymentProofPictures = paymentProofPictures;
	}

	public String getAgentToBuyerDeliveryCode() {
		return agentToBuyerDeliveryCode;
	}

	public void setAgentToBuyerDeliveryCode(String agentToBuyerDeliveryCode) {
		this.agentToBuyerDeliveryCode = agentToBuyerDeliveryCode;
	}

	public String getAgentToSellerDeliveryCode() {
		return agentToSellerDeliveryCode;
	}

	public void setAgentToSellerDeliveryCode(String agentToSellerDeliveryCode) {
		this.agentToSellerDeliveryCode = agentToSellerDeliveryCode;
	}

	public Integer getArbitrationStatus() {
		return arbitrationStatus;
	}

	public void setArbitrationStatus(Integer arbitrationStatus) {
		this.arbitrationStatus = arbitrationStatus;
	}

	public Integer getArbitrationApplier() {
		return arbitrationApplier;
	}

	public void setArbitrationApplier(Integer arbitrationApplier) {
		this.arbitrationApplier = arbitrationApplier;
	}

	public String getArbitrationReason() {
		return arbitrationReason;
	}

	public void setArbitrationReason(String arbitrationReason) {
		this.arbitrationReason = arbitrationReason;
	}

	public String getArbitrationResult() {
		return arbitrationResult;
	}

	public void setArbitrationResult(String arbitrationResult) {
		this.arbitrationResult = arbitrationResult;
	}

	public BigDecimal getGoodsTotal() {
		return goodsTotal;
	}

	public void setGoodsTotal(BigDecimal goodsTotal) {
		this.goodsTotal = goodsTotal;
	}

	public BigDecimal getAgentFee() {
		return agentFee;
	}

	public void setAgentFee(BigDecimal agentFee) {
		this.agentFee = agentFee;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}
	public Payment getSellerPayment() {
		return sellerPayment;
	}

	public void setSellerPayment(Payment sellerPayment) {
		this.sellerPayment = sellerPayment;
	}

	public Payment getBuyerPayment() {
		return buyerPayment;
	}

	public void setBuyerPayment(Payment buyerPayment) {
		this.buyerPayment = buyerPayment;
	}

	public String getBillingDistrict() {
		return billingDistrict;
	}

	public void setBillingDistrict(String billingDistrict) {
		this.billingDistrict = billingDistrict;
	}

	public String getDeliveryDistrict() {
		return deliveryDistrict;
	}

	public void setDeliveryDistrict(String deliveryDistrict) {
		this.deliveryDistrict = deliveryDistrict;
	}

	public Boolean getAgentChecked() {
		return agentChecked;
	}

	public void setAgentChecked(Boolean agentChecked) {
		this.agentChecked = agentChecked;
	}

	public String getBuyerPaymentAccountName() {
		return buyerPaymentAccountName;
	}

	public void setBuyerPaymentAccountName(String buyerPaymentAccountName) {
		// Same null-preserving trim as the address setters, applied to the buyer's account name.
		this.buyerPaymentAccountName = buyerPaymentAccountName == null ? null : buyerPaymentAccountName.trim();;
	}

	public String getBuyerPaymentAccountCardNumber() {
		return buyerPaymentAccountCardNumber;
	}

	public void setBuyerPaymentAccountCardNumber(String buyerPaymentAccountCardNumber) {
		this.buyerPaymentAccountCardNumber = buyerPaymentAccountCardNumber == null ? null : buyerPaymentAccountCardNumber.trim();;
	}

	public Integer getBuyerPaymentChannel() {
		return buyerPaymentChannel;
	}

	public void setBuyerPaymentChannel(Integer buyerPaymentChannel) {
		// The channel code is an Integer and is stored as given. Only the text fields of this
		// payment group are trimmed.
		this.buyerPaymentChannel = buyerPaymentChannel;
	}

	public String getBuyerPaymentChannelName() {
		return buyerPaymentChannelName;
	}

	public void setBuyerPaymentChannelName(String buyerPaymentChannelName) {
		this.buyerPaymentChannelName = buyerPaymentChannelName == null ? null : buyerPaymentChannelName.trim();;
	}

	public String getBuyerPaymentChannelAddress() {
		return buyerPaymentChannelAddress;
	}

	public void setBuyerPaymentChannelAddress(String buyerPaymentChannelAddress) {
		this.buyerPaymentChannelAddress = buyerPaymentChannelAddress == null ? null : buyerPaymentChannelAddress.trim();;
	}

	public String getSellerPaymentAccountName() {
		return sellerPaymentAccountName;
	}

	public void setSellerPaymentAccountName(String sellerPaymentAccountName) {
		this.sellerPaymentAccountName = sellerPaymentAccountName == null ? null : sellerPaymentAccountName.trim();;
	}

	public String getSellerPaymentAccountCardNumber() {
		return sellerPaymentAccountCardNumber;
	}

	public void setSellerPaymentAccountCardNumber(String sellerPaymentAccountCardNumber) {
		this.sellerPaymentAccountCardNumber = sellerPaymentAccountCardNumber == null ? null : sellerPaymentAccountCardNumber.trim();;
	}

	public Integer getSellerPaymentChannel() {
		return sellerPaymentChannel;
	}

	public void setSellerPaymentChannel(Integer sellerPaymentChannel) {
		this.sellerPaymentChannel = sellerPaymentChannel;
	}

	public String getSellerPaymentChannelName() {
		return sellerPaymentChannelName;
	}

	public void setSellerPaymentChannelName(String sellerPaymentChannelName) {
		this.sellerPaymentChannelName = sellerPaymentChannelName == null ? null : sellerPaymentChannelName.trim();;
	}

	public String getSellerPaymentChannelAddress() {
		return sellerPaymentChannelAddress;
	}

	public void setSellerPaymentChannelAddress(String sellerPaymentChannelAddress) {
		this.sellerPaymentChannelAddress = sellerPaymentChannelAddress == null ? null : sellerPaymentChannelAddress.trim();;
	}

	public String getArbitrationRemarkPictures() {
		return arbitrationRemarkPictures;
	}

	public void setArbitrationRemarkPictures(String arbitrationRemarkPictures) {
		this.arbitrationRemarkPictures = arbitrationRemarkPictures;
	}

	public String getBuyerDel() {
		return buyerDel;
	}

	public void setBuyerDel(String buyerDel) {
		// The deletion flags are free-form Strings with no set of allowed values enforced here,
		// and fastjson leaves them out of its output.
		this.buyerDel = buyerDel;
	}

	public String getSellerDel() {
		return sellerDel;
	}

	public void setSellerDel(String sellerDel) {
		this.sellerDel = sellerDel;
	}

	public String getAgentDel() {
		return agentDel;
	}

	public void setAgentDel(String agentDel) {
		this.agentDel = agentDel;
	}

	/**
	 * Holds the numeric order-type codes and a static label lookup. getOrderTypeStr compares
	 * orderType against the first two codes.
	 */
	public final static class OrderTypeDef{
    	
    	/**
    	 * Each constant comes from Integer.valueOf. Since both lookups use equals, any Integer
    	 * with the same value matches, wherever it came from.
    	 */
    	public final static Integer YOUBIQUAN_GURANTEE = Integer.valueOf(0);
    	
    	public final static Integer PAY_YOUSELF = Integer.valueOf(1);
    	
    	/**
    	 * Neither lookup in this class has a branch for this code. toString(2) gives the same
    	 * fallback label as null, and getOrderTypeStr gives null for it when no explicit label is
    	 * set.
    	 */
    	public final static Integer PAY_BY_YOUBIQUAN_BANK = Integer.valueOf(2);
    	
    	/**
    	 * A static one-argument method that overloads the name toString. It does not replace
    	 * Object.toString(), so calling toString() on an OrderTypeDef instance does not reach it.
    	 */
    	public static final String toString(Integer value){
    		// A null value and any code other than 0 or 1 both end in the same fallback label, so
    		// callers cannot tell a missing type from an unknown one by the text alone.
    		if( value == null )
    			return "该商品不支持交易";
    		else 
    		{
    			// Compared with equals, which tests the value rather than object identity, so any
    			// Integer holding 0 or 1 matches, whichever instance it is.
    			if( YOUBIQUAN_GURANTEE.equals( value ) )
    				return "邮币圈担保交易";
    			else if( PAY_YOUSELF.equals( value ) )
    				return "自行交易";
    			else
        			return "该商品不支持交易";
    		}
    	}
    }
}

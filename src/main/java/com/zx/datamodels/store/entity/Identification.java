/*
 * One identification record that holds the service it applies to, its source type, the user id and
 * ID card data. The nested Service and IdentifyType classes hold the Short codes meant for
 * identifyService and identifyType.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class Identification implements Serializable {

	private static final long serialVersionUID = 994500532489989665L;

	/**
	 * Expected to hold one of the Service codes; as a Short it should be compared with equals, not
	 * with ==.
	 */
	private Short identifyService;
	private Short identifyType;
	/**
	 * Nullable Long, set independently of the service and type codes.
	 */
	private Long identifyUserId;
	private String idCard;
	private String idCardFront;

	/**
	 * 认证的业务: the merchant types of MerchantTypeDef, as Short codes.
	 */
	public static final class Service {
		public static final Short SPOT_GOODS_SELLER = 1;
		public static final Short SPOT_GOODS_BUYER = 2;
		public static final Short HOST_STOCK_SERVICE = 3;
	}

	/**
	 * 认证的来源. 0 is not a type: it means none was chosen.
	 */
	public static final class IdentifyType {
		public static final Short FROM_YICHEN = 1;
		public static final Short FROM_HU_DONG = 2;
		public static final Short BUYER_APPLY = 3;
	}

	public Short getIdentifyService() {
		return identifyService;
	}

	public void setIdentifyService(Short identifyService) {
		this.identifyService = identifyService;
	}

	public Short getIdentifyType() {
		return identifyType;
	}

	public void setIdentifyType(Short identifyType) {
		this.identifyType = identifyType;
	}

	public Long getIdentifyUserId() {
		return identifyUserId;
	}

	public void setIdentifyUserId(Long identifyUserId) {
		this.identifyUserId = identifyUserId;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getIdCardFront() {
		return idCardFront;
	}

	public void setIdCardFront(String idCardFront) {
		this.idCardFront = idCardFront;
	}
}

/*
 * Serializable bean carrying one delivery address: an id, a recipient name and telephone, and the
 * address split into state, city, district and street fields. It has the same fields as
 * UserDelivery except defaultAddress, and no code here converts between the two.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class ProductRecieiveDelivery implements Serializable {

	/**
	 * Fixed serialVersionUID: changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 947150594580005751L;

	private Long deliveryId;
	private String deliveryFirstName;
	private String deliveryTelephone;
	private String deliveryState;
	private String deliveryCity;
	private String deliveryDistrict;
	/**
	 * The address parts are stored separately and never joined here, so any full-address text must
	 * be built by callers.
	 */
	private String deliveryStreetAddress;

	public Long getDeliveryId() {
		return deliveryId;
	}

	public void setDeliveryId(Long deliveryId) {
		this.deliveryId = deliveryId;
	}

	public String getDeliveryFirstName() {
		return deliveryFirstName;
	}

	public void setDeliveryFirstName(String deliveryFirstName) {
		this.deliveryFirstName = deliveryFirstName;
	}

	public String getDeliveryTelephone() {
		return deliveryTelephone;
	}

	public void setDeliveryTelephone(String deliveryTelephone) {
		this.deliveryTelephone = deliveryTelephone;
	}

	public String getDeliveryState() {
		return deliveryState;
	}

	public void setDeliveryState(String deliveryState) {
		this.deliveryState = deliveryState;
	}

	public String getDeliveryCity() {
		return deliveryCity;
	}

	public void setDeliveryCity(String deliveryCity) {
		this.deliveryCity = deliveryCity;
	}

	public String getDeliveryDistrict() {
		return deliveryDistrict;
	}

	public void setDeliveryDistrict(String deliveryDistrict) {
		this.deliveryDistrict = deliveryDistrict;
	}

	public String getDeliveryStreetAddress() {
		return deliveryStreetAddress;
	}

	public void setDeliveryStreetAddress(String deliveryStreetAddress) {
		this.deliveryStreetAddress = deliveryStreetAddress;
	}
}

/*
 * Serializable flat record for one listed item. It combines content fields (name, description,
 * image, author, show date, author User, attached FeedResource list) with trading fields (market
 * name, price, change rate, amount, turnover, sale flag). Every field is an object type, so any of
 * them may be null, and callers must check before unboxing: for example, getPrice().doubleValue()
 * throws NullPointerException when price was never set. objId is a String and objType an Integer,
 * the same pairing as in FeedResource, except that there objType is a primitive int.
 */
package com.zx.datamodels.content.bean.entity;

import com.zx.datamodels.content.bean.FeedResource;
import com.zx.datamodels.user.bean.entity.User;

import java.io.Serializable;
import java.util.List;

public class TermItem implements Serializable {

	private static final long serialVersionUID = 787930084839196960L;

	private String objId;
	private Integer objType;
	private String itemName;
	private String itemDesc;
	private String itemImage;
	private String authorName;
	private String showDate;
	private User userEntity;
	private List<FeedResource> resourceList;
	private String marketName;
	private Double price;
	/**
	 * Held as a Float, not a Double like price, so it keeps only about seven significant digits.
	 */
	private Float priceChangeRate;
	private Integer amount;
	/**
	 * Turnover is text, not a number, so it cannot be summed or compared without parsing.
	 */
	private String turnOver;
	/**
	 * A boxed Boolean has three states: null, true and false. Auto-unboxing a null into a boolean
	 * throws NullPointerException.
	 */
	private Boolean saleFlag;

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public Integer getObjType() {
		return objType;
	}

	public void setObjType(Integer objType) {
		this.objType = objType;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemDesc() {
		return itemDesc;
	}

	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}

	public String getItemImage() {
		return itemImage;
	}

	public void setItemImage(String itemImage) {
		this.itemImage = itemImage;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getShowDate() {
		return showDate;
	}

	public void setShowDate(String showDate) {
		this.showDate = showDate;
	}

	public User getUserEntity() {
		return userEntity;
	}

	public void setUserEntity(User userEntity) {
		this.userEntity = userEntity;
	}

	public List<FeedResource> getResourceList() {
		return resourceList;
	}

	public void setResourceList(List<FeedResource> resourceList) {
		this.resourceList = resourceList;
	}

	public String getMarketName() {
		return marketName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Float getPriceChangeRate() {
		return priceChangeRate;
	}

	public void setPriceChangeRate(Float priceChangeRate) {
		this.priceChangeRate = priceChangeRate;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public String getTurnOver() {
		return turnOver;
	}

	public void setTurnOver(String turnOver) {
		this.turnOver = turnOver;
	}

	public Boolean getSaleFlag() {
		return saleFlag;
	}

	public void setSaleFlag(Boolean saleFlag) {
		this.saleFlag = saleFlag;
	}
}

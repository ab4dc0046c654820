/*
 * Names a purchase target by type and id, on top of IDRequest.
 */
package com.zx.datamodels.store.request;

import com.zx.datamodels.common.request.IDRequest;

public class PutPropOrderRequst extends IDRequest {

	private static final long serialVersionUID = 192479986840200870L;
	
	
	/**
     * 购买对象类型
     */
	private int targetObjType;
	
    /**
     * 购买对象ID
     */
	private String targetObjId;
	
	
	/**
	 * Returns a primitive int, so an unset type reads as 0 and can never be null, unlike
	 * targetObjId, which stays null until set.
	 */
	public int getTargetObjType() {
		return targetObjType;
	}
	public void setTargetObjType(int targetObjType) {
		this.targetObjType = targetObjType;
	}
	public String getTargetObjId() {
		return targetObjId;
	}
	public void setTargetObjId(String targetObjId) {
		this.targetObjId = targetObjId;
	}
	
	
}

/*
 * Serializable generic wrapper that tags a payload of type T with an int objType and an int order.
 * Both ints default to zero, and nothing here sorts by order.
 */
package com.zx.datamodels.common.entity;

import java.io.Serializable;

public class ObjWithOrder<T> implements Serializable {

	private static final long serialVersionUID = 928897726523656662L;

	private T data;
	private int objType;
	private int order;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}

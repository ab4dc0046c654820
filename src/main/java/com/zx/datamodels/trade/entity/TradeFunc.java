/*
 * Holds four values as a Serializable bean with no behavior: funcName, objId and injectfiles are
 * strings, and objType is an Integer, so it reads null rather than 0 until set, and unboxing it
 * then throws NullPointerException.
 */
package com.zx.datamodels.trade.entity;

import java.io.Serializable;

public class TradeFunc implements Serializable {

	private static final long serialVersionUID = 1131627298613590437L;

	private String funcName;
	private Integer objType;
	private String objId;
	private String injectfiles;

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public Integer getObjType() {
		return objType;
	}

	public void setObjType(Integer objType) {
		this.objType = objType;
	}

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public String getInjectfiles() {
		return injectfiles;
	}

	public void setInjectfiles(String injectfiles) {
		this.injectfiles = injectfiles;
	}
}

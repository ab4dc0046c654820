/*
 * Carries one int data version number, which is 0 until set.
 */
package com.zx.datamodels.common.entity;

/**
 * 数据版本号， 用来版本验证
 */
public class DataVer {

	/**
	 * 数据版本号
	 */
	private int dataVer;

	public int getDataVer() {
		return dataVer;
	}

	public void setDataVer(int dataVer) {
		this.dataVer = dataVer;
	}

}

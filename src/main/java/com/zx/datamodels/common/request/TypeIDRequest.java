/*
 * Adds an int type to IDRequest; when unset it reads 0 and is never null.
 */
package com.zx.datamodels.common.request;

public class TypeIDRequest extends IDRequest {

	private static final long serialVersionUID = 1093798405273261042L;

	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

/*
 * Adds an int type to IDPagingRequest; as a primitive it reads 0 when never set.
 */
package com.zx.datamodels.common.request;

public class TypeIDPagingRequest extends IDPagingRequest {

	private static final long serialVersionUID = 67966320692038115L;

	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

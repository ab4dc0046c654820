/*
 * Adds an int type to PagingRequest; an unset type serializes and reads as 0.
 */
package com.zx.datamodels.common.request;

public class TypePagingRequest extends PagingRequest {

	private static final long serialVersionUID = 574932472451510677L;

	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

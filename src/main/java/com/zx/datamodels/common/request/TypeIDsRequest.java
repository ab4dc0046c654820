/*
 * Adds an int type and a searchKey string to IDsRequest; type defaults to 0 and searchKey to null
 * when the client leaves them unset.
 */
package com.zx.datamodels.common.request;

public class TypeIDsRequest extends IDsRequest {

	private static final long serialVersionUID = 1063833593907838843L;

	private int type;
	private String searchKey;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}
}

/*
 * Extends TypeIDPagingRequest with one searchKey string, which stays null until setSearchKey is
 * called.
 */
package com.zx.datamodels.common.request;

public class SearchRequest extends TypeIDPagingRequest {

	private static final long serialVersionUID = 647119344174418224L;

	private String searchKey;

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}
}

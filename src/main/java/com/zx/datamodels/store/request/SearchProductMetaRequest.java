/*
 * Paged search request extending TypePagingRequest with a search key and a publish year.
 */
package com.zx.datamodels.store.request;

import com.zx.datamodels.common.request.TypePagingRequest;

public class SearchProductMetaRequest extends TypePagingRequest {

	private static final long serialVersionUID = 284658955929153763L;

	private String searchKey;
	/**
	 * The year is kept as a String, so no numeric check happens here.
	 */
	private String publishYear;

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public String getPublishYear() {
		return publishYear;
	}

	public void setPublishYear(String publishYear) {
		this.publishYear = publishYear;
	}
}

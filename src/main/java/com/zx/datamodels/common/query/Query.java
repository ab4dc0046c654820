/*
 * Serializable paging bean with boxed Integer page size and page number. The no-argument
 * constructor leaves both null, so an unset value can be told apart from zero. The two-argument
 * constructor takes the size before the number.
 */
package com.zx.datamodels.common.query;

import java.io.Serializable;

public class Query implements Serializable {

	private static final long serialVersionUID = 624170810349568349L;

	private Integer pageSize;
	private Integer pageNumber;

	public Query() {
	}

	public Query(Integer pageSize, Integer pageNumber) {
		this.pageSize = pageSize;
		this.pageNumber = pageNumber;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}
}

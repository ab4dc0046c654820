/*
 * Extends Request with paging and sort settings: an int page, a startPos string, and int orderBy
 * and orderDir codes. All default to zero or null, and no range is checked, so any value the
 * caller sets is kept as is.
 */
package com.zx.datamodels.common.request;

public class PagingRequest extends Request {

	private static final long serialVersionUID = 785423432194872297L;

	private int page;
	private String startPos;
	private int orderBy;
	private int orderDir;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getStartPos() {
		return startPos;
	}

	public void setStartPos(String startPos) {
		this.startPos = startPos;
	}

	public int getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}

	public int getOrderDir() {
		return orderDir;
	}

	public void setOrderDir(int orderDir) {
		this.orderDir = orderDir;
	}
}

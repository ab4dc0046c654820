/*
 * Paging request that carries ids as strings, with helpers that parse them into Long or Integer
 * lists.
 */
package com.zx.datamodels.common.request;

import java.util.ArrayList;
import java.util.List;

public class IDsRequest extends PagingRequest {

	private static final long serialVersionUID = 7459339629607920193L;
	
	private List<String> ids;

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}

	/**
	 * Returns null when ids is null, otherwise a new list in the same order. A non-numeric or null
	 * entry makes Long.valueOf throw NumberFormatException, so ["12","x"] fails on "x".
	 */
	public List<Long> asLongIds() {
		List<Long> longIds = new ArrayList<Long>();
		if (ids == null) {
			longIds = null;
		} else {
			for (String id : ids) {
				longIds.add(Long.valueOf(id));
			}
		}
		return longIds;
	}

	/**
	 * Works like asLongIds but uses Integer.valueOf, so a value outside int range, such as
	 * "3000000000", also throws NumberFormatException.
	 */
	public List<Integer> asIntIds() {
		List<Integer> intIds = new ArrayList<Integer>();
		if (ids == null) {
			intIds = null;
		} else {
			for (String id : ids) {
				intIds.add(Integer.valueOf(id));
			}
		}
		return intIds;
	}	
	
}

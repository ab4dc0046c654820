/*
 * Extends Request with a list of Long ids and a start and end time as longs. The list is stored as
 * passed, not copied, and the times default to zero. It does not extend DateRangeRequest, so the
 * time fields are declared again here.
 */
package com.zx.datamodels.common.request;

import java.util.List;

public class IDsDateRangeRequest extends Request {

	private static final long serialVersionUID = 1005267630533023186L;

	private List<Long> ids;
	private long startTime;
	private long endTime;

	public List<Long> getIds() {
		return ids;
	}

	public void setIds(List<Long> ids) {
		this.ids = ids;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}

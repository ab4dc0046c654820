/*
 * Extends IDRequest with a start and end time as primitive longs, both zero until set; nothing
 * checks that the start comes before the end.
 */
package com.zx.datamodels.common.request;

public class DateRangeRequest extends IDRequest {

	private static final long serialVersionUID = 234437013872565858L;

	private long startTime;
	private long endTime;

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

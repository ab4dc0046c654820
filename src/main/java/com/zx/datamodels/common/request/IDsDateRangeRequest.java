package com.zx.datamodels.common.request;

public class IDsDateRangeRequest extends IDsRequest {

	private static final long serialVersionUID = 1005267630533023186L;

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

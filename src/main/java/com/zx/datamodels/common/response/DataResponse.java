/*
 * Generic response envelope that extends Response with a payload, a data version, a trade error
 * number, and paging and cursor fields (ended, startPos, totalCount, pageSize). The static
 * builders set the code inherited from Response: 0 for success and 1 for error. Success builders
 * also mark the cursor ended. The error builder routes the incoming error number through
 * HSTradeUtils before storing it.
 */
package com.zx.datamodels.common.response;

import com.zx.datamodels.utils.HSTradeUtils;

public class DataResponse<T>  extends Response{

	private static final long serialVersionUID = 4056554936549913843L;

	private T data;
	
	private int dataVer;
	
	/**
	 * 交易错误码最新值
	 */
	private String errorNo; 
	
	/**
	 * 是否结束
	 */
	private boolean ended=false;
	
	/**
	 * 开始位置，用于判断游标是否结束，可以是索引位置，也可以是索引Id
	 */
	private String startPos;
	
	/**
	 * Defaults to false; no builder in this class sets it.
	 */
	private boolean autoRefresh=false;
	
	/**
	 * 总条数，用于分页
	 */
	private Integer totalCount;

	/**
	 * 是否精确匹配
	 */
	private boolean matchSearching;
	
	/**
	 * 分页大小
	 */
	private Integer pageSize;
	

	public static <T>  DataResponse<T> buildSuccess(T data){
		return buildSuccess(data,"");
	}
	/**
	 * Delegates to buildSuccess(data, "") and then stamps dataVer, so the response has an empty
	 * message and ended set to true.
	 */
	public static <T>  DataResponse<T> buildSuccess(T data,int dataVer){
		DataResponse<T> response=buildSuccess(data,"");
		response.setDataVer(dataVer);
		return response;
	}
	
	public static <T>  DataResponse<T> buildSuccess(T data,String msg){
		DataResponse<T> response=new DataResponse<T>();
		response.setCode(0);
		response.setMsg(msg);
		response.setData(data);
		// Success responses mark the cursor ended by default; a caller returning a partial page
		// must set ended back to false.
		response.setEnded(true);
		return response;
	}
	
	/**
	 * The ended field stays false and data is null. errorNo receives the value converted by
	 * HSTradeUtils, not errorCode itself.
	 */
	public static <T>  DataResponse<T> buildError(String errorCode,String msg){
		DataResponse<T> response = new DataResponse<T>();
		response.setCode(1);
		String ybqErrorCode = HSTradeUtils.hsErrorNoToYbqCode(errorCode);
		response.setErrorNo(ybqErrorCode);
		// The message goes through HSTradeUtils.beautifyMsg only when conversion produced a
		// non-null code that differs from the input. A null or unchanged code keeps msg exactly as
		// given.
		if(ybqErrorCode!=null && !ybqErrorCode.equals(errorCode)){
			response.setMsg(HSTradeUtils.beautifyMsg(msg));
		}else{
			response.setMsg(msg);
		}
		response.setData(null);
		return response;
	}


	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public boolean isEnded() {
		return ended;
	}
	public void setEnded(boolean ended) {
		this.ended = ended;
	}

	public String getStartPos() {
		return startPos;
	}
	public void setStartPos(String startPos) {
		this.startPos = startPos;
	}
	
	public boolean isAutoRefresh() {
		return autoRefresh;
	}
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}
	public Integer getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}
	public boolean isMatchSearching() {
		return matchSearching;
	}
	public void setMatchSearching(boolean matchSearching) {
		this.matchSearching = matchSearching;
	}
	public Integer getPageSize() {
		return pageSize;
	}
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public String getErrorNo() {
		return errorNo;
	}

	public void setErrorNo(String errorNo) {
		this.errorNo = errorNo;
	}

	public int getDataVer() {
		return dataVer;
	}

	public void setDataVer(int dataVer) {
		this.dataVer = dataVer;
	}
}

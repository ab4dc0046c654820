/*
 * Queries funds in/out records, sending START_DATE and END_DATE under REQ as yyyy-MM-dd text. One
 * constructor covers only the current day. The other converts integer dates through DateUtil and
 * leaves any bound that is not positive at its initial value.
 */
package com.velnorel.trade.mebs.request;

import com.zx.datamodels.utils.DateUtil;

import app.exchange.ExchangeRegistry;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * 出入金记录
 * 
 * 
 */
@Root(name = "MEBS_MOBILE")
public class MEBSFundsRecordsRequest extends MEBSUserRequest {
	private static final String COMMAND_NAME = ExchangeRegistry.TradeRequest2.FUNDS_RECORDS.getAction();

	/**
	 * 出入金记录
	 * 
	 * @param cookData
	 */

	public MEBSFundsRecordsRequest(String cookData) {
		super(COMMAND_NAME, cookData);
		// Both bounds get the same formatted day, so the range is the current date in the JVM's
		// default time zone.
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		this.startDate = simpleDateFormat.format(date);
		this.endDate = startDate;
	}

	/**
	 * 出入金记录
	 * 
	 * @param cookData
	 * @param startDate
	 *          开始日期 yyyyMMdd
	 * @param endDate
	 *          结束日期yyyyMMdd
	 */
	public MEBSFundsRecordsRequest(String cookData, int startDate, int endDate) {
		super(COMMAND_NAME, cookData);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// A zero or negative startDate skips the DateUtil conversion, so START_DATE keeps its
		// initial value.
		if (startDate > 0) {
			this.startDate = simpleDateFormat.format(DateUtil.int2date(startDate));
		}
		// When endDate is zero or negative, END_DATE stays "".
		if (endDate > 0) {
			this.endDate = simpleDateFormat.format(DateUtil.int2date(endDate));
		}
	}

	@Element(name = "START_DATE")
	@Path("REQ")
	private String startDate = "";// 开始日期 yyyy-MM-dd

	@Element(name = "END_DATE")
	@Path("REQ")
	private String endDate = "";// 结束日期yyyy-MM-dd
}

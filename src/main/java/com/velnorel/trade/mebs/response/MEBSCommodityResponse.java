/*
 * Maps the contract information reply and turns every REC into a TradeSnapVo tagged with the
 * exchange's market id. Each record supplies its code, name, status, price limits, spread and
 * previous close, parsed from text. These are the same max, min, pre-close and name fields that
 * the quote and holding conversions read from cached snapshots. getRetCode and getMessage return
 * null when RESULT is absent.
 */
package com.velnorel.trade.mebs.response;

import com.zx.datamodels.trade.common.vo.TradeSnapVo;
import com.zx.datamodels.utils.ParseUtils;

import app.exchange.ExchangeRegistry;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.springframework.util.CollectionUtils;

/**
 * <?xml version="1.0" encoding="GB18030" standalone="yes" ?>
 <MEBS_MOBILE type="CD" name="12">
 <REP>
 <RESULT>
 <RETCODE>0</RETCODE>
 <MESSAGE>01成功</MESSAGE>
 </RESULT>
 <RESULTLIST>
 <REC>
 <CO_I>5即1</CO_I>
 <CO_N>历史5即1</CO_N>
 <!-- 黄金是 CT_S=GP -->
 <CT_S>GP</CT_S>
 <L_SET>20130228</L_SET>
 <PR_C>101.800</PR_C>
 <STA>01</STA> <!--1-正常，2-冻结,3:挂牌 -->
 <SP_U>200.000</SP_U>
 <SP_D>5.000</SP_D>
 <SPREAD>.080</SPREAD>
 </REC>
 </RESULTLIST>
 </REP>
 </MEBS_MOBILE>
 * 大宗交易合约信息查询
 */
@Root(name = "MEBS_MOBILE", strict = false)
public class MEBSCommodityResponse implements MEBSResponse {

	@Path("REP")
	@Attribute(name = "name", required = false)
	private String name;

	@Path("REP")
	@Element(name = "RESULT", type = Result.class)
	private Result result;

	@Path("REP")
	@ElementList(name = "RESULTLIST", type = REC.class, required = false)
	private List<REC> resultList;

	public List<TradeSnapVo> toVos(String exchange) {
		List<TradeSnapVo> list = new ArrayList<TradeSnapVo>();
		// A null or empty record list returns a new empty list without looking up the exchange.
		if (!CollectionUtils.isEmpty(this.resultList)) {
			int marketId = ExchangeRegistry.getExchange(exchange).getMarketId();
			// One vo per record, kept in reply order.
			for (REC rec : this.resultList) {
				TradeSnapVo vo = new TradeSnapVo();
				vo.setMarketId(marketId);
				vo.setName(rec.CO_N);
				vo.setCode(rec.CO_I);
				// STA text such as the sample's 01 is parsed as an integer status.
				vo.setStatus(ParseUtils.safeParseInt(rec.STA));
				// In the sample, SP_U 200.000, SP_D 5.000, SPREAD .080 and PR_C 101.800 become max
				// price, min price, floatnum and pre-close, each passed through scale2RoundUp;
				// only SPREAD is parsed as a float.
				vo.setMaxPrice(ParseUtils.scale2RoundUp(ParseUtils.safeParseDouble(rec.SP_U)));
				vo.setMinPrice(ParseUtils.scale2RoundUp(ParseUtils.safeParseDouble(rec.SP_D)));
				vo.setFloatnum(ParseUtils.scale2RoundUp(ParseUtils.safeParseFloat(rec.SPREAD)));
				vo.setPreClosePrice(ParseUtils.scale2RoundUp(ParseUtils.safeParseDouble(rec.PR_C)));
				list.add(vo);
			}
		}
		return list;
	}

	/**
	 * RETCODE is required here, so a reply without it fails to deserialize.
	 */
	@Root(strict = false)
	public static class Result {
		@Element(name = "RETCODE", type = Long.class)
		private Long retcode;

		@Element(name = "MESSAGE", type = String.class, required = false)
		private String message;
	}

	/**
	 * One contract row, with every value kept as text until toVos parses it.
	 */
	@Root(strict = false)
	public static class REC {
		@Element(name = "CO_I", type = String.class, required = false)
		private String CO_I;

		@Element(name = "CO_N", type = String.class, required = false)
		private String CO_N;
		// 黄金是 CT_S=GP
		@Element(name = "CT_S", type = String.class, required = false)
		private String CT_S;
		// 上一交易日日期
		@Element(name = "L_SET", type = String.class, required = false)
		private String L_SET;
		// 上一交易日收盘价
		@Element(name = "PR_C", type = String.class, required = false)
		private String PR_C;
		// 1-正常，2-冻结，3-挂牌
		@Element(name = "STA", type = String.class, required = false)
		private String STA;
		// 最大价格变化上限
		@Element(name = "SP_U", type = String.class, required = false)
		private String SP_U;
		// 最小价格变化下限
		@Element(name = "SP_D", type = String.class, required = false)
		private String SP_D;
		// 最小价格变化尺度
		@Element(name = "SPREAD", type = String.class, required = false)
		private String SPREAD;
	}

	@Override
	public Long getRetCode() {
		return this.result != null ? this.result.retcode : null;
	}

	@Override
	public String getMessage() {
		return this.result != null ? this.result.message : null;
	}
}

/*
 * Maps the same-day holdings reply and turns each REC into a BizOpenPositionVo for the given
 * exchange. Quantities, market value and average cost come from the record, and the display name
 * comes from the exchange's cached TradeSnapVo for the contract code. Last price, profit and
 * profit rate are derived from market value, quantity and cost. A reply without RESULTLIST, as in
 * the no-holdings sample, yields an empty immutable list.
 */
package com.velnorel.trade.mebs.response;

import com.velnorel.trade.model.BizOpenPositionVo;
import com.zx.datamodels.trade.common.vo.TradeSnapVo;
import com.zx.datamodels.utils.ParseUtils;

import app.exchange.ExchangeRegistry;
import app.exchange.TradeSnapshotCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * <p>
 * 当日持仓查询
 * </P>
 * <pre>
     查询成功
     <?xml version="1.0" encoding="GB18030" standalone="yes" ?>
     <MEBS_MOBILE type="CE" name="6">
     <REP>
     <RESULT>
     <RETCODE>0</RETCODE>
     <MESSAGE>01成功</MESSAGE>
     </RESULT>
     <RESULTLIST>
     <REC>
     <CO_I>5即4</CO_I>
     <SE_H>60</SE_H>
     <BU_H>30</BU_H>
     <S_V_H>30</S_V_H>
     <B_V_H>30</B_V_H>
     <BU_A>116.000000</BU_A>
     <MV>5560.800000</MV>
     <FL_P>1</FL_P>
     </REC>
     </RESULTLIST>
     </REP>
     </MEBS_MOBILE>

     没有持仓记录
     <?xml version="1.0" encoding="GB18030" standalone="yes" ?>
     <MEBS_MOBILE type="CE" name="6">
     <REP>
     <RESULT>
     <RETCODE>0</RETCODE>
     <MESSAGE>查询成功</MESSAGE>
     </RESULT>
     </REP>
     </MEBS_MOBILE>

 * </pre>
 */
@Root(name = "MEBS_MOBILE", strict = false)
public class MEBSHoldingQueryResp implements MEBSResponse {

	@Path("REP")
	@Attribute
	private String name;

	@Path("REP")
	@Element(name = "RESULT", type = Result.class)
	private Result result;

	@Path("REP")
	@ElementList(name = "RESULTLIST", required = false, type = REC.class)
	private List<REC> resultList;

	/**
	 * 转换
	 */
	public List<BizOpenPositionVo> toVos(String exchange) {
		// Collections.EMPTY_LIST is returned when there are no records, so callers must not add to
		// it; the market id and snapshot map are looked up only when records exist.
		List<BizOpenPositionVo> list = Collections.EMPTY_LIST;
		if (this.resultList != null && !this.resultList.isEmpty()) {
			list = new ArrayList<>(this.resultList.size());
			int marketId = ExchangeRegistry.getExchange(exchange).getMarketId();
			Map<String,TradeSnapVo> snapshot_map = TradeSnapshotCache.getSnapshots(exchange);
			for (REC rec : this.resultList) {
				BizOpenPositionVo vo = new BizOpenPositionVo();
				vo.setMarketId(marketId);
				vo.setFundAccount(rec.CU_I);
				vo.setOtcCode(rec.CO_I);
				// Without a cached snapshot, the name falls back to the code plus 未知, e.g. 5即4未知.
				TradeSnapVo snapVo = snapshot_map.get(rec.CO_I);
				if(snapVo != null){
					vo.setOtcName(snapVo.getName());
				}else{
					vo.setOtcName(rec.CO_I + "未知");
				}
				// 持仓量
				vo.setHoldAmount(ParseUtils.safeParseInt(rec.SE_H));
				// 可用持仓量
				vo.setEnableAmount(ParseUtils.safeParseInt(rec.S_V_H));
				// 市值
				double mv = ParseUtils.safeParseDouble(rec.MV);
				vo.setMarketValue(mv);
				// 当前价格
				if (vo.getHoldAmount()>0) {
					// Last price is market value per unit: the sample's MV 5560.8 over SE_H 60
					// gives 92.68 before scale2RoundUp, and a zero holding skips this step to
					// avoid dividing by zero.
					vo.setLastPrice(ParseUtils.scale2RoundUp(mv/vo.getHoldAmount()));
				}

				// 买入平均价格
				vo.setCostPrice(ParseUtils.safeParseDouble(rec.BU_A));
				// 盈亏额是根据 买入价格的成本来反计算得出
				if (vo.getHoldAmount()>0 && mv>0) {
					// Profit is market value minus cost times quantity, and its rate is taken
					// against market value, not cost. In the sample, 5560.8 - 116*60 = -1399.2,
					// and -1399.2/5560.8*100 ≈ -25.16 goes to scale2RoundDown, while positive
					// rates use scale2RoundUp. Both values are skipped unless quantity and market
					// value are positive.
					vo.setIncomeBalance(mv - vo.getCostPrice()*vo.getHoldAmount());
					// 盈亏比例是根据 市值*盈亏比例来反算得出
					double incomeBalanceRate = vo.getIncomeBalance()/mv*100;
					if (incomeBalanceRate>0) {
						vo.setIncomeBalanceRate(ParseUtils.scale2RoundUp(incomeBalanceRate));
					} else {
						vo.setIncomeBalanceRate(ParseUtils.scale2RoundDown(incomeBalanceRate));
					}
				}
				list.add(vo);
			}
		}
		return list;
	}

	/**
	 * Exposes RETCODE and MESSAGE through getters, which the outer getRetCode and getMessage call
	 * after checking result for null; RETCODE is required for the reply to parse.
	 */
	@Root(strict = false)
	public static class Result {
		@Element(name = "RETCODE", type = Integer.class)
		private Long retCode;

		@Element(name = "MESSAGE", type = String.class, required = false)
		private String message;

		public Long getRetCode() {
			return retCode;
		}

		public void setRetCode(Long retCode) {
			this.retCode = retCode;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}

	@Root(strict = false)
	public static class REC {
		// 股东账号
		@Element(name = "CU_I", type = String.class, required = false)
		private String CU_I;

		// 合约代码
		@Element(name = "CO_I", type = String.class, required = false)
		private String CO_I;

		// 持仓量
		@Element(name = "SE_H", type = String.class, required = false)
		private String SE_H;

		// 买入持仓量
		@Element(name = "BU_H", type = String.class, required = false)
		private String BU_H;

		//可平持仓
		@Element(name = "S_V_H", type = String.class, required = false)
		private String S_V_H;

		// 冻结买入持仓
		@Element(name = "B_V_H", type = String.class, required = false)
		private String B_V_H;

		// 平均买入成本
		@Element(name = "BU_A", type = String.class, required = false)
		private String BU_A;

		// 市值
		@Element(name = "MV", type = String.class, required = false)
		private String MV;

		// 新买入浮动盈亏参照价
		@Element(name = "FL_P", type = String.class, required = false)
		private String NP_PF;
	}

	@Override
	public Long getRetCode() {
		return this.result != null ? this.result.getRetCode() : null;
	}

	@Override
	public String getMessage() {
		return this.result != null ? this.result.getMessage() : null;
	}
}

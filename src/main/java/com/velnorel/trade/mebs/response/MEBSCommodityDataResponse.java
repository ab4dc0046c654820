/*
 * Maps the real-time quote reply (MEBS_MOBILE with REP/RESULT and REP/RESULTLIST) through Simple
 * XML, and toVos turns its first REC into a single QuoteSnap. Last, high and low come from the
 * record's text fields. The max and min prices, the pre-close and the change derived from the
 * pre-close come from the exchange's cached TradeSnapVo for the same commodity code. The five
 * bid/ask levels are copied from the BSL list and padded with zeros, and getRetCode and getMessage
 * read RESULT, returning null when it is absent.
 */
package com.velnorel.trade.mebs.response;

import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.quote.entity.QuoteSnap;
import com.zx.datamodels.trade.common.vo.TradeSnapVo;
import com.zx.datamodels.utils.ParseUtils;

import app.exchange.ExchangeRegistry;
import app.exchange.TradeSnapshotCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * <?xml version="1.0" encoding="GB18030" standalone="yes" ?>
 <MEBS_MOBILE type="CB" name="120">
 	<REP>
 	<RESULT>
 		<RETCODE>0</RETCODE>
 		<MESSAGE>交易日未开市|查询成功</MESSAGE>
 	</RESULT>
 	<RESULTLIST>
 		<REC>
 			<CO_I>0401</CO_I>
 			<CO_N>沪银测试</CO_N>
 			<CHA>5473.0000</CHA>
 			<LAST>1446.000</LAST>
 			<BSL>
 				<BS>
 					<BP>1432.000</BP>
 					<SP>1452.000</SP>
 					<BQ>1</BQ>
 					<SQ>2</SQ>
 				</BS>
 			</BSL>
 			<HIGH>1450.000</HIGH>
 			<LOW>1442.000</LOW>
 		</REC>
 	</RESULTLIST>
 	</REP>
 </MEBS_MOBILE>
 * 即时行情查询
 */
@Root(name = "MEBS_MOBILE", strict = false)
public class MEBSCommodityDataResponse implements MEBSResponse {

	@Path("REP")
	@Attribute(name = "name")
	private String name;

	@Path("REP")
	@Element(name = "RESULT", type = Result.class)
	private Result result;

	/**
	 * Optional, so a reply without RESULTLIST leaves this null and toVos returns an empty list.
	 */
	@Path("REP")
	@ElementList(name = "RESULTLIST", type = REC.class, required = false)
	private List<REC> resultList;

	/**
	 * 转换成 quote vo 对象
	 */
	public List<QuoteSnap> toVos(String exchange) {
		List<QuoteSnap> list = new ArrayList<QuoteSnap>();
		// The market id and snapshot map are fetched before the empty check, so both lookups run
		// even when no record came back.
		int marketId = ExchangeRegistry.getExchange(exchange).getMarketId();
		Map<String,TradeSnapVo> snapshot_map = TradeSnapshotCache.getSnapshots(exchange);
		if (!CollectionUtils.isEmpty(this.resultList)) {
			// Only the first record is converted and any further REC entries are ignored, so the
			// returned list holds at most one quote.
			REC rec = this.resultList.get(0);
			QuoteSnap quoteVo = new QuoteSnap();
			quoteVo.setMarket(marketId);
			quoteVo.setName(rec.commodityName);
			quoteVo.setCode(rec.commodityCode);

			quoteVo.setCurrentPrice(ParseUtils.scale2RoundUp(ParseUtils.safeParseDouble(rec.last)));
			if(quoteVo.getPreClosePrice()>0){
				double preClose = quoteVo.getPreClosePrice();
				quoteVo.setWave(quoteVo.getCurrentPrice()-preClose);
				quoteVo.setWaveRate(ParseUtils.scale2RoundUp(quoteVo.getWave()/preClose*100));
			}
			quoteVo.setHighPrice(ParseUtils.safeParseDouble(rec.high));
			quoteVo.setMinPrice(ParseUtils.safeParseDouble(rec.low));

			// When the cache has this code, its max, min and pre-close prices overwrite what was
			// set above, including the min price taken from LOW.
			TradeSnapVo snapVo = snapshot_map.get(rec.commodityCode);
			if(snapVo != null){
				quoteVo.setMaxPrice(snapVo.getMaxPrice());
				quoteVo.setMinPrice(snapVo.getMinPrice());
				quoteVo.setPreClosePrice(snapVo.getPreClosePrice());
				
				quoteVo.setWave(quoteVo.getCurrentPrice()-quoteVo.getPreClosePrice());
				// The direction of the change picks the rounding: current 1446 and pre-close 1400
				// give wave 46, and 46/1400*100 ≈ 3.2857 goes to scale2RoundUp; a negative wave
				// uses scale2RoundDown, and a zero wave leaves the rate at 0. The pre-close check
				// avoids dividing by zero.
				if(quoteVo.getPreClosePrice()>0){
					double rate = 0d;
					if(quoteVo.getWave()>0){
						rate = ParseUtils.scale2RoundUp(quoteVo.getWave()/quoteVo.getPreClosePrice()*100);
					}else if(quoteVo.getWave()<0){
						rate = ParseUtils.scale2RoundDown(quoteVo.getWave()/quoteVo.getPreClosePrice()*100);
					}
					quoteVo.setWaveRate(rate);
				}
			}

			//买卖5档数据
			List<Long> buyAmounts = new ArrayList<Long>(5);
			List<Double> buyPrices = new ArrayList<Double>(5);
			List<Long> sellAmounts = new ArrayList<Long>(5);
			List<Double> sellPrices = new ArrayList<Double>(5);
			// Always produces exactly five levels: index i is taken from bsList when the list has
			// more than i entries, otherwise zeros are added, so the sample's single BS fills
			// level 0 and levels 1 to 4 are zero.
			for(int i=0;i<5;i++){
				if(rec.bsList.size()>i){
					BS bs = rec.bsList.get(i);
					buyAmounts.add(ParseUtils.safePaseLong(bs.BQ));
					buyPrices.add(ParseUtils.safeParseDouble(bs.BP));
					sellAmounts.add(ParseUtils.safePaseLong(bs.SQ));
					sellPrices.add(ParseUtils.safeParseDouble(bs.SP));
				}else{
					buyAmounts.add(0L);
					buyPrices.add(0d);
					sellAmounts.add(0L);
					sellPrices.add(0d);
				}
			}
			quoteVo.setBuyAmounts(buyAmounts);
			quoteVo.setBuyPrices(buyPrices);
			quoteVo.setSellAmounts(sellAmounts);
			quoteVo.setSellPrices(sellPrices);

			list.add(quoteVo);
		}
		return list;
	}

	@Root(strict = false)
	public static class Result {
		@Element(name = "RETCODE", type = Integer.class)
		private Long retcode;

		@Element(name = "MESSAGE", type = String.class, required = false)
		private String message;
	}

	/**
	 * One commodity row; every value stays as text and is parsed only in toVos.
	 */
	@Root(strict = false)
	public static class REC {
		@Element(name = "CO_I", type = String.class, required = false)
		private String commodityCode;

		@Element(name = "CO_N", type = String.class, required = false)
		private String commodityName;

		@Element(name = "CHA", type = String.class, required = false)
		private String cha;

		@Element(name = "LAST", type = String.class, required = false)
		private String last;

		@ElementList(name = "BSL", type = BS.class)
		private List<BS> bsList;

		@Element(name = "HIGH", type = String.class, required = false)
		private String high;

		@Element(name = "LOW", type = String.class, required = false)
		private String low;
	}

	/**
	 * One book level, where BP/BQ feed the buy price and amount lists and SP/SQ the sell price and
	 * amount lists, all kept as text.
	 */
	public static class BS{
		@Element(name = "BP", type = String.class, required = false)
		String BP;
		@Element(name = "BQ", type = String.class, required = false)
		String BQ;
		@Element(name = "SP", type = String.class, required = false)
		String SP;
		@Element(name = "SQ", type = String.class, required = false)
		String SQ;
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

/*
 * Converts quote data between two shapes: QuoteSnap, DayK and MinK records are mapped into
 * MarketPriceDT or MarketPriceHD, and MarketPriceDT is mapped back into QuoteSnap. The snapshot
 * and MarketPriceDT list methods loop over their input and delegate to the matching single-record
 * mapper, while the K-line list methods map each bar inline. The snapshot mappers look up the
 * Market for a record in a caller-supplied map keyed by the integer market id. Many doubles pass
 * through MarketUtils.formatDouble, long volumes are widened to double, and int dates are
 * converted with DateUtil.
 */
package com.zx.datamodels.utils;

import com.zx.datamodels.market.bean.entity.Market;
import com.zx.datamodels.market.bean.entity.MarketPriceDT;
import com.zx.datamodels.market.bean.entity.MarketPriceHD;
import com.zx.datamodels.quote.entity.DayK;
import com.zx.datamodels.quote.entity.MinK;
import com.zx.datamodels.quote.entity.QuoteSnap;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 
 * 新行情数据适配旧行情数据
 * 
 */
public class QuoteDataAdapter {

    /**
     * 
     * 三代行情适配成二代行情
     * 
     * @param mk
     * @param marketMap
     * @return
     */
    public static MarketPriceDT adaptSnapToMarketDt(QuoteSnap mk, Map<Integer, Market> marketMap) {
    	// A null snapshot yields null, and the list overload below adds that null to its result as
    	// it is.
    	if(mk  == null){
    		return null;
    	}
        MarketPriceDT dt = new MarketPriceDT();
        // The Market is read from the caller's map by the snapshot's market id; an id missing from
        // the map leaves marketInfo null while the raw id is still stored on the next line.
        dt.setMarketInfo(marketMap.get(mk.getMarket()));
        dt.setMarket(mk.getMarket());
        dt.setStockCode(mk.getCode());
        dt.setStockzsp(MarketUtils.formatDouble(mk.getPreClosePrice()));
        dt.setStockjkp(MarketUtils.formatDouble(mk.getOpenPrice()));
        dt.setStockzdj(MarketUtils.formatDouble(mk.getLowPrice()));
        dt.setTotalValue(MarketUtils.formatDouble(mk.getCapital()));
        dt.setStockzgj(MarketUtils.formatDouble(mk.getHighPrice()));
        dt.setStockzxj(MarketUtils.formatDouble(mk.getCurrentPrice()));
        dt.setStockzdf(MarketUtils.formatDouble(mk.getWaveRate()));
        // Volume-type longs are widened to double directly and are not passed through
        // formatDouble.
        dt.setStockAmount(Long.valueOf(mk.getReserveAmount()).doubleValue());;
        dt.setStockcjje(MarketUtils.formatDouble(mk.getTotalMoney()));
        dt.setStockcjl(Long.valueOf(mk.getTotalAmount()).doubleValue());
        dt.setStockName(mk.getName());
        dt.setStockHsl(MarketUtils.formatDouble(mk.getExchangeRate()));
        dt.setPublishPrice(mk.getListPrice());
        // The listing date is held as an int and is turned into a Date by DateUtil.int2date.
        dt.setPublishDate(DateUtil.int2date(mk.getListDate()));
        // The creation time is copied from the snapshot's update time, so updTime must be non-null
        // or getTime() throws.
        dt.setCreateDate(new Timestamp(mk.getUpdTime().getTime()));
        
        return dt;
    }

    /**
     * 三代行情K线适配成二代行情
     */
    public static List<MarketPriceDT> adaptDaykToMarketDT(List<DayK> dayks) {
        // Unlike the snapshot list overload, a null list throws here on size(), and no Market map
        // is consulted, so marketInfo stays unset.
        List<MarketPriceDT> dts = new ArrayList<MarketPriceDT>(dayks.size());
        for (DayK mk : dayks) {
            MarketPriceDT dt = new MarketPriceDT();
            dt.setMarket(mk.getMarket());
            dt.setStockCode(mk.getCode());
            dt.setStockzsp(MarketUtils.formatDouble(mk.getPreClosePrice()));
            dt.setStockjkp(MarketUtils.formatDouble(mk.getOpenPrice()));
            dt.setStockzdj(MarketUtils.formatDouble(mk.getLowPrice()));
            dt.setTotalValue(MarketUtils.formatDouble(mk.getTotalCapital()));
            dt.setStockzgj(MarketUtils.formatDouble(mk.getHighPrice()));
            dt.setStockzxj(MarketUtils.formatDouble(mk.getCurrentPrice()));
            dt.setStockzdf(MarketUtils.formatDouble(mk.getWaveRate()));
            dt.setStockAmount(Long.valueOf(mk.getReserveAmount()).doubleValue());;
            dt.setStockcjje(MarketUtils.formatDouble(mk.getTotalMoney()));
            dt.setStockcjl(Long.valueOf(mk.getTotalAmount()).doubleValue());
            dt.setStockName(mk.getName());
            // Turnover rate fills the same Hsl field that the snapshot mapper fills from exchange
            // rate.
            dt.setStockHsl(MarketUtils.formatDouble(mk.getTurnoverRate()));
            // Only the K-line mappers set mean, taken from the bar's balance price.
            dt.setMean(MarketUtils.formatDouble(mk.getBalancePrice()));
            // A daily bar has no update time, so the creation time is built from the bar's int
            // date via DateUtil.int2date.
            dt.setCreateDate(new Timestamp(DateUtil.int2date(mk.getDate()).getTime()));
            dts.add(dt);
        }
        return dts;
    }

    /**
     * 三代分钟K线适配成二代行情
     */
    public static List<MarketPriceDT> adaptMinkToMarketDt(List<MinK> mins) {
        List<MarketPriceDT> dts = new ArrayList<MarketPriceDT>(mins.size());
        for (MinK mk : mins) {
            MarketPriceDT dt = new MarketPriceDT();
            dt.setMarket(mk.getMarket());
            dt.setStockCode(mk.getCode());
            dt.setStockzsp(MarketUtils.formatDouble(mk.getPreClosePrice()));
            dt.setStockjkp(MarketUtils.formatDouble(mk.getOpenPrice()));
            dt.setStockzdj(MarketUtils.formatDouble(mk.getLowPrice()));
            dt.setTotalValue(MarketUtils.formatDouble(mk.getTotalCapital()));
            dt.setStockzgj(MarketUtils.formatDouble(mk.getHighPrice()));
            dt.setStockzxj(MarketUtils.formatDouble(mk.getCurrentPrice()));
            dt.setStockzdf(MarketUtils.formatDouble(mk.getWaveRate()));
            dt.setStockAmount(Long.valueOf(mk.getReserveAmount()).doubleValue());;
            dt.setStockcjje(MarketUtils.formatDouble(mk.getTotalMoney()));
            // Volume for a minute bar comes from getAmount(), whereas the daily mapper uses
            // getTotalAmount().
            dt.setStockcjl(Long.valueOf(mk.getAmount()).doubleValue());
            dt.setStockName(mk.getName());
            dt.setStockHsl(MarketUtils.formatDouble(mk.getTurnoverRate()));
            dt.setMean(MarketUtils.formatDouble(mk.getBalancePrice()));
            // Minute bars take their creation time from updTime, which must be non-null.
            dt.setCreateDate(new Timestamp(mk.getUpdTime().getTime()));
            dts.add(dt);
        }
        return dts;
    }

    
    /**
     * 
     * 三代行情适配成二代行情
     * 
     * @param snaps
     * @param marketMap
     * @return
     */
    public static List<MarketPriceDT> adaptSnapToMarketDt(List<QuoteSnap> snaps, Map<Integer, Market> marketMap) {

        List<MarketPriceDT> dts = null;
        // Null or empty input gives a new empty list rather than null.
        if(snaps == null || snaps.isEmpty()){
            dts = new ArrayList<MarketPriceDT>();
            return dts;
        }
        dts = new ArrayList<MarketPriceDT>();
        for (QuoteSnap mk : snaps) {
            // Null elements become null entries, so the result keeps the input's size and order.
            dts.add(adaptSnapToMarketDt(mk, marketMap));
        }

        return dts;
    }

    public static MarketPriceHD adapt(QuoteSnap snap, Map<Integer, Market> markets) {

        // The snapshot itself must be non-null; its market id is the lookup key into the caller's
        // map.
        Market market = markets.get(snap.getMarket());
        MarketPriceHD hd = new MarketPriceHD();
        // A known market supplies both its own id and the Market object; otherwise only the raw id
        // from the snapshot is kept.
        if (market != null) {
            hd.setMarket(market.getMarketId());
            hd.setMarketInfo(market);
        } else {
            hd.setMarket(snap.getMarket());
        }

        // These five opening, closing and total values are copied unformatted, while current price
        // and wave rate below go through formatDouble.
        hd.setMarketjkp(snap.getOpenPrice());
        hd.setMarketzsp(snap.getPreClosePrice());
        hd.setMarketZshz(snap.getCapital());
        hd.setMarketZcjje(snap.getTotalMoney());
        hd.setMarketZcjl(Long.valueOf(snap.getTotalAmount()).doubleValue());

        hd.setMarketzxj(MarketUtils.formatDouble(snap.getCurrentPrice()));
        hd.setMarketZdf(MarketUtils.formatDouble(snap.getWaveRate()));
        hd.setMarketExchangeRate(snap.getExchangeRate());
        return hd;
    }

    /**
     * 三代行情摘要数据适配成二代行情
     * 
     * @param snaps
     * @param marketMap
     * @return
     */
    public static List<MarketPriceHD> adapt(List<QuoteSnap> snaps, Map<Integer, Market> marketMap) {
        List<MarketPriceHD> hds = null;
        if(snaps == null || snaps.isEmpty()){
            hds = new ArrayList<MarketPriceHD>();
            return hds;
        }
        hds = new ArrayList<MarketPriceHD>();
        for (QuoteSnap sm : snaps) {
            hds.add(adapt(sm, marketMap));
        }

        return hds;
    }
    
    /**
     * 二代报价适配成三代报价
     * @param mk
     * @return
     */
    public static QuoteSnap adapt(final MarketPriceDT mk){
        
        QuoteSnap snap = null;
        // A null MarketPriceDT gives a null QuoteSnap.
        if(mk != null){
            snap = new QuoteSnap();
            snap.setMarket(mk.getMarket());
            snap.setCode(mk.getStockCode());
            snap.setPreClosePrice(mk.getStockzsp());
            snap.setOpenPrice(mk.getStockjkp());
            snap.setLowPrice(mk.getStockzdj());
            snap.setHighPrice(mk.getStockzgj());
            snap.setCurrentPrice(mk.getStockzxj());
            // Null capital, volumes and list price become zero here, while the price fields above
            // are passed through as they are; update time and exchange rate are not carried back.
            snap.setCapital(mk.getTotalValue() != null ? mk.getTotalValue() : 0d);
            snap.setWaveRate(mk.getStockzdf());
            snap.setReserveAmount(mk.getStockAmount() != null ? mk.getStockAmount().longValue() : 0l);
            snap.setTotalMoney(mk.getStockcjje());
            snap.setTotalAmount(mk.getStockcjl() != null ? mk.getStockcjl().longValue() : 0l);
            snap.setName(mk.getStockName());
            snap.setListPrice(mk.getPublishPrice() != null ? mk.getPublishPrice() : 0d);
            // A missing publish date gives a null list date rather than zero.
            snap.setListDate(mk.getPublishDate() != null ? DateUtil.date2int(mk.getPublishDate()) : null);
        }
        
        return snap;
    }
    
    /**
     * 二代报价列表适配为三代
     * @param mks
     * @return
     */
    public static List<QuoteSnap> marketPriceDtToQuoteSnaps(List<MarketPriceDT> mks){
        List<QuoteSnap> snaps = null;
        // Null or empty input gives a new empty list rather than null.
        if(mks == null || mks.isEmpty()){
            snaps = new ArrayList<QuoteSnap>();
            return snaps;
        }
        snaps = new ArrayList<QuoteSnap>();
        for (MarketPriceDT mk : mks) {
            // Null elements yield null snapshots at the same positions.
            snaps.add(adapt(mk));
        }
        return snaps;
    }
    
    
}

/*
 * Binds the reply to an order query, a RESULT status plus an optional RESULTLIST of REC rows, and
 * converts the rows into view objects. toRevocableVos keeps only rows whose status is 1 or 2 and
 * builds RevocableOrderVo items; toOrderVos converts every row into OrderInfoVo. Both look up
 * instrument names in the account's TradeSnapshotCache map and turn status and side codes into
 * labels. Both derive the filled quantity as ordered quantity minus remaining balance.
 */
package com.velnorel.trade.mebs.response;

import com.zx.datamodels.trade.common.vo.OrderInfoVo;
import com.zx.datamodels.trade.common.vo.RevocableOrderVo;
import com.zx.datamodels.trade.common.vo.TradeSnapVo;
import com.zx.datamodels.utils.ParseUtils;

import app.exchange.TradeSnapshotCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.springframework.util.CollectionUtils;

/**
 * 交易委托查询
 */
@Root(name = "MEBS_MOBILE", strict = false)
public class MEBSMyOrderQueryResp implements MEBSResponse{


    @Attribute
    @Path("REP")
    private String name;

    @Element(name = "RESULT", type = Result.class)
    @Path("REP")
    private Result result;


    @ElementList(name = "RESULTLIST",required = false ,type = REC.class)
    @Path("REP")
    private List<REC> resultList;


    /**
     * For each row whose STA is in the revocable set, copies the order number, code, status and
     * prices and derives the filled amount. With QTY 100 and BAL 30, the business amount is 70.
     */
    public List<RevocableOrderVo> toRevocableVos(String account){

        // The shared empty list is returned as is when RESULTLIST is null or empty, so the
        // snapshot cache is not consulted and callers must not add to the result.
        List<RevocableOrderVo> list= Collections.EMPTY_LIST;

        if(!CollectionUtils.isEmpty(resultList)){
            list=new ArrayList(resultList.size());

            // One snapshot map per call, keyed by instrument code, serves the name lookup of every
            // row.
            Map<String, TradeSnapVo> map= TradeSnapshotCache.getSnapshots(account);

            Set<String> revocableSet=new HashSet<>();
            // Status codes are matched as exact strings, so a value such as "01" does not count as
            // revocable.
            revocableSet.addAll(Arrays.asList("1","2")); // 可以撤单的状态

            // 状态描述信息
            String[] publicStatusStr = new String[]{"","已委托","部分成交","全部成交","正在撤单","全部撤单","部分成交后撤单","撤单委托成功","撤单委托失败"};
            // The label array is indexed by the numeric status. Index 0 holds the empty label, so
            // status 1 maps to the first real label and 8 to the last.
            for(REC rec:resultList){

                // Rows in any other state, including a null STA, are skipped and never reach the
                // list.
                if(!revocableSet.contains(rec.STA)){
                    continue;
                }

                // 可撤委托订单
                RevocableOrderVo vo=new RevocableOrderVo();

                int businessType=ParseUtils.safeParseInt(rec.TYPE);

                vo.setEntrustNo(rec.OR_N);
                vo.setOtcCode(rec.CO_I);
                // With no snapshot entry for the code, the name becomes the unknown label followed
                // by the raw code.
                TradeSnapVo tsv=map.get(rec.CO_I);
                if(tsv!=null){
                    vo.setOtcName(tsv.getName());
                }else{
                    vo.setOtcName("未知"+rec.CO_I);
                }
                // 委托状态码
                vo.setEntrustStatus(rec.STA);
                // 委托状态描述
                int clzCode=ParseUtils.safeParseInt(rec.STA);
                // Status values up to 8 index the array directly, so STA 3 picks the fourth entry;
                // 9 and above fall back to the unknown label.
                if(clzCode<publicStatusStr.length){
                    vo.setEntrustStatusStr(publicStatusStr[clzCode]);
                }else{
                    vo.setEntrustStatusStr("未知");
                }

                vo.setBusinessType(businessType);
                // Side 1 is buy and 2 is sell, matching the TYPE field comment. Any other value is
                // labelled unknown, but the raw number is still stored.
                if(businessType==1){
                    vo.setBusinessName("买");
                }else if(businessType==2){
                    vo.setBusinessName("卖");
                }else{
                    vo.setBusinessName("未知");
                }
                vo.setEntrustTime(ParseUtils.jwTimeToTime(rec.TIME));
                vo.setEntrustAmount(ParseUtils.safeParseInt(rec.QTY));
                vo.setEntrustPrice(ParseUtils.safeParseDouble(rec.PRI));
                // Both entrust and business price come from PRI, since the row carries no separate
                // fill price.
                vo.setBusinessPrice(ParseUtils.safeParseDouble(rec.PRI));
                // Reads back the amount set just above, so QTY must be assigned first. QTY 500
                // with BAL 200 gives 300 filled.
                vo.setBusinessAmount(vo.getEntrustAmount()-ParseUtils.safeParseInt(rec.BAL));
                list.add(vo);
            }
        }
        return list;
    }

    /**
     * Same conversion as toRevocableVos but without the status filter, so finished and cancelled
     * orders are returned too.
     */
    public List<OrderInfoVo> toOrderVos(String account){

        List<OrderInfoVo> list= Collections.EMPTY_LIST;

        if(!CollectionUtils.isEmpty(resultList)){
            list=new ArrayList<>(resultList.size());

            Map<String, TradeSnapVo> map= TradeSnapshotCache.getSnapshots(account);


            // 状态描述信息
            String[] publicStatusStr = new String[]{"","已委托","部分成交","全部成交","正在撤单","全部撤单","部分成交后撤单","撤单委托成功","撤单委托失败"};
            for(REC rec:resultList){

                OrderInfoVo vo=new OrderInfoVo();

                int businessType=ParseUtils.safeParseInt(rec.TYPE);

                vo.setEntrustNo(rec.OR_N);
                vo.setOtcCode(rec.CO_I);
                TradeSnapVo tsv=map.get(rec.CO_I);
                if(tsv!=null){
                    vo.setOtcName(tsv.getName());
                }else{
                    vo.setOtcName("未知"+rec.CO_I);
                }
                // 委托状态码
                vo.setEntrustStatus(rec.STA);
                // 委托状态描述
                int clzCode=ParseUtils.safeParseInt(rec.STA);
                // Same bound as above: 0 to 8 select a label, larger codes get the unknown label.
                if(clzCode<publicStatusStr.length){
                    vo.setEntrustStatusStr(publicStatusStr[clzCode]);
                }else{
                    vo.setEntrustStatusStr("未知");
                }

                vo.setBusinessType(businessType);
                if(businessType==1){
                    vo.setBusinessName("买");
                }else if(businessType==2){
                    vo.setBusinessName("卖");
                }else{
                    vo.setBusinessName("未知");
                }
                vo.setEntrustTime(ParseUtils.jwTimeToTime(rec.TIME));
                vo.setEntrustAmount(ParseUtils.safeParseInt(rec.QTY));
                vo.setEntrustPrice(ParseUtils.safeParseDouble(rec.PRI));
                // Widened to long before storing. With QTY 1000 and BAL 0, all 1000 are reported
                // as filled.
                long dealCount=vo.getEntrustAmount()-ParseUtils.safeParseInt(rec.BAL);
                // The fill price is set to zero here, while the revocable conversion copies PRI
                // into it.
                vo.setBusinessPrice(0D);
                vo.setBusinessAmount(dealCount);

                list.add(vo);
            }
        }
        return list;
    }



    @Override
    public Long getRetCode() {
        return result != null ? result.retcode : null;
    }

    @Override
    public String getMessage() {
        return result != null ? result.message : null;
    }

    /**
     * Each RESULTLIST child becomes one REC. All fields stay raw strings and are parsed only
     * during conversion through ParseUtils, not at binding time.
     */
    @Root(strict = false)
    public static class REC {

        @Element(name ="TIME", required = false,type = String.class)
        private String TIME;

        /**
         * 证券代码(VARCHAR)
         */
        @Element(name ="CO_I", required = false,type = String.class)
        private String CO_I;

        /**
         * 委托编号(VARCHAR)
         */
        @Element(name ="OR_N", required = false,type = String.class)
        private String OR_N;

        /**
         * 委托类型：1-买入委托，2-卖出委托
         */
        @Element(name ="TYPE", required = false,type = String.class)
        private String TYPE;

        /**
         * 委托价格
         */
        @Element(name ="PRI", required = false,type = String.class)
        private String PRI;

        /**
         * 委托数量
         */
        @Element(name ="QTY", required = false,type = String.class)
        private String QTY;

        /**
         * Bound but not read by either conversion.
         */
        @Element(name ="WD_T", required = false,type = String.class)
        private String WD_T;

        /**
         * 剩余数量
         */
        @Element(name ="BAL", required = false,type = String.class)
        private String BAL;

        /**
         * 委托状态
         */
        @Element(name ="STA", required = false,type = String.class)
        private String STA;

    }


    /**
     * RETCODE must be present for binding to succeed; MESSAGE may be absent.
     */
    @Root(strict = false)
    public static class Result {

        @Element(name = "RETCODE", type = Integer.class)
        private Long retcode;

        @Element(name = "MESSAGE", required = false, type = String.class)
        private String message;

    }


}

/*
 * Binds the reply to a trade fill query and converts its RESULTLIST rows into DealInfoVo items.
 * For each row toVos copies the trade and order numbers, looks up the instrument name in the
 * account's TradeSnapshotCache map and labels the side. It also splits TI into a time and a date
 * and computes the turnover as price times quantity. getRetCode and getMessage read the bound
 * RESULT directly.
 */
package com.velnorel.trade.mebs.response;

import com.zx.datamodels.trade.common.vo.DealInfoVo;
import com.zx.datamodels.trade.common.vo.TradeSnapVo;
import com.zx.datamodels.utils.ParseUtils;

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
import org.springframework.util.CollectionUtils;

/**
 * 交易成交信息 响应信息
 */
@Root(name = "MEBS_MOBILE", strict = false)
public class MEBSQueryTradeResponse implements MEBSResponse{
    @Attribute(name = "name")
    @Path("REP")
    private String name;

    @Element(name = "RESULT", type = Result.class)
    @Path("REP")
    private Result result;


    @ElementList(name = "RESULTLIST",required = false ,type = REC.class)
    @Path("REP")
    private List<REC> resultList;


    /**
     * Returns the shared immutable empty list when there are no rows, otherwise a new list with
     * one entry per row; no row is filtered out.
     */
    public List<DealInfoVo> toVos(String account){

        List<DealInfoVo> list= Collections.EMPTY_LIST;

        if(!CollectionUtils.isEmpty(resultList)){
            list=new ArrayList(resultList.size());

            Map<String, TradeSnapVo> map= TradeSnapshotCache.getSnapshots(account);

            for(REC rec:resultList){

                DealInfoVo vo=new DealInfoVo();

                int businessType=ParseUtils.safeParseInt(rec.TY);

                // TR_N goes into the entrust number, and OR_N, parsed as a long, into the business
                // number.
                vo.setEntrustNo(rec.TR_N);
                vo.setBusinessNo(ParseUtils.safePaseLong(rec.OR_N));
                vo.setOtcCode(rec.CO_I);


                // With no snapshot entry for the code, the name becomes the unknown label followed
                // by the raw code.
                TradeSnapVo tsv=map.get(rec.CO_I);
                if(tsv!=null){
                    vo.setOtcName(tsv.getName());
                }else{
                    vo.setOtcName("未知"+rec.CO_I);
                }
                // Side codes 1 and 2 get buy and sell labels. Any other code leaves the business
                // name unset, and the side code itself is not stored on the VO.
                if(businessType==1){
                    vo.setBusinessName("买");
                }else if(businessType==2){
                    vo.setBusinessName("卖");
                }
                vo.setBusinessTime(ParseUtils.jwTimeToTime(rec.TI));
                // The same TI string feeds both the time and the date, so one timestamp fills both
                // fields.
                vo.setTradeDate(ParseUtils.jwTimeToDate(rec.TI));
                vo.setBusinessAmount(ParseUtils.safeParseInt(rec.QTY));
                vo.setBusinessPrice(ParseUtils.safeParseDouble(rec.PR));
                // Turnover uses the values already stored on the VO, so amount and price must be
                // set first: 200 at 12.5 gives 2500.0.
                vo.setBusinessBalance(vo.getBusinessPrice() * vo.getBusinessAmount());

                list.add(vo);
            }
        }
        return list;
    }

    @Override
    public Long getRetCode() {
        // Returns the bound RETCODE as is; the conditional yields null only when RETCODE itself is
        // null.
        return result.retcode!=null?result.retcode : null;
    }

    @Override
    public String getMessage() {
        return result.message!=null?result.message : null;
    }


    /**
     * COMM and LIQPL are bound but not read by toVos.
     */
    @Root(strict = false)
    public static class REC {

        @Element(name ="TR_N", required = false,type = String.class)
        private String TR_N;

        @Element(name ="CO_I", required = false,type = String.class)
        private String CO_I;

        @Element(name ="PR", required = false,type = String.class)
        private String PR;

        @Element(name ="TI", required = false,type = String.class)
        private String TI;

        @Element(name ="TY", required = false,type = String.class)
        private String TY;

        @Element(name ="QTY", required = false,type = String.class)
        private String QTY;

        @Element(name ="COMM", required = false,type = String.class)
        private String COMM;

        @Element(name ="LIQPL", required = false,type = String.class)
        private String LIQPL;

        @Element(name ="OR_N", required = false,type = String.class)
        private String OR_N;

    }


    /**
     * RETCODE is required for binding; MESSAGE is optional.
     */
    @Root(strict = false)
    public static class Result {

        @Element(name = "RETCODE", type = Integer.class)
        private Long retcode;

        @Element(name = "MESSAGE", required = false, type = String.class)
        private String message;
    }

}

/*
 * Binds the reply to a weekly order query, a RESULT status plus optional RESULTLIST rows, and
 * toVos converts those rows into OrderInfoVo items. Each row contributes its order number, time,
 * instrument code, price and buy/sell side; the other row fields are bound but not read. Status
 * comes from RESULT through MEBSResponse, or null when no result is bound.
 */
package com.velnorel.trade.mebs.response;

import com.zx.datamodels.trade.common.vo.OrderInfoVo;
import com.zx.datamodels.utils.ParseUtils;

import app.exchange.ExchangeRegistry;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class MEBSMyWeekOrderRep implements MEBSResponse{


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
     * Returns a new mutable list, empty when RESULTLIST is null or empty, so callers may add to
     * it. Rows are kept in the order they arrive.
     */
    public List<OrderInfoVo> toVos() {
        List<OrderInfoVo> list = new ArrayList<>();

        if(resultList==null||resultList.isEmpty()){
            return list;
        }



        for(REC rec:resultList){
            OrderInfoVo vo=new OrderInfoVo();
            vo.setEntrustNo(rec.orderNo);
            vo.setEntrustTime(ParseUtils.jwTimeToTime(rec.time));
            vo.setOtcCode(rec.coi);
            // PRI is stored as the business price. No entrust price, amounts or instrument name
            // are filled in.
            vo.setBusinessPrice(ParseUtils.safeParseDouble(rec.pri));
            // The side comes from SE_F, not TYPE. It is stored as parsed and compared with the
            // numeric value of ExchangeRegistry.OrderSide.BUY.
            int sf=ParseUtils.safeParseInt(rec.sellFlag);
            vo.setBusinessType(sf);
            // Any value that does not equal BUY's value is labelled sell, so this conversion has
            // no unknown label.
            if(ExchangeRegistry.OrderSide.BUY.getValue()==sf){
                vo.setBusinessName("买");
            }else{
                vo.setBusinessName("卖");
            }
            list.add(vo);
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
     * Field names shorten the XML element names. All are optional strings, and only orderNo, time,
     * coi, pri and sellFlag are read.
     */
    @Root(strict = false)
    static class REC {
        @Element(name ="TR_I", required = false,type = String.class)
        private String tri;

        @Element(name ="CO_I", required = false,type = String.class)
        private String coi;

        @Element(name ="L_P", required = false,type = String.class)
        private String lp;

        @Element(name ="WD_T", required = false,type = String.class)
        private String wdt;

        @Element(name ="PRI", required = false,type = String.class)
        private String pri;

        @Element(name ="CU_I", required = false,type = String.class)
        private String cui;

        @Element(name ="FI_I", required = false,type = String.class)
        private String fii;

        @Element(name ="TIME", required = false,type = String.class)
        private String time;

        @Element(name ="TYPE", required = false,type = String.class)
        private String type;

        @Element(name ="BAL", required = false,type = String.class)
        private String bal;

        @Element(name ="C_F", required = false,type = String.class)
        private String cf;

        @Element(name ="SE_F", required = false,type = String.class)
        private String sellFlag;



        @Element(name ="OR_N", required = false,type = String.class)
        private String orderNo;

        @Element(name ="B_T_T", required = false,type = String.class)
        private String btt;

        @Element(name ="STA", required = false,type = String.class)
        private String state;

    }



    /**
     * RETCODE must be present for binding; MESSAGE is optional.
     */
    @Root(strict = false)
    static class Result {

        @Element(name = "RETCODE", type = Integer.class)
        private Long retcode;

        @Element(name = "MESSAGE", required = false, type = String.class)
        private String message;

    }


}

/*
 * Binds the reply to an order placement and turns it into a NormalEntrustVo carrying the new order
 * number and a time converted by ExchangeRegistry.parseTimeToHhmmss. Status is exposed through
 * MEBSResponse, or null when no RESULT is bound.
 */
package com.velnorel.trade.mebs.response;

import com.zx.datamodels.trade.common.vo.NormalEntrustVo;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * 委托 返回信息
 */
@Root(name = "MEBS_MOBILE", strict = false)
public class MEBSOrderRep implements MEBSResponse{

    @Attribute(name = "name")
    @Path("REP")
    private String name;

    @Element(name = "RESULT", type = Result.class)
    @Path("REP")
    private Result result;

    /**
     * Needs a bound result. OR_N and TIME are optional elements and may be null when passed on.
     */
    public NormalEntrustVo toVo() {
        NormalEntrustVo vo = new NormalEntrustVo();
        vo.setEntrustNo(result.orderNo);
        System.out.print(result.time);
        // The converted TIME value is stored in the VO's trade date field.
        vo.setTradeDate(ExchangeRegistry.parseTimeToHhmmss(result.time));

        return vo;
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
     * RETCODE is required; MESSAGE, OR_N and TIME may be absent.
     */
    @Root(strict = false)
    public static class Result {

        @Element(name = "RETCODE", type = Integer.class)
        private Long retcode;

        @Element(name = "MESSAGE", required = false, type = String.class)
        private String message;

        @Element(name ="OR_N", required = false,type = String.class)
        private String orderNo;

        @Element(name ="TIME", required = false,type = String.class)
        private String time;

    }

}

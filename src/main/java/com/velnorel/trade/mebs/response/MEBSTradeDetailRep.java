/*
 * Maps an XML reply whose REP element holds a name attribute, a RESULT block and an optional
 * RESULTLIST of REC records, as read by Simple XML, and turns those records into order views.
 * getRetCode and getMessage read the RESULT block and return null when it is not set. toVos walks
 * the record list and builds one OrderInfoVo per record, using only a few of each record's fields.
 */
package com.velnorel.trade.mebs.response;

import com.zx.datamodels.trade.common.vo.OrderInfoVo;
import com.zx.datamodels.utils.ParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * strict = false lets Simple XML skip elements and attributes that this class does not map, rather
 * than failing the parse.
 */
@Root(strict = false)
public class MEBSTradeDetailRep implements MEBSResponse {

    @Attribute(name = "name")
    @Path(value = "REP")
    private String name;

    @Element(name = "RESULT", type = Result.class)
    @Path(value = "REP")
    private Result result;

    /**
     * Because required = false, a reply without RESULTLIST leaves this field null, and toVos
     * treats null the same as an empty list.
     */
    @ElementList(name = "RESULTLIST", required = false, type = REC.class)
    @Path(value = "REP")
    private List<REC> resultList;


    @Override
    public Long getRetCode() {
        return null != result ? result.retcode : null;
    }

    @Override
    public String getMessage() {
        return null != result ? result.message : null;
    }

    /**
     * Returns a new list that is never null and is empty when there are no records. Each record
     * fills the commodity code, order number, price and quantity, and business type is fixed at 1
     * for every entry.
     */
    public List<OrderInfoVo> toVos() {
        List<OrderInfoVo> orderInfoVoList = new ArrayList<OrderInfoVo>();
        if (null != resultList && !resultList.isEmpty()) {
            for (REC rec : resultList) {
                OrderInfoVo vo = new OrderInfoVo();
                vo.setOtcCode(rec.commodityCode);
                vo.setEntrustNo(rec.orderNo);
                vo.setBusinessType(1);
                // Price and quantity arrive as XML text and are converted here with the ParseUtils
                // helpers.
                vo.setEntrustPrice(ParseUtils.safeParseDouble(rec.price));
                vo.setEntrustAmount(ParseUtils.safeParseInt(rec.qty));
                orderInfoVoList.add(vo);
            }
        }
        return orderInfoVoList;
    }
    /**
     * 返回结果
     */
    @Root(strict = false)
    public static class Result {

        @Element(name = "RETCODE", type = Integer.class)
        private Long retcode;

        @Element(name = "MESSAGE", required = false, type = String.class)
        private String message;
    }

    /**
     * One row of RESULTLIST. Every element is optional, so a missing element leaves its field
     * null, and toVos reads only commodityCode, orderNo, price and qty.
     */
    @Root(strict = false)
    public static class REC {

        @Element(name = "CO_I", required = false, type = String.class)
        private String commodityCode;

        @Element(name = "CU_I", required = false, type = String.class)
        private String cui;

        @Element(name = "FI_I", required = false, type = String.class)
        private String fii;

        @Element(name = "PR", required = false, type = String.class)
        private String price;

        @Element(name = "QTY", required = false, type = String.class)
        private String qty;

        @Element(name = "LIQPL", required = false, type = String.class)
        private String liopl;

        @Element(name = "TR_N", required = false, type = String.class)
        private String tradeNo;

        @Element(name = "OR_N", required = false, type = String.class)
        private String orderNo;

        @Element(name = "O_PR", required = false, type = String.class)
        private String oprice;

        @Element(name = "COMM", required = false, type = String.class)
        private String comm;
    }


}

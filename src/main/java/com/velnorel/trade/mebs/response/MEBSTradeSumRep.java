/*
 * Maps the REP element of a MEBS_MOBILE XML reply for trade close-out totals: a name attribute, a
 * RESULT block and an optional list of per-commodity buy and sell figures. The return code and
 * message come from RESULT. The records are exposed unchanged through a getter and a setter, with
 * no conversion.
 */
package com.velnorel.trade.mebs.response;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * 交易平仓统计
 */
@Root(name = "MEBS_MOBILE", strict = false)
public class MEBSTradeSumRep implements MEBSResponse {


    @Attribute
    @Path(value = "REP")
    private String name;

    @Element(name = "RESULT", type = Result.class)
    @Path(value = "REP")
    private Result result;

    /**
     * Stays null when RESULTLIST is absent, so callers of getResultList must handle null as well
     * as an empty list.
     */
    @ElementList(name = "RESULTLIST", required = false, type = REC.class)
    @Path(value = "REP")
    private List<REC> resultList;


    @Override
    public Long getRetCode() {
        // RESULT is a required element, so a parsed reply always sets it. The null check covers
        // instances that the parser did not fill.
        return null != result ? result.retcode : null;
    }

    @Override
    public String getMessage() {
        return null != result ? result.message : null;
    }

    public List<REC> getResultList() {
        return resultList;
    }

    public void setResultList(List<REC> resultList) {
        this.resultList = resultList;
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
     * One per-commodity row of buy and sell quantities, averages and commissions, each kept as
     * optional raw text.
     */
    @Root(strict = false)
    public static class REC {

        @Element(name = "CO_I", required = false, type = String.class)
        private String commodityCode;

        @Element(name = "B_Q", required = false, type = String.class)
        private String buyQty;

        @Element(name = "BU_A", required = false, type = String.class)
        private String buyAverage;

        @Element(name = "S_Q", required = false, type = String.class)
        private String sellQty;

        @Element(name = "SE_A", required = false, type = String.class)
        private String sellAverage;

        @Element(name = "B_COMM", required = false, type = String.class)
        private String buyComm;

        @Element(name = "S_COMM", required = false, type = String.class)
        private String sellcomm;
    }


}

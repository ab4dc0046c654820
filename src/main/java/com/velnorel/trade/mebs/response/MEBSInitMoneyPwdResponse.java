/*
 * Binds the MEBS_MOBILE reply to a fund-password initialisation request. Simple XML fills the REP
 * element's name attribute and its RESULT child, and toVo and hasPwd both read the HAS_P flag from
 * that result. getRetCode and getMessage expose RESULT's status through MEBSResponse and return
 * null while no result is bound.
 */
package com.velnorel.trade.mebs.response;

import com.zx.datamodels.trade.common.vo.FundPwdVo;
import com.zx.datamodels.utils.ParseUtils;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "MEBS_MOBILE", strict = false)
public class MEBSInitMoneyPwdResponse implements MEBSResponse{

    /**
     * Optional here, so a REP without a name attribute still binds.
     */
    @Attribute(name = "name", required = false)
    @Path("REP")
    private String name;

    /**
     * RESULT is required by default, so a reply without it fails to bind instead of leaving result
     * null.
     */
    @Element(name = "RESULT", type = Result.class)
    @Path("REP")
    private Result result;


    @Root(strict = false)
    public static class Result {
        @Element(name = "RETCODE", required = false, type = Long.class)
        Long RETCODE;

        @Element(name = "MESSAGE", required = false, type = String.class)
        String MESSAGE;

        @Element(name = "PWD", required = false, type = String.class)
        String PWD;

        @Element(name = "HAS_P", required = false, type = String.class)
        String HAS_P;

    }

    /**
     * Needs a bound result. Only the parsed HAS_P flag and MESSAGE are copied; RETCODE and PWD
     * stay behind.
     */
    public FundPwdVo toVo(){
        FundPwdVo vo=new FundPwdVo();
        vo.setHasPwd(ParseUtils.safeParseInt(result.HAS_P));
        vo.setMsg(result.MESSAGE);
        return vo;
    }

    /**
     * Same parse of HAS_P as toVo, for callers that need only the flag.
     */
    public int hasPwd(){
        return ParseUtils.safeParseInt(result.HAS_P);
    }

    @Override
    public Long getRetCode() {
        return result != null ? result.RETCODE : null;
    }

    @Override
    public String getMessage() {
        return result != null ? result.MESSAGE : null;
    }
}

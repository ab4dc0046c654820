/*
 * Binds the reply to an investor-info query: a REP element with a required name attribute and a
 * RESULT block holding RETCODE, account, name, ID number, bank, phone and message. toVo fills only
 * the account content of a CheckUserPasswdVo the caller supplies. The MEBSResponse methods surface
 * RETCODE and MESSAGE, or null if no result is bound.
 */
package com.velnorel.trade.mebs.response;

import com.zx.datamodels.trade.common.vo.CheckUserPasswdVo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class MEBSInvestorInfoRep implements MEBSResponse{

    @Attribute(name = "name")
    @Path("REP")
    private String name;

    @Element(name = "RESULT", type = Result.class)
    @Path("REP")
    private Result result;

    /**
     * 转换成vo
     */
    public CheckUserPasswdVo toVo(CheckUserPasswdVo vo) {
        // Writes the NAME element, not ACCOUNT, into the account content. It returns the same
        // instance the caller passed in, so the caller's other fields stay as they were.
        vo.setAccountContent(result.name);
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
     * RETCODE is required, so a reply lacking it fails to bind. The other elements may be absent
     * and then stay null.
     */
    @Root(strict = false)
    static class Result {

        @Element(name = "RETCODE", type = Integer.class)
        private Long retcode;

        @Element(name = "ACCOUNT", required = false, type = String.class)
        private String account;

        @Element(name = "NAME", required = false, type = String.class)
        private String name;

        @Element(name = "IDNUM", required = false, type = String.class)
        private String idnum;

        @Element(name = "BANK", required = false, type = String.class)
        private String bank;

        @Element(name = "PHONE", required = false, type = String.class)
        private String phone;

        @Element(name = "MESSAGE", required = false, type = String.class)
        private String message;

    }

}

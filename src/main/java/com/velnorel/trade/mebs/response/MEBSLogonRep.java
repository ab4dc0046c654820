/*
 * Binds the MEBS_MOBILE reply to a logon request and turns it into a token for the caller. toVo
 * passes the account, the returned RETCODE as a string, the MODULE_ID and the exchange code to
 * ExchangeRegistry.buildRouteKey, so the RETCODE value becomes part of the token. The other result
 * fields, such as LAST_TIME, USERID and PINSCODE, are bound but not read here.
 */
package com.velnorel.trade.mebs.response;

import com.zx.datamodels.trade.common.vo.CheckUserPasswdVo;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "MEBS_MOBILE", strict = false)
public class MEBSLogonRep implements MEBSResponse{
    @Attribute(name = "name")
    @Path("REP")
    private String name;

    @Element(name = "RESULT", type = Result.class)
    @Path("REP")
    private Result result;


    /**
     * Needs a bound result. The account comes from the caller's argument, not from the reply.
     */
    public CheckUserPasswdVo toVo(String exchangeCode,String account){
        CheckUserPasswdVo vo=new CheckUserPasswdVo();

        // 返回token
        vo.setUserToken(ExchangeRegistry.buildRouteKey(account, String.valueOf(result.retcode), result.moduleId,exchangeCode));

        // The account content echoes the argument, so the VO names the same account the token was
        // built from.
        vo.setAccountContent(account);


        return vo;
    }


    /**
     * RETCODE is required; every other element is optional and stays null when missing, so
     * moduleId may be null when passed to buildRouteKey.
     */
    @Root(strict = false)
    public static class Result {

        @Element(name = "RETCODE", type = Long.class)
        private Long retcode;

        @Element(name = "MESSAGE", required = false, type = String.class)
        private String message;

        @Element(name = "LAST_TIME", required = false, type = String.class)
        private String lastTime;

        @Element(name = "MODULE_ID", required = false, type = String.class)
        private String moduleId;

        @Element(name = "USERID", required = false, type = String.class)
        private String userId;

        @Element(name = "NAME", required = false, type = String.class)
        private String name;

        @Element(name = "PINSCODE", required = false, type = String.class)
        private String pinscode;

    }

    @Override
    public Long getRetCode() {
        return result != null ? result.retcode : null;
    }

    @Override
    public String getMessage() {
        return result != null ? result.message : null;
    }
}

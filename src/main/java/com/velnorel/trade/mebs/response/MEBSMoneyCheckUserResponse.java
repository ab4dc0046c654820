/*
 * Binds the MEBS_MOBILE reply to a fund-side user check and reports only its status through
 * MEBSResponse, returning null for both values when no RESULT is bound.
 */
package com.velnorel.trade.mebs.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "MEBS_MOBILE", strict = false)
public class MEBSMoneyCheckUserResponse implements MEBSResponse{

    @Attribute(name = "name")
    @Path("REP")
    private String name;
    @Element(name = "RESULT", type = Result.class)
    @Path("REP")
    private Result result;

    @Override
    public Long getRetCode() {
        return result!=null?result.RETCODE:null;
    }

    @Override
    public String getMessage() {
        return result!=null?result.MESSAGE:null;
    }


    /**
     * Every element here is optional, so a RESULT without RETCODE yields a null return code even
     * when result itself is present. MODULE_ID is bound but not read in this class.
     */
    @Root(strict = false)
    public static class Result {

        @Element(name = "RETCODE", required = false, type = Long.class)
        private Long RETCODE;

        @Element(name = "MESSAGE", required = false, type = String.class)
        private String MESSAGE;


        @Element(name = "MODULE_ID", required = false, type = Integer.class)
        private String MODULE_ID;


    }

}

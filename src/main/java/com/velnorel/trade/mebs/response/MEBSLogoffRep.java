/*
 * Binds the MEBS_MOBILE reply to a logoff request and exposes only its status: RETCODE and MESSAGE
 * from the RESULT inside REP, each null when no result is bound.
 */
package com.velnorel.trade.mebs.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "MEBS_MOBILE", strict = false)
public class MEBSLogoffRep implements MEBSResponse{
    @Attribute(name = "name")
    @Path("REP")
    private String name;

    @Element(name = "RESULT", type = Result.class)
    @Path("REP")
    private Result result;



    /**
     * Only RETCODE must be present. MESSAGE is optional, and other child elements are ignored
     * because the root is not strict.
     */
    @Root(strict = false)
    static class Result {

        @Element(name = "RETCODE", type = Integer.class)
        private Long retcode;

        @Element(name = "MESSAGE", required = false, type = String.class)
        private String message;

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

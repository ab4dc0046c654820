/*
 * Binds a MEBS_MOBILE reply that carries only a status: the REP name attribute and a RESULT with
 * RETCODE and MESSAGE. It also has getters and setters for name and result, so callers can read
 * the raw Result or build an instance by hand. getRetCode and getMessage return null while result
 * is unset.
 */
package com.velnorel.trade.mebs.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "MEBS_MOBILE", strict = false)
public class MEBSSimpleRep implements MEBSResponse{

    @Attribute(name = "name")
    @Path("REP")
    private String name;

    @Element(name = "RESULT", type = Result.class)
    @Path("REP")
    private Result result;



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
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
     * RETCODE must be present for binding; MESSAGE is optional.
     */
    @Root(strict = false)
    public static class Result {

        @Element(name = "RETCODE", type = Long.class)
        private Long retcode;

        @Element(name = "MESSAGE", required = false, type = String.class)
        private String message;

    }

}

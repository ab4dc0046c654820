/*
 * Maps the bank list reply and converts each REC into a BankCodeVo carrying the bank number, the
 * bank name and a password-requirement string. That string is built from the ASK_B_P and ASK_F_P
 * flags, where a value of 0 adds a bank or fund marker respectively. getMessage returns an empty
 * string instead of null when RESULT is absent, while getRetCode returns null.
 */
package com.velnorel.trade.mebs.response;

import com.zx.datamodels.trade.common.vo.BankCodeVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.springframework.util.CollectionUtils;

/**
 <MEBS_MOBILE type='LP' name='22'>
 <REP>
 <RESULT>
 <RETCODE>0</RETCODE>
 <MESSAGE>查询成功</MESSAGE>
 </RESULT>
 <RESULTLIST>
 <REC>
 <BK_ID>03</BK_ID>
 <BK_N>中国农业银行</BK_N>

 </REC>
 </RESULTLIST>
 </REP>
 </MEBS_MOBILE>
 *
 */
@Root(name = "MEBS_MOBILE", strict = false)
public class MEBSFirmBanksQueryResponse implements MEBSResponse{

    @Path("REP")
    @Attribute(name = "name")
    private String name;

    @Path("REP")
    @Element(name = "RESULT", type = Result.class)
    private Result result;

    @Path("REP")
    @ElementList(name = "RESULTLIST",required=false, type = REC.class)
    private List<REC> resultList;

    /**
     * 转换成银行 vo 列表
     */
    public List<BankCodeVo> toVos(){
        // With no records this returns Collections.EMPTY_LIST, which is immutable, so callers
        // cannot add to an empty result; a fresh ArrayList is created only when records exist.
        List<BankCodeVo> list = Collections.EMPTY_LIST;
        if( !CollectionUtils.isEmpty(this.resultList) ){
            list = new ArrayList<BankCodeVo>();
            for(REC rec : this.resultList){
                BankCodeVo vo = new BankCodeVo();
                vo.setBankNo(rec.BK_ID);
                vo.setBankName(rec.BK_N);
                // Markers are appended in a fixed order: both flags 0 give +bank+fund, only
                // ASK_F_P 0 gives +fund, and any other value, including a missing flag, leaves an
                // empty string.
                String passwordRequire = "";
                if( "0".equals(rec.ASK_B_P) ){
                    passwordRequire += "+bank";
                }

                if( "0".equals(rec.ASK_F_P) ){
                    passwordRequire += "+fund";
                }

                vo.setBankPasswordRequire(passwordRequire);

                list.add(vo);
            }
        }
        return list;
    }




    @Root(strict = false)
    public static class Result{
        /**
         * RETCODE and MESSAGE are optional here, so a reply without them still parses and
         * getRetCode yields null.
         */
        @Element(name = "RETCODE", required = false, type = Integer.class)
        private Long retcode;

        @Element(name = "MESSAGE", required = false, type = String.class)
        private String message;

        @Element(name = "TTLREC", required = false, type = Integer.class)
        private String TTLREC;
    }

    @Root(strict = false)
    public static class REC{
        @Element(name = "BK_ID", required = false, type = String.class)
        private String BK_ID;

        @Element(name = "BK_N", required = false, type = String.class)
        private String BK_N;

        @Element(name = "ASK_B_P", required = false, type = String.class)
        private String ASK_B_P;

        @Element(name = "ASK_F_P", required = false, type = String.class)
        private String ASK_F_P;
    }

    @Override
    public Long getRetCode() {
        return this.result !=null ? this.result.retcode : null;
    }

    @Override
    public String getMessage() {
        return this.result !=null ? this.result.message : "";
    }
}

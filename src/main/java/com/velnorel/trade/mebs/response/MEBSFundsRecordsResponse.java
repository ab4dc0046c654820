/*
 * Maps the deposit and withdrawal record reply and turns each REC into a BankTransferWaterVo. The
 * bank text, amount and note are copied from the record, and the C_T code is mapped to a business
 * type and name. The yyyyMMdd business date is parsed and handed to DateUtil.date2int. getRetCode
 * and getMessage return null when RESULT is absent, and an absent RESULTLIST gives an empty list.
 */
package com.velnorel.trade.mebs.response;

import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.StringUtils;
import com.zx.datamodels.trade.common.vo.BankTransferWaterVo;
import com.zx.datamodels.utils.DateUtil;
import com.zx.datamodels.utils.ParseUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * <MEBS_MOBILE type='LJ' name='31'>
 <REP>
 <RESULT>
 <RETCODE>0</RETCODE>
 <MESSAGE>查询成功</MESSAGE>
 </RESULT>
 <RESULTLIST>
 <REC>
 <MO>500.000000</MO>
 <C_T>0</C_T>
 <DA>20131012</DA>
 <T_B>中国工商银行</T_B>
 <ST>终止</ST>
 <NOTE></NOTE>
 <R_NU></R_NU>
 </REC>
 </RESULTLIST>
 </REP>
 </MEBS_MOBILE>
 */
@Root(name = "MEBS_MOBILE", strict = false)
public class MEBSFundsRecordsResponse implements MEBSResponse{

    @Path("REP")
    @Attribute(name = "name",required = false)
    private String name;

    @Path("REP")
    @Element(name = "RESULT",type = Result.class)
    private Result result;

    @Path("REP")
    @ElementList(name = "RESULTLIST",type = REC.class,required = false)
    private List<REC> resultList;

    /**
     * 转换成vo
     */
    public List<BankTransferWaterVo> toVos(){
        List<BankTransferWaterVo> list = new ArrayList<BankTransferWaterVo>();
        if( !CollectionUtils.isEmpty(this.resultList)){
            // The formatter is created per call and used only inside this loop, because
            // SimpleDateFormat is not thread-safe and must not be shared between concurrent calls.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            for(REC rec : resultList){
                BankTransferWaterVo vo = new BankTransferWaterVo();
                // The record has only T_B for the bank, so the same text, such as the sample's
                // bank name, fills both bank number and bank name.
                vo.setBankNo(rec.T_B);
                vo.setBankName(rec.T_B);
                int c_t = ParseUtils.safeParseInt(rec.C_T);
                // C_T 0 maps to type 0 (入金) and 1 to type 1 (出金); any other value gives an empty
                // type and the name 未知.
                if(c_t == 0){
                    vo.setBusinessType(String.valueOf(0));
                    vo.setBusinessName("入金");
                }else if(c_t==1){
                    vo.setBusinessType(String.valueOf(1));
                    vo.setBusinessName("出金");
                }else{
                    vo.setBusinessType("");
                    vo.setBusinessName("未知");
                }

                // MO text such as 500.000000 becomes the occurred amount 500.0.
                vo.setOccurBalance(ParseUtils.safeParseDouble(rec.MO));
                vo.setMsg(rec.NOTE);
                // A blank date is skipped and a parse failure is swallowed, so in both cases the
                // trade date stays unset rather than aborting the whole list.
                if(!StringUtils.isBlank(rec.DA)){
                    try {
                        vo.setTradeDate(DateUtil.date2int(sdf.parse(rec.DA)));
                    } catch (ParseException e) {
                    }
                }
                list.add(vo);
            }
        }
        return list;
    }

    @Root(strict = false)
    public static class Result{
        /**
         * RETCODE is required, so a reply lacking it fails to deserialize.
         */
        @Element(name = "RETCODE", type = Integer.class)
        private Long retcode;

        @Element(name = "MESSAGE", type = String.class, required = false)
        private String message;
    }

    /**
     * One transfer record, with every value kept as text.
     */
    @Root(strict = false)
    public static class REC{
        @Element(name = "M_NU",required = false,type = String.class)
        private String M_NU;
        //出入金流水号
        @Element(name = "R_NU",required = false,type = String.class)
        private String R_NU ;
        //金额
        @Element(name = "MO", type = String.class, required = false)
        private String MO;
        // C_T 为 0 入金，1 为出金
        @Element(name = "C_T", type = String.class, required = false)
        private String C_T;
        //业务办理日期
        @Element(name = "DA", type = String.class, required = false)
        private String DA;
        //状态
        @Element(name = "ST", type = String.class, required = false)
        private String ST;
        //银行
        @Element(name = "T_B", type = String.class, required = false)
        private String T_B;
        //附言
        @Element(name = "NOTE", type = String.class, required = false)
        private String NOTE;
    }

    @Override
    public Long getRetCode() {
        return this.result != null ? this.result.retcode : null;
    }

    @Override
    public String getMessage() {
        return this.result !=null ? this.result.message : null;
    }
}

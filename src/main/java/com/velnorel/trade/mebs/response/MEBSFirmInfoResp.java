/*
 * Maps the fund query reply, whose RESULT element carries the account balances as text. toVo()
 * turns them into a FundInfoVo, while toVo(CheckUserPasswdVo) only copies FN into the client name
 * of a vo the caller supplies. getRetCode and getMessage return null when RESULT is absent.
 */
package com.velnorel.trade.mebs.response;

import com.velnorel.common.utils.StringUtils;
import com.zx.datamodels.trade.common.vo.CheckUserPasswdVo;
import com.zx.datamodels.trade.common.vo.FundInfoVo;
import com.zx.datamodels.utils.ParseUtils;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * <?xml version="1.0" encoding="GB18030" standalone="yes" ?>
 <MEBS_MOBILE type="CA" name="4">
 	<REP>
 		<RESULT>
 			<RETCODE>0</RETCODE>
			<IN_F>1500000.0000000000</IN_F>                 <!-- 已入金 -->
 			<OU_F>1000000.0000000000</OU_F>                 <!-- 已出金 -->
 			<DQ>    0.0000000000</DQ>                       <!-- 待取 -->
 			<UF>484871.6471000000</UF>                      <!-- 可用资金 -->
 			<HK_B>    0.0000000000</HK_B>                   <!-- 冻结保证金 -->
 			<HK_S>    0.0000000000</HK_S>
 			<MV>518560.0000000000</MV>                      <!-- 市值 -->
 			<JYSQY>1003431.6471000000</JYSQY>               <!-- 交易商权益 -->
			<MESSAGE>0000 资金查询成功                 </MESSAGE>
 		</RESULT>
 	</REP>
 </MEBS_MOBILE>
 * 资金查询
 */
@Root(name = "MEBS_MOBILE", strict = false)
public class MEBSFirmInfoResp implements MEBSResponse {

	@Path("REP")
	@Attribute(name = "name",required = false)
	private String name;

	@Path("REP")
	@Element(name = "RESULT",type = Result.class)
	private Result result;

	public CheckUserPasswdVo toVo(CheckUserPasswdVo vo) {
		// Reads result without a null check, so this overload needs a reply that contained RESULT;
		// it fills the given vo and returns the same instance.
		vo.setClientName(this.result.FN);
		return vo;
	}

	public FundInfoVo toVo(){
		FundInfoVo vo = new FundInfoVo();
		// With no RESULT, the vo keeps its defaults apart from the bank fields set below.
		if(this.result!=null) {
			vo.setFundAccount(this.result.FI);
			vo.setFundAccountName(this.result.FN);
			// JYSQY feeds both the asset balance and the fund balance, so the sample's
			// 1003431.6471 becomes both; a blank JYSQY leaves both untouched instead of parsing an
			// empty value.
			if(!StringUtils.isBlank(this.result.JYSQY)){
				vo.setAssetBalance(ParseUtils.safeParseDouble(this.result.JYSQY));
				vo.setFundBalance(ParseUtils.safeParseDouble(this.result.JYSQY));
			}
			// 总市值
			vo.setMarketValue(ParseUtils.safeParseDouble(this.result.MV));
			// 可取
			vo.setFetchBalance(ParseUtils.safeParseDouble(this.result.DQ));
			// 可用
			vo.setEnableBalance(ParseUtils.safeParseDouble(this.result.UF));
		}
		// The bank name and number are fixed values and are set on every call, whether or not
		// RESULT was present.
		vo.setBankName("银行");
		vo.setBankNo("00");
		return vo;
	}

	@Override
	public Long getRetCode() {
		return this.result != null ? this.result.retcode : null;
	}

	@Override
	public String getMessage() {
		return this.result != null ? this.result.message : null;
	}

	@Root(strict = false)
	public static class Result {
		/**
		 * RETCODE is the only required element; the others are null when missing.
		 */
		@Element(name = "RETCODE", type = Integer.class)
		private Long retcode;

		@Element(name = "IN_F", required = false, type = String.class)
		private String IN_F;

		@Element(name = "OU_F", required = false, type = String.class)
		private String OU_F;

		@Element(name = "DQ", required = false, type = String.class)
		private String DQ;

		@Element(name = "UF", required = false, type = String.class)
		private String UF;

		@Element(name = "HK_B", required = false, type = String.class)
		private String HK_B;

		@Element(name = "HK_S", required = false, type = String.class)
		private String HK_S;

		@Element(name = "MV", required = false, type = String.class)
		private String MV;

		@Element(name = "JYSQY", required = false, type = String.class)
		private String JYSQY;

		/**
		 * FI and FN fill the fund account number and the fund account name in toVo().
		 */
		@Element(name = "FI", required = false, type = String.class)
		private String FI;

		@Element(name = "FN", required = false, type = String.class)
		private String FN;

		@Element(name = "IF", required = false, type = String.class)
		private String IF;
		@Element(name = "TP", required = false, type = String.class)
		private String TP;

		@Element(name = "MESSAGE", required = false, type = String.class)
		private String message;
	}

}

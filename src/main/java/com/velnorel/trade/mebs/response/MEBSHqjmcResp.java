package com.velnorel.trade.mebs.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * <?xml version="1.0" encoding="GB18030" standalone="yes" ?>
 <MEBS type="SE" name="18">
 	<REP>
 		<RESULT>
 			<RETCODE>0</RETCODE>
 			<JMC></JMC>
 			<MESSAGE>查询成功</MESSAGE>
 		</RESULT>
 	</REP>
 </MEBS>
 * <p>
 * 获取交易商简名称
 * </p>
 */
@Root(name = "MEBS", strict = false)
public class MEBSHqjmcResp implements MEBSResponse {

	@Attribute
	@Path("REP")
	private String name = "";

	@Path("REP")
	@Element(name = "RESULT", type = Result.class)
	private Result result;

	/**
	 * Returns "" when RESULT is absent. JMC is required but may be an empty element, as in
	 * <JMC></JMC>.
	 */
	public String getJMC() {
		return this.result != null ? this.result.jmc : "";
	}

	@Root(strict = false)
	public static class Result {

		@Element(name = "RETCODE", required = false, type = String.class)
		private Long retcode;

		@Element(name = "MESSAGE", required = false, type = String.class)
		private String message;

		@Element(name = "JMC", type = String.class)
		private String jmc;
	}

	@Override
	public Long getRetCode() {
		// Returns -1 rather than null when RESULT is absent, unlike the other responses; when
		// RESULT is present but RETCODE is absent, null is returned.
		return result != null ? result.retcode : Long.valueOf(-1l) ;
	}

	@Override
	public String getMessage() {
		return result != null ? result.message : "";
	}
}

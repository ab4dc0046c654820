/*
 * Base request for trade calls: it adds the user token, trading system and exchange name on top of
 * the common Request checks. validate reports the first missing field as a message. tokenParams
 * builds the parameter map that carries the token and, for the "hs" system, the exchange target.
 */
package com.zx.datamodels.trade.request;

import com.zx.datamodels.common.request.Request;
import com.zx.datamodels.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class TradeRequest extends Request {
	private static final long serialVersionUID = 1153156222847067069L;
	private String userToken; 
	private String tradeSys; //交易系统
	private String tradeName; //交易所名称
	
	/**
	 * The parent check runs first, and the fields are checked only if it passes. They are checked
	 * in order, so only the first missing one is reported.
	 */
	@Override
	public String validate() {
		String msg = super.validate();
		if (isEmpty(msg)) {
			if (isEmpty(userToken)) {
				msg = TradeMsgUtils.TRADE_NOT_LOGIN;
			} else if (isEmpty(tradeSys)) {
				msg = TradeMsgUtils.EMPTY_TRADE_SYS;
			} else if (isEmpty(tradeName)) {
				msg = TradeMsgUtils.EMPTY_TRADE_NAME;
			}
		}
		return msg;
	}
	
	public Map<String, String> tokenParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_token", this.userToken);
		// For any other tradeSys the map carries only user_token.
		if (TradeMsgUtils.TRADE_SYS.equals(this.tradeSys)) {
			// A numeric tradeName such as "123" goes under targetcomp_id; any other name goes
			// under target_finance_mic.
			if(StringUtils.isNumber(this.tradeName)){
				map.put("targetcomp_id", this.tradeName);
			}else{
				map.put("target_finance_mic", this.tradeName);
			}
		}
		return map;
	}
	
	/**
	 * A string of only whitespace counts as empty.
	 */
	protected boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
	
    protected boolean isNotEmoty(String str) {
        return str != null && str.trim().length() > 0;
    }

	public String getUserToken() {
		return userToken;
	}
	
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	
	public String getTradeSys() {
		return tradeSys;
	}
	
	public void setTradeSys(String tradeSys) {
		this.tradeSys = tradeSys;
	}

	public String getTradeName() {
		return tradeName;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

}

/*
 * Holds the fixed messages that trade requests and responses return to users, plus small helpers
 * built on them. The check methods validate one code each and return an empty string when it is
 * valid, or the matching message when it is not. The static lookup tables turn codes or names sent
 * by the trading system into display labels. Each lookup falls back to a default when the key is
 * not in its table. Each table is filled once in a static block and wrapped unmodifiable before
 * any lookup can read it.
 */
package com.zx.datamodels.trade.request;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TradeMsgUtils {
	public static final String PASSWORD_MODIFY_SUCCESS = "密码修改成功";
	public static final String COMMON_RETRY_ERROR = "请求失败，请稍后重试";
	public static final String ONACCOUNT_OPERATION_RECEIVED = "请求已受理，请稍后查看";
	public static final String YBK_OPEN_SUCCESS = "开户成功，请使用手机号和密码进行登录";
	public static final String TRADE_NOT_LOGIN = "参数中必须包含 userToken";
	public static final String UNSUPPORT_BANK = "暂不支持该交易所出入金";
	public static final String EMPTY_TRADE_SYS = "参数中必须包含 tradeSys";
	public static final String EMPTY_TRADE_NAME = "参数中必须包含 tradeName";
	public static final String ILLEGAL_TRADE_NAME = "不支持此交易所";
	/**
	 * TradeRequest.tokenParams compares tradeSys against this value to decide whether to add an
	 * exchange target parameter.
	 */
	public static final String TRADE_SYS = "hs";
	/**
	 * Fallback label returned by getEntrustStatus, getOtcType and getBusinessStatus when a code
	 * has no entry.
	 */
	public static final String UNKNOWN = "未知";

	public static final String EMPTY_CLIENT_ID = "客户编号不能为空";
	public static final String EMPTY_PASSWORD = "密码不能为空";
	public static final String EMPTY_ACCOUNT_CONTENT = "账户名不能为空";
	public static final String EMPTY_FUND_ACCOUNT = "资产账户不能为空";
	public static final String EMPTY_BANK_ACCOUNT = "银行账户不能为空";
	public static final String EMPTY_BANK_NO = "银行代码不能为空";
	public static final String EMPTY_ENTRUST_NO = "委托编号不能为空";
	public static final String EMPTY_SERIAL_NO = "未指定流水号";
	
	public static final String ILLEGAL_TRANS_TYPE = "不合法的交易类型 01-银行转存，02-银行转取，03-查证券余额，04-查银行余额";
	public static final String ILLEGAL_START_DATE = "开始日期错误";
	public static final String ILLEGAL_END_DATE = "到期日期错误";
	public static final String ILLEGAL_BUSINESS_TYPE = "交易属性必须为 1-买入 或 2-卖出";
	public static final String ILLEGAL_TRANSFER_DIRECTION = "交易方向指定错误 1 银行转份额 2 份额转银行";
	
	public static final String EMPTY_OTC_CODE = "权益代码不能为空";
	
	/**
	 * These three constants share one text, so callers can tell them apart only by which constant
	 * they use, not by the message.
	 */
	public static final String UNSUPPORT_MODIFY_PASSWD = "暂不支持该交易所";
	public static final String UNSUPPORT_INBANK_OPERATE = "暂不支持该交易所";
	public static final String UNSUPPORT_WATER_HISTORY_QUERY = "暂不支持该交易所";
	public static final String NO_USABLE_TRADE_TOKEN = "没有已登录的文交所";
	
	public static final String ILLEGAL_OCCUR_BALANCE = "转账金额必须大于0";
	public static final String ILLEGAL_ENTRUST_PRICE = "委托价格必须大于0";
	public static final String ILLEGAL_ENTRUST_AMOUNT = "委托数量必须大于0";
	public static final String ILLEGAL_EN_TRANS_TYPE = "转账类型只能为入金01出入02";
	
	public static final String EN_TRANS_TYPE_IN = "入金";
	public static final String EN_TRANS_TYPE_OUT = "出金";
	public static final String TRANS_IN_OUT_SUCCESS = "成功";
	public static final String TRANS_IN_OUT_WAIT = "等待银行确认";
	
	/**
	 * An empty string, not null, means valid, so callers must test for emptiness; for example type
	 * 3 returns ILLEGAL_BUSINESS_TYPE.
	 */
	public static String checkBusinessType(int type) {
		String err = "";
		if (type != 1 && type != 2) {
			err = TradeMsgUtils.ILLEGAL_BUSINESS_TYPE;
		}
		return err;
	}
	
	/**
	 * Exact match only: "1", " 01" and null are all rejected, since equals is called on the
	 * literal.
	 */
	public static String checkEnTransType(String type) {
		String err = "";
		if (!"01".equals(type) && !"02".equals(type)) {
			err = TradeMsgUtils.ILLEGAL_EN_TRANS_TYPE;
		}
		return err;
	}
	
	/**
	 * Takes single-digit codes, unlike the two-digit codes checkEnTransType accepts.
	 */
	public static String checkTransferDirection(String type) {
		String err = "";
		if (!"1".equals(type) && !"2".equals(type)) {
			err =  TradeMsgUtils.ILLEGAL_TRANSFER_DIRECTION;
		}
		return err;
	}
	
	/**
	 * Read-only after class init, so every caller shares one fixed table.
	 */
	private static final Map<String, String> TRANS_TYPE_MAP;
    static
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("银行转存", "入金");
        map.put("银行转取", "出金");
        TRANS_TYPE_MAP = Collections.unmodifiableMap(map);
    }
    
    /**
     * Names with no entry, null included, pass through unchanged rather than becoming UNKNOWN.
     */
    public static String getTransType(String transName) {
    	String transType = TRANS_TYPE_MAP.get(transName);
    	return transType == null ? transName : transType;
    }
    
    private static final Map<String, String> ENTRUST_STATUS_MAP;
    static
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("0", "未报");
        map.put("1", "待报");
        map.put("2", "已报");
        map.put("3", "已报待撤");
        map.put("4", "部成待撤");
        map.put("5", "部撤");
        map.put("6", "已撤");
        map.put("7", "部成");
        map.put("8", "已成");
        map.put("9", "废单");
        ENTRUST_STATUS_MAP = Collections.unmodifiableMap(map);
    }
    
    /**
     * For example "8" maps to its label, while "10" or null yields UNKNOWN.
     */
    public static final String getEntrustStatus(String status) {
    	String s = ENTRUST_STATUS_MAP.get(status);
    	return s == null ? TradeMsgUtils.UNKNOWN : s;
    }
    
    private static final Map<String, String[]> OTC_TYPE_MAP;
    static
    {
        Map<String, String[]> map = new HashMap<String, String[]>();
        map.put("0B0", new String[]{"1", "普通买单"});
        map.put("0S0", new String[]{"2", "普通卖单"});
        map.put("0C2", new String[]{"3", "普通撤单"});
        OTC_TYPE_MAP = Collections.unmodifiableMap(map);
    }
    
    /**
     * Returns the {code, label} array stored in the map itself, so writing into it would change
     * what every later call sees. A key with no entry gets a new {"9", UNKNOWN} array.
     */
    public static final String[] getOtcType(String entrustStatus) {
    	String[] operType = OTC_TYPE_MAP.get(entrustStatus);
    	return operType == null ? new String[]{"9", TradeMsgUtils.UNKNOWN} : operType;
    }
    
    private static final Map<String, String[]> BUSINESS_STATUS_MAP;
    static
    {
        Map<String, String[]> map = new HashMap<String, String[]>();
        map.put("0", new String[]{"0", "成交"});
        map.put("2", new String[]{"2", "费单"});
        map.put("4", new String[]{"4", "确认"});
        BUSINESS_STATUS_MAP = Collections.unmodifiableMap(map);
    }
    
    /**
     * Same {code, label} shape and "9" fallback as getOtcType. For the known keys the code element
     * equals the key.
     */
    public static final String[] getBusinessStatus(String businessStatus) {
    	String[] statusType = BUSINESS_STATUS_MAP.get(businessStatus);
    	return statusType == null ? new String[]{"9", TradeMsgUtils.UNKNOWN} : statusType;
    }
	
}

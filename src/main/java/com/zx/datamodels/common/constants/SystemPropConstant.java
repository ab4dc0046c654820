/*
 * Holds string keys for looking up system settings and dictionary entries, plus two int limits.
 * The class has no state and no methods. Every member is a static final compile-time constant, so
 * Java copies its value into each caller at compile time, and changing a value means recompiling
 * those callers.
 */
package com.zx.datamodels.common.constants;

/**
 * 系统配置常量
 */
public class SystemPropConstant {

	/**
	 * `page_setting`字典码
	 */
	public static final String PAGE_SETTING_CODE = "page_setting";

	/**
	 * 广告字典码.
	 */
	public static final String AD_CODE = "ad";

	/**
	 * 资源 路径
	 */
	public static final String RESOURCE_PATH = "resource_path";
	
	/**
	 * Lookup key stored as plain lower-case text. Unlike HOT_TOPIC_MAX_KEY and
	 * HOT_USER_GROUP_MAX_KEY, the keys here are lower-case, so a stored key must match this exact
	 * spelling and case.
	 */
	public static final String STAND_ALONE_NAME_ID = "stand_alone_name_id";
	
	/**
	 * APPS名单
	 */
	public static final String APP_NNAMES_KEY="app_names";

	/**
	 * Config key with no matching *_VALUE constant in this class, unlike the two HOT_*_MAX keys.
	 */
	public static final String CUSTOMER_SERVICE = "customer_service";

	/**
	 * 主题订阅
	 */
	public static final String FEED_SUBSCRIPTION_KEY = "feed_subscription_key";

	/**
	 * 首页广告
	 */
	public static final String HOME_AD_KEY = "home_ad";

	/**
	 * Config key for the home stocks setting; this class pairs no default value with it.
	 */
	public static final String HOME_STOCKS_KEY = "home_stocks";


	/**
	 * 交易所数据版本
	 */
	public static final String TRADE_EXCH_VER = "trade_exch_ver";

	/**
	 * 最大热门主题配配置
	 */
	public static final String HOT_TOPIC_MAX_KEY = "HOT_TOPIC_MAX";

	/**
	 * 最大热门主题配配置
	 */
	public static final int HOT_TOPIC_MAX_VALUE = 5;

	/**
	 * 最大热门话题配配置
	 */
	public static final String HOT_USER_GROUP_MAX_KEY = "HOT_USER_GROUP_MAX";

	/**
	 * 最大热门话题配配置
	 */
	public static final int HOT_USER_GROUP_MAX_VALUE = 5;

	/**
	 * 开户 默认用户
	 */
	public static final String OPEN_ACCOUNT_DEFAULT_USER = "open_account_default_user";

	/**
	 * 开户 描述
	 */
	public static final String OPEN_ACCOUNT_TEXT = "open_account_text";

	/**
	 * 开户 下载
	 */
	public static final String OPEN_ACCOUNT_FILE_DOWNLOAD = "open_account_file_download";

	/**
	 * 开户 条款
	 */
	public static final String OPEN_ACCOUNT_TERM_CONDITION = "open_account_term_condition";
	
	
	
	/**
	 * 开户活动
	 */
	public static final String OPEAN_ACCOUNT_HUODONG = "open_account_huodong";
	
	/**
	 * 开户推荐
	 */
	public static final String OPENA_ACCOUNT_NANSHANG = "open_account_tuijian";

}

/*
 * Holds URL templates and numeric codes used with the API. The templates are built from
 * ApiHelper's base and frontend roots and carry %d or %s placeholders to be filled with
 * String.format before use.
 */
package api;

/**
 * api方法定义
 * 
 * 
 */
public class ApiUrls
{
	 //现实全部的notice
	 public static final String NOTICE_PAGES_URL = ApiHelper.WEB_FRONTEND_URL + "notice/pages/%d";
	 public static final String BLOG_PAGES_URL = ApiHelper.WEB_FRONTEND_URL + "blog/pages/%d";
	 //热门item（不包括个股）
	 public static final String BK_ITEM_URL = ApiHelper.WEB_BASE_URL + "web-frontend/bk/items/%d.html";
	// 行情分时、日K
	 public static final String MIN_LINE_URL = ApiHelper.WEB_FRONTEND_URL + "stock/min_line/%d/%s";
	 /**
	  * Takes an int then a string in that order; a string for %d makes String.format throw
	  * IllegalFormatConversionException.
	  */
	 public static final String DAY_LINE_URL = ApiHelper.WEB_FRONTEND_URL + "stock/day_line/%d/%s";
	// 基金
	public static final String FUNDS_URL = ApiHelper.WEB_BASE_URL+"app-web/index.html#/funds/%d";
	 //实现查询券商地址列表
	 public final static String OPEN_ACCOUNT_LIST_URL = ApiHelper.WEB_FRONTEND_URL + "open/account/%d/list.html";
	 // 美文列表
	 public static final String BLOGS_URL = ApiHelper.WEB_BASE_URL+"app-web/index.html#/blogs/100013";
	 //阿里充值
	 public static final String ALIPAY_NOTIFY_URL = ApiHelper.WEB_FRONTEND_URL + "store/props/pay/alipay/notify";
	 //第三方充值
	 public static final String THIRDPARTY_ALIPAY_NOTIFY_URL = ApiHelper.WEB_FRONTEND_URL + "store/thirdparty/pay/alipay/notify";

	 /**
	  * Built on the store frontend rather than the web frontend, and uses %s so the page argument
	  * can be any string.
	  */
	 public static final String DELIVERY_PAGES_URL = ApiHelper.STORE_FRONTEND_URL+"delivery/pages/%s";
	 //个股股票详情跳转营销系统
	 public static final String STOCK_SHOW_URL = ApiHelper.PROMOTION_FRONTEND_URL+"stock/show?marketId=%d&stockCode=%s";
	 //webview图文混排文章详情URL
	 public static final String STATIC_ARTICLE_URL = ApiHelper.WEB_FRONTEND_URL+"static/article/%d";
	 
	// 默认的特殊板块
	public static final int SPECIAL_ITEM_ID = 280;
    /**
     * Each action code equals the number in its name, so the names carry no meaning of their own;
     * keep name and value in step when editing.
     */
    public  static final int ACTION_CODE_169=169; 
    public  static final int ACTION_CODE_207=207; 
    public  static final int ACTION_CODE_188=188; 
    public  static final int ACTION_CODE_189=189; 
    public  static final int ACTION_CODE_208=208; 
    public  static final int ACTION_CODE_209=209; 
    public  static final int ACTION_CODE_223=223;
    public  static final int ACTION_CODE_159=159;
    public  static final int ACTION_CODE_271=271;//代表重复购买的组合，这个组合被暂停了
    public  static final int ACTION_CODE_272=272;//代表组合的下个调仓日是尝试日，此时还未解约，只能解约
    public  static final int ACTION_CODE_277=277;//代表组合的配对仓达到极限的错误码
    public  static final int ACTION_CODE_161=161;//代表用户无支付权限
    public  static final int ACTION_CODE_241=241;//代表搜索股票时，用户输入的是数字型股票代码，但又找不到

}

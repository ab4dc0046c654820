/*
 * Plain integer codes that mark the kind of a content item or app action, held as public static
 * constants with no behavior. Related codes sit in comment-delimited blocks for orders,
 * BAO_TUO_GUAN and trading. No two constants share a value, so each code maps back to one name.
 * Several values equal the objType literals set in Term.testData.
 */
package com.zx.datamodels.content.constants;

public class ContentTypeDef {
	
	/**
	 * 托管
	 */
	public static final int PRIRADEX = 70;
	
	/**
	 * 股票推荐
	 */
	public static final int STOCK = 1;
	
	/**
	 * 公告
	 */
	public static final int NOTICE = 2;
	
	/**
	 * 动态
	 */
	public static final int FEED = 99;
	
	/**
	 * 基金推荐
	 */
	public static final int FUND = 20;
	
	/**
	 * 话题
	 */
	public static final int TOPIC = 90;
	
	/**
	 * 圈子
	 */
	public static final int GROUP = 30;
	
	/**
	 * 用户
	 */
	public static final int USER = 40;
	
	/**
	 * 博客(文章)
	 */
	public static final int BLOG = 4;
	
	/**
	 * 博客(子分类文章)
	 */
	public static final int BLOG_CHILD = 52;
	
	/**
	 * 博客类别
	 */
	public static final int BLOG_TYPE = 44;
	
	/**
	 * APP首页的图文推荐
	 */
	public static final int H5 = 10;
	
	/**
	 * 11 is the chart code listed as 行情图 in the objType comments of Term.testData.
	 */
	public static final int MARKET = 11;
	
	/**
	 * This is an int content code and has nothing to do with the string key of
	 * TermItemTypeDef.SPOT_GOODS, despite the shared name.
	 */
	public static final int SPOT_GOODS = 100;
	
	public static final int SPOT_GOODS_STORE = 105;

	/**
	 * 问答
	 */
	public static final int QUESTION = 110;

	public static final int USER_TOPIC = 120;
	
	/**
	 *  趋势戳(Trend Stamp)和 吐槽(Complain)
	 */
	public static final int TREND_STAMP_OR_COMPLAIN = 51;

	/**
	 * 订阅提醒
	 */
	public static final int SUBSCRIPTION_ALERT = 60;
	
	
	/**
	 * 聊天
	 */
	public static final int CHAT = 130;
	
	public static final int BAIKE = 140;
	
	public static final int SUBSCRIBE_CALENDAR = 80;

    /**订单*/
    public static final int ORDER = 800;

	/**
	 * AGENT_ORDER and QUERY_EXPRESS continue the 800s run that ORDER starts.
	 */
	public static final int AGENT_ORDER = 801;
	public static final int QUERY_EXPRESS = 802;

	/**评论*/
	public static final int COMMENT = 991;

	/**订单模块**/
	/*-----------------start------------*/
	public static final int PRIRADEX_MERCHANT_DETAIL = 720;
	/**
	 * Order module codes use the 700s, apart from PRIRADEX at 70.
	 */
	public static final int IXDAFEN_MERCHANT_DETAIL = 721;
	public static final int IXDAFEN_PRODUCT = 722;
	/**
	 * Lowest code in this block, below the 720 to 722 merchant and product codes.
	 */
	public static final int TRADE_APPLY_AS_SG_SELLER = 701;

	/*-----------------end--------------*/

	/**包托管**/
	/*-----------------start------------*/
	public static final int BAO_TUO_GUAN = 150;
	/**
	 * From here through REVIEW the block uses 151, 160, 210, 220 and 230, so a new code here has
	 * to avoid those values to stay distinct.
	 */
	public static final int BAO_TUO_GUAN_PRODUCT = 151;
    public static final int JIAOYI = 160;

	public static final int QQ = 210;

	public static final int TEL = 220;

	public static final int REVIEW = 230;
	/*-----------------end--------------*/
    /**交易**/
    /*-----------------start------------*/
	    /**entrust_qry 委托查询*/
        public static final int TRADE_QUERY_ENTRUST  = 601;
        /**deal_qry 成交查询*/
        public static final int TRADE_QUERY_DEAL  = 602;
	    /**hisentrust_qry 历史委托*/
        public static final int TRADE_HISTORY_ENTRUST  = 603;
	    /**histrans_sec_qry 历史交割单*/
        public static final int TRADE_HISTORY_DEAK  = 604;
        /**成交回报查询 deal_qry */
        public static final int TRADE_APP_DEAL_QUERY  = 623;
        /**委托回报查询 entrust_qry */
        public static final int TRADE_APP_ENTRUST_QUERY  = 622;
        /**发布货源 pub_goods_qry */
        public static final int TRADE_PUB_GOODS_QUERY  = 621;
	    /**cashpwd_wy 资金密码修改*/
        public static final int TRADE_FUND_PASSWD  = 613;
        /**
         * 610 to 613 sit between the 601 to 604 and 621 to 623 query runs; 631 to 634 below form a
         * separate TRADE_DOC run.
         */
        public static final int TRADE_H5= 610;
        public static final int TRADE_INOUT_BANK= 611;
	    /**银证转账流水 trs_qry*/
        public static final int TRADE_INOUT_BANK_QUERY= 612;
        public static final int TRADE_DOC_REGIST= 631;
        public static final int TRADE_DOC_QUERY= 632;
        public static final int TRADE_DOC_TRANSFER= 633;
        public static final int TRADE_DOC_FEE_QUERY= 634;

    /*-----------------end--------------*/
	/**
	 * 专题列表
	 */
	public static final int SUBJECT_LIST = 300;
	
    /**
     * 1000安卓版本号升级
     */
    public static final int ANDROID_VERSION_UPDATE = 1000;
}

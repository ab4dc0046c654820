/*
 * Holds the analytics event id strings and three static helpers that send an id through
 * MobclickAgent.onEvent, with no label, a plain label, or a key:value label. Each constant is only
 * a key that callers pass as eventId. The string value, not the constant name, is what reaches the
 * analytics service. No method here checks that an id is one of these constants.
 */
package app.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * UMENG 统计
 * 
 */
public class StatEvents {

    /**
     * 详情 --> 点击词条
     */
    public static final String DETAIL_BAIKE = "detail_baike_240";
    /**
     * 分享 --> 点击词条
     */
    public static final String SHARE_BAIKE = "share_baike_240";

    /**
     * 搜索 --> 点击搜索框
     */
    public static final String CLICK_MAIN_SEARCH = "click_main_search_240";
    /**
     * 搜索 --> 搜索内容
     */
    public static final String CLICK_MAIN_SEARCH_ITEM = "click_main_search_item_240";
    /**
     * 客服 --> 点击客服入口
     */
    public static final String CLICK_MAIN_CUSTOMER_SERVICE_BTN = "click_main_customer_service_btn_240";
    /**
     * 客服 --> 点击对应商户
     */
    public static final String CLICK_MAIN_CUSTOMER_SERVICE_ITEM = "click_main_customer_service_item_240";
    /**
     * 我的 --> 点击菜单
     */
    public static final String CLICK_MINE_MENU = "click_mine_menu_240";
    /**
     * 消息推送 --> 开关
     */
    public static final String CLICK_SETTING_PUSH_SWITCH = "click_setting_push_switch_250";
    /**
     * 消息推送 --> 模式
     */
    public static final String CLICK_SETTING_PUSH_NOTIFY_MODEL = "click_setting_push_notify_model_250";
    /**
     * 代发 --> 点击代发服务
     */
    public static final String CLICK_PRIRADEX_PRODUCT = "click_priradex_product_255";
    /**
     * 主页 --> 点击代发入口
     */
    public static final String CLICK_MAIN_MORE_PRIRADEX_PRODUCT_BTN = "click_main_more_priradex_product_btn_255";
    /**
     * 交易 --> 点击下载app
     */
    public static final String CLICK_DOWNLOAD_TRADE_APP = "click_download_trade_app_260";
    /**
     * 交易 --> 点击启动券商app
     */
    public static final String CLICK_OPEN_TRADE_APP = "click_open_trade_app_260";
    /**
     * 行情 --> 查看全屏 事件
     */
    public static final String LANDSCAPE_STOCK_DETAIL = "landscape_stock_detail_260";
    /**
     * 行情 --> 点击列表行情详情进入个股详情
     */
    public static final String CLICK_STOCK_INFO_MORE = "click_stock_info_more_260";
    /**
     * 行情 --> 点击个股详情默认纵屏按钮
     */
    public static final String CLICK_STOCK_DETAIL_PORTRAIT_RADIO_BTN = "click_stock_detail_portrait_radio_btn_260";
    /**
     * 行情 --> 点击个股详情全屏按钮
     */
    public static final String CLICK_STOCK_DETAIL_LANDSCAPE_RADIO_BTN = "click_stock_detail_landscape_radio_btn_260";
    /**
     * 行情 --> 点击默认调起纵屏按钮
     */
    public static final String CLICK_STOCK_PORTRAIT_EXTRA_RADIO_BTN = "click_stock_portrait_extra_radio_btn_260";
    /**
     * 行情 --> 点击行情全屏按钮
     */
    public static final String CLICK_STOCK_LANDSCAPE_EXTRA_RADIO_BTN = "click_stock_landscape_extra_radio_btn_260";
    /**
     * 交易 --> 进入交易页面的 tab 页 大盘、牌、单、随心搜、总资产、码、点击事件
     */
    public static final String CLICK_TRADE_MAIN_TAB = "click_trade_main_tab_270";
    /**
     * 交易 --> 切换交易总账户
     */

    public static final String CLICK_TRADE_SWITCH_EXCHANGE_BTN = "click_trade_switch_exchange_btn_270";
    /**
     * 交易 --> 退出登录
     */
    public static final String CLICK_TRADE_LOGOUT = "click_trade_logout_270";
    /**
     * 交易 -->  行情全屏按钮 买按钮
     */
    public static final String CLICK_STOCK_TRADE_BUY_EXTRA_RADIO_BTN = "click_stock_trade_buy_extra_radio_btn_270";
    /**
     * 交易 -->  行情全屏按钮 卖按钮
     */
    public static final String CLICK_STOCK_TRADE_SELL_EXTRA_RADIO_BTN = "click_stock_trade_sell_extra_radio_btn_270";
    /**
     * 交易 --> 交易登录页面 开立新账户点击事件
     */
    public static final String CLICK_TRADE_LOGIN_NEW_ACCOUNT = "click_trade_login_new_account_270";
    /**
     * 交易 --> 交易登录页面 勾选交易协议
     */
    public static final String CLICK_TRADE_LOGIN_AGREEMENT = "click_trade_login_agreement_270";
    /**
     * 启动页 广告 --> 展示广告
     */
    public static final String SHOW_STARTPAGE_AD = "show_startpage_ad_210";

    /**
     * 购买道具点击事件
     */
    public static final String CLICK_BUY_PROPS_BTN = "click_buy_props_btn_275";
    /** 取消道具订单 **/
    public static final String CLICK_CANCEL_PROPS_ORDER = "click_cancel_props_order_275";
    /** 支付道具订单 **/
    public static final String CLICK_PAY_PROPS_ORDER = "click_pay_props_order_275";
    /** 点击代发商家首页的置顶图标 **/
    public static final String CLICK_TRUETEESHIP_TOP_BTN = "click_trueteeship_top_btn_275";
    /** 点击代发信息流页面的置顶图标 **/
    public static final String CLICK_FEED_TOP_BTN = "click_feed_top_btn_275";
    /**
     * Like every constant in this class, its value matters only as the eventId passed to one of
     * the log methods below.
     */
    public static final String CLICK_RECOMMEND_MERCHANT = "click_recommend_merchant_275"; // 点击代发服务推荐商家
    public static final String CLICK_TRADE_EXCHANGE = "click_trade_exchange_275"; // 点击交易所
    /** 点击金牌介绍点击事件 **/
    public static final String CLICK_GOLD_INTRODUCE = "click_gold_introduce_275";
    /** 点击权限道具的点击事件 **/
    public static final String CLICK_PERMISSION_PROPS_BTN = "click_permission_props_btn_275";
    /** 点击代发列表子项的点击事件 **/
    public static final String CLICK_PRIRADEX_PROPS_ITEM = "click_priradex_props_item_275";
    /** 点击道具详情的点击事件 **/
    public static final String CLICK_PROPS_DETAIL = "click_props_detail_275";
    /**
     * 启动页 广告 --> 点击发率
     */
    public static final String CLICK_STARTPAGE_AD = "click_startpage_ad_210";
    /**
     * 启动页 广告 --> 跳过广告
     */
    public static final String SKIP_STARTPAGE_AD = "skip_startpage_ad_210";
    /**
     * 首页 --> 点击头部banner
     */
    public static final String CLICK_BANNER = "click_banner_210";
    /**
     * 首页 --> 点击头部精选话题或公告
     */
    public static final String CLICK_CHOICENESS_TOPIC = "click_choiceness_topic_210";
    /**
     * 首页 --> 点击主框架上方tab
     */
    public static final String CLICK_MAIN_TAB = "click_main_tab_210";
    /**
     * 详情页 --> 点击
     */
    public static final String DETAIL_TOPIC = "detail_topic_210";
    /**
     * 详情页 --> 点击
     */
    public static final String DETAIL_NOTICE = "detail_notice_210";
    /**
     * 分享页 --> 点击分享
     */
    public static final String SHARE_TOPIC = "share_topic_210";
    /**
     * 分享页 --> 点击分享通知
     */
    public static final String SHARE_NOTICE = "share_notice_210";
    /**
     * 信息流筛选 --> 点击
     */
    public static final String CLICK_FEED_FILTER_CONDITION = "click_feed_filter_condition_210";
    /**
     * 搜索栏, 点击炒股搜索 tab 项目
     */
    public static final String CLICK_SEARCH_STOCK_BTN = "click_search_stock_btn_210";
    /**
     * 搜索栏, 点击牛人搜索 tab 项目
     */
    public static final String CLICK_SEARCH_USER_BTN = "click_search_user_btn_210";
    /**
     * 搜索栏, 点击组群搜索 tab 项目
     */
    public static final String CLICK_SEARCH_GROUP_BTN = "click_search_group_btn_210";
    /**
     * 搜索栏, 点击组群搜索成员 tab 项目
     */
    public static final String CLICK_SEARCH_GROUP_MEMBER_BTN = "click_search_group_member_btn_210";

    /**
     * 主框架, 点击更多跳转到市场
     */
    public static final String CLICK_MAIN_MORE_MARKET_BTN = "click_main_more_market_btn_291";
    /**
     * 主框架, 点击更多跳转到现货
     */
    public static final String CLICK_MAIN_MORE_IXDAFEN_BTN = "click_main_more_ixdafen_btn_291";
    /**
     * 主框架, 点击更多跳转到金融资讯
     */
    public static final String CLICK_MAIN_MORE_BLOG_BTN = "click_main_more_blog_btn_211";

    /**
     * 主框架, 点击更多按钮跳转到牾群
     */
    public static final String CLICK_MAIN_MORE_GROUP_BTN = "click_main_more_group_btn_210";
    /**
     * 主框架, 点击MINE页面上牾群按钮
     */
    public static final String CLICK_MAIN_GROUP = "click_main_group_210";
    /**
     * 主框架, 点击MINE页面上的Dashboard
     */
    public static final String CLICK_MAIN_DASHBOARD_MENU = "click_main_dashboard_menu_210";

    /**
     * 主框架, 用户信息编辑事件
     */
    public static final String CLICK_MAIN_PROFILES_EDIT_SIGNTURE = "click_main_profiles_edit_signture_210";
    /**
     * 主框架, 用户信息编辑事件
     */
    public static final String CLICK_PROFILES_EDIT_TAGS = "click_profiles_edit_tags_210";

    /**
     * 编辑市场
     */
    public static final String CLICK_EDIT_MARKET = "click_edit_market_210";

    /** 点击更多进入代发列表信息流 */
    public static final String CLICK_MAIN_MORE_PRIRADEX_BTN = "click_main_more_priradex_btn_220";

    /** 进入用户端默认的代发信息流页面 */
    public static final String CLICK_PRIRADEX_FEED = "click_priradex_feed_220";

    /** 点击信息流话题和公告的切换 */
    public static final String CLICK_TOPIC_SWITCH = "click_topic_switch_220";

    /**
     * 用户端的编辑个人简介事件
     */
    public static final String CLICK_MAIN_PROFILES_EDIT_INTRODUCE = "click_main_profiles_edit_introduce_220";

    /**
     * 修改交易所密码
     */
    public static final String CLICK_TRADE_CHICANG_MODIFY_PWD = "click_trade_chicang_modify_pwd_270";
    /**
     * 应用更新 --> 点击确认按钮
     */
    public static final String CLICK_APP_UPDATING_CONFIRM_BTN = "click_app_updating_confirm_btn_279";
    /**
     * 搜索时点击交易所
     */
    public static final String CLICK_TRADE_EXCHANGE_ON_SEARCHING = "click_trade_exchange_on_searching_279";
    /**
     * 登录历史中点击交易所
     */
    public static final String CLICK_TRADE_EXCHANGE_ON_LOGINING_HISTORY = "click_trade_exchange_on_logining_history_279";
    /**
     * 商品 --> 添加新分类
     */
    public static final String CLICK_GOODS_ADDNEWCATEGORY = "click_goods_addnewcategory_290";
    /**
     * 商品 --> 点击分类
     */
    public static final String CLICK_GOODS_CATEGORY = "click_goods_category_290";
    /**
     * 商品 --> 对比筛选
     */
    public static final String CLICK_GOODS_COMPARE_FILTER = "CLICK_GOODS_COMPARE_FILTER_290";
    /**
     * 每日持仓点击开通三方账户
     */
    public static final String CLICK_TRADE_CHICANG_BALANCE_MANAGE_BTN = "click_trade_chicang_balance_manage_btn_270";
    /**
     * 每日持仓点击明日交易
     */
    public static final String CLICK_TRADE_CHICANG_ACTION_BTN = "click_trade_chicang_action_btn_270";
    /**
     * 每日持仓点击撤单
     */
    public static final String CLICK_TRADE_CHICANG_REVOKE_ORDER = "click_trade_chicang_revoke_order_270";
    /**
     * 行情列表点击交易
     */
    public static final String CLICK_STOCK_DETAIL_TRADE_BTN = "click_stock_detail_trade_btn_270";
    /**
     * 点击快速买入
     */
    public static final String CLICK_SHORTCUT_TRADE_BUY = "click_shortcut_trade_buy_270";
    /**
     * 点击快速卖出
     */
    public static final String CLICK_SHORTCUT_TRADE_SELL = "click_shortcut_trade_sell_270";
    /**
     * 点击快速撤单
     */
    public static final String CLICK_SHORTCUT_TRADE_REVOKE = "click_shortcut_trade_revoke_270";
    /**
     * 点击快速交易
     */
    public static final String CLICK_SHORTCUT_TRADE_BTN = "click_shortcut_trade_btn_270";
    /**
     * 行情详情点击日K
     */
    public static final String CLICK_TRADE_K_LINE = "click_trade_k_line_270";
    /**
     * 行情详情点击五档详情
     */
    public static final String CLICK_TRADE_WUDANG = "click_trade_wudang_270";
    /**
     * 行情详情点击仓位
     */
    public static final String CLICK_TRADE_CANG_WEI = "click_trade_cang_wei_270";
    /**
     * 行情详情点击跌停板
     */
    public static final String CLICK_TRADE_FLOOR_PRICE = "click_trade_floor_price_270";
    /**
     * 行情详情点击涨停板
     */
    public static final String CLICK_TRADE_CEILING_PRICE = "click_trade_ceiling_price_270";
    /**
     * 行情列表查询
     */
    public static final String CLICK_TRADE_SPINNER_SEARCH = "click_trade_spinner_search_270";

    /**
     * 买卖和持仓页面
     */
    public static final String CLICK_TRADE_BUY_AND_SELL_CHICANG = "click_trade_buy_and_sell_chicang_270";
    /**
     * 查询日内成交
     */
    public static final String CLICK_TRADE_QUERY_INTRADAY_DEAL = "click_trade_query_intraday_deal_270";
    /**
     * 查询历史成交
     */
    public static final String CLICK_TRADE_QUERY_HISTORY_DEAL = "click_trade_query_history_deal_270";
    /**
     * 查询资金流水
     */
    public static final String CLICK_TRADE_QUERY_BALANCE_WATER = "click_trade_query_balance_water_270";
    /**
     * 资金存取
     */
    public static final String CLICK_TRADE_FUND_PASSED = "click_trade_fund_passed_270";
    /**
     * 查询日内委托
     */
    public static final String CLICK_TRADE_QUERY_INTRADAY_ENTRUST = "click_trade_query_intraday_entrust_270";


    // 各类事件
    public static void logEvent(Context ctx, String eventId) {
        // A null context drops the event without any error. Otherwise the id is passed on
        // unchanged.
        if (ctx != null) {
            MobclickAgent.onEvent(ctx, eventId);
        }
    }

    // 带Value的事件：Value是String类型
    public static void logEventWithLabel(Context ctx, String eventId, String value) {
        // The value is sent as the event's single label. A null context is ignored, as in
        // logEvent.
        if (ctx != null) {
            MobclickAgent.onEvent(ctx, eventId, value);
        }
    }

    // 带 "Key:Value" 标签的事件：Key 和 Value是String类型
    public static void logEventWithLabelPair(Context ctx, String eventId, String key, String value) {
        if (ctx != null) {
            // Key and value are joined with a colon into one label, so key "tab" and value "2"
            // give "tab:2". String concatenation turns a null part into the text "null".
            String label = key + ":" + value;
            MobclickAgent.onEvent(ctx, eventId, label);
        }
    }
}

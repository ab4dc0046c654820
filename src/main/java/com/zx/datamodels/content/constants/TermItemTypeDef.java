/*
 * Enum of term group types; each constant pairs a display name with the string key that
 * Term.termType holds, such as dashboard or hot_groups as set in Term.testData.
 */
package com.zx.datamodels.content.constants;

public enum TermItemTypeDef {

    // 广告
    ADVERTISEMENT("广告","advertisement"),
    // 首页
    DASHBOARD("Dashboard","dashboard"),
    // 电子盘、现货连接
    DASHBOARD_ELECTRONIC_DISH("电子盘","dashboard_electronic"), DASHBOARD_SPOT_GOODS("现货","dashboard_goods"),
    // 交易市场
    COIN("钱币","hot_category_coin"),STAMP("邮票","hot_category_stamp"),COVER("邮票邮资封面","hot_category_cover"),OTHER("其他","hot_category_others"),
    // 推荐商家
    HOT_MERCHANTS("推荐商家","hot_merchants"),
    // 热门圈子，精选话题
    GROUP("热门圈子","hot_groups"),TOPIC("精选话题","hot_topics"),
    // 包托管
    PRIRADEX("包托管最新动态","priradex"),CUSTOMER_SERVICE("客服","customer_service"),BAO_TUOGUAN("包托管信息","bao_tuoguan"),
    // 首页行情
    MARKET_PRICE("行情","market_price"),
    // 现货频道
    SPOT_GOODS("现货","spot_goods"),
    // 专题
    SPECIAL_SUBJECT("专题","special_subject");

    private String name;
    private String value;
	private TermItemTypeDef(String name, String value) {
		this.name = name;
		this.value = value;
	}
	public String getName() {
		return name;
	}
	/**
	 * Each enum constant is a single JVM-wide instance, so these setters change the name or value
	 * seen by every user of that constant.
	 */
	public void setName(String name) {
		this.name = name;
    }
    public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
   
}

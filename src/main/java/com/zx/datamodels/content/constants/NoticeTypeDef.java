package com.zx.datamodels.content.constants;

public class NoticeTypeDef {
	
	public final static int PUBLIC_NOTICE=1;
	public final static int SUBSCRIBE_NOTICE=2;
	public final static int PRIRADEX_NOTICE=3;
	public final static int OTHER_NOTICE=4;
	
	/**
	 * Only SUBSCRIBE_NOTICE and PRIRADEX_NOTICE get their own label; 1, 4 and any other int get
	 * the default.
	 */
	public static String getTypeDesc(int type){
		String noticeTypeDesc="新闻公告";//如果不等于两种说明是普通新闻公告, 设置默认显示文字
    	if(type==SUBSCRIBE_NOTICE){
    		noticeTypeDesc="申购公告";
    	}else if(type==PRIRADEX_NOTICE){
    		noticeTypeDesc="托管公告";
    	}
    	return noticeTypeDesc;
	}

}

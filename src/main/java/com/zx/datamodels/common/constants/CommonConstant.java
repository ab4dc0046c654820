/*
 * Holds shared constants for request and model attribute names, page size and OS names, along with
 * a check on a user-agent value for iOS.
 */
package com.zx.datamodels.common.constants;

/**
 * 统一定义公共定义类.
 * 
 */
public class CommonConstant {

	/** 页面Model对应关系常量. */
	public static final String MODEL_ATTRIBUTE = "request";

	public static final String OS_IOS = "iPhone OS";

	public static final String OS_IOS10 = "iOS";

	public static final String OS_ANDROID = "Android";

	/**
	 * Returns true only when the whole string equals "iPhone OS" or "iOS", ignoring case; a full
	 * header that contains either of them returns false, and so does null.
	 */
	public static boolean isIOS(String userAgent) {
		if (OS_IOS.equalsIgnoreCase(userAgent)) {
			return true;
		}
		if (OS_IOS10.equalsIgnoreCase(userAgent)) {
			return true;
		}
		return false;
	}
	
	/** 请求Request对应关系常量常量. */
	public static final String REQUEST_ATTRIBUTE = "param";

	// 前段画面所有表示页数
	public static final int WEB_FRONTEND_PAGE_SIZE = 10;

	public static final String REQUEST_PARAM = REQUEST_ATTRIBUTE;

}

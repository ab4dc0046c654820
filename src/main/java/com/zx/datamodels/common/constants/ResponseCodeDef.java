/*
 * Defines integer response status codes as compile-time constants in loose ranges: 0 to 2 general
 * outcomes, 10s users, 20s content, 30s verification and input, 40 arguments, 101 trade token, and
 * 500 and 600.
 */
package com.zx.datamodels.common.constants;

/**
 * 存放CODE
 */
public class ResponseCodeDef {
    public static final int SUCCESS = 0;//成功
    public static final int ERROR = 1;//错误
    public static final int NOT_LOGIN = 2;// 未登录
    public static final int USER_NOT_EXISTS = 10; // 用户不存在
    public static final int USER_ALREADY_EXIST = 11;//用户已经存在
    public static final int USER_NOT_PERMITTED = 12;//用户无权操作

    public static final int REQUEST_CONTENT_NOT_EXIST = 20; //请求的内容不存在
    public static final int CONTENT_ALREADY_EXIST = 21; //内容已经创建过了

    public static final int VERIFY_CODE_WRONG = 30;//验证码错误
    public static final int NOT_ENOUGH_INFO = 31;//信息不足
    public static final int ALERADY_USED_MOBILE_NUM = 32; //手机号码被使用过

    public static final int ARGUMENT_ILLEGAL = 40;//参数非法

    public static final int TRADE_TOKEN_INVALID = 101;//交易标签状态异常

    /**
     * NEED_TO_UPDATE is 600 and comes before SERVER_ERROR at 500, so the codes are not listed in
     * numeric order.
     */
    public static final int NEED_TO_UPDATE = 600 ; //需要更新
    public static final int SERVER_ERROR = 500; //服务器挂了
}

/*
 * Defines integer codes for the purposes a verification code is sent for, numbered 0 to 6 with no
 * gaps.
 */
package com.zx.datamodels.user.constants;

/**
 * 验证码类型定义
 */
public class VCodeTypeDef {
    public static final int REGISTER = 0;
    public static final int RESET_PASSWORD = 1;// 重置密码
    public static final int BIND_PHONE = 2;// 绑定手机
    public static final int FUND_APPOINTMENT = 3;// 资金预约
    /** 申请成为持仓商 */
    public static final int APPLY_HOST_STOCK_MERCHANT = 4;
    /** 申请成为买方 */
    public static final int APPLY_BUYER = 5;
    /** 验证手机 */
    public static final int CHECK_PHONE = 6;

}

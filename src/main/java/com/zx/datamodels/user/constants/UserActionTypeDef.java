/*
 * Defines integer codes for user actions, from push through a seven-day posting ban, plus a lookup
 * from a code to a short display label.
 */
package com.zx.datamodels.user.constants;

/**
 * 用户操作定义
 *
 */
public class UserActionTypeDef {

    /**
     * 推送
     */
    public static final int PUSH = 1;
    /**
     * @
     */
    public static final int AT = 2;
    /**
     * 赞
     */
    public static final int LIKE = 3;

    /**
     * 收藏
     */
    public static final int COLLECT = 4;

    /**
     * 关注他人
     */
    public static final int FOLLOW = 5;

    /**
     * 跟帖
     */
    public static final int REPLY = 6;
    /**
     * 7天禁言
     */
    public static final int BAN_USER_7_DAYS = 7;

    /**
     * Only LIKE and BAN_USER_7_DAYS have labels; any other code, including the other constants
     * here, returns null.
     */
    public static final String getStringDesc(int type){
        switch (type){
            case LIKE:
                return "赞";
            case BAN_USER_7_DAYS:
                return "7日禁言";
        }
        return null;
    }
}

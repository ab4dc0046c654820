/*
 * Holds the signed-in user's profile, login tokens, follow count and merchant states in the
 * private SharedPreferences file named by userInfoPrefFileName. saveUser copies a User into the
 * file field by field, and loadUser rebuilds a new User from the same keys, so the two must be
 * kept in step when a field is added. getPrefs resolves a null context through ContextHolder and
 * opens the file; most methods use it, while saveToken and saveUser repeat the same steps inline.
 * Login state depends only on whether a token is stored, and clearAll removes the profile and the
 * token together.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.zx.datamodels.user.bean.entity.User;

import app.context.ContextHolder;
import app.util.BooleanUtils;
import app.util.IntegerUtils;

/**
 * 保存用户信息和部分有用数据到SharedPreferences中
 */
public class UserPrefs {
    // ----- 交易所交易数据
    public final static String merchantPhone = "pref_merchant_phone"; // 绑定手机号
    /**
     * Keys for the merchant trading data that saveMerchantInfo writes together; the four state
     * keys hold its byte arguments widened to int.
     */
    public final static String merchantName = "pref_merchant_name"; // 商户用户名
    public final static String priradexState = "pref_priradex_state"; // 信任托管
    public final static String priradexMarginsState = "pref_priradex_margins_state"; // 保证金
    public final static String ixdafenState = "pref_ixdafen_state"; // 现货挂牌卖方
    public final static String ixdafenBuyerState = "pref_ixdafen_buyer_state"; // 现货挂牌买方

    public final static String userInfoUpdateTime = "user_info_update_time"; // 用户信息更新时间
    public final static String token = "pref_token";
    public final static String rcToken = "pref_rc_token";
    public final static String userId = "pref_user_id";
    public final static String username = "pref_username";
    public final static String wallpaper = "pref_wallpaper";
    public final static String avatar = "pref_avatar";
    public final static String signature = "pref_signture";
    public final static String userRemark = "pref_user_remark"; // 用户备注
    public final static String address = "pref_address";
    public final static String level = "pref_level";
    public final static String grade = "pref_grade";
    public final static String credit = "pref_credit";
    public final static String coin = "pref_coin";
    public final static String fansNum = "pref_fans_num";
    public final static String stockFollowNum = "pref_stock_follow_num";
    public final static String userFollowNum = "pref_user_follow_num";
    public final static String noteNum = "pref_note_num";
    public final static String phone = "pref_phone";
    /**
     * Same strings as the CommonPrefs keys of these names, but stored in this separate file.
     */
    public final static String exchangeIds = "pref_exchange_ids";
    public final static String marketIds = "pref_market_ids";
    public final static String tags = "pref_tags";
    public final static String signinable = "pref_signinable";
    public final static String function = "pref_function";
    /**
     * Every follow-count change below sets this to true. None of the methods here set it back to
     * false; setBoolean can, and clearAll removes it so it reads false.
     */
    public final static String followingTotalChanged = "prefs_following_total_changed";

    public final static String merchantId = "pref_merchant_id";
    public final static String hsMct = "pref_hs_mct";
    public final static String buyerMct = "pref_buyer_mct";
    public final static String goodsMct = "pref_goods_mct";
    public final static String goodsBuyerMct = "pref_goods_buyer_mct";
    private static String userInfoPrefFileName = "youbiquan_userinfo";

    private static Context resolveContext(Context context) {
        if (null == context) {
            context = ContextHolder.getContext();
        }
        return context;
    }

    /**
     * Public, so callers may also read any key in this file with their own default.
     */
    public static SharedPreferences getPrefs(Context ctx) {
        ctx = resolveContext(ctx);
        SharedPreferences sharedPref = ctx.getSharedPreferences(userInfoPrefFileName, Context.MODE_PRIVATE);
        return sharedPref;
    }

    /**
     * 保存token
     */
    public static void saveToken(Context context, String token, String rcToken) {
        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(userInfoPrefFileName, Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putString(UserPrefs.token, token);
        // An empty or null rcToken leaves any previously stored rcToken in place, while token is
        // always written. Under the SharedPreferences contract a null token removes the key, which
        // makes isLoggedIn return false.
        if (!TextUtils.isEmpty(rcToken)) {
            editor.putString(UserPrefs.rcToken, rcToken);
        }
        // apply writes asynchronously and reports no result, unlike the commit used by the
        // follow-count and setter methods.
        editor.apply();
    }

    /**
     * 保存用户信息
     */
    public static void saveUser(Context context, User user) {
        // A null user leaves the file untouched.
        if (null == user) return;

        context = resolveContext(context);
        SharedPreferences sharedPref = context.getSharedPreferences(userInfoPrefFileName, Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        // Stamps the save with the current wall-clock time in milliseconds; loadUser does not read
        // this key back.
        editor.putLong(UserPrefs.userInfoUpdateTime, System.currentTimeMillis());
        editor.putLong(UserPrefs.userId, user.getUserId());
        editor.putString(UserPrefs.username, user.getUserName());
        editor.putString(UserPrefs.wallpaper, user.getHomePic());
        editor.putString(UserPrefs.avatar, user.getAvatar());
        editor.putString(UserPrefs.address, user.getAddress());
        editor.putInt(UserPrefs.level, user.getLevel());
        editor.putInt(UserPrefs.grade, user.getGrade());
        editor.putInt(UserPrefs.credit, user.getCredit());
        // coin and the four merchant flags below go through helper calls before being stored; the
        // other fields are stored exactly as the getters return them.
        editor.putInt(UserPrefs.coin, IntegerUtils.intOrZero(user.getCoin()));
        editor.putInt(UserPrefs.fansNum, user.getFansnum());
        editor.putInt(UserPrefs.stockFollowNum, user.getStockfollownum());
        editor.putInt(UserPrefs.userFollowNum, user.getUserfollownum());
        editor.putInt(UserPrefs.noteNum, user.getNotenum());
        editor.putString(UserPrefs.phone, user.getMobilephone());
        editor.putString(UserPrefs.tags, user.getTags());
        editor.putString(UserPrefs.signature, user.getSigniture());
        editor.putString(UserPrefs.userRemark, user.getUserRemark());
        editor.putString(UserPrefs.function, user.getUserFunction());
        editor.putBoolean(UserPrefs.hsMct, BooleanUtils.unboxBoolean(user.getHsMct()));
        editor.putBoolean(UserPrefs.buyerMct, BooleanUtils.unboxBoolean(user.getBuyerMct()));
        editor.putBoolean(UserPrefs.goodsMct, BooleanUtils.unboxBoolean(user.getGoodsMct()));
        editor.putBoolean(UserPrefs.goodsBuyerMct, BooleanUtils.unboxBoolean(user.getGoodsBuyerMct()));
        editor.apply();
    }

    /**
     * 获取用户信息
     */
    public static User loadUser(Context context) {
        // Always returns a new User, never null. Absent keys give 0, null or false, so with
        // nothing saved the result has user id 0.
        User user = new User();
        SharedPreferences sharedPref = getPrefs(context);
        user.setUserId(sharedPref.getLong(UserPrefs.userId, 0));
        user.setUserName(sharedPref.getString(UserPrefs.username, null));
        user.setHomePic(sharedPref.getString(UserPrefs.wallpaper, null));
        user.setAvatar(sharedPref.getString(UserPrefs.avatar, null));
        user.setAddress(sharedPref.getString(UserPrefs.address, null));
        user.setLevel(sharedPref.getInt(UserPrefs.level, 0));
        user.setGrade(sharedPref.getInt(UserPrefs.grade, 0));
        user.setCredit(sharedPref.getInt(UserPrefs.credit, 0));
        user.setCoin(sharedPref.getInt(UserPrefs.coin, 0));
        user.setFansnum(sharedPref.getInt(UserPrefs.fansNum, 0));
        user.setUserfollownum(sharedPref.getInt(UserPrefs.userFollowNum, 0));
        user.setStockfollownum(sharedPref.getInt(UserPrefs.stockFollowNum, 0));
        user.setNotenum(sharedPref.getInt(UserPrefs.noteNum, 0));
        user.setMobilephone(sharedPref.getString(UserPrefs.phone, null));
        user.setTags(sharedPref.getString(UserPrefs.tags, null));
        user.setSigniture(sharedPref.getString(UserPrefs.signature, null));
        user.setUserRemark(sharedPref.getString(UserPrefs.userRemark, null));
        user.setUserFunction(sharedPref.getString(UserPrefs.function, null));
        user.setHsMct(sharedPref.getBoolean(UserPrefs.hsMct, false));
        user.setBuyerMct(sharedPref.getBoolean(UserPrefs.buyerMct, false));
        user.setGoodsMct(sharedPref.getBoolean(UserPrefs.goodsMct, false));
        user.setGoodsBuyerMct(sharedPref.getBoolean(UserPrefs.goodsBuyerMct, false));
        return user;
    }

    public static void incrementUserFollowNum(Context context) {
        addUserFollowNum(context, 1);
    }

    /**
     * A read-modify-write with no bound: a stored 3 with numberToAdd -5 becomes -2.
     */
    public static void addUserFollowNum(Context context, int numberToAdd) {
        SharedPreferences prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putInt(UserPrefs.userFollowNum, prefs.getInt(UserPrefs.userFollowNum, 0) + numberToAdd);
        editor.putBoolean(UserPrefs.followingTotalChanged, true);
        editor.commit();
    }

    public static void decrementUserFollowNum(Context context) {
        SharedPreferences prefs = getPrefs(context);
        Editor editor = prefs.edit();
        int followingTotal = prefs.getInt(UserPrefs.userFollowNum, 0) - 1;
        // Clamps at zero: a stored 0 becomes -1 here and is written as 0, while a stored 4 becomes
        // 3.
        editor.putInt(UserPrefs.userFollowNum, followingTotal >= 0 ? followingTotal : 0);
        editor.putBoolean(UserPrefs.followingTotalChanged, true);
        editor.commit();
    }

    /**
     * 保存通用参数
     */
    public static void setString(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 保存通用参数
     */
    public static void setLong(Context context, String key, Long value) {
        SharedPreferences prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 保存通用参数
     */
    public static void setInt(Context context, String key, int value) {
        SharedPreferences prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 保存通用参数
     */
    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * These getters return 0, null or false for absent keys; only the three-argument getBoolean
     * lets the caller choose the default.
     */
    public static long getLong(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(key, 0);
    }

    public static int getInt(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(key, 0);
    }

    public static String getString(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, null);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        boolean value = prefs.getBoolean(key, false);
        return value;
    }

    /**
     * 清除所有配置信息
     */
    public static boolean clearAll(Context context) {
        // Removes every key in this file, token included, so isLoggedIn then returns false and
        // loadUser yields a user with id 0.
        SharedPreferences prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.clear();
        return editor.commit();
    }

    // 是否登录
    public static boolean isLoggedIn(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String tokenPref = prefs.getString(UserPrefs.token, null);
        // TextUtils.isEmpty treats both a missing token and an empty string as logged out; the
        // token's content is not checked.
        if (TextUtils.isEmpty(tokenPref)) {
            return false;
        } else {
            return true;
        }
    }

    // 获得userId
    public static long getUserId(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(UserPrefs.userId, 0);
    }

    // 获得user token
    public static String getToken(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(UserPrefs.token, null);
    }

    // 是否当前用户
    public static boolean isCurrentUser(Context context, long userId) {
        SharedPreferences prefs = getPrefs(context);
        // With no saved user the stored id reads as 0, so isCurrentUser(context, 0) returns true
        // even when nobody is logged in.
        return prefs.getLong(UserPrefs.userId, 0) == userId;
    }

    public static void saveMerchantInfo(Context context, long merchantId, String phone,
                                        byte priradexState, byte marginsState, byte ixdafenState, byte ixdafenBuyerState) {
        SharedPreferences prefs = getPrefs(context);
        Editor editor = prefs.edit();
        // The four byte states are widened to int by putInt and must be read back with getInt; a
        // byte -1 is stored and read as -1.
        editor.putLong(UserPrefs.merchantId, merchantId);
        editor.putString(UserPrefs.merchantPhone, phone);
        editor.putInt(UserPrefs.priradexState, priradexState);
        editor.putInt(UserPrefs.priradexMarginsState, marginsState);
        editor.putInt(UserPrefs.ixdafenState, ixdafenState);
        editor.putInt(UserPrefs.ixdafenBuyerState, ixdafenBuyerState);
        // All six merchant values are written in one commit, so they are stored together.
        editor.commit();
    }
}

/*
 * Holds IM helpers: a fixed-id test for service accounts, and a connect call that logs in to the
 * RongIM client with the token saved in UserPrefs. On success it sends a local broadcast so the
 * app's other components can react.
 */
package app.im;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velnorel.common.utils.LogUtils;

import app.prefs.UserPrefs;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class ImConnector {

    /**
     * 判断某一个用户是否是服务号
     *
     * @param userId 用户id
     */
    public static boolean isServiceUser(long userId) {
        // True for ids 1001 to 1010 inclusive and for 1063; for example 1005 and 1063 pass, while
        // 1011 does not.
        return (userId >= 1001L && userId <= 1010L) || userId == Integer.parseInt("1063");
    }


    /**
     * 连接IM
     *
     * @param context
     */
    public static void connect(final Context context) {
        // The token is read from the "pref_rc_token" preference. Exceptions thrown by connect are
        // caught below and only printed.
        String token = UserPrefs.getString(context, "pref_rc_token");
        try {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onCallback(String s) {
                    super.onCallback(s);
                }

                /**
                 * 连接融云成功
                 *
                 * @param userid 当前用户 id。
                 */
                @Override
                public void onSuccess(String userid) {
                    LogUtils.info("----connect onSuccess userId----:" + userid);
                    // Receivers registered with LocalBroadcastManager for
                    // "action_connect_im_success" learn that the connection is up.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_connect_im_success"));
                }

                /**
                 * 连接融云失败
                 *
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // Errors are only logged; no broadcast is sent and no retry is made.
                    LogUtils.info("----connect onSuccess userId----:" + errorCode.getMessage());
                }

                /**
                 * Token 错误。
                 */
                @Override
                public void onTokenIncorrect() {
                    LogUtils.e("----connect onTokenIncorrect--");
                }

                @Override
                public void onFail(RongIMClient.ErrorCode errorCode) {
                    super.onFail(errorCode);
                }

                @Override
                public void onFail(int i) {
                    super.onFail(i);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

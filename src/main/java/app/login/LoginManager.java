/*
 * Starts the login screen when the user is not logged in and routes the outcome back to one stored
 * LoginListener. startLogin stores the listener, registers a local broadcast receiver for the
 * success and cancel actions when a listener is given, and launches LoginActivity with a chosen
 * entry animation. The receiver forwards success or cancel to the listener and then unregisters
 * itself. The listener survives that step only while resultPending is set, so notifyLoginStatus
 * can still report the final login state. release clears both the pending flag and the receiver.
 */
package app.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.velnorel.base.ui.login.LoginActivity;

import app.prefs.UserPrefs;

import app.util.IntentThrottle;
import app.util.ResourceUtil;

/**
 * 统一用户登录
 */
public class LoginManager {

  /**
   * Entry animation choices for LoginActivity, sent as the finish_type extra and used to pick the
   * transition; other values get no transition override.
   */
  public static final int FINISH_BOTTOM = 100;
  public static final int FINISH_RIGHT = 101;
  public static final int FINISH_FADE = 102;

  private static volatile LoginManager instance;
  private LoginListener listener; // 登录监听器
  private boolean isReceiverRegistered; // 广播接收器是否已注册
  /**
   * Set while a listener given with a request code waits for notifyLoginStatus, so a login result
   * broadcast does not clear it first.
   */
  private boolean resultPending;

  // 接收登录结果广播
  private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Both results call the stored listener and then unregister; the filter admits only these
      // two actions.
      if ("action_login_success".equals(intent.getAction())) {
        if (listener != null) {
          // is_register defaults to false when the extra is missing.
          listener.onLoginSuccess(intent.getBooleanExtra("is_register", false));
        }
        unregisterLoginReceiver(context);
      } else if ("action_login_cancel".equals(intent.getAction())) {
        if (listener != null) {
          listener.onLoginCancel();
        }
        unregisterLoginReceiver(context);
      }
    }
  };

  private LoginManager() {
  }

  public static LoginManager getInstance() {
    // Double-checked locking: the outer check avoids locking once the instance exists, and
    // volatile makes the constructed instance visible to other threads.
    if (instance == null) {
      synchronized (LoginManager.class) {
        if (instance == null) {
          instance = new LoginManager();
        }
      }
    }
    return instance;
  }

  /**
   * 登录并从右边切入登录页
   */
  public boolean login(Context context) {
    // The convenience methods all pass request code 0, so they never start for a result and never
    // set resultPending.
    return startLogin(context, null, FINISH_RIGHT, 0);
  }

  /**
   * 登录并以指定的方式切入登录界面
   */
  public boolean loginWithFinishType(Context context, int finishType) {
    return startLogin(context, null, finishType, 0);
  }

  public boolean loginWithListener(Context context, LoginListener listener) {
    return startLogin(context, listener, FINISH_RIGHT, 0);
  }

  public boolean loginWithListenerAndType(Context context, LoginListener listener, int finishType) {
    return startLogin(context, listener, finishType, 0);
  }

  /**
   * 若未登录则开始登录界面
   *
   * @return 是否已登录
   */
  public boolean startLogin(Context context, LoginListener listener, int finishType, int requestCode) {
    if (!UserPrefs.isLoggedIn(context)) { // 未登录
      // Replaces any previous listener, even with null, so only the latest caller is notified.
      this.listener = listener;
      // Example: requestCode 5 from an Activity sets resultPending, so a success broadcast keeps
      // the listener for notifyLoginStatus; with requestCode 0 the broadcast drops it.
      resultPending = requestCode > 0 && context instanceof Activity;
      // The flag prevents registering the receiver twice when login is started again before a
      // result arrives.
      if (listener != null && !isReceiverRegistered) {
        registerLoginReceiver(context);
        isReceiverRegistered = true;
      }
      Intent intent = new Intent(context, LoginActivity.class);
      intent.putExtra("finish_type", finishType);
      if (requestCode > 0 && context instanceof Activity) {
        IntentThrottle.startActivityForResultThrottled((Activity) context, intent, requestCode);
      } else {
        IntentThrottle.startActivity(context, intent);
      }
      // Transitions need an Activity; with any other context no override is applied.
      if (context instanceof Activity) {
        if (finishType == FINISH_BOTTOM) {
          ((Activity) context).overridePendingTransition(ResourceUtil.getAnimResource(context, "app_slide_in_bottom"), ResourceUtil.getAnimResource(context, "app_anim_remain"));
        } else if (finishType == FINISH_FADE) {
          ((Activity) context).overridePendingTransition(ResourceUtil.getAnimResource(context, "abc_fade_in"), ResourceUtil.getAnimResource(context, "app_anim_remain"));
        } else if (finishType == FINISH_RIGHT) {
          ((Activity) context).overridePendingTransition(ResourceUtil.getAnimResource(context, "app_slide_right_in"), ResourceUtil.getAnimResource(context, "app_anim_remain"));
        }
      }
      // false means login was launched and the caller should wait; true means the user is already
      // logged in and nothing was launched.
      return false;
    }
    return true;
  }

  private void unregisterLoginReceiver(Context context) {
    LocalBroadcastManager.getInstance(context).unregisterReceiver(loginReceiver);
    isReceiverRegistered = false;
    // A pending result keeps the listener so notifyLoginStatus can still reach it.
    if (!resultPending) {
      listener = null;
    }
  }

  public void release(Context context) {
    // Clearing resultPending first makes the unregister step also drop the listener.
    resultPending = false;
    unregisterLoginReceiver(context);
  }

  private void registerLoginReceiver(Context context) {
    IntentFilter intentFilter = new IntentFilter("action_login_success");
    intentFilter.addAction("action_login_cancel");
    LocalBroadcastManager.getInstance(context).registerReceiver(loginReceiver, intentFilter);
  }

  public void notifyLoginStatus(Activity activity) {
    // Only the listener stored by the most recent logged-out startLogin is told; it is released
    // here unless the receiver still waits for the login result.
    LoginListener pending = listener;
    resultPending = false;
    if (!isReceiverRegistered) {
      listener = null;
    }
    if (pending != null) {
      // The state is read from UserPrefs at this moment, so a login completed in LoginActivity
      // reports true.
      pending.onLoginStatusChanged(UserPrefs.isLoggedIn(activity));
    }
  }

  // 登录状态监听器
  public static abstract class LoginListener {

    /**
     * Empty defaults let subclasses override only the callbacks they need.
     */
    public void onLoginSuccess(boolean isNewUser) {
    }

    public void onLoginCancel() {
    }

    public void onLoginStatusChanged(boolean isLogin) {
    }
  }
}

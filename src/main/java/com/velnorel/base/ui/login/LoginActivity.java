/*
 * Presents a phone-and-password login form alongside QQ, WeChat and Sina Weibo sign-in. Each
 * social button runs the SDK's getPlatformInfo, reduces the returned profile to an openId, token,
 * name, avatar and M/F/U gender, and hands these to thirdPartyLogin, which posts a
 * ThirdPartyLoginRequest. The login button validates the phone and password and calls login. Both
 * server paths store the token, user and follow lists in UserPrefs, broadcast action_login_success
 * and close the screen. loginInProgress is set on a social click and cleared only by
 * progressDialog's dismiss listener, so it blocks a second social attempt until that dialog is
 * dismissed.
 */
package com.velnorel.base.ui.login;

import cc.fentefen.youbiquan.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.callback.RequestParams;
import app.callback.ResponseCallback;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.widget.LinearLayoutFitSysWin;
import com.velnorel.base.widget.OnKeyboardShowListener;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.user.bean.BizUser;
import com.zx.datamodels.user.bean.LoginResult;
import com.zx.datamodels.user.request.ThirdPartyLoginRequest;

import api.ApiEndpoints;

import app.prefs.UserPrefs;

import app.util.ActivityUtils;
import app.util.InputValidator;
import app.util.IntentThrottle;
import app.util.ResourceUtil;
import app.util.ToastUtil;

import java.util.Map;

public class LoginActivity extends BaseActivity {
    public static final String EXTRA_FINISH_TYPE = "finish_type";
    private ScrollView scrollView;
    private EditText phoneEdit;
    private EditText pwdEdit;
    private View loginButton;
    private View qqButton;
    private View wechatButton;
    private View sinaButton;
    private TextView resetPwdButton;
    private View inputViewDivider;
    private LinearLayoutFitSysWin inputViewLayout;

    /**
     * Exit animation selector, read from EXTRA_FINISH_TYPE in shouldInit. start() never sets that
     * extra, so a screen opened through it gets 0, which matches no branch in finish and keeps the
     * default transition.
     */
    private int finishType;
    private UMShareAPI shareApi;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread, where the scroll view may be touched.
     */
    private Handler handler = new Handler();
    private ProgressDialog progressDialog;
    /**
     * Guards the three social buttons only; phone login ignores it. The only place it returns to
     * false is progressDialog's dismiss listener, so every exit from a social attempt has to
     * dismiss that dialog.
     */
    private boolean loginInProgress;
    /**
     * Holds the last number typed when the login button was pressed, stored before validation
     * whatever its result.
     */
    private String phone;

    /**
     * Opens the login screen without EXTRA_FINISH_TYPE, going through IntentThrottle rather than
     * calling startActivity directly.
     */
    static public void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        IntentThrottle.startActivity(context, intent);

    }

    @Override
    public void onBackPressed() {
        // Tells local listeners the login was abandoned before the screen closes. The toolbar
        // arrow sends the same broadcast, while closing through onBroadcastReceived sends none.
        localBroadcastManager.sendBroadcast(new Intent("action_login_cancel"));
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The transition is overridden right after super.finish(), since Android applies
        // overridePendingTransition to the transition that call just started. Each branch keeps
        // the screen underneath still with app_anim_remain and animates this screen out.
        super.finish();
        // 100: 底部滑出, 102: 淡出, 101: 右侧滑出
        if (finishType == 100) {
            overridePendingTransition(ResourceUtil.getAnimResource(this, "app_anim_remain"),
                    ResourceUtil.getAnimResource(this, "app_slide_out_bottom"));
        } else if (finishType == 102) {
            overridePendingTransition(ResourceUtil.getAnimResource(this, "app_anim_remain"), ResourceUtil.getAnimResource(this, "app_anim_fade_out"));
        } else if (finishType == 101) {
            overridePendingTransition(ResourceUtil.getAnimResource(this, "app_anim_remain"),
                    ResourceUtil.getAnimResource(this, "app_slide_right_out"));
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutResource(this, "app_activity_login");
    }

    @Override
    protected boolean shouldInit() {
        // A missing extra yields 0, the case in which finish keeps the default transition.
        finishType = getIntent().getIntExtra(EXTRA_FINISH_TYPE, 0);
        shareApi = UMShareAPI.get(this);

        // UMShareAPI.get returns the shared SDK instance, the same one held in shareApi, so this
        // configuration applies to the later getPlatformInfo calls.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        config.setSinaAuthType(1);
        UMShareAPI.get(this).setShareConfig(config);
        return true;
    }

    @Override
    protected void initView() {
        scrollView = (ScrollView) findViewByName("container_scrollView");

        phoneEdit = (EditText) findViewByName("phone_et");
        pwdEdit = (EditText) findViewByName("pwd_et");
        loginButton = findViewByName("login_btn");
        qqButton = findViewByName("qq_btn");
        wechatButton = findViewByName("wechat_btn");
        sinaButton = findViewByName("sina_btn");
        resetPwdButton = (TextView) findViewByName("reset_pwd_btn");
        inputViewDivider = findViewByName("input_view_divider");
        inputViewLayout = (LinearLayoutFitSysWin) findViewByName("input_view_fit_sys_window_layout");

        // One dialog serves all three social flows and the server call that follows them. A
        // cancelable dialog that is cancelled is also dismissed, so cancelling it resets the guard
        // as well.
        progressDialog = new ProgressDialog(this);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loginInProgress = false;
            }
        });

        // setFlags replaces every paint flag with the underline flag alone, which is why the next
        // line turns anti-aliasing back on.
        resetPwdButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        resetPwdButton.getPaint().setAntiAlias(true);
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitleText(getString(ResourceUtil.getStringResource(this, "base_app_name")));
        toolbar.setNavigationIcon(R.drawable.app_titlebar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localBroadcastManager.sendBroadcast(new Intent("action_login_cancel"));
                finish();
            }
        });
        // Menu item id 1 is the id that the listener below checks before opening registration.
        toolbar.addMenuItem(0, 1, 1, "注册");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning false leaves the click unconsumed, so other menu handling still runs.
                if (item.getItemId() == 1) {
                    RegisterStepOneActivity.start(activity, RegisterStepOneActivity.TYPE_REGISTER);
                }
                return false;
            }
        });
    }

    @Override
    protected void initListeners() {
        qqButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        resetPwdButton.setOnClickListener(this);
        inputViewLayout.setOnkeyboardShowListener(new OnKeyboardShowListener() {
            @Override
            public void onKeyboardShow(final boolean isShowing) {
                if (isShowing) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, inputViewDivider.getTop());
                        }
                    });

                } else {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a dialog still showing so it is not left attached to the destroyed window. Any
        // exception thrown by cancel is swallowed.
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        // Only the three listed finish tags close this screen; other tags sent with
        // action_finish_activity are ignored.
        if ("action_finish_activity".equals(intent.getAction())) {
            if ("tag_finish_for_register".equals(intent.getStringExtra("bundle_finish_tag"))
                    || "tag_finish_for_bind_phone".equals(intent.getStringExtra("bundle_finish_tag"))
                    || "tag_finish_for_reset_pwd".equals(intent.getStringExtra("bundle_finish_tag"))) {
                finish();
            }
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        // Subscribes to the action that onBroadcastReceived filters by tag.
        intentFilter.addAction("action_finish_activity");
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the results of the platforms' authorization screens to the SDK, which then
        // calls the UMAuthListener of the pending login.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 微信登录
     */
    private void weixinLogin() {
        // The authorization request starts before the progress dialog is configured, and the
        // dialog is shown only while the activity is not finishing.
        shareApi.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                if (map != null) {
                    String accessToken = map.get("accessToken");
                    String refreshToken = map.get("refreshtoken");
                    String unionId = map.get("unionid");
                    String openId = map.get("openid");

                    // String.valueOf turns a missing key into the text "null", so name, avatar and
                    // gender are never null here, while the tokens and ids above stay null when
                    // their key is absent.
                    String sex = String.valueOf(map.get("gender"));
                    String userName = String.valueOf(map.get("name"));
                    String avatarUrl = String.valueOf(map.get("iconurl"));

                    {
                        // WeChat sends gender as "1" or "0". A missing gender becomes "null" and
                        // falls through to U.
                        if ("1".equals(sex)) { // 男
                            sex = "M";
                        } else if ("0".equals(sex)) { // 女
                            sex = "F";
                        } else { // 未知
                            sex = "U";
                        }
                    }

                    // 第三方登录
                    thirdPartyLogin(2, openId, accessToken, userName, avatarUrl, sex);
                } else {
                    // A null profile ends the attempt. Dismissing the dialog releases
                    // loginInProgress so the buttons work again.
                    progressDialog.dismiss();
                    ToastUtil.showShortToast(activity, "授权失败，请稍后重试");
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                progressDialog.dismiss();
                ToastUtil.showShortToast(activity, "授权失败，请稍后重试");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                // A cancelled authorization only dismisses the dialog and shows no toast.
                progressDialog.dismiss();
            }
        });
        progressDialog.setMessage("正在连接微信...");
        // Not cancelable, so during WeChat authorization the guard is cleared only by these
        // listener callbacks or by thirdPartyLogin's onFinish.
        progressDialog.setCancelable(false);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * 新浪微博登录
     */
    private void sinaLogin() {
        shareApi.getPlatformInfo(activity, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                if (map != null) {
                    // Sina supplies uid as the openId and its values are used as they are, so a
                    // missing name or avatar is passed on as null.
                    String openId = map.get("uid");
                    String accessToken = map.get("accessToken");
                    String sex = map.get("gender");
                    String userName = map.get("name");
                    String avatarUrl = map.get("iconurl");

                    {
                        if ("1".equals(sex)) { // 男
                            sex = "M";
                        } else if ("1".equals(sex)) { // 女
                            sex = "F";
                        } else { // 未知
                            sex = "U";
                        }
                    }

                    // 第三方登录
                    thirdPartyLogin(3, openId, accessToken, userName, avatarUrl, sex);
                } else {
                    progressDialog.dismiss();
                    ToastUtil.showShortToast(activity, "授权失败，请稍后重试");
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                progressDialog.dismiss();
                ToastUtil.showShortToast(activity, "授权失败，请稍后重试");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                progressDialog.dismiss();
            }
        });
        progressDialog.setMessage("正在连接新浪微博...");
        // Unlike the QQ and WeChat flows, this dialog can be cancelled with back. Cancelling
        // dismisses it, which clears loginInProgress even while authorization is still pending.
        progressDialog.setCancelable(true);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * QQ登录
     */
    private void qqLogin() {
        // QQ supplies uid as the openId and reports gender in Chinese characters, which map below
        // to M or F, with anything else becoming U.
        shareApi.getPlatformInfo(activity, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                if (map != null) {
                    String accessToken = map.get("accessToken");
                    String openId = map.get("uid");
                    String userName = map.get("name");
                    String avatarUrl = map.get("iconurl");
                    String gender = map.get("gender");

                    {
                        if ("男".equals(gender)) { // 男
                            gender = "M";
                        } else if ("女".equals(gender)) { // 女
                            gender = "F";
                        } else { // 未知
                            gender = "U";
                        }
                    }

                    thirdPartyLogin(1, openId, accessToken, userName, avatarUrl, gender);
                } else {
                    progressDialog.dismiss();
                    ToastUtil.showShortToast(activity, "授权失败，请稍后重试");
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                progressDialog.dismiss();
                ToastUtil.showShortToast(activity, "授权失败，请稍后重试");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                progressDialog.dismiss();
            }
        });
        progressDialog.setMessage("正在连接QQ...");
        progressDialog.setCancelable(false);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * 第三方登录
     *
     * @param type           第三方类型 qq:1, 微信:2, 微博:3
     * @param openId         第三方登录返回的openId
     * @param accessToken    第三方登录返回的accessToken
     * @param userName       用户昵称
     * @param avatarUrl      用户头像url
     * @param sex            性别 M,F,U 男女未知
     */
    public void thirdPartyLogin(final int type, String openId, String accessToken, final String userName, String avatarUrl, String sex) {
        // Declared final because the code 10 branch hands this same request object to
        // FillUserInfoActivity.
        final ThirdPartyLoginRequest request = new ThirdPartyLoginRequest();
        request.setThirdPartyType(type);
        request.setOpenId(openId);
        request.setAcToken(accessToken);

        request.setUserName(userName);
        request.setAvatarUrl(avatarUrl);
        request.setSex(sex);

        // The social flow's progress dialog stays up during this call. onFinish dismisses it,
        // resetting loginInProgress, and the outcome itself is reported through tipDialog or a
        // toast.
        ApiEndpoints.loginThirdParty(this, request, new ResponseCallback() {

            @Override
            public void onSuccess(Object response) {
                handleResponse((DataResponse<LoginResult>) response);
            }

            public void handleResponse(DataResponse<LoginResult> response) {
                if (response.success()) {// 登录成功
                    // The data, bizUser and user levels must all be present. A success response
                    // missing any of them is reported as a failed login.
                    if (response.getData() != null && response.getData().getBizUser() != null && response.getData().getBizUser().getUser() != null) {
                        BizUser bizUser = response.getData().getBizUser();
                        String rongToken = bizUser.getUser().getRongtoken();
                        // A null signInable value is stored as false.
                        boolean signInable = bizUser.getSignInable() != null ? bizUser.getSignInable() : false;
                        UserPrefs.setBoolean(activity, "pref_signinable", signInable);
                        UserPrefs.saveToken(activity, response.getData().getToken(), rongToken);
                        UserPrefs.setString(activity, "pref_exchange_ids", bizUser.getExchangeFollows());
                        UserPrefs.setString(activity, "pref_market_ids", bizUser.getMarketFollows());
                        UserPrefs.saveUser(activity, bizUser.getUser());
                        // All preferences are written before this broadcast, so receivers can
                        // already read the new token and user.
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_login_success"));

                        tipDialog.setTipsWithIcon("登录成功", ResourceUtil.getDrawableResource(activity, "app_tips_dialog_success_icon"));
                        ActivityUtils.finishDelayed(activity);
                    } else {
                        tipDialog.showError("登录失败");
                    }
                } else {
                    // On code 10 the flow moves on to FillUserInfoActivity with the original
                    // request, and this screen stays open.
                    if (response.getCode() == 10) {// 需要补充用户信息
                        FillUserInfoActivity.startForThirdPartyLogin(activity, request);
                    } else {
                        ToastUtil.showShortToast(activity, response.getMsg());
                    }
                }
            }

            @Override
            public void onError(VolleyError apiError) {
                // Unlike phone login, a request failure here shows the VolleyError message rather
                // than the generic network error.
                ToastUtil.showShortToast(activity, apiError.getMessage());
            }

            @Override
            protected void onFinish() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 手机号码登录
     */
    private void login(String username, String password) {
        // Phone login uses tipDialog for its loading state and leaves both loginInProgress and
        // progressDialog untouched.
        tipDialog.showLoading("登录中..");

        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);

        // The number and password go straight to loginByPhone. Success is stored exactly as in
        // thirdPartyLogin, but reported with showSuccess, and any failure code shows the server
        // message in tipDialog.
        ApiEndpoints.loginByPhone(this, username, password, new ResponseCallback() {
            @Override
            protected void onSuccess(Object object) {
                handleResponse((DataResponse<LoginResult>) object);
            }

            protected void handleResponse(DataResponse<LoginResult> response) {
                if (response.success()) {// 登录成功
                    if (response.getData() != null && response.getData().getBizUser() != null && response.getData().getBizUser().getUser() != null) {
                        BizUser bizUser = response.getData().getBizUser();
                        String rongToken = bizUser.getUser().getRongtoken();
                        boolean signInable = bizUser.getSignInable() != null ? bizUser.getSignInable() : false;
                        UserPrefs.setBoolean(activity, "pref_signinable", signInable);

                        UserPrefs.saveToken(activity, response.getData().getToken(), rongToken);
                        UserPrefs.setString(activity, "pref_exchange_ids", bizUser.getExchangeFollows());
                        UserPrefs.setString(activity, "pref_market_ids", bizUser.getMarketFollows());
                        UserPrefs.saveUser(activity, bizUser.getUser());
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_login_success"));

                        tipDialog.showSuccess("登录成功");
                        ActivityUtils.finishDelayed(activity);
                    } else {
                        tipDialog.showError("登录失败");
                    }
                } else {
                    tipDialog.showError(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                tipDialog.showNetworkError();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The social branches set loginInProgress before starting authorization, so a second tap
        // is ignored. QQ and WeChat first require their app to be installed; Sina has no such
        // check.
        if (v == qqButton) {
            if (!loginInProgress) {
                if (shareApi.isInstall(this, SHARE_MEDIA.QQ)) {
                    loginInProgress = true;
                    qqLogin();
                } else {
                    ToastUtil.showShortToast(activity, "请先安装QQ");
                }
            }
        } else if (v == sinaButton) {
            if (!loginInProgress) {
                loginInProgress = true;
                sinaLogin();
            }
        } else if (v == wechatButton) {
            if (!loginInProgress) {
                if (shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    loginInProgress = true;
                    weixinLogin();
                } else {
                    ToastUtil.showShortToast(activity, "请先安装微信");
                }
            }
        } else if (v == loginButton) {
            // The password is read only after the phone passes validation, and login starts only
            // when both pass.
            phone = phoneEdit.getText().toString();
            if (InputValidator.isValidPhone(activity, phone)) {
                String pwd = pwdEdit.getText().toString();
                if (InputValidator.isValidPassword(activity, pwd)) {// 登录
                    login(phone, pwd);
                }
            }
        } else if (v == resetPwdButton) {
            // Password reset reuses the registration first step, switched to TYPE_RESET_PWD.
            RegisterStepOneActivity.start(this, RegisterStepOneActivity.TYPE_RESET_PWD);
        }
    }
}

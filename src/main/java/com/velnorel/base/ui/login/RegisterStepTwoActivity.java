/*
 * Runs the second step of phone verification, where the user enters the SMS code sent to a phone
 * number plus a password, and sends them to one of three endpoints chosen by the type extra. start
 * packs the phone and type into the intent, shouldInit reads them back, and initView then builds
 * the SMS controller from them. The toolbar's next item validates both inputs and dispatches by
 * type. Reset and bind save state, broadcast locally and finish after a delay. Register only
 * checks the code and hands a RegisterRequest to FillUserInfoActivity; this screen closes later,
 * when a finish broadcast tagged for register arrives.
 */
package com.velnorel.base.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import app.callback.ResponseCallback;
import app.prefs.UserPrefs;
import app.util.ActivityUtils;
import app.util.InputValidator;
import app.util.IntentThrottle;

import api.ApiEndpoints;

import com.android.volley.VolleyError;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.ui.vcode.SmsVCodeController;
import com.velnorel.base.ui.vcode.VCodeController;
import com.velnorel.base.ui.vcode.VCodeView;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.user.bean.BizUser;
import com.zx.datamodels.user.bean.LoginResult;
import com.zx.datamodels.user.request.RegisterRequest;

public class RegisterStepTwoActivity extends SwipeBackActivity {
    /**
     * Values carried in the extra_type extra; shouldInit falls back to TYPE_REGISTER when the
     * extra is absent.
     */
    public static final int TYPE_REGISTER = 10000;

    public static final int TYPE_RESET_PWD = 10001;

    public static final int TYPE_BIND_PHONE = 10002;


    private VCodeView vCodeView;

    private EditText pwdEditText;

    private MenuItem nextMenuItem;

    private String phone;

    private int type;

    private SmsVCodeController vCodeController;

    /**
     * The phone is shown in the hint text and sent with every request, so callers must pass the
     * number the code went to; the start goes through IntentThrottle.
     */
    public static void start(Context context, String phone, int type) {
        Intent intent = new Intent(context, RegisterStepTwoActivity.class);
        intent.putExtra("extra_phone", phone);
        intent.putExtra("extra_type", type);
        IntentThrottle.startActivity(context, intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_register_step_two;
    }

    @Override
    protected boolean shouldInit() {
        type = getIntent().getIntExtra("extra_type", TYPE_REGISTER);
        // phone is null when the caller left out the extra; nothing here checks for that.
        phone = getIntent().getStringExtra("extra_phone");
        return true;
    }

    @Override
    protected void initView() {
        TextView registerTel = (TextView) findViewByName("register_phone");
        pwdEditText = (EditText) findViewByName("pwd_et");
        vCodeView = (VCodeView) findViewByName("vCodeView");

        // Maps the screen type to the SMS type for the controller: register gives 0, reset gives
        // 1, bind gives 2, and any other type falls back to 0 like register.
        int smsType;
        if (type == TYPE_REGISTER) {
            smsType = 0;
        } else if (type == TYPE_BIND_PHONE) {
            smsType = 2;
        } else if (type == TYPE_RESET_PWD) {
            smsType = 1;
        } else {
            smsType = 0;
        }

        // The provider reads the phone field each time it is asked, so it returns the value
        // shouldInit stored.
        vCodeController = new SmsVCodeController(this, vCodeView, new VCodeController.PhoneProvider() {
            @Override
            public String getPhone() {
                return phone;
            }
        }, smsType);

        vCodeView.setVCodeController(vCodeController);

        registerTel.setText(String.format("验证码已发送到手机号码%s", phone));
    }

    @Override
    protected void initToolbar() {
        getToolbar().setTitleText("验证手机");
        setupBackNavigation();
        // Item id 1 is what the click listener checks for, so the two must stay equal.
        nextMenuItem = getToolbar().addMenuItem(0, 1, 1, "下一步");
        nextMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == 1) {
                    String vcode = vCodeView.getVcode();
                    // A code or password that fails validation ends the click here, before any
                    // loading dialog or request.
                    boolean isValidCode = InputValidator.isValidCode(activity, vcode);
                    if (!isValidCode) {
                        return false;
                    }
                    String pwd = pwdEditText.getText().toString();
                    boolean isValidPwd = InputValidator.isValidPassword(activity, pwd);
                    if (!isValidPwd) {
                        return false;
                    }
                    // A type that matches none of the three constants passes validation and then
                    // sends nothing.
                    hideSoftInput();
                    if (type == TYPE_REGISTER) {
                        register(vcode, pwd);
                    } else if (type == TYPE_RESET_PWD) {
                        resetPassword(vcode, pwd);
                    } else if (type == TYPE_BIND_PHONE) {
                        bindPhone(vcode, pwd);
                    }
                }
                // Returns false on every path, so the click is never reported as consumed.
                return false;
            }
        });
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        // Only the register tag closes this screen; finish broadcasts tagged for reset or bind are
        // ignored here.
        if ("action_finish_activity".equals(intent.getAction())) {
            String tag = intent.getStringExtra("bundle_finish_tag");
            if ("tag_finish_for_register".equals(tag)) {
                finish();
            }
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        // Adding the action and returning true lets the base class register the receiver that
        // feeds onBroadcastReceived.
        filter.addAction("action_finish_activity");
        return true;
    }

    /**
     * Verifies the code only; the account is created later by FillUserInfoActivity from a request
     * that carries the phone, password and code. On success the dialog is dismissed and this
     * activity stays open until the register finish broadcast.
     */
    private void register(final String vcode, final String password) {
        tipDialog.showLoading("校验中..");
        ApiEndpoints.checkVerificationCode(this, phone, vcode, new ResponseCallback() {
            @Override
            protected void onSuccess(Object responseObj) {
                Response response = (Response) responseObj;
                handleResponse(response);
            }

            protected void handleResponse(final Response response) {
                if (response.success()) {
                    tipDialog.dismiss();
                    RegisterRequest request = new RegisterRequest();
                    request.setIdText(phone);
                    request.setPassword(password);
                    request.setVCode(vcode);
                    FillUserInfoActivity.startForPhoneRegister(activity, request);
                } else {
                    tipDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                tipDialog.showNetworkError();
            }
        });
    }

    private void resetPassword(final String vcode, final String password) {
        tipDialog.showLoading("重置中..");
        ApiEndpoints.resetPassword(this, phone, vcode, password, new ResponseCallback() {
            @Override
            protected void onSuccess(Object responseObj) {
                DataResponse<LoginResult> dataResponse = (DataResponse<LoginResult>) responseObj;
                handleResponse(dataResponse);
            }

            protected void handleResponse(DataResponse<LoginResult> response) {
                if (response.success()) {
                    // A success response lacking the data, the BizUser or its user still counts as
                    // a failure, and nothing is saved.
                    if (response.getData() != null &&
                            response.getData().getBizUser() != null &&
                            response.getData().getBizUser().getUser() != null) {
                        BizUser bizUser = response.getData().getBizUser();
                        String rongToken = bizUser.getUser().getRongtoken();

                        // A null sign-in flag is stored as false.
                        boolean signInable = bizUser.getSignInable() != null ? bizUser.getSignInable() : false;
                        UserPrefs.setBoolean(activity, "pref_signinable", signInable);
                        // The token, the rong token from the user and the user are saved before
                        // the login-success broadcast, so receivers can already read them.
                        UserPrefs.saveToken(activity, response.getData().getToken(), rongToken);
                        UserPrefs.saveUser(activity, bizUser.getUser());
                        localBroadcastManager.sendBroadcast(new Intent("action_login_success"));

                        // The reset-pwd tag lets other screens in the flow close; this screen
                        // closes itself through finishDelayed.
                        Intent intent = new Intent("action_finish_activity");
                        intent.putExtra("bundle_finish_tag", "tag_finish_for_reset_pwd");
                        localBroadcastManager.sendBroadcast(intent);

                        tipDialog.showSuccess("重置成功");
                        ActivityUtils.finishDelayed(activity);
                    } else {
                        tipDialog.showFail("重置失败");
                    }
                } else {
                    tipDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                tipDialog.showNetworkError();
            }
        });
    }

    private void bindPhone(final String vcode, final String password) {
        tipDialog.showLoading("绑定中..");
        ApiEndpoints.bindPhone(this, phone, vcode, password, new ResponseCallback() {
            @Override
            protected void onSuccess(Object responseObj) {
                Response response = (Response) responseObj;
                handleResponse(response);
            }

            protected void handleResponse(final Response response) {
                if (response.success()) {
                    //update phone in prefs
                    UserPrefs.setString(activity, "pref_phone", phone);

                    // Listeners for the bind action are told after the new phone is stored, then
                    // screens listening for the bind tag are asked to finish.
                    localBroadcastManager.sendBroadcast(new Intent("action_bind_phone"));

                    Intent intent = new Intent("action_finish_activity");
                    intent.putExtra("bundle_finish_tag", "tag_finish_for_bind_phone");
                    localBroadcastManager.sendBroadcast(intent);
                    tipDialog.showSuccess("绑定成功");
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                tipDialog.showNetworkError();
            }
        });
    }
}

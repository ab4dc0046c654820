/*
 * Runs the phone-number step shared by registration, password reset and phone binding, chosen by
 * the extra_type value. initView and initToolbar tailor the description and title to that type.
 * The toolbar's next item validates the number and calls verifyPhone, which asks the server
 * whether the number is registered. The reply is routed by type: registration and binding move on
 * to RegisterStepTwoActivity on a success response, while reset moves on when the code is 11. The
 * screen also closes on the same finish-tag broadcasts as the login screen.
 */
package com.velnorel.base.ui.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.zx.datamodels.common.response.Response;

import api.ApiEndpoints;

import app.util.DialogFactory;
import app.util.IntentThrottle;
import app.util.InputValidator;
import app.util.ResourceUtil;

public class RegisterStepOneActivity extends SwipeBackActivity {
    // 注册
    public static final int TYPE_REGISTER = 10000;
    // 重置密码
    public static final int TYPE_RESET_PWD = 10001;
    // 绑定手机
    public static final int TYPE_BIND_PHONE = 10002;

    private TextView descText;
    private TextView userAgreementView;
    private View descMoreLayout;
    private EditText phoneEdit;

    /**
     * Holds one of the three TYPE_ constants and defaults to TYPE_REGISTER when the extra is
     * missing. It selects the description, the title and the result handler.
     */
    private int type;
    /**
     * Supplied only when handleResetResult relaunches this screen for registration; start never
     * sets it.
     */
    private String presetPhone;

    static public void start(Context context, int type) {
        Intent intent = new Intent(context, RegisterStepOneActivity.class);
        intent.putExtra("extra_type", type);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutResource(this, "app_activity_register_step_one");
    }

    @Override
    protected boolean shouldInit() {
        this.type = getIntent().getIntExtra("extra_type", TYPE_REGISTER);
        this.presetPhone = getIntent().getStringExtra("extra_phone");

        return true;
    }

    @Override
    protected void initView() {
        phoneEdit = (EditText) findViewByName("phone_et");
        descText = (TextView) findViewByName("desc");
        descMoreLayout = findViewByName("desc_more_ll");
        userAgreementView = (TextView) findViewByName("user_agreement");

        String appName = getString(ResourceUtil.getStringResource(this, "base_app_name"));
        // descMoreLayout is shown for registration and hidden for reset. Binding leaves it as the
        // layout defines it, and a type outside the constants gets no description.
        if (type == TYPE_REGISTER) {
            descText.setText("你的手机号码仅用于接收验证码，" + appName + "不会在任何地方泄露你的号码。");
            descMoreLayout.setVisibility(View.VISIBLE);
        } else if (type == TYPE_RESET_PWD) {
            descText.setText("请输入与" + appName + "账号绑定的手机号码");
            descMoreLayout.setVisibility(View.GONE);
        } else if (type == TYPE_BIND_PHONE) {
            descText.setText("请输入需要绑定的手机号码，" + appName + "不会在任何地方泄露你的号码。");
        }

        if (!TextUtils.isEmpty(presetPhone)) {
            phoneEdit.setText(presetPhone);
            // Puts the cursor after the prefilled digits, so typing continues from the end.
            phoneEdit.setSelection(presetPhone.length());
        }
    }

    @Override
    protected void initListeners() {
        userAgreementView.setOnClickListener(this);
    }

    @Override
    protected void initToolbar() {
        if (type == TYPE_REGISTER) {
            getToolbar().setTitleText("注册");
        } else if (type == TYPE_RESET_PWD) {
            getToolbar().setTitleText("重置密码");
        } else if (type == TYPE_BIND_PHONE) {
            getToolbar().setTitleText("绑定手机");
        }
        setupBackNavigation();
        // verifyPhone looks up item id 1 again to disable it while a check is running.
        getToolbar().addMenuItem(0, 1, 1, "下一步").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    final String phone = phoneEdit.getText().toString();
                    if (InputValidator.isValidPhone(activity, phone)) {// 手机有效
                        verifyPhone(phone);
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        intentFilter.addAction("action_finish_activity");
        return true;
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        if ("action_finish_activity".equals(intent.getAction())) {
            String tag = intent.getStringExtra("bundle_finish_tag");
            // These are the same three tags LoginActivity reacts to, so one such broadcast closes
            // both screens.
            if ("tag_finish_for_register".equals(tag) || "tag_finish_for_bind_phone".equals(tag)
                    || "tag_finish_for_reset_pwd".equals(tag)) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (userAgreementView == v) {
            // Opens the user agreement article in the in-app browser.
            CommonBrowserActivity.start(this,
                    0,
                    "",
                    String.format("https://www.site.example/frontend/static/article/%d", Integer.valueOf(161)));
        }
    }

    private void verifyPhone(final String phone) {
        tipDialog.showLoading("校验中..");
        // Disabling the next item stops duplicate checks while one is pending; onFinish enables it
        // again.
        getToolbar().getMenu().findItem(1).setEnabled(false);
        ApiEndpoints.checkPhoneRegistered(this, phone, new ResponseCallback() {
            @Override
            protected void onSuccess(Object object) {
                handleResponse((Response) object);
            }

            protected void handleResponse(Response response) {
                // The type field is read when the response arrives, and each handler receives the
                // number that was checked.
                if (type == TYPE_RESET_PWD) {// 需要验证手机号是否存在
                    handleResetResult(response, phone);
                } else if (type == TYPE_BIND_PHONE) {// 需要验证手机号是否被绑定
                    handleBindResult(response, phone);
                } else if (type == TYPE_REGISTER) {
                    handleRegisterResult(response, phone);
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                tipDialog.showNetworkError();
            }

            @Override
            protected void onFinish() {
                getToolbar().getMenu().findItem(1).setEnabled(true);
            }
        });
    }

    private void handleRegisterResult(Response response, final String phone) {
        // Success opens step two with the same type and phone, then dismisses the loading tip.
        if (response.success()) {// 可以正常注册，进入下一步
            RegisterStepTwoActivity.start(activity, phone, type);
            tipDialog.dismiss();
        } else if (response.getCode() == 11) {// 手机号码已经注册
            DialogFactory.newAlertDialogBuilder(activity).setTitle("提示")
                    .setMessage("你已经注册过" + getString(ResourceUtil.getStringResource(this, "base_app_name")) + "，请直接登录。")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The go-to-login button broadcasts the number under
                            // action_registered_to_login and closes this screen. The loading tip
                            // is dismissed right after the dialog is shown.
                            Intent intent = new Intent("action_registered_to_login");
                            intent.putExtra("extra_phone", phone);
                            localBroadcastManager.sendBroadcast(intent);
                            finish();
                        }
                    })
                    .create()
                    .show();
            tipDialog.dismiss();
        } else {// 其他错误
            tipDialog.showError(response.getMsg());
        }
    }

    private void handleBindResult(Response response, String phone) {
        // Binding follows the registration pattern. On code 11 it only informs the user and leaves
        // them here to enter another number.
        if (response.success()) {// 验证成功，进入下一步
            RegisterStepTwoActivity.start(activity, phone, type);
            tipDialog.dismiss();
        } else if (response.getCode() == 11) {// 手机号码已被绑定
            DialogFactory.newAlertDialogBuilder(activity)
                    .setTitle("提示")
                    .setMessage("此手机号已被绑定，你可以直接手机号码登录")
                    .setPositiveButton("知道了", null)
                    .show();
            tipDialog.dismiss();
        } else {// 其他错误
            // Any other code shows the server message and keeps the screen open for a retry.
            tipDialog.showError(response.getMsg());
        }
    }

    private void handleResetResult(Response response, final String phone) {
        if (response.success()) {// 验证失败，该手机没有注册过，需要用户重新输入
            DialogFactory.newAlertDialogBuilder(this)
                    .setTitle("提示")
                    .setMessage("此手机号未注册，请重新输入。")
                    .setNegativeButton("重新输入", null)
                    .setPositiveButton("去注册", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts a new copy of this activity in TYPE_REGISTER mode with the
                            // number as extra_phone, then finishes the reset copy, so only the
                            // registration screen remains.
                            Intent intent = new Intent(RegisterStepOneActivity.this, RegisterStepOneActivity.class);
                            intent.putExtra("extra_phone", phone);
                            intent.putExtra("extra_type", TYPE_REGISTER);

                            IntentThrottle.startActivity(activity, intent);
                            finish();
                        }
                    })
                    .create()
                    .show();
            tipDialog.dismiss();
        } else if (response.getCode() == 11) {// 验证成功, 手机号码已经注册
            RegisterStepTwoActivity.start(activity, phone, type);
            tipDialog.dismiss();
        } else {// 其他错误
            // Unexpected codes show the server message, and the number stays in the field.
            tipDialog.showError(response.getMsg());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

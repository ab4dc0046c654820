/*
 * Screen where a user applies for buyer permission with a phone number and an SMS verification
 * code. loadData prefills the phone from preferences and loads an article page into the WebView. A
 * click on submit validates the input, then calls StoreApi2.applyBuyer. On success, applyPriradex
 * refetches the user from the network and saves the refreshed flags, ids and user into UserPrefs;
 * onFinish then shows success, closes the screen and broadcasts action_apply_priradex_buyer. The
 * phone field is shared state: validateInput and the code provider write it, and submit reads it.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.ui.vcode.SmsVCodeController;
import com.velnorel.base.ui.vcode.VCodeController;
import com.velnorel.base.ui.vcode.VCodeView;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.user.bean.BizUser;
import com.zx.datamodels.user.bean.entity.User;

import api.ApiEndpoints;
import app.callback.ResponseCallback;
import app.prefs.UserPrefs;
import app.store.StoreApi2;
import app.util.ActivityUtils;
import app.util.InputValidator;
import app.util.IntentThrottle;
import cc.fentefen.youbiquan.R;

/**
 * 求购方权限申请
 *
 */
public class BuyerAuthActivity extends SwipeBackActivity {

    private EditText phoneEditText;

    private View submitButton;

    private WebView webView;


    private VCodeView vCodeView;
    private SmsVCodeController vCodeController;
    /**
     * Holds the last trimmed phone read from the input; submit sends this value, which
     * validateInput refreshes just before.
     */
    private String phone;

    public static void start(Context context) {
        Intent intent = new Intent(context, BuyerAuthActivity.class);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.priradex_activity_buy_auth;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitle("求购方权限申请");
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewByName("webView");
        phoneEditText = (EditText) findViewByName("phone_et");
        submitButton = findViewByName("sure_btn");
        vCodeView = (VCodeView) findViewByName("vCodeView");

        // The provider rereads and trims the input each time a code is requested, so the code goes
        // to the number currently typed and the phone field is updated as well.
        vCodeController = new SmsVCodeController(this, vCodeView, new VCodeController.PhoneProvider() {
            @Override
            public String getPhone() {
                phone = phoneEditText.getText().toString().trim();
                return phone;
            }
        }, 5);
        vCodeView.setVCodeController(vCodeController);

    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // A number saved under pref_merchant_phone prefills the field; an empty or missing value
        // leaves the field as the layout defines it.
        String phoneNum = UserPrefs.getString(this, "pref_merchant_phone");
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneEditText.setText(phoneNum);
        }

        String url = String.format("https://www.trading.example/frontend/static/article/%d", Integer.valueOf(207));
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            // Submission happens only when both the phone and the verification code pass
            // InputValidator; otherwise nothing is sent.
            if (validateInput()) {
                submit();
            }
        }
    }

    private void submit() {
        tipDialog.showLoading("提交中..");
        String vcode = vCodeView.getVcode();
        StoreApi2.applyBuyer(this, phone, vcode, new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((Response) data);
            }

            protected void handleResponse(final Response response) {
                // Only a successful application leads to refreshing the user; a failure shows the
                // server message and keeps the screen open for a retry.
                if (response.success()) {
                    applyPriradex();
                } else {
                    tipDialog.showError(response.getMsg());
                }
            }
        });
    }

    private boolean validateInput() {
        phone = phoneEditText.getText().toString().trim();
        String vcode = vCodeView.getVcode();
        return InputValidator.isValidPhone(this, phone) && InputValidator.isValidCode(this, vcode);
    }

    /**
     * 重新拉取用户信息并保存到本地
     */
    private void applyPriradex() {
        long userId = UserPrefs.getUserId(activity);
        ApiEndpoints.getUserInfo(activity, userId, "network_only", new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((DataResponse<BizUser>) data);
            }

            public void handleResponse(DataResponse<BizUser> response) {
                if (response.success()) {
                    BizUser bizUser = response.getData();
                    User user = bizUser.getUser();
                    // A null sign-in flag from the server is saved as false.
                    boolean signinable = bizUser.getSignInable() != null ? bizUser.getSignInable() : false;
                    UserPrefs.setBoolean(activity, "pref_signinable", signinable);

                    // 保存最新交易所对应的ID值
                    UserPrefs.setString(activity, "pref_exchange_ids", bizUser.getExchangeFollows());
                    // 保存接口返回市场ID
                    UserPrefs.setString(activity, "pref_market_ids", bizUser.getMarketFollows());

                    UserPrefs.saveUser(activity, user);
                }
            }

            @Override
            protected void onFinish() {
                // These closing steps are not guarded by response.success(), so they do not depend
                // on the user refresh succeeding.
                tipDialog.showSuccess("提交成功");
                ActivityUtils.finishDelayed(activity);
                // Other components listening for action_apply_priradex_buyer on the local
                // broadcast manager learn that the application went through.
                localBroadcastManager.sendBroadcast(new Intent("action_apply_priradex_buyer"));
            }
        });
    }

}

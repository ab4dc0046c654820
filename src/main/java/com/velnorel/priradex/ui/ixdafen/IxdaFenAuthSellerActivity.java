/*
 * Lets a user apply for advanced spot-goods seller status by giving an inviter's phone number.
 * loadData fetches the agreement text shown above the form, and the apply button validates the
 * phone before sending the request. A successful request broadcasts action_apply_ixdafen_seller
 * and closes the screen after a delay.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;

import app.util.ViewUtils;
import app.util.InputValidator;
import app.util.IntentThrottle;
import app.util.ActivityUtils;

import app.inject.ViewInjector;
import app.store.StoreApi;
import app.store.StoreApi2;
import cc.fentefen.youbiquan.R;

public class IxdaFenAuthSellerActivity extends SwipeBackActivity {

    @ViewInject("ixdafen_agreement_tv")
    private TextView agreementTextView;

    @ViewInject("inviter_phone_et")
    private EditText inviterPhoneEditText;

    @ViewInject("apply_btn")
    private View applyButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, IxdaFenAuthSellerActivity.class);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_activity_auth_seller;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitleText("申请成为高级现货商家");
    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);
    }

    @Override
    protected void initListeners() {
        // The activity itself is the listener; onClick tells the button apart by comparing the
        // view to applyButton.
        applyButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        loadAgreement();
    }

    private void loadAgreement() {
        // Asks for description 3 with "network_else_cache" as the fetch mode. There is no onError
        // override, so a failed load leaves the agreement view as laid out.
        StoreApi2.pullMerchantApplicationDesc(this, 3, "network_else_cache", new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((DataResponse) o);
            }

            protected void handleResponse(DataResponse<String> response) {
                // On a failed response nothing is changed.
                if (response.success()) {
                    String agreement = response.getData();
                    ViewUtils.setTextOrHide(agreementTextView, agreement);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == applyButton) {
            // The input is trimmed, so surrounding spaces do not make a valid number fail the
            // check.
            String inviterPhone = inviterPhoneEditText.getText().toString().trim();
            // An invalid number stops here and no request is sent.
            if (InputValidator.isValidPhone(this, inviterPhone)) {
                submitApplication(inviterPhone);
            }
        }
    }

    private void submitApplication(String inviterPhone) {
        // Every outcome below either replaces this loading state with a result or dismisses it.
        tipDialog.showLoading("申请中..");
        StoreApi.askMerchantRmd(this, inviterPhone, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((Response) o);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    // Falls back to a fixed text when the server message is empty.
                    if (TextUtils.isEmpty(response.getMsg())) {
                        tipDialog.showSuccess("已提交申请");
                    } else {
                        tipDialog.showSuccess(response.getMsg());
                    }
                    localBroadcastManager.sendBroadcast(new Intent("action_apply_ixdafen_seller"));
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError ae) {
                // A network error only dismisses the dialog, so the user can correct the phone and
                // try again.
                tipDialog.dismiss();
            }
        });
    }
}

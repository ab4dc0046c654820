/*
 * Screen where a user applies for spot-trading rights. It loads agreement text from the server,
 * lets the user pick an application method from a radio group, and asks for a phone number plus an
 * SMS code. The next button validates these and calls StoreApi.findMerchantByPhone, and
 * ApplyCallback then opens IxdaFenAuthFillInfoActivity, either with just the phone or with the
 * looked-up user. The screen closes when a local "action_apply_ixdafen_merchant" broadcast
 * arrives. That sets applied, and with TYPE_RETURN_MERCHANT the overridden finish then opens the
 * current user's merchant detail.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import app.prefs.UserPrefs;
import app.store.StoreApi;
import app.store.StoreApi2;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.InputValidator;
import app.util.ToastUtil;
import app.util.ViewUtils;

import com.android.volley.VolleyError;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.ui.vcode.SmsVCodeController;
import com.velnorel.base.ui.vcode.VCodeController;
import com.velnorel.base.ui.vcode.VCodeView;
import com.velnorel.base.widget.LinearLayoutFitSysWin;
import com.velnorel.base.widget.OnKeyboardShowListener;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.Identification;
import com.zx.datamodels.store.thirdparty.account.entity.ThirdPartyUserInfo;

import cc.fentefen.youbiquan.R;

/**
 * Desc: 邮币圈现货交易授权协议
 */
public class IxdaFenAuthAgreementActivity extends SwipeBackActivity {
    @ViewInject("next_layout")
    private View nextLayout;
    @ViewInject("next_btn")
    private View nextButton;
    @ViewInject("scrollView")
    private ScrollView scrollView;
    @ViewInject("fitSysWinLayout")
    private LinearLayoutFitSysWin fitSysWinLayout;
    @ViewInject("ixdafen_agreement_tv")
    private TextView agreementText;

    @ViewInject("auth_way_radio_group")
    private RadioGroup authWayGroup;
    @ViewInject("vCodeView")
    private VCodeView vCodeView;
    @ViewInject("phone_et")
    private EditText phoneEdit;

    /**
     * Stays 0 until a radio button is checked; onClick treats 0 as no method chosen.
     */
    private int identifyType;
    private SmsVCodeController vCodeController;
    /**
     * Created with the activity's thread, so posted runnables run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * 申请类型，默认即为申请邮币圈会员;当为{@link #TYPE_RETURN_MERCHANT}时，申请成功后需要返回到邮币圈源账号
     *
     * @see #startWithType(Context, int)
     */
    private int extraType;
    /**
     * Set only by the apply broadcast; finish reads it to decide whether to open the merchant
     * detail.
     */
    private boolean applied;
    public static final int TYPE_DEFAULT = 10;
    public static final int TYPE_RETURN_MERCHANT = 11;

    public static void start(Context context) {
        Intent intent = new Intent(context, IxdaFenAuthAgreementActivity.class);
        IntentThrottle.startActivity(context, intent);
    }

    /**
     * 申请授权
     * @param type 当为{@link #TYPE_RETURN_MERCHANT}时，申请成功后需要返回到邮币圈源账号
     */
    public static void startWithType(Context context, int type) {
        Intent intent = new Intent(context, IxdaFenAuthAgreementActivity.class);
        // The type travels as the "extra_type" extra, which shouldInit reads back.
        intent.putExtra("extra_type", type);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_activity_auth_agreement;
    }

    @Override
    protected boolean shouldInit() {
        // start() sends no extra, so that path falls back to TYPE_DEFAULT.
        extraType = getIntent().getIntExtra("extra_type", TYPE_DEFAULT);
        return true;
    }

    @Override
    public void finish() {
        // This runs on every finish, including back navigation and the apply broadcast. With
        // TYPE_RETURN_MERCHANT it opens the current user's merchant detail first, only after the apply broadcast.
        if (extraType == TYPE_RETURN_MERCHANT && applied) {
            IxdaFenMerchantDetailActivity.startByUid(this, UserPrefs.getUserId(this));
        }
        super.finish();
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitle("申请现货交易权限");
    }

    @Override
    protected void initView() {
        // Fills every @ViewInject field; initListeners relies on them being non-null.
        ViewInjector.inject(this);
    }

    @Override
    protected void initListeners() {
        fitSysWinLayout.setOnkeyboardShowListener(new OnKeyboardShowListener() {
            @Override
            public void onKeyboardShow(boolean isShow) {
                // Only the keyboard-shown case acts, and only while some view has focus.
                if (isShow) {
                    if (getCurrentFocus() != null) {
                        // Posting with a 100 ms delay runs the scroll after this callback returns,
                        // not inside it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Scrolls so the code input's top edge sits at the top of the
                                // visible area.
                                scrollView.smoothScrollTo(0, vCodeView.getTop());
                            }
                        }, 100);
                    }
                }
            }
        });
        // The activity is the click listener; onClick below filters for this button.
        nextButton.setOnClickListener(this);

        authWayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio id maps to one Identification.IdentifyType short value; an id outside
                // these three leaves identifyType unchanged.
                if (checkedId == R.id.yichen_radioButton) {
                    identifyType = Identification.IdentifyType.FROM_YICHEN.shortValue();
                } else if (checkedId == R.id.hudong_radioButton) {
                    identifyType = Identification.IdentifyType.FROM_HU_DONG.shortValue();
                } else if (checkedId == R.id.buyer_radioButton) {
                    identifyType = Identification.IdentifyType.BUYER_APPLY.shortValue();
                }
            }
        });

        // The phone is read from the field each time it is asked for, so the code goes to whatever
        // number is typed at that moment.
        vCodeController = new SmsVCodeController(this,vCodeView, new VCodeController.PhoneProvider() {
            @Override
            public String getPhone() {
                return phoneEdit.getText().toString().trim();
            }
        }, 6);
        vCodeView.setVCodeController(vCodeController);
    }

    @Override
    protected void loadData() {
        loadAgreement();
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        // Returning true asks the base class to register a receiver for this action;
        // onBroadcastReceived handles it.
        intentFilter.addAction("action_apply_ixdafen_merchant");
        return true;
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        if ("action_apply_ixdafen_merchant".equals(intent.getAction())) {
            // applied is set before finish, because finish reads it.
            applied = true;
            finish();
        }
    }

    private void loadAgreement() {
        // Only a successful response changes the view; a failed one leaves agreementText as it
        // was, and onError is not overridden.
        StoreApi2.pullMerchantApplicationDesc(this, 2, "network_else_cache", new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleAgreement((DataResponse<String>)o);
            }

            protected void handleAgreement(DataResponse<String> response) {
                if (response.success()) {
                    String agreement = response.getData();
                    ViewUtils.setTextOrHide(agreementText, agreement);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            // Checks run in order: method chosen, then phone, then code; the request is sent only
            // if all pass.
            if (identifyType == 0) {
                ToastUtil.showShortToast(this ,  "请选择一种申请方式");
            } else {
                String phone = phoneEdit.getText().toString().trim();
                if (InputValidator.isValidPhone(this, phone)) {
                    String vCode = vCodeView.getVcode();
                    if (InputValidator.isValidCode(this ,vCode)) {
                        submitApply(phone, vCode);
                    }
                }
            }
        }
    }

    private void submitApply(String phone, String vcode) {
        // The loading dialog stays up until ApplyCallback dismisses it or replaces it with an
        // error.
        tipDialog.showLoading("验证中..");
        // The callback captures identifyType and phone as they are now, so changing the radio
        // choice while the request runs does not change how its result is handled.
        StoreApi.findMerchantByPhone(this, identifyType, phone, vcode, new ApplyCallback(identifyType, phone));
    }

    /**
     * Handles the phone lookup result using the method type and phone captured at submission.
     */
    class ApplyCallback extends ResponseCallback {
        private int authType;
        private String phone;

        public ApplyCallback(int type, String phone) {
            this.authType = type;
            this.phone = phone;
        }

        @Override
        protected void onSuccess(Object o) {
            handleApplyResult((DataResponse<ThirdPartyUserInfo>)o);
        }

        protected void handleApplyResult(DataResponse<ThirdPartyUserInfo> response) {
            if (response.success()) {
                //如果是买家自申请，跳转到填写资料页
                if (authType == Identification.IdentifyType.BUYER_APPLY.shortValue()) {
                    tipDialog.dismiss();
                    IxdaFenAuthFillInfoActivity.startWithPhone(activity, phone);
                    return;
                }

                ThirdPartyUserInfo user = response.getData();
                // A success with null data means no member matched; the dialog shows an error
                // instead of moving on.
                if (user != null) {
                    tipDialog.dismiss();
                    // The uid comes from IntegerUtils.intOrZero on the returned user id before it
                    // is passed on.
                    int uid = IntegerUtils.intOrZero(user.getUserId());
                    IxdaFenAuthFillInfoActivity.startWithUser(activity, authType, uid, user.getRealName(), phone);
                } else {
                    tipDialog.showError("没有找到此会员");
                }
            } else {
                // Server-side failures show the server's message in the same dialog.
                tipDialog.showError(response.getMsg());
            }
        }

        @Override
        protected void onError(VolleyError error) {
            // Network or transport errors use the dialog's fail state with no message.
            tipDialog.showFail(null);
        }
    }
}

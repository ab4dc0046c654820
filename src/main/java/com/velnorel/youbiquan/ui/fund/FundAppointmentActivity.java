/*
 * Lets a user book an appointment for one fund by entering a phone number, an SMS code and a real
 * name, and sends the request to the server. The fund id and name come in as intent extras written
 * by start() and read back in shouldInit(). initView() fills in a saved phone number and wires the
 * SMS code controller to the phone field. The toolbar's "预约" item runs validateInput(), which
 * copies the inputs into fields, then submitAppointment(), which sends those fields. On success
 * the activity broadcasts "action_fund_order_success" and closes after a delay.
 */
package com.velnorel.youbiquan.ui.fund;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.api2.ApiRequests;
import app.callback.ResponseCallback;
import app.prefs.UserPrefs;
import app.util.ActivityUtils;
import app.util.InputValidator;
import app.util.IntentThrottle;
import app.util.ToastUtil;

import com.android.volley.VolleyError;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.ui.vcode.SmsVCodeController;
import com.velnorel.base.ui.vcode.VCodeController;
import com.velnorel.base.ui.vcode.VCodeView;
import com.velnorel.common.utils.StringUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;

import app.inject.ViewInjector;

/**
 * 基金预约
 */
public class FundAppointmentActivity extends SwipeBackActivity {

    /**
     * Filled by ViewInjector.inject in initView, so these views are null before that call.
     */
    @ViewInject(R.id.phone_et)
    private EditText phoneEditText;
    @ViewInject(R.id.name_et)
    private EditText nameEditText;
    @ViewInject(R.id.agreement_checkBox)
    private CheckBox agreementCheckBox;
    @ViewInject(R.id.fund_agreement)
    private TextView fundAgreementText;
    @ViewInject(R.id.vCodeView)
    private VCodeView vCodeView;

    /**
     * Stays 0 when the caller did not supply the extra.
     */
    private long fundId;
    private String fundName;

    //下面是成员变量:
    private String phone;
    /**
     * phone, realName and vcode are snapshots taken by validateInput; submitAppointment sends
     * whatever they held at the last validation.
     */
    private String realName;
    private String vcode;

    /**
     * Asks for the SMS code for the phone number currently typed in phoneEditText.
     */
    private SmsVCodeController vCodeController;


    /**
     * The extra keys written here must match the ones shouldInit reads.
     */
    public static void start(Context context, long fundId, String fundName) {
        Intent intent = new Intent(context, FundAppointmentActivity.class);
        intent.putExtra("extra_fund_id", fundId);
        intent.putExtra("extra_fund_name", fundName);
        IntentThrottle.startActivity(context, intent);
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_fund_appointment;
    }

    @Override protected boolean shouldInit() {
        fundId = getIntent().getLongExtra("extra_fund_id", 0L);
        fundName = getIntent().getStringExtra("extra_fund_name");
        return true;
    }

    @Override protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitleText("基金预约");
        if (!TextUtils.isEmpty(fundName)) {
            toolbar.setSubtitleText(fundName);
        }
        // Item id 1 is the value the click listener below checks for.
        toolbar.addMenuItem(0, 1, 1, "预约");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    if (validateInput()) {
                        submitAppointment();
                    }
                }
                // Returns false whether or not the item was handled.
                return false;
            }
        });
    }

    @Override protected void initListeners() {
        fundAgreementText.setOnClickListener(this);
    }

    @Override protected void initView() {
        ViewInjector.inject(this);
        // A cached phone number is prefilled, and the cursor is moved to the end of it.
        String phoneCache = UserPrefs.getString(this, "pref_phone");
        if (!TextUtils.isEmpty(phoneCache)) {
            phoneEditText.setText(phoneCache);
            phoneEditText.setSelection(phoneEditText.getText().toString().length());
        }
        // The provider reads the field each time it is asked, so edits made after setup are still
        // used when a code is requested.
        vCodeController = new SmsVCodeController(this, vCodeView, new VCodeController.PhoneProvider() {
            @Override public String getPhone() {
                return phoneEditText.getText().toString().trim();
            }
        }, 3);
        vCodeView.setVCodeController(vCodeController);
    }

    /**
     * 验证用户输入
     */
    private boolean validateInput() {
        // Checks run in order (agreement, then phone and code, then name empty, then name length),
        // and the first failure stops the rest; isValid becomes true only in the final branch.
        boolean isValid = false;
        phone = phoneEditText.getText().toString().trim();
        vcode = vCodeView.getVcode();
        realName = nameEditText.getText().toString().trim();

        if (!agreementCheckBox.isChecked()) {
            ToastUtil.showShortToast(this, "请先阅读《私募投资基金监督管理暂行办法》");
        } else if (!InputValidator.isValidPhone(this, phone) ||
                !InputValidator.isValidCode(this, vcode)) {

        } else if (TextUtils.isEmpty(realName)) {
            // This branch adds no toast of its own; the result depends only on the two
            // InputValidator calls.
            ToastUtil.showShortToast(this, "请填写真实姓名");
        } else if (StringUtils.getLength(realName) > 20.0F) {
            // StringUtils.getLength decides the length; a result of 20 passes and 21 is rejected.
            ToastUtil.showShortToast(this, "姓名太长，请重新输入");
        } else {
            isValid = true;
        }

        return isValid;
    }


    private void submitAppointment() {
        // The loading dialog is dismissed on a network error and is replaced by a success or
        // failure state when a response arrives.
        tipDialog.showLoading("预约中..");
        ApiRequests.applyFund(this, phone, vcode, realName, fundId, new ResponseCallback() {
            @Override protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
            @Override protected void onSuccess(Object o) {
                onResponse((DataResponse) o);
            }
            protected void onResponse(DataResponse<Response> response) {
                if (response.success()) {
                    tipDialog.showSuccess("预约成功");
                    // FundDetailActivity listens for this action and reloads the fund's booking
                    // state.
                    localBroadcastManager.sendBroadcast(new Intent("action_fund_order_success"));
                    ActivityUtils.finishDelayed(activity);
                } else {
                    // When the server rejects the request, its message is shown and the screen
                    // stays open so the user can try again.
                    tipDialog.showFail(response.getMsg());
                }
            }
        });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fund_agreement:
                // Opens the agreement page in CommonBrowserActivity, using the link's own text as
                // the title.
                CommonBrowserActivity.start(this, CommonBrowserActivity.TYPE_NORMAL, fundAgreementText.getText().toString(),
                        String.format("https://www.app-host.example/frontend/static/article/%d", 169));
                break;
        }
    }
}

/*
 * Lets the user change the fund password by entering the current password and the new one twice.
 * The confirm button runs validateInput, which requires a non-empty new password and an identical
 * confirmation after trimming. submit then sends the current and new passwords for the session's
 * current account through TradeApi.verifyBankPassword. A success response shows a success tip and
 * calls onPwdModified, a failed response shows the server message, and a network error just closes
 * the loading tip. TradeBalanceManageActivity opens this screen when its bank query fails with a
 * fund-password message.
 */
package com.velnorel.trade.ui.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.trade.model.BisAccount;
import com.zx.datamodels.common.response.DataResponse;

import app.account.ExpiredLoginCallback;
import app.account.TradeSessionManager;
import app.api.TradeApi;
import app.inject.ViewInjector;
import cc.fentefen.youbiquan.R;
import app.util.IntentThrottle;
import app.util.ToastUtil;

public class TradeModifyFundPwdActivity extends SwipeBackActivity {

    /**
     * These fields are bound by name through ViewInjector.inject in initView and stay null before
     * it runs.
     */
    @ViewInject("origin_pwd_et")
    private EditText originPwdEt;

    @ViewInject("new_pwd_et")
    private EditText newPwdEt;

    @ViewInject("repeat_pwd_et")
    private EditText repeatPwdEt;

    @ViewInject("confirm_btn")
    private View confirmBtn;

    @ViewInject("origin_pwd_layout")
    private RelativeLayout originPwdLayout;

    private Handler handler = new Handler();

    public static void start(Context context) {
        IntentThrottle.startActivity(context,
                new Intent(context, TradeModifyFundPwdActivity.class));
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitle("修改资金密码");
        setupBackNavigation();
    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trade_activity_modify_fund_pwd;
    }

    @Override
    protected void initListeners() {
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A request goes out only after the local checks pass.
                if (!validateInput()) return;

                submit();
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();

        BisAccount account = TradeSessionManager.getInstance().getCurrentAccount();
        TradeSessionManager.getInstance().getUserToken(account);
    }

    private void submit() {

        // The current password is sent as typed; validateInput does not require it to be
        // non-empty.
        String originPwd = originPwdEt.getText().toString().trim();
        String newPwd = newPwdEt.getText().toString().trim();

        final BisAccount account = TradeSessionManager.getInstance().getCurrentAccount();

        TradeSessionManager.getInstance().getCurrentExchange();

        // The loading tip is replaced by the success or failure tip, or dismissed on a network
        // error.
        tipDialog.showLoading("修改中..");
        TradeApi.verifyBankPassword(this, account, originPwd, newPwd, new ExpiredLoginCallback(activity) {
            @Override
            protected void onSuccess(Object response) {
                handleResponse((DataResponse<String>) response);
            }

            protected void handleResponse(DataResponse<String> response) {
                super.onSuccess(response);
                if (response.success()) {
                    TradeModifyFundPwdActivity.this.tipDialog.showSuccess("修改密码成功");

                    onPwdModified();

                } else {
                    TradeModifyFundPwdActivity.this.tipDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                TradeModifyFundPwdActivity.this.tipDialog.dismiss();
            }
        });
    }

    private void onPwdModified() {
    }

    /**
     * Checks run in order: new password empty, confirmation empty, then mismatch; the first
     * failure shows its toast and returns false. Both inputs are trimmed before comparing, so "abc
     * " and "abc" count as equal.
     */
    private boolean validateInput() {
        originPwdEt.getText().toString().trim();
        String newPwd = newPwdEt.getText().toString().trim();
        String repeatPwd = repeatPwdEt.getText().toString().trim();

        if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.showShortToast(this, "请输入新密码");
            return false;
        }

        if (TextUtils.isEmpty(repeatPwd)) {
            ToastUtil.showShortToast(this, "请输入确认密码");
            return false;
        }

        if (!newPwd.equals(repeatPwd)) {
            ToastUtil.showShortToast(this, "新密码和确认密码输入的不一致");
            return false;
        }

        return true;
    }
}

/*
 * Moves money between the trading account and a chosen custodian bank, in either direction. The
 * starting direction comes from the "extra_type" intent extra in shouldInit; after that the radio
 * group sets it, and its listener relabels the form and reloads the available balance. loadData
 * fetches the bank list into the spinner and then loads the balance. The selected bank's password
 * rule decides which password fields are shown, and validateInput applies the same rule. submit
 * parses the amount and calls TradeApi.inbankOperate with type 1 or 2. On success it refreshes the
 * balance, clears the inputs and broadcasts "action_trade_balance_manage_success".
 */
package com.velnorel.trade.ui.trade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.LinearLayoutFitSysWin;
import com.velnorel.base.widget.OnKeyboardShowListener;
import com.velnorel.base.widget.spinner.NiceSpinner;
import com.velnorel.common.utils.StringUtils;
import com.velnorel.trade.model.BisAccount;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.trade.common.vo.BankCodeVo;
import com.zx.datamodels.trade.common.vo.FundInfoVo;

import app.account.ExpiredLoginCallback;
import app.account.TradeSessionManager;
import app.api.TradeApi;
import app.inject.ViewInjector;
import cc.fentefen.youbiquan.R;
import app.adapter.BankSpinnerAdapter;
import app.util.DialogFactory;
import app.util.IntentThrottle;
import app.util.NumberFormatter;
import app.util.ToastUtil;

import java.util.List;

public class TradeBalanceManageActivity extends SwipeBackActivity {

    /**
     * The annotated fields are bound by name through ViewInjector.inject in initView and stay null
     * until then.
     */
    @ViewInject("scrollView")
    private ScrollView scrollView;

    @ViewInject("fitSysWin_layout")
    private LinearLayoutFitSysWin fitSysWinLayout;

    @ViewInject("mRadioGroup")
    private RadioGroup radioGroup;

    @ViewInject("spinner")
    private NiceSpinner spinner;

    @ViewInject("money_layout")
    private View moneyLayout;

    @ViewInject("money_label_tv")
    private TextView moneyLabelTv;

    @ViewInject("usable_money_tv")
    private TextView usableMoneyTv;

    @ViewInject("fund_pwd_layout")
    private LinearLayout fundPwdLayout;

    @ViewInject("fund_pwd_et")
    private EditText fundPwdEt;

    @ViewInject("bank_pwd_layout")
    private LinearLayout bankPwdLayout;

    @ViewInject("bank_pwd_et")
    private EditText bankPwdEt;

    @ViewInject("money_manager_label_tv")
    private TextView moneyManagerLabelTv;

    @ViewInject("money_et")
    private EditText moneyEt;

    @ViewInject("submit_btn")
    private View submitBtn;

    @ViewInject("reset_btn")
    private View resetBtn;

    /**
     * Filled with the bank list returned in loadData; the spinner reads its rows from here.
     */
    private BankSpinnerAdapter bankAdapter;
    /**
     * Bank picked in the spinner; it stays null until onItemSelected, and validateInput blocks
     * submission while it is null.
     */
    private BankCodeVo selectedBank;
    /**
     * Either TYPE_IN or TYPE_OUT. It chooses which balance loadFundInfo shows and which type code
     * submit sends.
     */
    private int transferType;

    /**
     * Also used as the extra value for start(Context, int).
     */
    public static final int TYPE_IN = 1;
    public static final int TYPE_OUT = 2;

    /**
     * Handler created with the activity, used to defer the keyboard-driven scrolling below.
     */
    private Handler handler = new Handler();

    /**
     * Without the extra, shouldInit defaults the direction to TYPE_IN.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TradeBalanceManageActivity.class);
        IntentThrottle.startActivity(context, intent);
    }

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, TradeBalanceManageActivity.class);
        intent.putExtra("extra_type", type);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trade_balance_manage_fragment;
    }

    @Override
    protected boolean shouldInit() {
        // initListeners later checks the radio button that matches this value.
        transferType = getIntent().getIntExtra("extra_type", TYPE_IN);
        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitle("出入金");
    }

    @Override
    protected void initView() {

        // Must run before any injected view is touched; the spinner is used on the next lines.
        ViewInjector.inject(this);

        bankAdapter = new BankSpinnerAdapter(this);
        spinner.setAdapter(bankAdapter);
    }

    @Override
    protected void initListeners() {

        // The activity itself handles the click, and onClick reacts only to submitBtn.
        submitBtn.setOnClickListener(this);

        fitSysWinLayout.setOnkeyboardShowListener(new OnKeyboardShowListener() {
            @Override
            public void onKeyboardShow(final boolean isShowing) {
                // Posting defers the scroll to a later turn of the main looper instead of
                // scrolling inside the keyboard callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing) {
                            // While the keyboard is up, scroll so the money area starts at the top
                            // of the visible area; when the keyboard hides, scroll back to the
                            // top.
                            scrollView.smoothScrollTo(0, moneyLayout.getTop());
                        } else {
                            scrollView.smoothScrollTo(0, 0);
                        }
                    }
                });
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                selectedBank = bankAdapter.getRawItem(i);

                // Both fields are hidden first and then shown per the bank's rule. An empty rule
                // means fund password only. Otherwise the substrings "bank" and "fund" each show
                // their field, so a rule containing both shows both and one containing neither
                // shows none. INVISIBLE keeps the rows' space in the layout.
                fundPwdLayout.setVisibility(View.INVISIBLE);
                bankPwdLayout.setVisibility(View.INVISIBLE);

                if (StringUtils.isEmpty(selectedBank.getBankPasswordRequire())) {
                    fundPwdLayout.setVisibility(View.VISIBLE);
                } else {
                    if (selectedBank.getBankPasswordRequire().contains("bank")) {
                        bankPwdLayout.setVisibility(View.VISIBLE);
                    }
                    if (selectedBank.getBankPasswordRequire().contains("fund")) {
                        fundPwdLayout.setVisibility(View.VISIBLE);
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                fundPwdLayout.setVisibility(View.INVISIBLE);
                bankPwdLayout.setVisibility(View.INVISIBLE);
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Switches the amount label, hint and balance caption to the chosen direction
                // before reloading the balance.
                if (id == R.id.in_btn) {
                    moneyManagerLabelTv.setText("转入金额");
                    moneyEt.setHint("请输入转入金额");
                    moneyLabelTv.setText("可用资金");
                    transferType = TYPE_IN;
                } else if (id == R.id.out_btn) {
                    moneyManagerLabelTv.setText("转出金额");
                    moneyEt.setHint("请输入转出金额");
                    moneyLabelTv.setText("可取资金");
                    transferType = TYPE_OUT;
                }
                // Every direction switch sends a fresh balance query, because the out direction
                // shows a different balance figure than the in direction.
                loadFundInfo(TradeSessionManager.getInstance().getCurrentAccount());
            }
        });

        // Checking the button for the starting direction applies its labels through the listener
        // above, which is why the listener is registered first.
        radioGroup.check(transferType == TYPE_OUT ? R.id.out_btn : R.id.in_btn);
    }

    @Override
    protected void loadData() {

        // Kept final so the callback can pass the same account to loadFundInfo.
        final BisAccount account = TradeSessionManager.getInstance().getCurrentAccount();
        final TradeBalanceManageActivity activity = this;

        TradeApi.queryBankCodesAlt(this, account, new ExpiredLoginCallback(this) {

            @Override
            protected void onSuccess(Object response) {
                handleResponse((DataResponse<List<BankCodeVo>>) response);
            }

            protected void handleResponse(DataResponse<List<BankCodeVo>> response) {
                super.onSuccess(response);

                if (response.success()) {

                    List<BankCodeVo> data = response.getData();

                    bankAdapter.setItems(data);
                    bankAdapter.notifyDataSetChanged();

                } else {
                    // A failure message mentioning the fund password opens a dialog whose button
                    // closes this screen and opens TradeModifyFundPwdActivity. Other non-empty
                    // messages go to the tip dialog, and an empty message shows nothing. The
                    // balance is loaded afterwards either way.
                    if (!StringUtils.isEmpty(response.getMsg()) && response.getMsg().contains("资金密码")) {
                        DialogFactory.newAlertDialogBuilder(activity)
                                .setTitle("")
                                .setMessage("请先初始化资金密码")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();

                                        TradeModifyFundPwdActivity.start(activity);
                                    }
                                }).show();
                    } else if (!StringUtils.isEmpty(response.getMsg())) {
                        TradeBalanceManageActivity.this.tipDialog.showFailDelayed(response.getMsg(), false);
                    }
                }

                // 加载资金详情
                loadFundInfo(account);
            }
        });
    }

    /**
     * Queries balances for the account and shows one in usableMoneyTv: the fetch balance for
     * TYPE_OUT, the enable balance otherwise. transferType is read when the response arrives, so a
     * direction switch made while a query is pending labels that older response with the new
     * direction's figure.
     */
    private void loadFundInfo(final BisAccount account) {

        TradeApi.queryFundInfo(this, account, new ExpiredLoginCallback(this) {
            @Override
            protected void onSuccess(Object response) {
                handleResponse((DataResponse<FundInfoVo>) response);
            }

            protected void handleResponse(DataResponse<FundInfoVo> response) {
                super.onSuccess(response);
                // A failed response or null data leaves the previous balance text in place.
                if (response.success()) {
                    FundInfoVo data = response.getData();
                    if (data != null) {
                        if (transferType == TYPE_OUT) {
                            usableMoneyTv.setText(NumberFormatter.formatTwoDecimals(data.getFetchBalance()));
                        } else {
                            usableMoneyTv.setText(NumberFormatter.formatTwoDecimals(data.getEnableBalance()));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == submitBtn) {

            // No request is sent unless every local check passes.
            if (!validateInput()) return;

            submit();
        }
    }

    private void submit() {

        final BisAccount account = TradeSessionManager.getInstance().getCurrentAccount();

        String moneyStr = moneyEt.getText().toString().trim();
        String fundPwd = fundPwdEt.getText().toString().trim();
        String bankPwd = bankPwdEt.getText().toString().trim();

        // validateInput only checks that the amount is non-empty, so text such as "abc" reaches
        // here, throws NumberFormatException and gets the same toast.
        double amount = 0;
        try {
            amount = Double.parseDouble(moneyStr);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShortToast(this, "请输入金额");
            return;
        }

        String action = "入金";
        int type = 1;
        // type is 2 for TYPE_OUT and 1 otherwise; action is the verb used in the loading and
        // success text.
        if (transferType == TYPE_OUT) {
            action = "出金";
            type = 2;
        } else {
            type = 1;
        }

        tipDialog.showLoading(action + "中..");

        // Disabled to block repeat submits while the request is pending; onFinish enables it
        // again.
        submitBtn.setEnabled(false);
        final String finalAction = action;
        // selectedBank is non-null here because validateInput checked it. Both password texts are
        // sent even when the bank's rule hides one of the fields.
        TradeApi.inbankOperate(this, account, fundPwd, bankPwd, selectedBank.getBankNo(), type, amount,
                new ExpiredLoginCallback(this) {

                    @Override
                    protected void onSuccess(Object response) {
                        handleResponse((DataResponse<Void>) response);
                    }

                    protected void handleResponse(DataResponse<Void> response) {
                        super.onSuccess(response);

                        if (response.success()) {

                            // The server's message, when present, replaces the default action +
                            // "成功" text.
                            if (TextUtils.isEmpty(response.getMsg())) {
                                TradeBalanceManageActivity.this.tipDialog.showSuccess(finalAction + "成功");
                            } else {
                                TradeBalanceManageActivity.this.tipDialog.showSuccess(response.getMsg());
                            }

                            // The balance is reloaded and the inputs cleared only on success, so a
                            // failed attempt keeps the entered values.
                            loadFundInfo(account);

                            fundPwdEt.setText("");
                            bankPwdEt.setText("");
                            moneyEt.setText("");

                            // 发送一个出入金事件
                            TradeBalanceManageActivity.this.activity.sendBroadcast(
                                    new Intent("action_trade_balance_manage_success"));

                        } else {
                            // The server message is shown as the failure text.
                            TradeBalanceManageActivity.this.tipDialog.showFail(response.getMsg());
                        }
                    }

                    @Override
                    protected void onError(VolleyError error) {
                        // A network error only closes the loading dialog; no failure text is
                        // shown.
                        TradeBalanceManageActivity.this.tipDialog.dismiss();
                    }

                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        // Re-enables the submit button that was disabled before the request.
                        submitBtn.setEnabled(true);
                    }
                });
    }

    /**
     * Follows the same password rule as the spinner, so only the fields that rule shows are
     * required, and an empty rule requires the fund password. Checks run in order (bank,
     * passwords, amount), and the first failure shows its toast and returns false.
     */
    private boolean validateInput() {
        if (selectedBank == null) {
            ToastUtil.showShortToast(this, "请选择存管银行");
            return false;
        }
        if (StringUtils.isEmpty(selectedBank.getBankPasswordRequire())) {
            if (TextUtils.isEmpty(fundPwdEt.getText().toString().trim())) {
                ToastUtil.showShortToast(this, "请输入资金密码");
                return false;
            }
        } else {
            if (selectedBank.getBankPasswordRequire().contains("fund")) {
                if (TextUtils.isEmpty(fundPwdEt.getText().toString().trim())) {
                    ToastUtil.showShortToast(this, "请输入资金密码");
                    return false;
                }
            }

            if (selectedBank.getBankPasswordRequire().contains("bank")) {
                if (TextUtils.isEmpty(bankPwdEt.getText().toString().trim())) {
                    ToastUtil.showShortToast(this, "请输入银行密码");
                    return false;
                }
            }
        }
        if (TextUtils.isEmpty(moneyEt.getText().toString().trim())) {
            ToastUtil.showShortToast(this, "请输入金额");
            return false;
        }
        return true;
    }
}

/*
 * Collects an account and password for the exchange passed in the intent and logs in through
 * TradeApi.checkUserPasswd. shouldInit reads the exchange, account and type and closes the screen
 * when no exchange is given. initView fills in a supplied account and moves focus to the password
 * field. A successful login stores the account and exchange in TradeSessionManager, saves an
 * account record when the response carries data, broadcasts login success, posts sticky EventBus
 * events and closes the screen. With the cancelable type, leaving by toolbar or back key
 * broadcasts a login cancel.
 */
package com.velnorel.trade.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.model.BisExchangeModel;
import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.model.eventBus.TradeAccountEvent;
import com.velnorel.trade.model.eventBus.TradeExchangeEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.trade.common.vo.CheckUserPasswdVo;

import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;

import cc.fentefen.youbiquan.R;

import app.util.ActivityUtils;
import app.util.IntentThrottle;
import app.util.IntegerUtils;
import app.util.StatEvents;
import app.util.ToastUtil;

import app.inject.ViewInjector;

import app.api.TradeApi;

import app.trade.account.AccountStore;

import app.exchange.ExchangeRegistry;

import app.account.ExpiredLoginCallback;
import app.account.TradeSessionManager;

public class TradeLoginActivity extends SwipeBackActivity {

    /**
     * TYPE_CANCELABLE, the default, sends the login-cancel broadcast when the user leaves without
     * logging in. TYPE_DIRECT does not.
     */
    public static final int TYPE_CANCELABLE = 1;

    public static final int TYPE_DIRECT = 2;

    /**
     * The ViewInject fields are bound by ViewInjector.inject at the start of initView, so they
     * must not be used before that call.
     */
    @ViewInject("account_et")
    private EditText accountEditText;

    @ViewInject("pwd_et")
    private EditText passwordEditText;

    @ViewInject("captcha_et")
    private EditText captchaEditText;

    @ViewInject("remember_account_checkBox")
    private CheckBox rememberCheckBox;

    @ViewInject("find_pwd_btn")
    private View findPwdButton;

    @ViewInject("captcha_iv")
    private ImageView captchaImage;

    @ViewInject("captcha_et")
    private EditText captchaField;

    @ViewInject("login_btn")
    private View loginButton;

    @ViewInject("new_account_btn")
    private View newAccountButton;

    @ViewInject("agreement_checkBox")
    private CheckBox agreementCheckBox;

    @ViewInject("trade_agreement")
    private TextView agreementText;

    @ViewInject("exchange_intr")
    private TextView exchangeIntroText;

    /**
     * These fields are read from the intent in shouldInit. After setup continues, exchange is
     * non-null, which initToolbar, initView and login all rely on.
     */
    private Exchange exchange;
    private int type;
    private String account;

    /**
     * The exchange travels as a Serializable extra, and account may be null, which leaves the
     * account field blank.
     */
    public static void start(Context context, Exchange exchange, String account, int type) {
        Intent intent = new Intent(context, TradeLoginActivity.class);
        intent.putExtra("extra_exchange", exchange);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_account", account);
        IntentThrottle.startActivity(context, intent);
    }

    public static void start(Activity activity, Exchange exchange, String account, int type, int requestCode) {
        Intent intent = new Intent(activity, TradeLoginActivity.class);
        intent.putExtra("extra_exchange", exchange);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_account", account);
        // Uses the same extras as the other start method, but starts for a result with requestCode
        // through the throttled helper.
        IntentThrottle.startActivityForResultThrottled(activity, intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trade_activity_trade_login;
    }

    @Override
    protected boolean shouldInit() {
        // A missing type falls back to TYPE_CANCELABLE.
        type = getIntent().getIntExtra("extra_type", TYPE_CANCELABLE);
        exchange = (Exchange) getIntent().getSerializableExtra("extra_exchange");
        account = getIntent().getStringExtra("extra_account");
        // Without an exchange the screen finishes, and returning false stops any further setup.
        if (exchange == null) {
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.app_titlebar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == TYPE_CANCELABLE) {
                    localBroadcastManager.sendBroadcast(new Intent("action_trade_login_cancel"));
                }
                finish();
            }
        });
        toolbar.setTitleText(exchange.getShortName());
    }

    @Override
    public void onBackPressed() {
        if (type == TYPE_CANCELABLE) {
            localBroadcastManager.sendBroadcast(new Intent("action_trade_login_cancel"));
        }
        super.onBackPressed();
    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);
        exchangeIntroText.setText(exchange.getDesText());
        if (!TextUtils.isEmpty(account)) {
            accountEditText.setText(account);
            // Posting the focus request runs it after the current setup pass, so focus moves to
            // the password field once the prefilled account is shown.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    passwordEditText.requestFocus();
                }
            });
        }
    }

    @Override
    protected void initListeners() {
        findPwdButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        newAccountButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != findPwdButton) {
            if (v == loginButton) {
                login();
            } else if (v == newAccountButton) {
                StatEvents.logEvent(this, "click_trade_login_new_account_270");
                // Online account opening uses the exchange's TradeSpare2 value as the page
                // address. The agreement link opens a fixed article page.
                CommonBrowserActivity.start(this, 0, "在线开户", exchange.getTradeSpare2());
            } else if (v == agreementText) {
                StatEvents.logEvent(this, "click_trade_login_agreement_270");
                CommonBrowserActivity.start(this, 0, "交易服务协议", String.format("https://www.trading-app.example/frontend/static/article/%d", 223));
            }
        }
    }

    private void login() {
        String account = accountEditText.getText().toString().trim();
        String pwd = passwordEditText.getText().toString().trim();
        // Empty input stops the login before any request is sent; validateInput has already shown
        // the toast.
        if (!validateInput(account, pwd)) {
            return;
        }
        // The exchange is registered with ExchangeRegistry before the password check is requested.
        ExchangeRegistry.registerExchange(exchange);
        tipDialog.showLoading("登录中..");
        TradeApi.checkUserPasswd(this, exchange, account, pwd, new ExpiredLoginCallback(this) {

            @Override
            protected void onSuccess(Object response) {
                handleResponse((DataResponse<CheckUserPasswdVo>) response);
            }

            protected void handleResponse(DataResponse<CheckUserPasswdVo> resp) {
                // Runs ExpiredLoginCallback's own success handling before the login result is
                // examined.
                super.onSuccess(resp);
                if (resp.success()) {
                    tipDialog.showSuccess("登录成功");
                    // accountContent is null when the response has no data. The BisAccount then
                    // holds the exchange id, converted through IntegerUtils.intOrZero, together
                    // with null content.
                    String accountContent = resp.getData() != null ? resp.getData().getAccountContent() : null;
                    BisAccount account = new BisAccount(IntegerUtils.intOrZero(exchange.getExchangeId()), accountContent);

                    Exchange currentExchange = TradeSessionManager.getInstance().getCurrentExchange();
                    // The previous exchange is read before the session updates below. The flag is
                    // true when no exchange was current or the ids differ; for example, current id
                    // 5 and login to id 7 gives true, so a TradeExchangeEvent is posted.
                    boolean isExchangeChanged = currentExchange != null && exchange
                            .getExchangeId().equals(currentExchange.getExchangeId()) ? false : true;

                    TradeSessionManager.getInstance().setCurrentAccount(account);
                    TradeSessionManager.getInstance().putAccountVo(account, resp.getData());
                    TradeSessionManager.getInstance().putExchange(IntegerUtils.intOrZero(exchange.getExchangeId()), exchange);

                    // The account record is saved only when data is present, because the client
                    // name comes from it.
                    if (resp.getData() != null) {
                        BisExchangeModel model = new BisExchangeModel();
                        model.setExchange(exchange);
                        model.setAccountName(resp.getData().getClientName());
                        model.setAccountContent(accountContent);
                        new AccountStore(TradeLoginActivity.this.activity).saveAccount(model);
                    }
                    // Receivers such as TradeExchangeListActivity listen for this local broadcast.
                    localBroadcastManager.sendBroadcast(new Intent("action_trade_login_success"));
                    if (ExchangeRegistry.isClientExchange(exchange)) {
                        // Only exchanges that ExchangeRegistry reports as client exchanges get a
                        // refresh task for the new account.
                        TradeSessionManager.getInstance().startRefreshTask(account);
                    }

                    if (isExchangeChanged) {
                        // Sticky posts keep the latest event, so subscribers that register later
                        // still receive it. The account event is posted on every success, even
                        // when the data is null.
                        EventBus.getDefault().postSticky(new TradeExchangeEvent(exchange));
                    }
                    EventBus.getDefault().postSticky(new TradeAccountEvent(resp.getData()));
                    // Closes the screen through ActivityUtils.finishDelayed rather than finishing
                    // immediately.
                    ActivityUtils.finishDelayed(TradeLoginActivity.this.activity);
                } else {
                    tipDialog.showFail(resp.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                // A request error only dismisses the loading dialog and shows no message.
                tipDialog.dismiss();
            }
        });

    }

    /**
     * Returns true only when both trimmed values are non-empty. The account is checked first, so
     * only one toast appears; for example, when both are empty, only the account prompt is shown.
     */
    private boolean validateInput(String account, String pwd) {
        boolean isInvalid = true;
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showShortToast(activity, "请填写账号");
            isInvalid = false;
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast(activity, "请填写密码");
            isInvalid = false;
        }
        return isInvalid;
    }

}

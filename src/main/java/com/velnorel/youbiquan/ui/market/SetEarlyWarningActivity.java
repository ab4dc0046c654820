/*
 * Shows a screen for creating or editing a price alert on one stock, holding a buy target, a sell
 * target, rise and fall percentages and an on/off toggle. An int extra picks one of three modes. A
 * quote snapshot creates a new alert. An existing alert is edited. A stock code and market first
 * fetch the user's alerts for that stock and then edit the first one. loadData fills the header
 * and the inputs and sets currentPrice, the watchers trim input as it is typed, and the confirm
 * button runs validateInput, which fills the four target fields that addAlert or updateAlert then
 * send. A target field holding -1 is left out of the request.
 */
package com.velnorel.youbiquan.ui.market;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.fentefen.youbiquan.R;

import app.api2.ApiRequests;
import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import com.android.volley.VolleyError;
import app.util.ActivityUtils;
import app.util.IntentThrottle;
import app.util.IntegerUtils;
import app.util.NumberFormatter;
import app.util.ToastUtil;
import app.util.TrendColors;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.LinearLayoutFitSysWin;
import com.velnorel.base.widget.OnKeyboardShowListener;
import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.market.bean.entity.Market;
import com.zx.datamodels.market.bean.entity.MarketPriceDT;
import com.zx.datamodels.market.bean.entity.PriceAlert;
import com.zx.datamodels.quote.entity.QuoteSnap;

import java.util.List;

public class SetEarlyWarningActivity extends SwipeBackActivity {

    @ViewInject(R.id.stock_name_tv)                  private TextView          stockNameTv;                // 股票名称
    @ViewInject(R.id.market_and_stockCode_tv)        private TextView          marketAndStockCodeTv;       // 市场和股票代码
    @ViewInject(R.id.current_value_tv)               private TextView          currentValueTv;             // 当前值
    @ViewInject(R.id.warning_toggle)                 private ToggleButton      warningToggle;              // 是否提醒

    @ViewInject(R.id.mScrollView)                    private ScrollView        scrollView;
    @ViewInject(R.id.scrollView_child)               private LinearLayoutFitSysWin scrollViewChild;
    @ViewInject(R.id.input_et_container)             private View              inputEtContainer;

    @ViewInject(R.id.buy_in_target_price_et)         private EditText          buyInTargetPriceEt;          // 买入目标价
    @ViewInject(R.id.sale_target_price_et)           private EditText          saleTargetPriceEt;           // 卖出目标价
    @ViewInject(R.id.rise_range_et)                  private EditText          riseRangeEt;                 // 涨幅 最高10%
    @ViewInject(R.id.fall_range_et)                  private EditText          fallRangeEt;                 // 跌幅

    @ViewInject(R.id.sure_btn)                       private TextView          sureBtn;                     // 确定按钮

    private static final String EXTRA_QUOTE_SNAP            = "extra_quote_snap";
    private static final String EXTRA_EARLY_WARNING_MODEL   = "extra_early_warning_model";

    /**
     * Holds TYPE_QUOTE, TYPE_ALERT or TYPE_STOCK and defaults to TYPE_QUOTE when the extra is
     * missing. It decides both what loadData binds and whether the confirm button adds a new alert
     * or updates an existing one.
     */
    private int                 type;

    /**
     * TYPE_QUOTE is the only mode that goes through addAlert, while the other two modes both go
     * through updateAlert.
     */
    public static final int     TYPE_QUOTE                   = 1;
    public static final int     TYPE_ALERT                   = 2;
    // 按股票代码查询预警
    public static final int     TYPE_STOCK                   = 3;

    /**
     * Filled only when the screen is opened through startFromQuote.
     */
    private QuoteSnap           quoteSnap;
    /**
     * Comes from the intent in alert mode, or becomes the first fetched alert in stock mode.
     * updateAlert takes the id from it and returns at once while it is null.
     */
    private PriceAlert          priceAlert;

    /**
     * Used only to defer the scroll made when the keyboard shows.
     */
    private Handler             handler = new Handler();

    /**
     * Stays false while the stock-mode lookup is in flight, and both the enabled state of sureBtn
     * and its click guard read it.
     */
    private boolean stockLoaded;
    /**
     * Defaults to 0 when the extra is absent. In alert mode it and stockCode are overwritten from
     * the alert, and addAlert sends both.
     */
    private int marketId;
    private String stockCode;

    // 用于显示市场名称
    private String marketName;
    // 当前价格
    private double currentPrice;

    // 进入该页面
    public static void startWithStockCode(Context from_activity, int type, String stockCode, int market_id) {
        Intent i = new Intent(from_activity, SetEarlyWarningActivity.class);
        i.putExtra("extra_type", type);
        i.putExtra("extra_stock_code", stockCode);
        i.putExtra("extra_market_id", market_id);
        IntentThrottle.startActivity(from_activity, i);
    }

    /**
     * 以行情快照进入，添加预警
     */
    public static void startFromQuote(Context from_activity, QuoteSnap quote_snap, int type, int market_id,
                                      String stockCode, String marketName) {
        // loadData binds the snapshot only when type is TYPE_QUOTE and the snapshot extra is not
        // null, so both must be given for a usable add screen.
        Intent i = new Intent(from_activity, SetEarlyWarningActivity.class);
        i.putExtra("extra_type", type);
        i.putExtra("extra_market_id", market_id);
        i.putExtra("extra_stock_code", stockCode);
        i.putExtra("extra_market_name", marketName);
        i.putExtra(EXTRA_QUOTE_SNAP, quote_snap);
        IntentThrottle.startActivity(from_activity, i);
    }

    /**
     * 以已有预警进入，修改预警
     */
    public static void startFromAlert(Context from_activity, int type, PriceAlert price_alert) {
        // Market and stock code are not put into the extras, because loadData reads them from the
        // alert itself.
        Intent i = new Intent(from_activity, SetEarlyWarningActivity.class);
        i.putExtra("extra_type", type);
        i.putExtra(EXTRA_EARLY_WARNING_MODEL, price_alert);
        IntentThrottle.startActivity(from_activity, i);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_early_warning;
    }

    @Override
    protected boolean shouldInit() {
        // Missing extras read as TYPE_QUOTE, null, 0 or null, and loadData falls through without
        // binding anything when a mode's data is absent.
        type        = getIntent().getIntExtra("extra_type", TYPE_QUOTE);
        quoteSnap   = (QuoteSnap) getIntent().getSerializableExtra(EXTRA_QUOTE_SNAP);
        priceAlert  = (PriceAlert) getIntent().getSerializableExtra(EXTRA_EARLY_WARNING_MODEL);

        marketId    = getIntent().getIntExtra("extra_market_id", 0);
        stockCode   = getIntent().getStringExtra("extra_stock_code");
        marketName  = getIntent().getStringExtra("extra_market_name");
        // Returns true whichever extras were present.
        return true;
    }


    @Override
    protected void initView() {
        ViewInjector.inject(this);
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitle("预警设置");
    }

    @Override
    protected void loadData() {
        // If the type matches but its data is null, or the type is unknown, no branch runs and
        // currentPrice stays 0, which turns off the watchers' price checks.
        if (type == TYPE_QUOTE && quoteSnap != null) { // 添加预警
            currentPrice = NumberFormatter.valueOrZero(quoteSnap.getCurrentPrice());
            bindQuoteSnap(quoteSnap);
        } else if (type == TYPE_ALERT && priceAlert != null) { // 修改已有预警
            stockCode = priceAlert.getStockCode();
            marketId  = IntegerUtils.intOrZero(priceAlert.getMarket());
            // In alert mode the alert's newest price must be non-null, since it is read here
            // without a check. currentPrice is set before binding because the bind step sets the
            // input texts, which fire the watchers that compare against currentPrice.
            currentPrice = NumberFormatter.valueOrZero(priceAlert.getNewestPrice().getStockzxj());
            bindMarketPriceDt(priceAlert.getNewestPrice(), priceAlert.getMarketInfo());
        } else if(type == TYPE_STOCK){ // 按股票代码查询预警
            // The button is disabled before the request starts, so it cannot be used before the
            // response arrives.
            prepareStockLookup();
            loadPriceAlerts();
        }
    }

    // 查询完成前确定按钮不可用
    private void prepareStockLookup() {
        stockLoaded = false;
        refreshSureButton();
    }

    private void refreshSureButton() {
        // The enabled state always mirrors stockLoaded.
        sureBtn.setEnabled(stockLoaded);
    }

    private void loadPriceAlerts() {
        // 查看当前的报警是否存在
        stockLoaded = false;
        // Asks the server for this user's alerts on stockCode in marketId.
        ApiRequests.fetchMyStockPriceAlerts(this, stockCode, marketId, new ResponseCallback() {
            @Override protected void onSuccess(Object dr) { handleResponse((DataResponse<List<PriceAlert>>) dr); }
            protected void handleResponse(DataResponse<List<PriceAlert>> dr) {
                if (dr.success()) {
                    List<PriceAlert> alerts = dr.getData();
                    if (!CollectionUtils.isEmpty(alerts)) {
                        // Only the first alert is used, and any others in the list are ignored.
                        priceAlert = alerts.get(0);
                        currentPrice = NumberFormatter.valueOrZero(priceAlert.getNewestPrice().getStockzxj());
                        bindMarketPriceDt(priceAlert.getNewestPrice(), priceAlert.getMarketInfo());
                    }
                }
            }
            // stockLoaded is set here rather than in handleResponse, so an empty list or a
            // response whose success() is false still enables the button once onFinish is called,
            // leaving priceAlert null.
            @Override protected void onFinish() { stockLoaded = true; refreshSureButton(); }
        });
    }

    @Override
    protected void initListeners() {
        // Keeps the inputs visible when the soft keyboard changes the layout height.
        scrollViewChild.setOnkeyboardShowListener(new OnKeyboardShowListener() {
            // 当键盘显示/隐藏时 会调用该方法
            // 作用： 滚动到能看到第一个输入框
            @Override
            public void onKeyboardShow(boolean isShowKeyboard) {
                if (isShowKeyboard) {
                    // Posted rather than run at once, so the scroll happens in a later pass of the
                    // message loop instead of inside the current callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, inputEtContainer.getTop());
                        }
                    });
                }else {
                    // When the keyboard hides, the view jumps back to the top.
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        });

        // 确定
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This repeats the disabled-button rule in case a click arrives while the lookup
                // is still in flight.
                if (type == TYPE_STOCK && !stockLoaded) return;

                // validateInput both checks the inputs and fills destBuyPrice, destSalePrice,
                // upPercent and downPercent, so addAlert and updateAlert must only run after it
                // returns true.
                if (validateInput()) {
                    if (type == TYPE_QUOTE) {
                        addAlert();
                    } else if (type == TYPE_ALERT || type == TYPE_STOCK) {
                        updateAlert();
                    }
                }
            }
        });

        // Only warns when focus leaves the field and does not clear the text. For example, with
        // currentPrice 12.5, entering 12 and moving on shows the toast, and text that fails to
        // parse stays at -1, which also triggers it while currentPrice is at least 0.
        saleTargetPriceEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String value = saleTargetPriceEt.getText().toString();
                    if (!TextUtils.isEmpty(value)) {
                        double save_value = -1;
                        try {
                            save_value = Double.parseDouble(saleTargetPriceEt.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The comparison includes equality, so a sell target equal to the current
                        // price is also rejected.
                        if (save_value <= currentPrice) {
                            ToastUtil.showShortToast(activity, "卖出目标价不能低于当前价格" + currentPrice);
                        }
                    }
                }
            }
        });

        saleTargetPriceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No trimming happens until a current price is known.
                if (currentPrice == 0) return;
                // 小数点下有两位还需要修改
                String[] doubles = s.toString().split("\\.");

                if (doubles.length > 1 && doubles[1].length() > 2) {
                    String correctMoney = null;
                    try {
                        // Drops exactly the characters just inserted, from start to start+count.
                        // For example, typing 5 after "12.34" gives s="12.345", start=5 and
                        // count=1, so correctMoney is "12.34".
                        correctMoney = s.subSequence(0, start).toString()
                                + s.subSequence(start + count, s.length()).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (correctMoney != null) {
                        // setText fires this watcher again, but the shortened text passes the
                        // check, so the recursion stops after one round. The cursor is then moved
                        // to the end.
                        saleTargetPriceEt.setText(correctMoney);
                        saleTargetPriceEt.setSelection(correctMoney.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        buyInTargetPriceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (currentPrice == 0) return; // 还没轮到值设置呢, 也就是还没有请求到数据

                // 小数点下有两位还需要修改
                String[] doubles = s.toString().split("\\.");

                double buy_value = -1;
                try {
                    // Empty or non-numeric text fails to parse and leaves -1, which is below any
                    // positive currentPrice and so passes the price check.
                    buy_value = Double.parseDouble(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Rejects a keystroke that makes the value reach or exceed the current price, or
                // that adds a third decimal. For example, with currentPrice 10, typing 0 after "1"
                // gives "10", which is cut back to "1" with a toast.
                if (buy_value >= currentPrice
                        || doubles.length > 1 && doubles[1].length() > 2) {

                    String correctMoney = null;
                    try {
                        correctMoney = s.subSequence(0, start).toString()
                                + s.subSequence(start + count, s.length()).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (correctMoney != null) {
                        buyInTargetPriceEt.setText(correctMoney);
                        buyInTargetPriceEt.setSelection(correctMoney.length());
                    }

                    // The toast is shown only for the price limit, so extra decimals are removed
                    // silently.
                    if (buy_value >= currentPrice) {
                        ToastUtil.showShortToast(activity, "买入目标价不能高于当前价格" + currentPrice);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Unlike the price watchers, this one has no currentPrice gate and works before any data
        // is loaded.
        riseRangeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 小数点下有两位还需要修改
                String[] doubles = s.toString().split("\\.");

                double rise_value = -1;
                try {
                    rise_value = Double.parseDouble(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // For example, typing 5 after "10." gives 10.5, which is above 10, so the 5 is
                // removed and "10." stays. Exactly 10 is accepted.
                if (rise_value > 10
                        || doubles.length > 1 && doubles[1].length() > 2) {
                    String correctMoney = null;
                    try {
                        correctMoney = s.subSequence(0, start).toString()
                                + s.subSequence(start + count, s.length()).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (correctMoney != null) {
                        riseRangeEt.setText(correctMoney);
                        riseRangeEt.setSelection(correctMoney.length());
                    }

                    if (rise_value > 10) {
                        ToastUtil.showShortToast(activity, "涨幅不能大于10%");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Applies the same 10 percent cap and two-decimal rule as the rise field.
        fallRangeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 小数点下有两位还需要修改
                String[] doubles = s.toString().split("\\.");

                double rise_value = -1;
                try {
                    rise_value = Double.parseDouble(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (rise_value > 10 ||
                        doubles.length > 1 && doubles[1].length() > 2) {
                    String correctMoney = null;
                    try {
                        correctMoney = s.subSequence(0, start).toString()
                                + s.subSequence(start + count, s.length()).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (correctMoney != null) {
                        fallRangeEt.setText(correctMoney);
                        fallRangeEt.setSelection(correctMoney.length());
                    }

                    if (rise_value > 10) {
                        ToastUtil.showShortToast(activity, "跌幅不能大于10%");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * A value of -1 marks a target left empty; validateInput also sets it when parsing fails.
     * addAlert and updateAlert send only the targets that are not -1.
     */
    private double destBuyPrice = -1;  // 买入价格
    private double destSalePrice = -1; // 卖出价格
    private double upPercent = -1;     // 涨幅
    private double downPercent = -1;   // 跌幅
    /**
     * Checks buy, sell, rise and fall in that order and returns false at the first failure after a
     * toast. Targets checked before the failure keep their new values, and an empty input resets
     * its target to -1.
     */
    private boolean validateInput() {
        String buyInPrice = buyInTargetPriceEt.getText().toString().trim();
        if (!TextUtils.isEmpty(buyInPrice)) {
            try {
                destBuyPrice = Double.parseDouble(buyInPrice);
            } catch (Exception e) {
                destBuyPrice = -1;
                e.printStackTrace();
            }

            // 买入目标价必须低于当前价格
            if (currentPrice != 0) {
                if (destBuyPrice >= currentPrice) {
                    ToastUtil.showShortToast(activity, "买入目标价不能高于当前价格" + currentPrice);
                    return false;
                }
            }

        } else {
            destBuyPrice = -1;
        }

        String saleOutPrice = saleTargetPriceEt.getText().toString().trim();
        if (!TextUtils.isEmpty(saleOutPrice)) {
            try {
                destSalePrice = Double.parseDouble(saleOutPrice);
            } catch (Exception e) {
                destSalePrice = -1;
                e.printStackTrace();
            }

            // 卖出目标价必须高于当前价格
            if (destSalePrice <= currentPrice) {
                ToastUtil.showShortToast(activity, "卖出目标价不能低于当前价格" + currentPrice);
                return false;
            }

        } else {
            destSalePrice = -1;
        }

        String ups = riseRangeEt.getText().toString().trim();
        if (!TextUtils.isEmpty(ups)) {
            try {
                upPercent = Double.parseDouble(ups);
            } catch (Exception e) {
                upPercent = -1;
                e.printStackTrace();
            }

            // 涨幅不能小于或等于0
            if (upPercent <= 0) {
                ToastUtil.showShortToast(activity, "涨幅必须大于0");
                return false;
            }

            // 涨幅不能大于10%
            if (upPercent > 10) {
                ToastUtil.showShortToast(activity, "涨幅不能大于10%");
                return false;
            }
        } else {
            upPercent = -1;
        }

        String downs = fallRangeEt.getText().toString().toString();
        if (!TextUtils.isEmpty(downs)) {
            try {
                downPercent = Double.parseDouble(downs);
            } catch (Exception e) {
                downPercent = -1;
                e.printStackTrace();
            }

            // 跌幅不能小于等于0
            if (downPercent <= 0) {
                ToastUtil.showShortToast(activity, "跌幅必须大于0");
                return false;
            }

            // 跌幅不能大于10%
            if (downPercent > 10) {
                ToastUtil.showShortToast(activity, "跌幅不能大于10%");
                return false;
            }
        } else {
            downPercent = -1;
        }

        return true;
    }

    /**
     * Builds a new alert from marketId and stockCode, adds only the targets that are not -1, and
     * sends it with the device's push registration id and the toggle as "1" or "0".
     */
    private void addAlert() {
        tipDialog.showLoading("添加中..");
        PriceAlert priceAlert = new PriceAlert();
        priceAlert.setMarket(marketId);
        priceAlert.setStockCode(stockCode);

        if (destBuyPrice != -1) { // 买入目标价
            priceAlert.setDestBuyPrice(destBuyPrice);
        }

        if (destSalePrice != -1) { // 卖出目标价
            priceAlert.setDestSalePrice(destSalePrice);
        }

        if (upPercent != -1) { // 涨幅 需要>0 <= 10
            priceAlert.setUpPercent(upPercent);
        }

        if (downPercent != -1) { // 跌幅 需要>0 <= 10
            priceAlert.setDownPercent(downPercent);
        }

        // The registration id from PushAgent ties the alert to this device for push delivery.
        priceAlert.setDevToken(PushAgent.getInstance(this).getRegistrationId());
        priceAlert.setIsAlert(warningToggle.isChecked() ? "1" : "0"); // 是否开启

        ApiRequests.addPriceAlert(this, priceAlert, new ResponseCallback() {
            @Override
            protected void onSuccess(Object dr) {
                handleResponse((DataResponse<Response>) dr);
            }

            protected void handleResponse(DataResponse<Response> dr) {
                if (dr.success()) {
                    tipDialog.showSuccess("添加成功");

                    // 广播预警添加成功
                    Intent intent = new Intent("action_set_early_warning_success");
                    intent.putExtra("tag_set_early_warning_market", marketId);
                    intent.putExtra("tag_set_early_warning_stockcode", stockCode);
                    activity.sendBroadcast(intent);

                    // The screen closes only on success; on failure it stays open with the server
                    // message, so the user can correct the input.
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showFail(dr.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError e) {
                tipDialog.dismiss();
            }
        });
    }

    /**
     * Sends just the existing alert id, the targets that are not -1 and the toggle, without market
     * or stock code. A field the user emptied is left out of the request instead of being sent as
     * a cleared value.
     */
    private void updateAlert() {
        if (priceAlert == null) return;

        tipDialog.showLoading("修改中..");
        PriceAlert newPriceAlert = new PriceAlert();
        newPriceAlert.setPriceAlertId(priceAlert.getPriceAlertId());
        if (destBuyPrice != -1) { // 买入目标价
            newPriceAlert.setDestBuyPrice(destBuyPrice);
        }
        if (destSalePrice != -1) { // 卖出目标价
            newPriceAlert.setDestSalePrice(destSalePrice);
        }
        if (upPercent != -1) { // 涨幅 需要>0 <= 10
            newPriceAlert.setUpPercent(upPercent);
        }
        if (downPercent != -1) { // 跌幅 需要>0 <= 10
            newPriceAlert.setDownPercent(downPercent);
        }

        newPriceAlert.setIsAlert(warningToggle.isChecked() ? "1" : "0");
        ApiRequests.updatePriceAlert(this, newPriceAlert, new ResponseCallback() {
            @Override
            protected void onSuccess(Object dr) {
                handleResponse((DataResponse<Response>) dr);
            }

            protected void handleResponse(DataResponse<Response> dr) {
                if (dr.success()) {
                    tipDialog.showSuccess("修改成功");
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showFail(dr.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError e) {
                tipDialog.dismiss();
            }
        });
    }

    /**
     * Fills only the header from the snapshot and leaves the four inputs empty. The price colour
     * comes from the snapshot's wave rate, and the toggle starts on for a new alert.
     */
    private void bindQuoteSnap(QuoteSnap quoteSnap) {
        stockNameTv.setText(quoteSnap.getName());

        // Shows "market : code" when a market name was passed, and otherwise the code alone.
        if (!TextUtils.isEmpty(marketName)) {
            marketAndStockCodeTv.setText(marketName + " : " + stockCode);
        } else {
            marketAndStockCodeTv.setText(stockCode);
        }

        int colorId = TrendColors.getTrendColor(this, quoteSnap.getWaveRate());
        currentValueTv.setTextColor(colorId);
        currentValueTv.setText(NumberFormatter.formatValueOrDash(quoteSnap.getCurrentPrice()));

        warningToggle.setChecked(true);
    }

    /**
     * Fills the header from the alert's latest price data, reading a null change rate as 0 for the
     * colour. In alert mode, or in stock mode once an alert was found, it also copies the saved
     * targets and toggle into the inputs.
     */
    private void bindMarketPriceDt(MarketPriceDT marketPriceDT, Market market) {
        stockNameTv.setText(marketPriceDT.getStockName());

        if (market != null) {
            marketAndStockCodeTv.setText(market.getShortName() + " : " + stockCode);
        } else {
            marketAndStockCodeTv.setText(stockCode);
        }

        int colorId = TrendColors.getTrendColor(this, NumberFormatter.valueOrZero(marketPriceDT.getStockzdf()));
        currentValueTv.setTextColor(colorId);
        currentValueTv.setText(NumberFormatter.formatLargeNumber(marketPriceDT.getStockzxj()));
        // Starts the toggle on, which is replaced further down by the saved value whenever an
        // alert is present.
        warningToggle.setChecked(true);

        String valueText;

        // In stock mode this method is only called after priceAlert has been set, so the second
        // half of the condition holds on that path.
        if (type == TYPE_ALERT || (type == TYPE_STOCK && priceAlert != null) ) {
            // 买入目标
            if (priceAlert.getDestBuyPrice() != null) {
                valueText = NumberFormatter.formatLargeNumber(priceAlert.getDestBuyPrice());
                // setText fires the input's watcher. Because the caller already set currentPrice,
                // the buy watcher checks the saved value against the real current price.
                buyInTargetPriceEt.setText(valueText);
                buyInTargetPriceEt.setSelection(valueText.length());
            } else {
                buyInTargetPriceEt.setText("");
            }
            // 卖出目标
            if (priceAlert.getDestSalePrice() != null) {
                valueText = NumberFormatter.formatLargeNumber(priceAlert.getDestSalePrice());
                saleTargetPriceEt.setText(valueText);
                saleTargetPriceEt.setSelection(valueText.length());
            } else {
                saleTargetPriceEt.setText("");
            }
            // 涨幅
            if (priceAlert.getUpPercent() != null) {
                valueText = NumberFormatter.formatLargeNumber(priceAlert.getUpPercent());
                riseRangeEt.setText(valueText);
                riseRangeEt.setSelection(valueText.length());
            } else {
                riseRangeEt.setText("");
            }
            // 跌幅
            if (priceAlert.getDownPercent() != null) {
                valueText = NumberFormatter.formatLargeNumber(priceAlert.getDownPercent());
                fallRangeEt.setText(valueText);
                fallRangeEt.setSelection(valueText.length());
            } else {
                fallRangeEt.setText("");
            }
            // 开启
            warningToggle.setChecked("1".equals(priceAlert.getIsAlert()));
        }
    }
}

/*
 * Shows a bottom-anchored dialog for entering a buy or sell order for one stock, then places it
 * after a second confirmation. onCreate builds and colours the views, wires the listeners, then
 * fetches a trade snapshot; until that snapshot (snap) arrives, the text watchers and the floor
 * and ceiling buttons do nothing. Each accepted price edit asks the server for the largest
 * tradable amount and stores it in maxQuantity, which then caps typed quantities and drives the
 * fraction shortcuts. Confirming validates both fields through OrderValidator and opens
 * EntrustConfirmDialog; on approval this dialog and its parent are dismissed before the order is
 * submitted.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.callback.ResponseCallback;

import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.widget.TradePriceInputView;
import com.velnorel.trade.widget.TradeQuantityLevelView;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.trade.common.vo.MaximumBuyVo;
import com.zx.datamodels.trade.common.vo.TradeSnapVo;

import cc.fentefen.youbiquan.R;

import app.util.ToastUtil;
import app.util.StatEvents;
import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.NumberFormatter;

import app.dialog.TipsDialog;

import app.account.ExpiredLoginCallback;
import app.account.OrderValidator;

import app.api.QuoteApi;
import app.api.TradeApi;

import java.util.List;

/**
 * 委托快捷下单弹出框
 */
public class ShortcutTradeDialog extends Dialog implements View.OnClickListener {

    /**
     * Optional dialog that opened this one; the close button and a confirmed order dismiss it as
     * well, while cancel leaves it open.
     */
    private Dialog parentDialog;
    // 1 = buy, 2 = sell
    private int tradeType;

    private View closeBtn;
    private TextView stockNameView;
    private TextView stockCodeView;

    private TradePriceInputView priceInput;
    private EditText quantityInput;
    private TextView maxQuantityLabel;

    private View rangePriceLayout;
    private View floorPriceBtn;
    private TextView floorPriceView;
    private View ceilingPriceBtn;
    private TextView ceilingPriceView;

    private TextView maxQuantityView;

    private TradeQuantityLevelView quantityLevelView;
    private TextView confirmBtn;
    private View cancelBtn;

    private Exchange exchange;
    private String accountId;
    private int mode;
    private String stockName;
    private String stockCode;
    /**
     * Price prefilled into the price field once the snapshot arrives; 0 means no prefill for this
     * side.
     */
    private double sellLimitPrice;
    private double buyLimitPrice;

    /**
     * Stays null until loadSnap gets a non-empty list whose first element is non-null, and snap is
     * only ever assigned when exchange is non-null.
     */
    private TradeSnapVo snap;
    /**
     * 0 means no known maximum. It is reset at the start of every query and when the price is
     * cleared, and while it is 0 typed quantities are not capped.
     */
    private long maxQuantity;
    /**
     * Filled by validateInput so the confirm callback submits the values that were checked, not
     * whatever the fields hold later.
     */
    private double validatedPrice;
    private long validatedQuantity;

    public ShortcutTradeDialog(Context context, Dialog parentDialog, int tradeType, Exchange exchange, String accountId, int mode, String stockName, String stockCode, double sellLimitPrice, double buyLimitPrice) {
        // Only stores the arguments; views do not exist until onCreate runs.
        super(context, R.style.bottom_dialog);
        this.parentDialog = parentDialog;
        this.tradeType = tradeType;
        this.exchange = exchange;
        this.mode = mode;
        this.stockName = stockName;
        this.stockCode = stockCode;
        this.sellLimitPrice = sellLimitPrice;
        this.buyLimitPrice = buyLimitPrice;
        this.accountId = accountId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_shortcut_trade_dialog_view);
        // initViews must run before bindListeners because the listeners are attached to the fields
        // it assigns.
        initViews();
        bindListeners();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Stretches the dialog to full screen width; gravity alone would keep it at its content
        // width.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // Runs last so the response callback finds every view already bound.
        loadSnap();
    }

    private void loadSnap() {
        // With no exchange no request is made, snap stays null, and the dialog accepts no price or
        // quantity logic at all.
        if (exchange != null) {
            QuoteApi.getTradeSnapsByCodes(getContext(), IntegerUtils.intOrZero(exchange.getExchangeId()),
                    stockCode, (List) null, new ResponseCallback() {
                        @Override
                        protected void onSuccess(Object o) {
                            handleResponse((DataResponse<List<TradeSnapVo>>) o);
                        }

                        protected void handleResponse(DataResponse<List<TradeSnapVo>> response) {
                            if (response.success()) {
                                List<TradeSnapVo> snapList = response.getData();
                                if (!CollectionUtils.isEmpty(snapList)) {
                                    // Only the first snapshot is used because a single stock code
                                    // is requested.
                                    snap = snapList.get(0);
                                    if (snap != null) {
                                        // snap is already assigned here, so the price watcher no
                                        // longer returns early for this prefill.
                                        if (tradeType == 1 && buyLimitPrice != 0) {
                                            priceInput.setText(NumberFormatter.formatWithDecimalsOf(buyLimitPrice, snap.getFloatnum()));
                                        } else if (tradeType == 2 && sellLimitPrice != 0) {
                                            priceInput.setText(NumberFormatter.formatWithDecimalsOf(sellLimitPrice, snap.getFloatnum()));
                                        }
                                        priceInput.setDecimalDigits(snap.getFloatnum());
                                        priceInput.setFloorPrice(snap.getMinPrice());
                                        priceInput.setCeilingPrice(snap.getMaxPrice());
                                        floorPriceView.setText(NumberFormatter.formatWithDecimalsOf(snap.getMinPrice(), snap.getFloatnum()));
                                        ceilingPriceView.setText(NumberFormatter.formatWithDecimalsOf(snap.getMaxPrice(), snap.getFloatnum()));
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Binds views and applies the buy or sell theme; the quantity field's background must be a
     * GradientDrawable or the stroke cast fails.
     */
    private void initViews() {
        closeBtn = findViewById(R.id.close_btn);
        stockNameView = (TextView) findViewById(R.id.stock_name_tv);
        stockCodeView = (TextView) findViewById(R.id.stock_code_tv);
        priceInput = (TradePriceInputView) findViewById(R.id.trade_price_input_view);
        quantityInput = (EditText) findViewById(R.id.quantity_et);
        maxQuantityLabel = (TextView) findViewById(R.id.max_quantity_label_tv);
        rangePriceLayout = findViewById(R.id.range_price_layout);
        // Keeps the floor and ceiling price block at least half the screen width.
        rangePriceLayout.setMinimumWidth(getContext().getResources().getDisplayMetrics().widthPixels / 2);
        floorPriceBtn = findViewById(R.id.floor_price_btn);
        floorPriceView = (TextView) findViewById(R.id.floor_price_tv);
        ceilingPriceBtn = findViewById(R.id.ceiling_price_btn);
        ceilingPriceView = (TextView) findViewById(R.id.ceiling_price_tv);
        maxQuantityView = (TextView) findViewById(R.id.max_quantity_tv);
        quantityLevelView = (TradeQuantityLevelView) findViewById(R.id.trade_quantity_level_view);
        confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        priceInput.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.g_text_size_12sp));
        if (tradeType == 1) {
            int buyColor = getContext().getResources().getColor(R.color.buy_color);
            priceInput.setThemeColor(buyColor);
            quantityLevelView.setItemBg(R.drawable.trade_selector_trade_buy_quantity_level_bg);
            ((GradientDrawable) quantityInput.getBackground()).setStroke(1, buyColor);
            maxQuantityView.setTextColor(buyColor);
            confirmBtn.setTextColor(buyColor);
            confirmBtn.setBackgroundResource(R.drawable.app_selector_red_frame_round_bg);
            confirmBtn.setText("");
            quantityInput.setHint("");
            maxQuantityLabel.setText("");
        } else {
            int sellColor = getContext().getResources().getColor(R.color.sell_color);
            priceInput.setThemeColor(sellColor);
            quantityLevelView.setItemBg(R.drawable.trade_selector_trade_sell_quantity_level_bg);
            ((GradientDrawable) quantityInput.getBackground()).setStroke(1, sellColor);
            maxQuantityView.setTextColor(sellColor);
            confirmBtn.setTextColor(sellColor);
            confirmBtn.setBackgroundResource(R.drawable.trade_selector_sell_frame_round_bg);
            confirmBtn.setText("");
            quantityInput.setHint("");
            maxQuantityLabel.setText("");
        }
        stockNameView.setText(stockName);
        stockCodeView.setText(stockCode);
    }

    private void bindListeners() {
        quantityInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Input typed before the snapshot loads is kept without checks.
                if (snap == null) {
                    return;
                }
                String input = s.toString().trim();
                if (!TextUtils.isEmpty(input)) {
                    // The cap only applies once a maximum is known; with maxQuantity 0 any digits
                    // are kept.
                    if (maxQuantity != 0) {
                        // -1 marks rejected input, so text that fails to parse as a long is
                        // rejected too.
                        long qty = -1;
                        try {
                            qty = Long.parseLong(input);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (qty > maxQuantity) {
                            if (tradeType == 2) {
                                ToastUtil.showShortToast(getContext(), "卖出量不能大于最大卖出量" + maxQuantity);
                            } else {
                                ToastUtil.showShortToast(getContext(), "买入量不能大于最大买入量" + maxQuantity);
                            }
                            qty = -1;
                        }
                        // E.g. with maxQuantity 500 and "50" in the field, typing "6" gives start
                        // 2, count 1 and "506"; it exceeds 500, so the toast shows and the text
                        // becomes "50" again.
                        if (qty == -1) {
                            // drop the characters that were just inserted
                            String qtyStr = null;
                            try {
                                qtyStr = s.subSequence(0, start).toString()
                                        + s.subSequence(start + count, s.length()).toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (qtyStr != null) {
                                // Re-enters this watcher with the shortened text, which passes
                                // because it was accepted before.
                                quantityInput.setText(qtyStr);
                                quantityInput.setSelection(qtyStr.length());
                            }
                        }
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        priceInput.addTextWatcher(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (snap == null) {
                    return;
                }
                String input = s.toString().trim();
                if (TextUtils.isEmpty(input)) {
                    // Clearing the price drops the known maximum, so quantities are uncapped until
                    // a new price is accepted.
                    maxQuantity = 0;
                    maxQuantityView.setText("- -");
                } else {
                    String[] arr = input.split("\\.");
                    // Counts digits after the point in the text of snap.getFloatnum(); a value
                    // printing as 0.01 allows two decimals, one with no point in its text allows
                    // none.
                    String[] floatnumParts = String.valueOf(snap.getFloatnum()).split("\\.");
                    int allowedDecimals = 0;
                    if (floatnumParts.length > 1) {
                        allowedDecimals = floatnumParts[1].length();
                    }
                    double price = 0;

                    try {
                        // A parse failure leaves price at 0, which passes the checks below and
                        // reaches queryMaxQuantity, where the non-positive price shows a toast.
                        price = Double.parseDouble(input);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // E.g. with two decimals allowed, typing "5" after "12.34" gives a fraction of
                    // "345", so the new digit is removed; prices below the floor are not rejected
                    // here.
                    if ((arr.length > 1 && arr[1].length() > allowedDecimals)
                            || price > snap.getMaxPrice()) {
                        // Only the upper-limit case gives a toast; excess decimals are dropped
                        // silently.
                        if (price > snap.getMaxPrice()) {
                            ToastUtil.showShortToast(getContext(), "委托价不能大于涨停价");
                        }
                        // drop the characters that were just inserted
                        String priceStr = null;
                        try {
                            priceStr = s.subSequence(0, start).toString()
                                    + s.subSequence(start + count, s.length()).toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (priceStr != null) {
                            priceInput.setText(priceStr);
                            priceInput.setSelection(priceStr.length());
                        }
                    } else {
                        // Every accepted edit issues a new maximum-amount request with the raw
                        // text.
                        queryMaxQuantity(input);
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        quantityLevelView.setOnItemClickListener(new TradeQuantityLevelView.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String logPrefix = "";
                // Positions 0 to 4 fill in all, a half, two thirds, a third and a quarter of
                // maxQuantity with integer division; e.g. 10 gives 10, 5, 6, 3 and 2.
                switch (position) {
                    case 0: {
                        if (maxQuantity != 0) {
                            logPrefix = "";
                            quantityInput.setText(String.valueOf(maxQuantity));
                        } else {
                            // A zero result returns before logging and leaves the quantity
                            // unchanged, including while no maximum is known.
                            return;
                        }
                        break;
                    }
                    case 1: {
                        if (maxQuantity / 2 != 0) {
                            logPrefix = "";
                            quantityInput.setText(String.valueOf(maxQuantity / 2));
                        } else {
                            return;
                        }
                        break;
                    }
                    case 2: {
                        // Multiplies before dividing, so 10 gives 20 / 3 = 6 rather than 10 / 3 *
                        // 2 = 6 by luck; with 5 it gives 3, not 2.
                        if (maxQuantity * 2 / 3 != 0) {
                            logPrefix = "";
                            quantityInput.setText(String.valueOf(maxQuantity * 2 / 3));
                        } else {
                            return;
                        }
                        break;
                    }
                    case 3: {
                        if (maxQuantity / 3 != 0) {
                            logPrefix = "";
                            quantityInput.setText(String.valueOf(maxQuantity / 3));
                        } else {
                            return;
                        }
                        break;
                    }
                    case 4: {
                        if (maxQuantity / 4 != 0) {
                            logPrefix = "";
                            quantityInput.setText(String.valueOf(maxQuantity / 4));
                        } else {
                            return;
                        }
                        break;
                    }
                }
                // A position outside 0 to 4 falls through the switch and still logs, with an empty
                // prefix and no text change.
                StatEvents.logEventWithLabel(getContext(), "click_trade_cang_wei_270",
                        (tradeType == 1 ? "" : "") + logPrefix);
                // Moves the cursor to the end of the filled-in quantity.
                quantityInput.setSelection(quantityInput.getText().length());
            }
        });
        floorPriceBtn.setOnClickListener(this);
        ceilingPriceBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    /**
     * Fetches the largest amount tradable at the given price and stores it in maxQuantity for the
     * quantity cap and shortcuts.
     */
    private void queryMaxQuantity(String priceStr) {
        if (snap == null) {
            return;
        }
        // Cleared before the request so the old limit is not applied to the new price while the
        // answer is pending.
        maxQuantity = 0;
        double price = 0;
        try {
            price = Double.parseDouble(priceStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Covers both a zero or negative price and unparseable text, which leaves price at 0.
        if (price <= 0) {
            ToastUtil.showShortToast(getContext(), "请输入大于0的正确价格");
            return;
        }
        // Maps buy to 1 and sell to 2; any other tradeType is sent as 0.
        int type = 0;
        if (tradeType == 2) {
            type = 2;
        } else if (tradeType == 1) {
            type = 1;
        }
        // exchange is non-null here because snap, checked above, is only ever set when exchange is
        // non-null.
        TradeApi.queryMaximumBuy(getContext(), new BisAccount(exchange.getExchangeId(), accountId),
                snap.getCode(), price, type, new ExpiredLoginCallback(getContext()) {
                    @Override
                    protected void onSuccess(Object o) {
                        handleResponse((DataResponse<MaximumBuyVo>) o);
                    }

                    protected void handleResponse(DataResponse<MaximumBuyVo> response) {
                        // Passes the response to ExpiredLoginCallback's own handling before it is
                        // read here.
                        super.onSuccess(response);
                        if (response.success()) {
                            MaximumBuyVo vo = response.getData();
                            // The displayed value and the cap used by the quantity watcher come
                            // from the same field.
                            maxQuantity = vo.getEnableAmount();
                            maxQuantityView.setText(LongUtils.formatLongOrZero(maxQuantity));
                        }
                    }
                });
    }

    /**
     * Returns true only when OrderValidator accepts both the price and the quantity; each parser
     * returns -1 on rejection.
     */
    private boolean validateInput() {
        boolean valid = false;
        String priceStr = priceInput.getText();
        double price = OrderValidator.parseOrderPrice(getContext(), priceStr, snap);
        if (price != -1) {
            // Stored even when the quantity check below fails; onClick only reads the values after
            // a true result.
            validatedPrice = price;
            String qtyStr = quantityInput.getText().toString();
            // Checked against the current maxQuantity, so the order side and the latest server
            // maximum both take part.
            long qty = OrderValidator.parseOrderQuantity(getContext(), tradeType, snap, maxQuantity, qtyStr);
            if (qty != -1) {
                validatedQuantity = qty;
                valid = true;
            }
        }
        return valid;
    }

    @Override
    public void onClick(View view) {
        if (view == confirmBtn) {
            if (validateInput()) {
                // The order is only sent after the user approves this second dialog.
                EntrustConfirmDialog confirmDialog = new EntrustConfirmDialog(getContext(), new EntrustConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        // Both dialogs are dismissed before submitting, so results are shown
                        // through a fresh TipsDialog rather than this one.
                        if (parentDialog != null) {
                            parentDialog.dismiss();
                        }
                        dismiss();
                        TipsDialog tipsDialog = new TipsDialog(getContext());
                        OrderValidator.submitEntrust(getContext(), tipsDialog,
                                new BisAccount(exchange.getExchangeId(), accountId),
                                tradeType, snap, validatedPrice, validatedQuantity);
                    }
                });
                // Shows the validated values, the same ones onConfirm submits.
                confirmDialog.showOrder(tradeType, snap.getName(), snap.getCode(), validatedPrice, validatedQuantity);
            }
        } else if (view == cancelBtn) {
            // Cancel closes only this dialog and leaves the parent open.
            dismiss();
        } else if (view == closeBtn) {
            // Close also dismisses the parent, ending the whole order flow.
            if (parentDialog != null) {
                parentDialog.dismiss();
            }
            dismiss();
        } else if (view == floorPriceBtn) {
            // Ignored until the snapshot has loaded, since the limits come from it.
            if (snap != null) {
                StatEvents.logEventWithLabel(getContext(), "click_trade_floor_price_270",
                        tradeType == 1 ? "" : "");
                // Fills the lower limit with the snapshot's precision; the price watcher then
                // handles it like typed text.
                priceInput.setText(NumberFormatter.formatWithDecimalsOf(snap.getMinPrice(), snap.getFloatnum()));
            }
        } else if (view == ceilingPriceBtn) {
            if (snap != null) {
                StatEvents.logEventWithLabel(getContext(), "click_trade_ceiling_price_270",
                        tradeType == 1 ? "" : "");
                // Fills the upper limit; it equals snap.getMaxPrice(), so the watcher's
                // upper-limit check does not reject it.
                priceInput.setText(NumberFormatter.formatWithDecimalsOf(snap.getMaxPrice(), snap.getFloatnum()));
            }
        }
    }
}

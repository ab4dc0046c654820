/*
 * Collects a buyer's explanation, and for refunds an amount, for one order, then submits either a
 * refund request or a cancel request. start packs a type code and the Order into the intent, and
 * shouldInit reads them back and derives typeName, which the toolbar, labels, hints and toasts all
 * reuse. initView fills in the goods details and shows or hides the amount field by type. onClick
 * validates the input and builds a minimal Order that it hands to cancelOrder or applyRefund. On
 * success both post an order-status event plus a sticky event for their own request, then close
 * the screen after a delay.
 */
package com.velnorel.priradex.ui.ixdafen.order;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import app.store.StoreApi;
import app.store.StoreApi2;
import app.util.ActivityUtils;
import app.util.DecimalUtils;
import app.util.IntentThrottle;
import app.util.NumberFormatter;
import app.util.ToastUtil;

import com.android.volley.VolleyError;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.priradex.model.eventBus.IxdaFenCancelOrderApplyEvent;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderStatusChangedEvent;
import com.velnorel.priradex.model.eventBus.IxdaFenRefundApplyEvent;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.Order;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;

import cc.fentefen.youbiquan.R;

/**
 * 申请退款，申请撤单面板
 */
public class IxdaFenComplainActivity extends SwipeBackActivity {

    /**
     * @param type              type 1 退款， 2 撤单
     */
    public static void start(Context context, int type, Order orderProductBrief) {
        // The extra keys written here must match the ones shouldInit reads; the Order travels as a
        // Serializable extra.
        Intent intent = new Intent(context, IxdaFenComplainActivity.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_order_object", orderProductBrief);
        IntentThrottle.startActivity(context, intent);
    }

    private int type;
    private String typeName;
    private Order order;

    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_activity_complain;
    }

    @Override
    protected boolean shouldInit() {
        // A missing type reads as 0, and only 1 (refund) and 2 (cancel) set typeName, so the title
        // and text built from it depend on the caller passing one of those two.
        type = getIntent().getIntExtra("extra_type", 0);
        order = (Order) getIntent().getSerializableExtra("extra_order_object");
        if (type == 1) {
            typeName = "退款";
        } else if (type == 2) {
            typeName = "撤单";
        }
        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitle("申请" + typeName);
    }

    @ViewInject("scrollView")
    private ScrollView scrollView;

    @ViewInject("goods_name_tv")
    private TextView goodsNameTv;

    @ViewInject("quantity_tv")
    private TextView quantityTv;

    @ViewInject("price_tv")
    private TextView priceTv;

    @ViewInject("order_amount_tv")
    private TextView orderAmountTv;

    @ViewInject("refund_amount_layout")
    private View refundAmountLayout;

    @ViewInject("amount_refunded_et")
    private EditText amountRefundedEt;

    @ViewInject("refund_explain_et")
    private EditText refundExplainEt;

    @ViewInject("explain_label_tv")
    private TextView explainLabelTv;

    @ViewInject("prompt_tv")
    private TextView promptTv;

    @ViewInject("apply_btn")
    private TextView applyBtn;

    @Override
    protected void initView() {
        // 绑定view
        ViewInjector.inject(this);

        // Goods name, quantity and price always come from the first entry of getOrderProducts, so
        // the order must carry at least one product.
        goodsNameTv.setText(order.getOrderProducts().get(0).getProductName());

        String quantity = String.valueOf(order.getOrderProducts().get(0).getProductQuantity());
        quantityTv.setText(quantity);
        priceTv.setText("￥ " + NumberFormatter.formatValueOrDash(order.getOrderProducts().get(0).getProductPrice()));
        orderAmountTv.setText("￥ " + DecimalUtils.formatDecimal(order.getOrderTotal()));
        explainLabelTv.setText(typeName + "说明");
        refundExplainEt.setHint("请输入" + typeName + "说明");

        if (type == 1) {
            refundAmountLayout.setVisibility(View.VISIBLE);
            // The refund field is prefilled with the full order total and the cursor is moved to
            // its end, so the user edits down from the whole amount.
            amountRefundedEt.setText(DecimalUtils.formatDecimal(order.getOrderTotal()));
            amountRefundedEt.setSelection(amountRefundedEt.getText().length());
            promptTv.setText("*只有对方同意才能成功" + typeName);
            promptTv.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            // Cancelling a guarantee-type order needs no counterparty consent, so the prompt is
            // hidden; any other order type shows the consent warning.
            if (Order.OrderTypeDef.YOUBIQUAN_GURANTEE.equals(order.getOrderType())) {
                promptTv.setVisibility(View.GONE);
            } else {
                promptTv.setVisibility(View.VISIBLE);
                promptTv.setText("*自行交易时，只有对方同意才能成功" + typeName);
            }
            refundAmountLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        applyBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == applyBtn) {
            String refundAmount = amountRefundedEt.getText().toString().trim();
            String explain = refundExplainEt.getText().toString().trim();

            // The explanation is required for both types and is checked before the amount, so an
            // empty explanation is reported first.
            if (TextUtils.isEmpty(explain)) {
                ToastUtil.showShortToast(this, "请填写" + typeName + "说明");
                return;
            }
            // The amount stays 0 if parsing fails; for example "12.5" parses to 12.5, while an
            // empty or non-numeric string throws.
            double refundMount = 0;
            try {
                refundMount = Double.parseDouble(refundAmount);
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure only aborts for refunds with non-empty text; an empty refund
                // field falls through to its own toast below, and for cancels the hidden amount is
                // ignored.
                if (type == 1 && !TextUtils.isEmpty(refundAmount)) {
                    ToastUtil.showShortToast(this, "请填写正确的退款金额");
                    return;
                }
            }
            // The request object carries only the order id plus the user's fields, not the full
            // order passed in.
            Order orderProductBrief = new Order();
            orderProductBrief.setOrderId(order.getOrderId());
            if (type == 1) {
                if (TextUtils.isEmpty(refundAmount)) {
                    ToastUtil.showShortToast(this, "请填写退款金额");
                } else {
                    orderProductBrief.setCancelRemark(explain);
                    // BigDecimal.valueOf goes through Double.toString, so 12.5 becomes exactly
                    // 12.5 rather than the binary expansion of the double.
                    orderProductBrief.setRefundTotal(BigDecimal.valueOf(refundMount));
                    applyRefund(orderProductBrief);
                }
            } else if (type == 2) {
                orderProductBrief.setCancelRemark(explain);

                cancelOrder(orderProductBrief);
            }
        }
    }

    /**
     * 申请撤单
     */
    private void cancelOrder(Order orderProductBrief) {
        // Read once into a final local so the callback chooses its success text with the same
        // order type that chose the loading text.
        final int orderType = order.getOrderType();
        if (orderType == Order.OrderTypeDef.YOUBIQUAN_GURANTEE) {
            tipDialog.showLoading("撤单中..");
        } else {
            tipDialog.showLoading("申请撤单中..");
        }
        StoreApi.cancelBeforePaidByBuyer(this, orderProductBrief,
                new ResponseCallback<Response>() {
                    @Override
                    protected void onSuccess(Response res) {
                        if (res.success()) {
                            if (orderType == Order.OrderTypeDef.YOUBIQUAN_GURANTEE) {
                                tipDialog.showSuccess("撤单成功");
                            } else {
                                tipDialog.showSuccess("申请成功");
                            }
                            EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                            // Posted sticky so a subscriber that registers after this screen
                            // closes still receives it.
                            EventBus.getDefault().postSticky(new IxdaFenCancelOrderApplyEvent());
                            // The screen closes only when the server reports success; a failed
                            // response shows the server message and keeps the form open for
                            // another try.
                            ActivityUtils.finishDelayed(activity);
                        } else {
                            tipDialog.showError(res.getMsg());
                        }
                    }

                    @Override
                    protected void onError(VolleyError apiError) {
                        // Network errors only dismiss the loading dialog, without any message, and
                        // leave the form as it was.
                        tipDialog.dismiss();
                    }
                });
    }

    /**
     * 申请退款
     */
    private void applyRefund(Order orderProductBrief) {
        tipDialog.showLoading("申请退款中..");
        StoreApi2.applyRefund(this, orderProductBrief,
                new ResponseCallback<Response>() {
                    @Override
                    protected void onSuccess(Response res) {
                        if (res.success()) {
                            tipDialog.showSuccess("申请成功");
                            EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                            // Same flow as cancelOrder, but the sticky event marks a refund
                            // request instead of a cancel request.
                            EventBus.getDefault().postSticky(new IxdaFenRefundApplyEvent());
                            ActivityUtils.finishDelayed(activity);
                        } else {
                            tipDialog.showError(res.getMsg());
                        }
                    }

                    @Override
                    protected void onError(VolleyError apiError) {
                        tipDialog.dismiss();
                    }
                });
    }

}

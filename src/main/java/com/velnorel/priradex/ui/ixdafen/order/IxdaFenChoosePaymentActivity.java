/*
 * Lets the user pick between two payment blocks, zfb and yl, for an order that arrives as a
 * serializable Order extra. loadData fetches the supported payments for the order id. showPayments
 * fills each block by payment id and stores that entry's order total. Tapping zfb pays through
 * AlipayPayer with the stored total and handles the result in a Handler. Tapping yl hands the
 * order to IxdaFenUnionPayToPayActivity and closes this screen. Both buttons ignore clicks until a
 * non-empty payment list has loaded.
 */
package com.velnorel.priradex.ui.ixdafen.order;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import app.dialog.TipsDialog;
import app.pay.AlipayPayer;
import app.pay.AlipayResult;
import app.store.StoreApi;
import app.util.ActivityUtils;
import app.util.FloatUtils;
import app.util.IntentThrottle;
import app.util.LongUtils;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderStatusChangedEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.SupportedPayments;

import cc.fentefen.youbiquan.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 现货交易选择支付
 */
public class IxdaFenChoosePaymentActivity extends SwipeBackActivity {

    /**
     * Views of the block filled for the payment entry whose id is 1.
     */
    @ViewInject("zfb_btn")
    private View zfbBtn;
    @ViewInject("zfb_desc_tv")
    private TextView zfbDescTv;
    @ViewInject("zfb_goods_amount_tv")
    private TextView zfbGoodsAmountTv;
    @ViewInject("zfb_charges_tv")
    private TextView zfbChargesTv;
    @ViewInject("zfb_agency_fee_tv")
    private TextView zfbAgencyFeeTv;
    @ViewInject("zfb_amount_to_pay_tv")
    private TextView zfbAmountToPayTv;
    @ViewInject("zfb_amount_label_tv")
    private TextView zfbAmountLabelTv;
    @ViewInject("zfb_agency_fee_layout")
    private View zfbAgencyFeeLayout;
    @ViewInject("zfb_charges_layout")
    private View zfbChargesLayout;

    /**
     * Views of the block filled for the payment entry whose id is 3.
     */
    @ViewInject("yl_btn")
    private View ylBtn;
    @ViewInject("yl_desc_tv")
    private TextView ylDescTv;
    @ViewInject("yl_goods_amount_tv")
    private TextView ylGoodsAmountTv;
    @ViewInject("yl_charges_tv")
    private TextView ylChargesTv;
    @ViewInject("yl_agency_fee_tv")
    private TextView ylAgencyFeeTv;
    @ViewInject("yl_amount_to_pay_tv")
    private TextView ylAmountToPayTv;
    @ViewInject("yl_amount_label_tv")
    private TextView ylAmountLabelTv;
    @ViewInject("yl_agency_fee_layout")
    private View ylAgencyFeeLayout;
    @ViewInject("yl_charges_layout")
    private View ylChargesLayout;

    /**
     * order comes from the extras and supportedPayments from the server. alipayAmount stays null
     * until an entry with id 1 arrives, and payWithAlipay does nothing while it is null.
     */
    private Order order;
    private List<SupportedPayments> supportedPayments;
    private Float alipayAmount;
    private Float unionPayAmount;

    /**
     * The order travels as a serializable extra that shouldInit reads back. If it is absent,
     * initialization stops.
     */
    public static void start(Context context, Order order) {
        Intent intent = new Intent(context, IxdaFenChoosePaymentActivity.class);
        intent.putExtra("extra_order_object", order);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_activity_choose_payment;
    }

    @Override
    protected boolean shouldInit() {
        order = (Order) getIntent().getSerializableExtra("extra_order_object");
        return order != null;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitle("付款选择");
    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);
    }

    @Override
    protected void initListeners() {
        zfbBtn.setOnClickListener(this);
        ylBtn.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // The loading indicator is hidden again in the request's onFinish callback.
        showLoading();
        loadSupportedPayments();
    }

    private void loadSupportedPayments() {
        StoreApi.pullSupportedPayments(this, LongUtils.longOrZero(order.getOrderId()),
                new ResponseCallback() {
                    @Override
                    protected void onSuccess(Object o) {
                        handleResponse((DataResponse) o);
                    }

                    protected void handleResponse(DataResponse<List<SupportedPayments>> response) {
                        // A failed response leaves supportedPayments null, so both pay buttons
                        // keep ignoring clicks.
                        if (response.success()) {
                            supportedPayments = response.getData();
                            showPayments(supportedPayments);
                        }
                    }

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }
                });
    }

    private void showPayments(List<SupportedPayments> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // Entries with any id other than 1 or 3 are skipped. If two entries share an id, the later
        // one overwrites both the stored amount and the views.
        for (int i = 0; i < list.size(); i++) {
            SupportedPayments payment = list.get(i);
            if (LongUtils.longOrZero(payment.getPaymentId()) == 1) {
                alipayAmount = payment.getOrderTotal();
                fillPaymentView(payment, zfbDescTv, zfbGoodsAmountTv, zfbChargesLayout, zfbChargesTv, zfbAgencyFeeLayout,
                        zfbAgencyFeeTv, zfbAmountLabelTv, zfbAmountToPayTv);
            } else if (LongUtils.longOrZero(payment.getPaymentId()) == 3) {
                unionPayAmount = payment.getOrderTotal();
                fillPaymentView(payment, ylDescTv, ylGoodsAmountTv, ylChargesLayout, ylChargesTv, ylAgencyFeeLayout,
                        ylAgencyFeeTv, ylAmountLabelTv, ylAmountToPayTv);
            }
        }
    }

    private void fillPaymentView(SupportedPayments payment, TextView descTv, TextView goodsAmountTv,
            View chargesLayout, TextView chargesTv, View agencyFeeLayout, TextView agencyFeeTv,
            TextView amountLabelTv, TextView amountToPayTv) {
        // The rate is shown as a percent exactly as received, so 0.6 becomes 手续费0.6%. A rate of 0
        // or below hides the charges row and shows the no-fee description instead.
        float chargeFeeRate = FloatUtils.floatOrZero(payment.getPaymentChargeRate());
        if (chargeFeeRate <= 0) {
            chargesLayout.setVisibility(View.GONE);
            descTv.setText("线下银行打款，不收手续费");
        } else {
            descTv.setText("线上直接支付，手续费" + chargeFeeRate + "%");
            chargesTv.setText("￥ " + FloatUtils.formatFloatOrDash(payment.getChargeFee()));
        }
        goodsAmountTv.setText("￥ " + FloatUtils.formatFloatOrDash(payment.getGoodsTotalMoney()));
        // The agent fee row appears only when the order has a positive agent user id.
        if (LongUtils.longOrZero(order.getAgentUserId()) > 0) {
            agencyFeeLayout.setVisibility(View.VISIBLE);
            agencyFeeTv.setText("￥ " + FloatUtils.formatFloatOrDash(payment.getAgentFee()));
        } else {
            agencyFeeLayout.setVisibility(View.GONE);
        }
        // The label names what the total includes. For example, a rate of 0.6 with agent id 7
        // gives the label with both fees, while a rate of 0 with no agent gives the plain label.
        if (chargeFeeRate > 0 && LongUtils.longOrZero(order.getAgentUserId()) > 0) {
            amountLabelTv.setText("付款金额 (包含手续费和代理费)");
        } else if (chargeFeeRate > 0) {
            amountLabelTv.setText("付款金额 (包含手续费)");
        } else if (LongUtils.longOrZero(order.getAgentUserId()) > 0) {
            amountLabelTv.setText("付款金额 (包含代理费)");
        } else {
            amountLabelTv.setText("付款金额");
        }
        // Unlike the other amounts, the total is shown by string concatenation rather than through
        // formatFloatOrDash.
        amountToPayTv.setText("￥ " + payment.getOrderTotal());
    }

    @Override
    public void onClick(View v) {
        // The non-empty list check only proves that the payments loaded. payWithAlipay makes its
        // own check for an id 1 entry.
        if (v == zfbBtn) {
            if (!CollectionUtils.isEmpty(supportedPayments)) {
                payWithAlipay();
            }
        } else if (v == ylBtn) {
            if (!CollectionUtils.isEmpty(supportedPayments)) {
                // This screen closes after handing over, so going back skips it.
                IxdaFenUnionPayToPayActivity.start(this, order);
                this.finish();
            }
        }
    }

    private void payWithAlipay() {
        if (alipayAmount != null) {
            AlipayPayer aliPayer = new AlipayPayer(activity, "https://www.shop.example/frontend/store/thirdparty/pay/alipay/notify", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only message what 1 carries a pay result here; other messages are ignored.
                    switch (msg.what) {
                    case 1:
                        AlipayResult payResult = new AlipayResult((String) msg.obj);

                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();

                        TipsDialog dialog = new TipsDialog(activity);
                        // Both the 9000 and the 8000 status post the status change event and close
                        // the screen. Every other status shows a failure and keeps the screen open
                        // so the user can pay again.
                        if (TextUtils.equals(resultStatus, "9000")) {// 支付成功
                            dialog.showSuccess("付款成功");
                            EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                            ActivityUtils.finishDelayed(activity);
                        } else if (TextUtils.equals(resultStatus, "8000")) {// 支付结果确认中
                            dialog.showFail("支付结果正在确认中");
                            EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                            ActivityUtils.finishDelayed(activity);
                        } else {// 其他值为支付失败
                            dialog.showFail("支付失败, 请重新支付");
                        }
                        break;
                    default:
                        break;
                    }
                }
            });
            // The first product's name is used for both text arguments. The Float total is
            // converted to double through its string form, so 12.3f becomes "12.3" and then 12.3,
            // rather than the widened 12.300000190734863.
            aliPayer.pay(String.valueOf(order.getOrderId()), order.getOrderProducts().get(0).getProductName(), order
                    .getOrderProducts().get(0).getProductName(), Double.parseDouble(String.valueOf(alipayAmount)));
        }
    }
}

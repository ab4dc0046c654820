/*
 * Shows the goods inspection result of one order to either the buyer or the seller, as chosen by
 * the int type passed through start, and lets that viewer act on it. shouldInit reads the type and
 * order id from the extras. initView shows or hides the buyer-only rows. loadData fetches the
 * order and keeps the BizOrder in a field, which showOrder and the delivery-code query buttons
 * read. Confirm, agree and reject each send one request, show progress in tipDialog, and on
 * success post an order status changed event and finish after a delay. Rejecting takes two steps:
 * the reject button opens a text-entry screen, and the reason comes back as a sticky event that is
 * received only while the activity is registered between onResume and onPause.
 */
package com.velnorel.priradex.ui.ixdafen.order;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import app.store.StoreApi;
import app.store.StoreApi2;
import app.util.ActivityUtils;
import app.util.BooleanUtils;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.ToastUtil;

import com.android.volley.VolleyError;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.model.eventBus.IxdaFenCheckGoodsRejectReasonEvent;
import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.base.ui.UpdateTextContentActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderStatusChangedEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.BizOrder;
import com.zx.datamodels.store.entity.Order;

import cc.fentefen.youbiquan.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发货方或买家查看验货结果
 */
public class IxdaFenCheckGoodsResultActivity extends SwipeBackActivity {

    /**
     * Values for the extra_type extra, compared against type in initView and showOrder. Any other
     * value, including the 0 fallback, goes through initView's non-buyer branch, but showOrder
     * then fills no delivery-code rows.
     */
    public static final int TYPE_BUYER = 1;
    public static final int TYPE_SELLER = 2;

    /**
     * Both are read from the extras in shouldInit, and orderId must be positive for initialization
     * to go on.
     */
    private int type;
    private long orderId;

    /**
     * Last order loaded by loadData. It stays null until a request succeeds, so the query button
     * handlers check it and ignore clicks made before then.
     */
    private BizOrder bizOrder;

    @ViewInject("qualified_quantity_tv")
    private TextView qualifiedQuantityTv;
    @ViewInject("buyer_delivery_code_tv")
    private TextView buyerDeliveryCodeTv;
    @ViewInject("seller_delivery_code_tv")
    private TextView sellerDeliveryCodeTv;
    @ViewInject("seller_delivery_code_express_query_btn")
    private View sellerDeliveryCodeExpressQueryBtn;
    @ViewInject("buyer_delivery_code_express_query_btn")
    private View buyerDeliveryCodeExpressQueryBtn;
    @ViewInject("buyer_delivery_code_divider")
    private View buyerDeliveryCodeDivider;
    @ViewInject("seller_delivery_code_parent")
    private View sellerDeliveryCodeParent;
    @ViewInject("buyer_delivery_code_parent")
    private View buyerDeliveryCodeParent;
    @ViewInject("agent_divider")
    private View agentDivider;
    @ViewInject("agent_layout")
    private View agentLayout;
    @ViewInject("agent_name_tv")
    private TextView agentNameTv;
    @ViewInject("qualified_desc_tv")
    private TextView qualifiedDescTv;
    @ViewInject("remark_tv")
    private TextView remarkTv;
    // 确认验货结果
    @ViewInject("confirm_check_goods_btn")
    private View confirmCheckGoodsBtn;
    // 发货方确认验货结果
    @ViewInject("seller_confirm_result_layout")
    private View sellerConfirmResultLayout;
    /**
     * These sit in sellerConfirmResultLayout's flow. Agree calls the server at once, while reject
     * first collects a reason on another screen.
     */
    @ViewInject("agree_btn")
    private View agreeBtn;
    @ViewInject("reject_btn")
    private View rejectBtn;

    /**
     * Puts the type and order id into the extras that shouldInit reads back, and starts the screen
     * through IntentThrottle instead of a direct startActivity.
     */
    public static void start(Context context, int type, long orderId) {
        Intent intent = new Intent(context, IxdaFenCheckGoodsResultActivity.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_order_id", orderId);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_activity_check_goods_result;
    }

    /**
     * Receives the reason typed on the UpdateTextContentActivity screen opened by the reject
     * button. Because the event is sticky, one posted while this activity was paused behind the
     * input screen is still delivered when onResume registers again. Removing it after use stops
     * the same reason from sending a second rejection on a later resume.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getRejectReason(IxdaFenCheckGoodsRejectReasonEvent event) {
        rejectGoods(event.getReason());
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration covers only the resumed period and is undone in onPause, so reason events
        // are handled only while this screen is in front.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean shouldInit() {
        // A missing type falls back to 0. Only a positive order id lets initialization proceed; 0
        // or a missing id returns false.
        type = getIntent().getIntExtra("extra_type", 0);
        orderId = getIntent().getLongExtra("extra_order_id", 0);
        return orderId > 0;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitle("验货结果");
    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);
        // The buyer gets the buyer delivery code row and the agent section. Every other type has
        // them hidden. showOrder may still hide the buyer code row again when the code is empty.
        if (type == TYPE_BUYER) {
            buyerDeliveryCodeDivider.setVisibility(View.VISIBLE);
            buyerDeliveryCodeParent.setVisibility(View.VISIBLE);
            agentLayout.setVisibility(View.VISIBLE);
            agentDivider.setVisibility(View.VISIBLE);
        } else {
            buyerDeliveryCodeDivider.setVisibility(View.GONE);
            buyerDeliveryCodeParent.setVisibility(View.GONE);
            agentLayout.setVisibility(View.GONE);
            agentDivider.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        confirmCheckGoodsBtn.setOnClickListener(this);
        agreeBtn.setOnClickListener(this);
        rejectBtn.setOnClickListener(this);
        // Opens the in-app browser on a delivery page whose path is the agent-to-seller delivery
        // code. Nothing happens before the order loads or when that code is empty.
        sellerDeliveryCodeExpressQueryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bizOrder != null && bizOrder.getOrder() != null
                        && !TextUtils.isEmpty(bizOrder.getOrder().getAgentToSellerDeliveryCode())) {
                    CommonBrowserActivity
                            .start(activity,
                                    4,
                                    "",
                                    String.format("https://www.shop.example/store-frontend/delivery/pages/%s",
                                            bizOrder.getOrder().getAgentToSellerDeliveryCode()));
                }
            }
        });
        // Same as the seller query button, but it uses the agent-to-buyer delivery code.
        buyerDeliveryCodeExpressQueryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bizOrder != null && bizOrder.getOrder() != null
                        && !TextUtils.isEmpty(bizOrder.getOrder().getAgentToBuyerDeliveryCode())) {
                    CommonBrowserActivity
                            .start(activity,
                                    4,
                                    "",
                                    String.format("https://www.shop.example/store-frontend/delivery/pages/%s",
                                            bizOrder.getOrder().getAgentToBuyerDeliveryCode()));
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // On success the order is stored in the field and rendered. Among failures only code 20 is
        // handled; any other failure code leaves the screen without data.
        StoreApi2.pullOrderDetail(this, orderId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((DataResponse) o);
            }

            protected void handleResponse(DataResponse<BizOrder> response) {
                if (response.success()) {
                    bizOrder = response.getData();
                    showOrder(bizOrder);
                } else {
                    if (response.getCode() == 20) {// 订单已删除
                        ToastUtil.showShortToast(activity, "订单已删除");
                        ActivityUtils.finishDelayed(activity);
                    }
                }
            }
        });
    }

    /**
     * The parameter shadows the field, but loadData passes the same object. A null order or inner
     * Order renders nothing.
     */
    private void showOrder(BizOrder bizOrder) {
        if (bizOrder == null || bizOrder.getOrder() == null) {
            return;
        }
        Order order = bizOrder.getOrder();
        // When the unboxed sale/buy flag is true, the seller's agree/reject layout replaces the
        // single confirm button; otherwise only the confirm button shows.
        if (BooleanUtils.unboxBoolean(order.getSaleBuyFlag())) {
            sellerConfirmResultLayout.setVisibility(View.VISIBLE);
            confirmCheckGoodsBtn.setVisibility(View.GONE);
        } else {
            sellerConfirmResultLayout.setVisibility(View.GONE);
            confirmCheckGoodsBtn.setVisibility(View.VISIBLE);
        }
        agentNameTv.setText(order.getAgentName());

        // Only the first order product is read. Worked cases: a qualified count of 0 gives 全部不合格;
        // 5 qualified of a product quantity of 5 gives 全部合格; 3 of 5 gives 部分合格. The zero check
        // comes first, so a product quantity of 0 with 0 qualified still reads 全部不合格.
        if (!CollectionUtils.isEmpty(order.getOrderProducts())) {
            int qualifiedQuantityInt = IntegerUtils.intOrZero(order.getOrderProducts().get(0).getQualifiedQuantity());
            qualifiedQuantityTv.setText(String.valueOf(qualifiedQuantityInt));
            String qualifiedDesc = qualifiedQuantityInt == 0 ? "全部不合格"
                    : (qualifiedQuantityInt == order.getOrderProducts().get(0).getProductQuantity().intValue() ? "全部合格" : "部分合格");
            qualifiedDescTv.setText(qualifiedDesc);
            remarkTv.setText(order.getOrderProducts().get(0).getAgentRemark());
        }
        // The buyer sees both delivery codes and the seller sees only the agent-to-seller code.
        // Each row is hidden when its code is empty, so the query buttons inside only show with a
        // code present.
        if (type == TYPE_BUYER) {
            if (!TextUtils.isEmpty(order.getAgentToBuyerDeliveryCode())) {
                buyerDeliveryCodeTv.setText(order.getAgentToBuyerDeliveryCode());
                buyerDeliveryCodeParent.setVisibility(View.VISIBLE);
            } else {
                buyerDeliveryCodeParent.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(order.getAgentToSellerDeliveryCode())) {
                sellerDeliveryCodeTv.setText(order.getAgentToSellerDeliveryCode());
                sellerDeliveryCodeParent.setVisibility(View.VISIBLE);
            } else {
                sellerDeliveryCodeParent.setVisibility(View.GONE);
            }

        } else if (type == TYPE_SELLER) {
            if (!TextUtils.isEmpty(order.getAgentToSellerDeliveryCode())) {
                sellerDeliveryCodeTv.setText(order.getAgentToSellerDeliveryCode());
                sellerDeliveryCodeParent.setVisibility(View.VISIBLE);
            } else {
                sellerDeliveryCodeParent.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmCheckGoodsBtn) {
            confirmGoods();
        } else if (v == agreeBtn) {
            agreeCheckGoods();
        } else if (v == rejectBtn) {
            UpdateTextContentActivity.start(this, 4, null, "填写驳回理由");
        }
    }

    /**
     * 确认验货结果
     */
    private void confirmGoods() {
        // The buyer confirms the inspection result. A server failure shows its message in the
        // dialog. A network error only dismisses the dialog, so the screen stays open for another
        // try.
        tipDialog.showLoading("确认中..");
        StoreApi.confirmDeliveryByBuyer(this, orderId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((Response) o);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    tipDialog.showSuccess("已确认");
                    EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
        });
    }

    /**
     * 同意验货结果
     */
    private void agreeCheckGoods() {
        tipDialog.showLoading("确认中..");
        // The seller agrees with the result through the same success, failure and error handling
        // as confirmGoods, but with a different request.
        StoreApi.confirmCheckResultBySeller(this, orderId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((Response) o);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    tipDialog.showSuccess("已确认");
                    EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
        });
    }

    /**
     * 驳回验货结果
     */
    private void rejectGoods(String reason) {
        tipDialog.showLoading("驳回中..");
        // A fresh Order carries only the order id and the typed reason as the request body. A null
        // or empty reason is passed through as it is.
        Order order = new Order();
        order.setOrderId(orderId);
        order.setSellerRejectReason(reason);
        StoreApi.rejectCheckResultBySeller(this, order, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((Response) o);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    tipDialog.showSuccess("已驳回");
                    // The status change event is posted before the delayed finish.
                    EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
        });
    }
}

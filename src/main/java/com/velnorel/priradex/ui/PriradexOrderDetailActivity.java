/*
 * Shows one order's details and lets the user act on it. loadData fetches a BizOrder by id and
 * passes it to bindOrder, which fills the text views from the first product, the dealer and the
 * order fields, shows or hides the two voucher sections, and binds the order's actions to the
 * action buttons in reverse order. bindOrder also keeps the order in a field. The chat, dial and
 * voucher click handlers read that field, so they act on whatever the latest successful load
 * returned. The broadcast and result hooks both go back through loadData, so every refresh follows
 * this same path.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.BizOrder;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.OrderAction;

import app.priradex.common.OrderActionHelper;
import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import app.store.StoreApi2;
import app.util.IntentThrottle;
import app.util.ResourceUtil;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one priradex order loaded by id. It reloads when an "action_priradex_order_changed"
 * broadcast arrives, or when a request-0 child screen returns result code 1.
 */
public class PriradexOrderDetailActivity extends SwipeBackActivity {

    @ViewInject("scrollView")
    private ScrollView scrollView;

    @ViewInject("priradex_order_detail_whoiam")
    private TextView positionTv;
    @ViewInject("priradex_order_status_tv")
    private TextView statusTv;

    @ViewInject("priradex_pay_method_tv")
    private TextView payMethodTv;
    @ViewInject("priradex_order_remark_tv")
    private TextView remarkTv;

    @ViewInject("priradex_product_name_tv")
    private TextView productNameTv;
    @ViewInject("priradex_exchange_name_tv")
    private TextView exchangeNameTv;
    @ViewInject("priradex_order_quantity_tv")
    private TextView quantityTv;
    @ViewInject("priradex_order_price_tv")
    private TextView priceTv;
    @ViewInject("priradex_order_total_tv")
    private TextView totalTv;

    @ViewInject("priradex_buyer_name_tv")
    private TextView buyerNameTv;
    @ViewInject("priradex_order_dealer_phone")
    private TextView dealerPhoneTv;
    @ViewInject("priradex_order_dealer_position")
    private TextView dealerPositionTv;

    @ViewInject("priradex_order_id_tv")
    private TextView orderIdTv;
    @ViewInject("priradex_order_create_date_tv")
    private TextView createDateTv;

    @ViewInject("priradex_buyer_mobile_chat_button")
    private TextView buyerChatButton;
    @ViewInject("priradex_order_buyer_phone_icon")
    private View buyerPhoneIcon;

    @ViewInject("priradex_order_detail_pay_button")
    private TextView payButton;

    @ViewInject("priradex_order_detail_main_view")
    private View mainView;

    @ViewInject("priradex_order_detail_view_history_tv")
    private TextView viewHistoryTv;

    // 凭证相关
    @ViewInject("priradex_order_detail_seller_upload_view")
    private View sellerUploadView;

    @ViewInject("priradex_order_detail_seller_action_tv")
    private TextView sellerActionTv;

    @ViewInject("priradex_order_detail_buyer_upload_view")
    private View buyerUploadView;

    @ViewInject("priradex_order_detail_buyer_action_tv")
    private TextView buyerActionTv;

    /**
     * Holds the three action buttons in slot order and is filled once in initView. bindOrder
     * indexes it by action position, so an order can carry at most three actions.
     */
    private List<TextView> actionViews = new ArrayList<>();

    /**
     * Set only by bindOrder, and only with a non-null response, so it keeps the previous order
     * when a reload returns no data.
     */
    private BizOrder order;
    /**
     * Set to 0 when the launching intent has no id extra, and that 0 is then sent to the detail
     * request.
     */
    private Long orderId;

    /**
     * The id goes into the same "extra_order_id" key that shouldInit reads back.
     */
    public static void start(Context context, Long orderId) {
        Intent intent = new Intent(context, PriradexOrderDetailActivity.class);
        intent.putExtra("extra_order_id", orderId);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutResource(this, "priradex_order_detail");
    }

    @Override
    protected boolean shouldInit() {
        orderId = getIntent().getLongExtra("extra_order_id", 0L);
        return true;
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitleText(getString(ResourceUtil.getStringResource(this, "priradex_order_detail")));

        setupBackNavigation();
    }

    @Override
    protected void initView() {
        // 注入控件
        ViewInjector.inject(this);

        TextView button1 = (TextView) findViewByName("priradex_order_action_1");
        actionViews.add(button1);

        TextView button2 = (TextView) findViewByName("priradex_order_action_2");
        actionViews.add(button2);

        TextView button3 = (TextView) findViewByName("priradex_order_action_3");
        actionViews.add(button3);

    }

    @Override
    protected void loadData() {
        // The loading indicator is hidden in onFinish, and also by bindOrder on a successful bind.
        showLoading();

        StoreApi2.pullOrderDetail(this, orderId, new ResponseCallback<DataResponse<BizOrder>>() {
            @Override
            protected void onSuccess(DataResponse<BizOrder> response) {
                BizOrder order = response.getData();
                bindOrder(order);
            }

            @Override
            protected void onFinish() {
                hideLoading();

                // The scroll view is made visible after the request finishes, so the content
                // appears only once a response has come back.
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void bindOrder(BizOrder order) {
        // A null payload returns before anything changes, so the screen keeps the last bound
        // values.
        if (order == null) return;

        this.order = order;

        // Only the first entry of getOrderProducts is read below, so the order must have at least
        // one product.
        Order orderInfo = order.getOrder();
        positionTv.setText(order.getMyPosition());

        // 订单状态
        statusTv.setText(orderInfo.getOrderStatusStr());
        // 交易方式
        payMethodTv.setText(orderInfo.getOrderTypeStr());
        // 商品备注
        remarkTv.setText(orderInfo.getOrderProducts().get(0).getProductRemark());

        // 商品信息
        productNameTv.setText(orderInfo.getOrderProducts().get(0).getProductName());
        exchangeNameTv.setText(orderInfo.getOrderProducts().get(0).getProductTitle());
        quantityTv.setText(String.valueOf(orderInfo.getOrderProducts().get(0).getProductQuantity()));
        priceTv.setText(String.valueOf(orderInfo.getOrderProducts().get(0).getProductPrice()));
        totalTv.setText(String.valueOf(orderInfo.getOrderTotal()));

        // 用户信息
        buyerNameTv.setText(order.getDealerName());
        dealerPhoneTv.setText(order.getDealerPhone());
        dealerPositionTv.setText(order.getDealerPosition());

        // 订单信息
        orderIdTv.setText(String.valueOf(order.getOrder().getOrderId()));
        createDateTv.setText(order.getOrder().getDatePurchasedStr());

        // 重置订单操作按钮
        for (int i = 0; i < actionViews.size(); i++) {
            actionViews.get(i).setVisibility(View.INVISIBLE);
        }

        // 绑定卖家凭证
        if (orderInfo.getSellerRemarkAction() != null) {
            sellerUploadView.setVisibility(View.VISIBLE);
            OrderActionHelper.bindActionView(this, sellerActionTv, orderInfo.getSellerRemarkAction());

        } else {
            sellerUploadView.setVisibility(View.GONE);
        }

        // 绑定买家凭证
        if (orderInfo.getBuyerRemarkAction() != null) {
            buyerUploadView.setVisibility(View.VISIBLE);
            OrderActionHelper.bindActionView(this, buyerActionTv, orderInfo.getBuyerRemarkAction());

        } else {
            buyerUploadView.setVisibility(View.GONE);
        }

        // 倒序排列订单操作
        List<OrderAction> actions = new ArrayList<>();
        if (orderInfo.getActions() != null) {
            for (int i = orderInfo.getActions().size() - 1; i >= 0; i--) {
                actions.add(orderInfo.getActions().get(i));
            }
        }

        // 绑定订单操作按钮
        for (int i = 0; i < actions.size(); i++) {
            final OrderAction action = actions.get(i);
            TextView actionView = actionViews.get(i);

            OrderActionHelper.bindActionView(this, actionView, action);

            // Actions that are not clickable are still displayed, but no new listener is set for
            // them here.
            if (action.isClickable()) {
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler gets the Order captured when this binding ran, not one
                        // re-read at click time.
                        OrderActionHelper.handleOrderAction(activity, orderInfo, action);
                    }
                });
            }
        }

        hideLoading();
    }

    @Override
    protected void initListeners() {
        viewHistoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the status history for the same id this screen was started with.
                PriradexOrderHistoryActivity.start(PriradexOrderDetailActivity.this, orderId);
            }
        });

        // Both views are routed to this activity's onClick, which tells them apart by identity.
        buyerChatButton.setOnClickListener(this);
        buyerPhoneIcon.setOnClickListener(this);

        sellerActionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the order field at click time, so the latest bound order's voucher action
                // is used.
                Order orderInfo = order.getOrder();
                OrderActionHelper.handleOrderAction(activity, orderInfo, orderInfo.getSellerRemarkAction());
            }
        });

        buyerActionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Order orderInfo = order.getOrder();
                OrderActionHelper.handleOrderAction(activity, orderInfo, orderInfo.getBuyerRemarkAction());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == buyerChatButton && order != null) {
            String toName = order.getDealerName();
            // Starts a private chat through the chat SDK, using the dealer id as a string user id
            // and the dealer name as the title.
            RongIM.getInstance().startPrivateChat(activity, String.valueOf(order.getDealerId()), toName);
        }

        if (v == buyerPhoneIcon) {
            if (order != null && order.getDealerPhone() != null) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call. The number is only checked for null.
                Intent callintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + order.getDealerPhone()));
                startActivity(callintent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one PriradexOrderRefundActivity.start uses. Only result code 1
        // triggers a reload.
        if (requestCode == 0) {
            if (resultCode == 1) {
                loadData();
            }
        }
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            // The refund screen sends this action after a successful refund, so the details are
            // fetched again.
            case "action_priradex_order_changed":
                loadData();
                break;
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        // Calls the base first so its actions stay in the filter, then adds the order-changed
        // action. Returning true asks the base to register the receiver.
        super.shouldRegisterReceiver(filter);
        filter.addAction("action_priradex_order_changed");

        return true;
    }

}

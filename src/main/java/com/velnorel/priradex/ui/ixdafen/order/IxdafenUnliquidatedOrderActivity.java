/*
 * Lists the user's unsettled orders in a paged list built on ListBaseActivity, using a delete-mode
 * OrderRecordAdapter. The first load, loading more and resetting all go through
 * requestUnliquidatedOrders, which passes the base class's pageIndex and startPos to
 * StoreApi2.pullOrders. The result goes to the shared list callback, which fills the adapter or
 * shows the empty-state text and icon. An order-changed broadcast resets the list so it reloads
 * from the start.
 */
package com.velnorel.priradex.ui.ixdafen.order;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.store.StoreApi2;
import app.util.IntentThrottle;

import com.velnorel.base.ui.ListBaseActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.BizOrder;

import java.util.List;

import priradex.adapter.OrderRecordAdapter;
import cc.fentefen.youbiquan.R;

/**
 * 未结算清单
 */
public class IxdafenUnliquidatedOrderActivity extends ListBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, IxdafenUnliquidatedOrderActivity.class);
        IntentThrottle.startActivity(context, intent);
    }

    private OrderRecordAdapter adapter;

    @Override
    protected void initToolbar() {
        toolbar.setTitle("未结算");
        setupBackNavigation();
    }

    @Override
    protected void initView() {
        super.initView();

        // 初始化主列表
        adapter = new OrderRecordAdapter(this, 2);
        adapter.setDeleteMode(true);
        pullListView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        showLoading();
        requestUnliquidatedOrders();
    }

    protected void requestUnliquidatedOrders() {
        // Paging comes from the base class fields pageIndex and startPos, so the request always
        // reflects the latest page state.
        StoreApi2.pullOrders(this, 2, 14, null, null, pageIndex, startPos,
                new ListBaseActivity.ListDataCallback<DataResponse<List<BizOrder>>>(
                        adapter, "暂没有订单记录", R.drawable.app_alert_common) {
                });
    }

    @Override
    protected void loadMore() {
        // The super call runs first so the request uses the paging values it leaves behind;
        // resetPage below follows the same order.
        super.loadMore();
        requestUnliquidatedOrders();
    }

    @Override
    protected void resetPage() {
        super.resetPage();
        requestUnliquidatedOrders();
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_priradex_order_changed":
                // Any order change reported by broadcast reloads the list from the first page.
                resetPage();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        // This action must match the case in onBroadcastReceived; returning true asks the base
        // class to register the receiver.
        intentFilter.addAction("action_priradex_order_changed");
        return true;
    }

}

/*
 * Shows a paged list of orders from StoreApi2.pullOrders, called with the fixed arguments 2 and
 * 13, in an OrderListAdapter. The first load, load-more and reset all end in loadOrders, which
 * passes the inherited pageIndex and startPos. Each IxdaFenOrderStatusChangedEvent posted on the
 * EventBus resets the list, so order changes made on other screens show up here.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.Intent;

import app.store.StoreApi2;
import app.util.IntentThrottle;

import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderStatusChangedEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.BizOrder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ixdafen.adapter.OrderListAdapter;
import cc.fentefen.youbiquan.R;

/**
 * Desc: 我作为代理，我的回收站订单
 */
public class IxdaFenAgentDeletedOrderActivity extends ListBaseActivity {

    private OrderListAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, IxdaFenAgentDeletedOrderActivity.class);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected boolean shouldInit() {
        // Pairs with the unregister in onDestroy; without both, a closed screen would stay
        // subscribed to the bus.
        EventBus.getDefault().register(this);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitle("我的代理订单回收站");
    }

    @Override
    protected void initView() {
        super.initView();
        adapter = new OrderListAdapter(this);
        pullListView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Only the first load shows the loading state; loadMore and resetPage fetch without it.
        showLoading();
        loadOrders();
    }

    protected void loadOrders() {
        // ListDataCallback gets the adapter and the empty-list text and icon for a response with
        // no orders.
        StoreApi2.pullOrders(this, 2, 13,
                null, null, pageIndex, startPos, new ListDataCallback<DataResponse<List<BizOrder>>>(adapter, "没有删除的订单", R.drawable.app_alert_common){});
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void orderStatusChanged(IxdaFenOrderStatusChangedEvent event) {
        resetPage();
    }

    @Override
    protected void loadMore() {
        // super runs first, so loadOrders reads pageIndex and startPos as the base class left
        // them.
        super.loadMore();
        loadOrders();
    }

    @Override
    protected void resetPage() {
        super.resetPage();
        loadOrders();
    }
}

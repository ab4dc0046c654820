/*
 * Lists order records from StoreApi2.pullOrders, called with the fixed arguments 2 and 7, in an
 * OrderRecordAdapter with delete mode turned on. Initial load, load-more and reset each call
 * loadOrders with the inherited pageIndex and startPos. An IxdaFenOrderStatusChangedEvent on the
 * EventBus triggers resetPage, so the list is fetched again after an order changes elsewhere.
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

import priradex.adapter.OrderRecordAdapter;
import cc.fentefen.youbiquan.R;

/**
 * Desc: 邮币圈 仲裁
 */
public class IxdaFenArbitrationActivity extends ListBaseActivity {

    private OrderRecordAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, IxdaFenArbitrationActivity.class);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected boolean shouldInit() {
        // Registered for the life of the activity; onDestroy unregisters it, so both calls must
        // stay paired.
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
        toolbar.setTitle("仲裁");
    }

    @Override
    protected void initView() {
        super.initView();
        adapter = new OrderRecordAdapter(this, 2);
        // Delete mode is set before the adapter is attached to the list.
        adapter.setDeleteMode(true);
        pullListView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // The loading state is shown only for the first fetch, not for paging or resets.
        showLoading();
        loadOrders();
    }

    protected void loadOrders() {
        // Empty results make ListDataCallback show the given text and icon through the adapter.
        StoreApi2.pullOrders(this, 2, 7,
                null, null, pageIndex, startPos, new ListDataCallback<DataResponse<List<BizOrder>>>(adapter, "没有订单记录", R.drawable.app_alert_common){});
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void orderStatusChanged(IxdaFenOrderStatusChangedEvent event) {
        // Delivered on the main thread, so the list reset runs on the UI thread.
        resetPage();
    }

    @Override
    protected void loadMore() {
        super.loadMore();
        loadOrders();
    }

    @Override
    protected void resetPage() {
        // The base reset runs before the fetch, so the request uses the reset pageIndex and
        // startPos.
        super.resetPage();
        loadOrders();
    }
}

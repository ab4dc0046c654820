/*
 * Lists the user's deleted orders in a paged list and reloads from the start whenever an order's
 * status changes. shouldInit registers with EventBus and onDestroy unregisters. loadData, loadMore
 * and resetPage all fetch through loadDeletedOrders using the current page state from
 * ListBaseActivity.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.Intent;

import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderStatusChangedEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.BizOrder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util.IntentThrottle;

import app.store.StoreApi2;
import priradex.adapter.OrderRecordAdapter;
import cc.fentefen.youbiquan.R;

/**
 * 现货商城 订单回收站
 */
public class IxdaFenDeletedOrderActivity extends ListBaseActivity {

    private OrderRecordAdapter adapter;

    public static void start(Context context) {
        IntentThrottle.startActivity(context, new Intent(context, IxdaFenDeletedOrderActivity.class));
    }

    /**
     * Delivered on the main thread, so the reset may touch the list views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void orderStatusChanged(IxdaFenOrderStatusChangedEvent event) {
        resetPage();
    }

    @Override
    protected boolean shouldInit() {
        // Registered before the views exist; paired with the unregister in onDestroy.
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
        toolbar.setTitleText("订单回收站");
    }

    @Override
    protected void initView() {
        super.initView();
        // Created before any load, because loadDeletedOrders hands this adapter to its callback.
        adapter = new OrderRecordAdapter(this, 2);
        pullListView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        showLoading();
        loadDeletedOrders();
    }

    /** 加载删除的订单 */
    protected void loadDeletedOrders() {
        // pageIndex and startPos come from the base class. The callback fills the adapter and
        // shows the given message and icon when nothing is returned.
        StoreApi2.pullOrders(this, 2, 12, null, null, pageIndex, startPos, new ListDataCallback<DataResponse<List<BizOrder>>>(adapter, "没有删除的订单", R.drawable.app_alert_common) {
        });
    }

    @Override
    protected void loadMore() {
        // The base call runs first, so any paging state it changes is in place before the request
        // reads it.
        super.loadMore();
        loadDeletedOrders();
    }

    @Override
    protected void resetPage() {
        super.resetPage();
        loadDeletedOrders();
    }

}

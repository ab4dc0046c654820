/*
 * Paged list of abnormal orders of the type given in the start intent; missing extras default to
 * 0. shouldInit reads type and uid, initView builds an OrderRecordAdapter for that type, and
 * loadAbnormalOrders fetches one page through StoreApi2.pullAbnormalOrders using the base class's
 * pageIndex and startPos, handing results to ListDataCallback with the adapter. Paging is reset
 * and the first page refetched on load, whenever resetPage runs, and when an
 * action_priradex_order_changed broadcast arrives.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velnorel.base.ui.ListBaseActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.BizOrder;

import java.util.List;

import app.store.StoreApi2;
import app.util.IntentThrottle;
import priradex.adapter.OrderRecordAdapter;
import cc.fentefen.youbiquan.R;

/**
 * 异常订单列表
 */
public class PriradexAbnormalOrderActivity extends ListBaseActivity {

    private OrderRecordAdapter adapter;
    private int type;
    private long uid;

    public static void start(Context context, int orderStatus, long uid) {
        Intent intent = new Intent(context, PriradexAbnormalOrderActivity.class);
        intent.putExtra("extra_type", orderStatus);
        intent.putExtra("extra_uid", uid);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected boolean shouldInit() {
        type = getIntent().getIntExtra("extra_type", 0);
        uid = getIntent().getLongExtra("extra_uid", 0);
        return true;
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitle(getString(R.string.priradex_abnormal_orders));
        setupBackNavigation();
    }

    @Override
    protected void initView() {
        super.initView();
        adapter = new OrderRecordAdapter(this, type);
        // Only type 2 switches the adapter into delete mode; every other type keeps the adapter's
        // default.
        if (type == 2) {
            adapter.setDeleteMode(true);
        }
        pullListView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // This calls the base resetPage and not the override, because the override also fetches
        // and loadData would then request the first page twice.
        super.resetPage();
        loadAbnormalOrders();
    }

    protected void loadAbnormalOrders() {
        StoreApi2.pullAbnormalOrders(this, type, pageIndex, startPos, new ListDataCallback<DataResponse<List<BizOrder>>>(adapter, "没有订单了", R.drawable.app_alert_common) {
        });

    }

    @Override
    protected void loadMore() {
        // super.loadMore runs first, so the fetch below uses the paging values it leaves behind.
        super.loadMore();
        loadAbnormalOrders();
    }

    @Override
    protected void resetPage() {
        super.resetPage();
        loadAbnormalOrders();
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_priradex_order_changed":
                resetPage();
                break;
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        intentFilter.addAction("action_priradex_order_changed");
        return true;
    }
}

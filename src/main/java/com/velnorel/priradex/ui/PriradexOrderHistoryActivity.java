/*
 * Shows the status-change timeline of one order. The order id comes from the launching intent, and
 * initView requests that order's state history. On success it wraps the returned list in a
 * TimelineAdapter and attaches it to a vertically stacked RecyclerView. The list is fetched only
 * once, when the view is built.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.BizOrder;
import com.zx.datamodels.store.entity.OrderStatusHistory;

import priradex.adapter.TimelineAdapter;
import app.callback.ResponseCallback;
import app.store.StoreApi2;
import app.util.IntentThrottle;
import app.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class PriradexOrderHistoryActivity extends SwipeBackActivity {

    /**
     * Set to 0 when the intent has no id extra, and that 0 is then sent to the history request.
     */
    private Long orderId;

    private List<OrderStatusHistory> history = new ArrayList<>();

    private RecyclerView recyclerView;
    private TimelineAdapter adapter;

    public static void start(Context context, Long orderId) {
        Intent intent = new Intent(context, PriradexOrderHistoryActivity.class);
        intent.putExtra("extra_order_id", orderId);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutResource(this, "priradex_order_history_listview");
    }

    @Override
    protected boolean shouldInit() {
        orderId = getIntent().getLongExtra("extra_order_id", 0L);
        return true;
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitleText(getString(ResourceUtil.getStringResource(this, "priradex_order_history")));

        setupBackNavigation();
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewByName("recyclerView");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The request is made directly from initView. Each successful response builds a fresh
        // adapter around the returned list and replaces the one on the RecyclerView.
        StoreApi2.pullOrderStateHistory(this, orderId, new ResponseCallback<DataResponse<List<OrderStatusHistory>>>() {
            @Override
            protected void onSuccess(DataResponse<List<OrderStatusHistory>> response) {
                List<OrderStatusHistory> history = response.getData();
                adapter = new TimelineAdapter(PriradexOrderHistoryActivity.this, history);
                recyclerView.setAdapter(adapter);
            }
        });
    }


    /**
     * Returns early for a null order and otherwise only hides the loading indicator.
     */
    protected void bindOrder(BizOrder order) {
        if (order == null) return;

        hideLoading();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {

    }

}

/*
 * Paged list of order records fetched with StoreApi2.pullOrders into an OrderRecordAdapter. The
 * type argument decides how it refreshes. Type 2 subscribes to EventBus order status and filter
 * events and puts the adapter in delete mode. Type 1 registers for the local broadcasts
 * "action_priradex_order_changed" (which BuyerRemarkFragment sends after saving a remark) and
 * "action_priradex_order_filter_changed". Each trigger restarts paging from the first page. When
 * the host is PriradexOrderListActivity, that activity's sale/buy flag is added to the query.
 */
package com.velnorel.priradex.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import app.list.PageListFragment;
import app.store.StoreApi2;
import app.util.ResourceUtil;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderFilterChangedEvent;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderStatusChangedEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.BizOrder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import priradex.adapter.OrderRecordAdapter;

/**
 * 现货交易市场
 */
public class PriradexOrderListFragment extends PageListFragment {

    private OrderRecordAdapter orderListAdapter;

    /**
     * Decides the subscriptions, delete mode, and the order kind passed to the adapter and to
     * pullOrders.
     */
    private int type;

    /**
     * Passed unchanged to pullOrders.
     */
    private int orderStatusType;

    public static PriradexOrderListFragment newInstance(int type, int pageNumber, int orderStatusType) {
        PriradexOrderListFragment fragment = new PriradexOrderListFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        args.putInt("extra_order_status_type", orderStatusType);
        args.putInt("cur_page", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void orderStatusChanged(IxdaFenOrderStatusChangedEvent event){
       resetPaging();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void orderFilterChanged(IxdaFenOrderFilterChangedEvent event){
        resetPaging();
    }

    @Override
    protected boolean shouldLoadContent() {
        super.shouldLoadContent();
        if (getArguments() != null) {
            type = getArguments().getInt("extra_type");
            orderStatusType = getArguments().getInt("extra_order_status_type");
        }

        // Only type 2 registers, which is why onDestroy checks isRegistered before unregistering.
        if (type == 2) {
            EventBus.getDefault().register(this);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    protected void findViews() {
        super.findViews();

        orderListAdapter = new OrderRecordAdapter((BaseActivity) getActivity(), type);

        if(type == 2){
            orderListAdapter.setDeleteMode(true);
        }

        listView.setAdapter(orderListAdapter);
    }

    @Override
    protected void resetPaging() {
        super.resetPaging();
        loadFromSource("network_else_cache");
    }

    @Override
    protected void nextPage() {
        super.nextPage();
        loadFromSource(null);
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {

            case "action_priradex_order_changed":
                resetPaging();
                break;

            case "action_priradex_order_filter_changed":
                resetPaging();
                break;
        }
    }

    @Override
    protected void registerActions(IntentFilter intentFilter) {
        // Reads type from the arguments here as well, independent of shouldLoadContent.
        type = getArguments().getInt("extra_type");

        // Other types register no actions and so receive no broadcasts.
        if (type == 1) {
            intentFilter.addAction("action_priradex_order_changed");
            intentFilter.addAction("action_priradex_order_filter_changed");
        }
    }

    @Override
    protected void loadFromSource(String loadSource) {

        // Stays null unless the host is PriradexOrderListActivity.
        Boolean saleBuyFlag = null;

        FragmentActivity activity = getActivity();

        if (activity instanceof PriradexOrderListActivity) {
            saleBuyFlag = ((PriradexOrderListActivity) activity).getSaleBuyFlag();
        }

        // pageNumber and startPos are the base class's paging state. The listener gets the
        // adapter, a no-orders message and the common alert drawable.
        StoreApi2.pullOrders(getActivity(), type, orderStatusType, saleBuyFlag, null, pageNumber, startPos, new
                PageResponseListener<DataResponse<List<BizOrder>>>(orderListAdapter, "暂没有订单记录", ResourceUtil
                        .getDrawableResource(getActivity(), "app_alert_common")) {
                });
    }
}

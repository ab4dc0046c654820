/*
 * Shows a three-tab pager of agent orders, with one list page per status. The pager reads the
 * requested status from its arguments in shouldLoadContent, picks the first tab from that status,
 * and builds each page with the status at its position. Each page registers on the default
 * EventBus, reloads from the start when an order status or the host's filter changes, and pulls
 * orders through StoreApi2. The order type comes from the host when the host is
 * IxdaFenAgentOrderPagerActivity.
 */
package com.velnorel.priradex.ui.ixdafen.order;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import app.list.LazyLoadFragment;
import app.list.PageListFragment;
import app.list.TabFragment;
import app.store.StoreApi2;
import app.util.ResourceUtil;

import com.velnorel.priradex.model.eventBus.IxdaFenAgentOrderFilterChangedEvent;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderStatusChangedEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.BizOrder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import ixdafen.adapter.OrderListAdapter;

/**
 * 我作为代理的现货订单: 全部(5) / 待处理(6) / 已处理(9)
 */
public class IxdaFenAgentOrderPagerFragment extends TabFragment {

    /**
     * 每个页签对应的订单状态类型
     */
    private static final int[] STATUS_TYPES = {5, 6, 9};

    /**
     * Stays 0 when no arguments are set; 0 matches no entry of STATUS_TYPES, so the first tab is
     * shown.
     */
    private int orderStatusType;

    public static IxdaFenAgentOrderPagerFragment newInstance(int orderStatusType) {
        IxdaFenAgentOrderPagerFragment fragment = new IxdaFenAgentOrderPagerFragment();
        Bundle args = new Bundle();
        args.putInt("extra_order_status_type", orderStatusType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean shouldLoadContent() {
        super.shouldLoadContent();
        if (getArguments() != null) {
            orderStatusType = getArguments().getInt("extra_order_status_type");
        }
        // Returns true even without arguments, so the pager still loads on its first tab.
        return true;
    }

    @Override
    protected List<String> getTabTitles() {
        List<String> titles = new ArrayList<String>();
        // Titles must stay in the same order as STATUS_TYPES, because createPage and
        // getInitialIndex index that array by tab position.
        titles.add("全部");
        titles.add("待处理");
        titles.add("已处理");
        return titles;
    }

    // 传入的订单状态决定先显示哪个页签, 其他值显示"全部"
    @Override
    protected int getInitialIndex() {
        for (int i = 0; i < STATUS_TYPES.length; i++) {
            if (STATUS_TYPES[i] == orderStatusType) {
                // For example, status 9 matches index 2 and opens 已处理, while status 7 matches
                // nothing and falls through to 0.
                return i;
            }
        }
        return 0;
    }

    @Override
    protected LazyLoadFragment createPage(int position) {
        // position must be below STATUS_TYPES.length (3); for example, tab 1 builds a page for
        // status 6.
        return AgentOrderListFragment.newInstance(position, STATUS_TYPES[position]);
    }

    /**
     * 一个状态的代理订单列表, 按宿主界面的担保/非担保筛选
     */
    public static class AgentOrderListFragment extends PageListFragment {

        private OrderListAdapter orderListAdapter;

        private int orderStatusType;

        public static AgentOrderListFragment newInstance(int pageNumber, int orderStatusType) {
            AgentOrderListFragment fragment = new AgentOrderListFragment();
            Bundle args = new Bundle();
            args.putInt("extra_order_status_type", orderStatusType);
            // cur_page holds the tab position passed from createPage.
            args.putInt("cur_page", pageNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected boolean isToolbarHidden() {
            return true;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void orderStatusChanged(IxdaFenOrderStatusChangedEvent event) {
            // Runs on the main thread; any order status change restarts paging, which reloads the
            // list.
            resetPaging();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void orderFilterChanged(IxdaFenAgentOrderFilterChangedEvent event) {
            // A change in the host's filter restarts paging, so the list is fetched again with the
            // current order type.
            resetPaging();
        }

        @Override
        protected boolean shouldLoadContent() {
            super.shouldLoadContent();
            if (getArguments() != null) {
                orderStatusType = getArguments().getInt("extra_order_status_type");
            }
            // Registration happens here, not at creation; onDestroy checks isRegistered before it
            // unregisters, in case this never ran.
            EventBus.getDefault().register(this);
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
            orderListAdapter = new OrderListAdapter(getActivity());
            orderListAdapter.setDeletable(true);
            listView.setAdapter(orderListAdapter);
        }

        @Override
        protected void resetPaging() {
            super.resetPaging();
            // A reset asks for network_else_cache, while nextPage passes null as the load source.
            loadFromSource("network_else_cache");
        }

        @Override
        protected void nextPage() {
            super.nextPage();
            loadFromSource(null);
        }

        @Override
        protected void loadFromSource(String loadSource) {
            // orderType is passed as null when the host is any other activity.
            Integer orderType = null;
            FragmentActivity activity = getActivity();
            if (activity instanceof IxdaFenAgentOrderPagerActivity) {
                orderType = ((IxdaFenAgentOrderPagerActivity) activity).getOrderType();
            }

            // pageNumber and startPos are inherited from PageListFragment; the listener gets the
            // adapter, an empty-list message and an alert drawable.
            StoreApi2.pullOrders(getActivity(), 2, orderStatusType, null, orderType, pageNumber, startPos,
                    new PageResponseListener<DataResponse<List<BizOrder>>>(orderListAdapter, "暂没有代理订单",
                            ResourceUtil.getDrawableResource(getActivity(), "app_alert_common")) {
                    });
        }
    }
}

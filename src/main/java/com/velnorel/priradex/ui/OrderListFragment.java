/*
 * Shows one page of successful order history in a list, fetched through StoreApi2 with a callback
 * that fills the DealHistoryAdapter. The list type comes from the fragment arguments, and for type
 * 1 the host activity's selected exchanges filter the request. A data-set observer registered with
 * the host activity either reloads the list from the network or marks it dirty. The callback
 * clears the dirty flag after a successful load.
 */
package com.velnorel.priradex.ui;

import android.database.DataSetObserver;
import android.os.Bundle;

import priradex.adapter.DealHistoryAdapter;
import app.list.BaseListFragment;
import app.list.CurrentIndexProvider;
import cc.fentefen.youbiquan.R;
import app.store.StoreApi2;
import app.util.DataSetRegistrar;

import java.util.List;

/**
 * Description:订单列表
 */

public class OrderListFragment extends BaseListFragment {

    /**
     * Stores the list type under extra_type, which shouldLoadContent reads back, along with the
     * page position under cur_page.
     */
    public static OrderListFragment newInstance(int type, int page) {
        OrderListFragment olf = new OrderListFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        args.putInt("cur_page", page);
        olf.setArguments(args);
        return olf;
    }

    // 列表类型，默认为 1
    private int listType;
    private DealHistoryAdapter adapter;

    @Override
    protected boolean shouldLoadContent() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing extra_type gives 1. With no arguments at all, listType keeps its field
            // value of 0.
            listType = args.getInt("extra_type", 1);
        }
        return true;
    }

    protected boolean isCacheable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof DataSetRegistrar) {
            ((DataSetRegistrar) getActivity()).registerObserver(dataObserver);
        }
    }


    boolean dataDirty = false;

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Reloads at once only when the view exists and this page is the tab the parent shows.
            // Otherwise the reload is deferred by setting dataDirty, which onContentReady and
            // onPrimaryAction check.
            if (viewCreated &&
                    pageIndex == ((CurrentIndexProvider) getParentFragment()).getCurrentIndex()) {
                loadFromSource("network_only");
            } else {
                dataDirty = true;
            }
        }
    };

    @Override
    protected void onContentReady(boolean fromCache) {
        if (!fromCache && dataDirty) {
            loadFromSource("network_only");
        }
    }

    @Override
    public void onPrimaryAction() {
        super.onPrimaryAction();
        if (dataDirty) {
            loadFromSource("network_only");
        }
    }

    @Override
    public void onDestroy() {
        if (getActivity() instanceof DataSetRegistrar) {
            ((DataSetRegistrar) getActivity()).unregisterObserver(dataObserver);
        }
        super.onDestroy();
    }

    @Override
    protected void findViews() {
        super.findViews();
        // The adapter takes listType at construction, so it uses whatever value shouldLoadContent
        // has set by now.
        adapter = new DealHistoryAdapter(getActivity(), listType);
        listView.setAdapter(adapter);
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
    protected void loadFromSource(String cacheMode) {
        List<String> exchangeIds = null;
        // Only type 1 sends the exchange filter, and that path needs the host to be a
        // PriradexMainActivity. Other types pass null.
        if (listType == 1) {
            exchangeIds = ((PriradexMainActivity) getActivity()).getSelectedExchangeIdList();
        }
        StoreApi2.pullSuccessOrderHistory(getActivity(), listType, exchangeIds, currentPage, startPos, cacheMode, new OrderListCallback(this,
                adapter, "暂没有成交记录", R.drawable.app_alert_common));
    }

}

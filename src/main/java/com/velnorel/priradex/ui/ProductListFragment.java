/*
 * Lists records for one tab of RecordsFragment, loading pages through StoreApi2 into a
 * KaibanRecordAdapter. The tab position decides the pageType sent with each request, and the host
 * activity's selected exchanges filter every request. A data-set observer on the host activity
 * either reloads the visible tab from the network or marks this one dirty. ProductListCallback
 * clears the flag after a successful load.
 */
package com.velnorel.priradex.ui;

import android.database.DataSetObserver;
import android.os.Bundle;

import priradex.adapter.KaibanRecordAdapter;
import app.list.PageListFragment;
import app.list.TabFragment;
import app.store.StoreApi2;
import app.util.DataSetRegistrar;
import app.util.ResourceUtil;

import java.util.List;

/**
 * Description:产品信息列表
 */

public class ProductListFragment extends PageListFragment {

    /**
     * Only the tab position is stored. pageType is derived from it in shouldLoadContent.
     */
    public static ProductListFragment newInstance(int pageIndex) {
        ProductListFragment plf = new ProductListFragment();
        Bundle args = new Bundle();
        args.putInt("cur_page", pageIndex);
        plf.setArguments(args);
        return plf;
    }

    private KaibanRecordAdapter adapter;
    // pageType 0 -- 待开板  1 -- 已开板  2 -- 未上市
    private int pageType;

    protected boolean isCacheable() {
        return true;
    }

    @Override
    protected boolean shouldLoadContent() {
        super.shouldLoadContent();
        // Maps tab position to request type: tab 0 gives 2, tab 1 gives 0 and tab 2 gives 1,
        // matching the field comment and RecordsFragment's tab order. Any other index leaves
        // pageType unchanged, initially 0.
        switch (pageIndex) {
            case 0:
                pageType = 2;
                break;
            case 1:
                pageType = 0;
                break;
            case 2:
                pageType = 1;
                break;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof DataSetRegistrar) {
            ((DataSetRegistrar) getActivity()).registerObserver(dataObserver);
        }
    }


    @Override
    protected void findViews() {
        super.findViews();
        adapter = new KaibanRecordAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() instanceof DataSetRegistrar) {
            ((DataSetRegistrar) getActivity()).unregisterObserver(dataObserver);
        }
    }

    boolean dataDirty = false;
    private DataSetObserver dataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            // Only the visible, already-built tab reloads immediately. Other tabs set dataDirty
            // and reload when their content next arrives from the network or on onPrimaryAction.
            if (viewCreated &&
                    pageIndex == ((TabFragment) getParentFragment()).getCurrentIndex()) {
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
    protected void resetPaging() {
        super.resetPaging();
        loadFromSource("network_else_cache");
    }

    @Override
    protected void nextPage() {
        super.nextPage();
        loadFromSource(null);
    }

    // 从源加载数据
    @Override
    protected void loadFromSource(String cacheMode) {
        // The host must be PriradexMainActivity, which supplies the selected exchange filter.
        List<String> exchangeIds = ((PriradexMainActivity) getActivity()).getSelectedExchangeIdList();
        // pageNumber and startPos are paging fields from PageListFragment.
        StoreApi2.pullHostStockProductHistory(getActivity(), null, pageType, exchangeIds, pageNumber, startPos, new ProductListCallback(this, adapter,
                "暂没有包托记录", ResourceUtil.getDrawableResource(getActivity(), "app_alert_common")));
    }
}

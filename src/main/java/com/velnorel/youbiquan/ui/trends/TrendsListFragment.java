/*
 * Lists followed users' feeds page by page inside a parent tab host. On creation a page loads only
 * when it is the host's current page; otherwise it waits for onPrimaryAction from the tab host.
 * Login, new-post and deleted-post broadcasts refresh the list, and logout empties the adapter
 * without reloading. Paging state lives in the base class as pageIndex and startPos, which every
 * request passes on.
 */
package com.velnorel.youbiquan.ui.trends;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import app.feed.adapter.TrendsAdapter;
import app.api2.ApiRequests;
import app.feed.DisplayFlags;
import app.util.ActionCallback;
import app.util.ListViewUtils;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.fragment.BaseListFragment;
import com.velnorel.common.utils.NetworkUtils;
import com.velnorel.youbiquan.ui.MainActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.bean.BizFeed;

import java.util.List;

public class TrendsListFragment extends BaseListFragment implements MainActivity.TabFragmentCallback, ActionCallback {

    private static final String ARG_CUR_PAGE = "cur_page";
    private TrendsAdapter trendsAdapter;
    private View alertLoadingView;
    private int curPage;
    private boolean pendingLoad;
    private boolean networkAvailable;

    /**
     * The page index is stored in the arguments bundle so it is still there when the system
     * recreates the fragment.
     */
    public static TrendsListFragment newInstance(int curPage) {
        TrendsListFragment fragment = new TrendsListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CUR_PAGE, curPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trends_list;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.page_loading_view;
    }

    @Override
    protected boolean shouldLoadContent() {
        if (getArguments() != null) {
            // curPage stays 0 when there are no arguments.
            curPage = getArguments().getInt(ARG_CUR_PAGE, 0);
        }
        return true;
    }

    @Override
    protected void findViews() {
        super.findViews();
        alertLoadingView = rootView.findViewById(R.id.alert_loading_view);
        // The loading view and the list are both padded by the tab bar height; clipToPadding false
        // lets rows scroll into that padding.
        alertLoadingView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.tabbar_height));
        listView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.tabbar_height));
        listView.setClipToPadding(false);
        trendsAdapter = new TrendsAdapter(getActivity(), 0, loadingDialog);
        listView.setAdapter(trendsAdapter);
    }

    @Override
    protected void initData() {
        showLoadingView();
        // 只有当前显示的页才加载
        if (curPage == ((PageHost) getParentFragment()).getCurrentPage()) {
            loadTrends("cache_then_network_2");
        }
    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_login_success":
            case "action_send_trends_success":
            case "action_delete_trends_success":
                // TrendsDetailActivity sends action_delete_trends_success after a successful
                // delete.
                onRefresh();
                break;
            case "action_logout":
                if (trendsAdapter != null) {
                    trendsAdapter.clearItems();
                    trendsAdapter.notifyDataSetChanged();
                }
                break;
        }

    }

    @Override
    protected void registerActions(IntentFilter filter) {
        filter.addAction("action_login_success");
        filter.addAction("action_logout");
        filter.addAction("action_send_trends_success");
        filter.addAction("action_delete_trends_success");
    }

    @Override
    protected void loadNextPage() {
        super.loadNextPage();
        loadTrends(null);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        loadTrends("network_else_cache");
    }

    private void loadTrends(String cachePolicy) {
        // The callback subclass is empty, so filling the adapter and the empty-state message come
        // from the base ListDataCallback.
        ApiRequests.fetchFollowedFeeds(getActivity(), pageIndex, startPos, cachePolicy, new ListDataCallback<DataResponse<List<BizFeed>>>(trendsAdapter, "还没有动态", R.drawable.app_alert_common) {

        });
    }

    @Override
    public void onSecondaryAction() {

    }

    @Override
    public void onPrimaryAction() {
        // pendingLoad is set by the first loadIfVisible(). After that, a reload happens only if
        // a network is connected now.
        if (pendingLoad) {
            hideLoadingView();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadIfVisible();
            }
        } else {
            loadIfVisible();
        }
    }

    private void loadIfVisible() {
        // Set before the checks, so every later onPrimaryAction goes through the network-checked
        // branch. networkAvailable is recorded, but the load below runs either way.
        pendingLoad = true;
        if (getActivity() == null) {
            hideLoadingView();
            return;
        }
        boolean available = NetworkUtils.isNetworkAvailable(getActivity());
        if (available) {
            networkAvailable = true;
        } else {
            networkAvailable = false;
        }
        loadTrends("cache_then_network_2");
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onTabReselected() {
        // Reselecting the tab scrolls the list back to the top.
        ListViewUtils.scrollToTop(listView, false);
    }

    @Override
    public void onTabSelected() {
        ListViewUtils.scrollToTop(listView, true);
    }
}

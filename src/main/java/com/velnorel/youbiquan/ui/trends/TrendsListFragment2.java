/*
 * Shows one page of a paged feed list fetched by topic type through fetchTopicTypeFeeds, with a
 * new ListLoadCallback filling the shared adapter. The page number and type come from the creation
 * arguments. The first load runs only when this page is the parent PageHost's current page.
 * Refreshes, paging, trend broadcasts and primary actions each fetch again with their own cache
 * mode, while loaded and connected record the last reload for onPrimaryAction to check.
 */
package com.velnorel.youbiquan.ui.trends;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.fragment.BaseListFragment;
import com.velnorel.common.utils.NetworkUtils;
import com.velnorel.youbiquan.ui.MainActivity;

import app.api2.ApiRequests;
import app.feed.DisplayFlags;
import app.feed.adapter.TrendsAdapter;
import app.util.ActionCallback;
import app.util.ListViewUtils;

public class TrendsListFragment2 extends BaseListFragment implements
        MainActivity.TabFragmentCallback, ActionCallback {

    private static final String pageArgKey = "cur_page";
    private TrendsAdapter adapter;

    /**
     * Identifies this fragment within its PageHost parent; initData compares it with the parent's
     * current page.
     */
    private int page;
    /**
     * The topic type sent with every fetch.
     */
    private int type;
    private View alertLoadingView;
    private boolean connected;
    private boolean loaded;


    /**
     * page and type are stored in the arguments and read back in shouldLoadContent before any
     * fetch.
     */
    public static TrendsListFragment2 newInstance(int page,int type) {
        TrendsListFragment2 f = new TrendsListFragment2();
        Bundle args = new Bundle();
        args.putInt(pageArgKey, page);
        args.putInt("extra_type",type);
        f.setArguments(args);
        return f;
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
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the arguments are missing, page and type stay at 0.
            page = bundle.getInt(pageArgKey, 0);
            type  = bundle.getInt("extra_type",0);
        }
        return true;
    }

    @Override
    protected void findViews() {
        super.findViews();
        alertLoadingView = rootView.findViewById(R.id.alert_loading_view);


        alertLoadingView.setPadding(0, 0, 0,
                getResources().getDimensionPixelSize(R.dimen.tabbar_height));
        // Bottom padding with clipToPadding off lets rows draw under the tab bar while the last
        // row can still scroll above it.
        listView.setPadding(0, 0, 0,
                getResources().getDimensionPixelSize(R.dimen.tabbar_height));
        listView.setClipToPadding(false);

        adapter = new TrendsAdapter(getActivity(), DisplayFlags.FLAG_1, loadingDialog);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The loading view is shown either way. The check below casts the parent to PageHost, so
        // the parent fragment must implement it or the cast throws.
        showLoadingView();
        // 宿主页面不一致时，不加载数据
        if (page == ((PageHost) getParentFragment()).getCurrentPage()) {
            loadFeeds("cache_then_network_2");
        }
    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        String action = intent.getAction();
        // Posting or deleting a trend refreshes the list; other actions do nothing.
        switch (action) {
            case "action_send_trends_success":
            case "action_delete_trends_success":
                onRefresh();
                break;

        }
    }

    @Override
    protected void registerActions(IntentFilter filter) {
        // These must match the cases handled in onBroadcastReceived.
        filter.addAction("action_send_trends_success");
        filter.addAction("action_delete_trends_success");
    }

    @Override
    protected void loadNextPage() {
        super.loadNextPage();
        // The base class runs first so any paging state it updates is in place before the fetch,
        // which passes a null cache mode.
        loadFeeds( null);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // A refresh uses network_else_cache, while the initial load and reloads use
        // cache_then_network_2.
        loadFeeds("network_else_cache");
    }

    private void loadFeeds(String cacheMode) {
        // type, pageIndex and startPos choose the request. Each call builds a new ListLoadCallback
        // bound to the shared adapter, with a message and image passed through to the base
        // callback.
        ApiRequests.fetchTopicTypeFeeds(getActivity(), type,pageIndex, startPos, cacheMode, new ListLoadCallback(this,adapter,"还没有动态",R.drawable.app_alert_common));

    }

    @Override
    public void onSecondaryAction() {
    }

    @Override
    public void onPrimaryAction() {
        // The first call always loads. Later calls hide the loading view and reload only if
        // Wi-Fi is up now, or the last reload saw no network and a network is up now.
        if(loaded){
            hideLoadingView();
            if(NetworkUtils.isWifiConnected(getActivity())
                    || (!connected && NetworkUtils.isNetworkAvailable(getActivity()))){
                reloadData();
            }
        }else{
            reloadData();
        }
    }

    private void reloadData() {

        // loaded is set before the activity check, so a reload without an activity still makes
        // later primary actions take the loaded branch.
        loaded = true;
        if(getActivity() == null){
            hideLoadingView();
        }else{
            // The next onPrimaryAction reads this: if it is false and a network is available then,
            // a reload is forced.
            if(NetworkUtils.isNetworkAvailable(getActivity())){
                connected = true;
            }else{
                connected = false;
            }

            loadFeeds("cache_then_network_2");
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onTabReselected() {
        // Reselecting scrolls to the top with false; selecting the tab passes true.
        ListViewUtils.scrollToTop(listView, false);
    }

    @Override
    public void onTabSelected() {
        ListViewUtils.scrollToTop(listView, true);
    }


}

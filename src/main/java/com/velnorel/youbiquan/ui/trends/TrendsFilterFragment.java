/*
 * Shows a paged feed list for the type given at creation, fetched through fetchDiscussionFeeds
 * with a new FilterLoadCallback that fills the shared adapter. Loads start from initData,
 * onPrimaryAction, refresh, paging, filter clicks, trend broadcasts and a props purchase event,
 * and each passes its own cache mode. pageIndex and startPos, inherited from the base class, carry
 * the paging position between these calls. A filter click updates selectedType, the tab highlights
 * and analytics, then clears the list and fetches again from a reset position. The loaded and
 * connected fields record whether a reload has run and whether it saw a network, and they gate
 * later primary actions.
 */
package com.velnorel.youbiquan.ui.trends;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.model.eventBus.BuyPropsSuccessEvent;
import com.velnorel.base.ui.fragment.BaseListFragment;
import com.velnorel.base.widget.LoadingImageView;
import com.velnorel.common.utils.NetworkUtils;
import com.velnorel.youbiquan.ui.MainActivity;

import app.api2.ApiRequests;
import app.feed.DisplayFlags;
import app.feed.adapter.HotTopicAdapter;
import app.feed.adapter.TrendsAdapter;
import app.util.ActionCallback;
import app.util.ListViewUtils;
import app.util.StatEvents;

import org.greenrobot.eventbus.ThreadMode;

public class TrendsFilterFragment extends BaseListFragment implements
        MainActivity.TabFragmentCallback, ActionCallback {

    private static final String pageArgKey = "cur_page";

    /**
     * These are the filter codes held in selectedType; onClick, selectFilter and
     * updateTabBackgrounds all switch on them, so the values must stay distinct.
     */
    public static final int allType       = 100;
    public static final int dayType       = 101;
    public static final int weekType      = 102;
    public static final int monthType     = 103;


    /**
     * The fragment starts on allType, and selectFilter ignores a click on the filter that is
     * already selected.
     */
    private int selectedType              = allType;

    private TrendsAdapter adapter;
    private View dayButton;
    private View dayBg;
    private View weekButton;
    private View weekBg;
    private View monthButton;
    private View monthBg;
    private View allButton;
    private View allBg;
    /**
     * reloadData sets this to whether a network was available at that reload, and onPrimaryAction
     * reads it.
     */
    private boolean connected;
    /**
     * This stays false until the first reloadData; after that, onPrimaryAction reloads only under
     * the network conditions it checks.
     */
    private boolean loaded;

    private View topicHeader;
    private CustomContainerGridLayout topicGrid;
    private HotTopicAdapter topicAdapter;
    private boolean topicHeaderShown;
    private View alertLoadingView;

    /**
     * The feed type read from the creation arguments in shouldLoadContent and sent with every
     * fetch.
     */
    private int type;
    private RelativeLayout container;


    /**
     * Build the fragment through this method: shouldLoadContent reads extra_type from the
     * arguments with no null check.
     */
    public static TrendsFilterFragment newInstance(int type) {
        TrendsFilterFragment f = new TrendsFilterFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trends_all;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.page_loading_view;
    }

    @SuppressWarnings("unused")
	@org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void buyPropsSuccess(BuyPropsSuccessEvent event){
        if(event.getPropsGroupId() == 2L)
            onRefresh();
    }

    @Override
    protected boolean shouldLoadContent() {
        // This registration pairs with the unregister in onDestroy, so purchase events reach the
        // fragment from content loading until it is destroyed.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // The type must be read here, before initData or any other fetch path uses it.
        type = getArguments().getInt("extra_type");
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }


    @Override
    protected void findViews() {
        super.findViews();
        alertLoadingView = rootView.findViewById(R.id.alert_loading_view);

        container = (RelativeLayout) rootView.findViewById(io.rong.imkit.R.id.container);
        // With attachToRoot true, inflate returns the container itself, so findViewById searches
        // the spinner layout that was just added inside it.
        loadingImageView = (LoadingImageView) LayoutInflater.from(getActivity()).inflate(R.layout.app_include_refresh_loading, container, true).findViewById(R.id.loading_view);
        // The spinner stays hidden until selectFilter shows it, and FilterLoadCallback.onFinish
        // hides it again.
        hideLoading(loadingImageView);
        // The filter bar is hidden in this layout, although its buttons are still looked up here
        // and bound in bindListeners.
        rootView.findViewById(R.id.filter_layout).setVisibility(View.GONE);
        allBg = rootView.findViewById(R.id.trends_all_bg);
        dayBg = rootView.findViewById(R.id.trends_day_bg);
        weekBg = rootView.findViewById(R.id.trends_week_bg);
        monthBg = rootView.findViewById(R.id.trends_month_bg);

        allButton =  rootView.findViewById(R.id.trends_all_btn);
        dayButton =  rootView.findViewById(R.id.trends_day_btn);
        weekButton =  rootView.findViewById(R.id.trends_week_btn);
        monthButton  =  rootView.findViewById(R.id.trends_month_btn);


        topicHeader = LayoutInflater.from(getActivity()).inflate(R.layout.include_hot_topic_view,null);
        topicGrid = (CustomContainerGridLayout) topicHeader.findViewById(R.id.customContainerGridLayout);
        topicHeaderShown = true;
        topicAdapter = new HotTopicAdapter(getActivity());
        topicGrid.setAdapter(topicAdapter);

        adapter = new TrendsAdapter(getActivity(), DisplayFlags.FLAG_ALL, loadingDialog);


        // A bottom padding equal to the tab bar height keeps the alert view's content clear of the
        // bar.
        alertLoadingView.setPadding(0, 0, 0,
                getResources().getDimensionPixelSize(R.dimen.tabbar_height));

        listView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        dayButton.setOnClickListener(this);
        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
    }



    @Override
    protected void initData() {
        // The first page is fetched with the cache_then_network_2 mode, the same mode reloadData
        // uses.
        showLoadingView();
        loadFeeds("cache_then_network_2");
    }




    @Override
    public void onSecondaryAction() {
    }

    @Override
    public void onPrimaryAction() {
        // After the first reload, the loading view is hidden and a reload happens only if the last
        // reload saw a network and Wi-Fi is up now. The first call always reloads.
        if(loaded){
            hideLoadingView();
            if(connected && NetworkUtils.isWifiConnected(getActivity())){
                reloadData();
            }
        }else{
            reloadData();
        }
    }

    private void reloadData() {

        // loaded is set before the activity check, so even a reload that finds no activity counts
        // as the first load.
        loaded = true;
        // Without an activity nothing can be fetched, so only the loading view is hidden.
        if(getActivity() == null){
            hideLoadingView();
        }else{
            if(NetworkUtils.isNetworkAvailable(getActivity())){
                connected = true;
            }else{
                connected = false;
            }

            // connected has been recorded just above, so the next onPrimaryAction sees the state
            // from this reload.
            loadFeeds("cache_then_network_2");
        }
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        String action = intent.getAction();
        switch (action) {
            // Posting or deleting a trend refreshes the list; the switch has no other cases.
            case "action_send_trends_success":
            case "action_delete_trends_success":
                onRefresh();
                break;

        }
    }

    @Override
    protected void registerActions(IntentFilter filter) {
        // These are the two actions handled in onBroadcastReceived, so the two lists must be kept
        // in step.
        filter.addAction("action_send_trends_success");
        filter.addAction("action_delete_trends_success");
    }

    @Override
    protected void loadNextPage() {
        // The base class runs first so any paging state it updates is in place before loadFeeds
        // reads pageIndex and startPos; paging passes a null cache mode.
        super.loadNextPage();
        loadFeeds(null);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // A refresh uses network_else_cache, unlike the cache_then_network_2 mode of the initial
        // load.
        loadFeeds("network_else_cache");
    }

    private void loadFeeds(String cacheMode) {

        // pageIndex and startPos from the base class pick the page. Each request gets its own
        // FilterLoadCallback bound to the shared adapter, with a message and image passed through
        // to the base callback.
        ApiRequests.fetchDiscussionFeeds(getActivity(), pageIndex,
                startPos, 0L, type
                , 1
                , cacheMode
                , new FilterLoadCallback(this,adapter, "还没有动态",R.drawable.app_alert_common));

    }

    /**
     * All four backgrounds are reset to transparent first, then the one matching selectedType is
     * highlighted. A value outside the four codes leaves none highlighted.
     */
    public void updateTabBackgrounds(){
        dayBg.setBackgroundColor(getResources().getColor(R.color.transparent));
        weekBg.setBackgroundColor(getResources().getColor(R.color.transparent));
        monthBg.setBackgroundColor(getResources().getColor(R.color.transparent));
        allBg.setBackgroundColor(getResources().getColor(R.color.transparent));

        switch (selectedType) {
            case allType:
                allBg.setBackgroundColor(getResources().getColor(R.color.orange_selected));
                break;
            case dayType:
                dayBg.setBackgroundColor(getResources().getColor(R.color.orange_selected));
                break;
            case weekType:
                weekBg.setBackgroundColor(getResources().getColor(R.color.orange_selected));
                break;
            case monthType:
                monthBg.setBackgroundColor(getResources().getColor(R.color.orange_selected));
                break;
        }

    }

    @Override
    public void onClick(View view) {
        // Views other than the four filter buttons match no case and are ignored.
        switch (view.getId()) {
            case R.id.trends_all_btn:
                selectFilter(allType);
                break;
            case R.id.trends_day_btn:
                selectFilter(dayType);
                break;
            case R.id.trends_week_btn:
                selectFilter(weekType);
                break;
            case R.id.trends_month_btn:
                selectFilter(monthType);
                break;
        }
    }

    private void selectFilter(int filter) {

        // Clicking the current filter again returns here, so there is no analytics event, no
        // clearing and no fetch.
        if(selectedType == filter) return;
        // pageIndex 0 and a null startPos reset the paging position before the fetch below.
        pageIndex = 0;
        startPos = null;
        selectedType = filter;

        // The same event name is logged with a different label for each filter.
        switch (filter) {
            case allType:
                StatEvents.logEventWithLabel(getActivity(), "click_feed_filter_condition_210", "全部");
                break;
            case dayType:
                StatEvents.logEventWithLabel(getActivity(), "click_feed_filter_condition_210", "24小时热榜");
                break;
            case weekType:
                StatEvents.logEventWithLabel(getActivity(), "click_feed_filter_condition_210", "周热榜");
                break;
            case monthType:
                StatEvents.logEventWithLabel(getActivity(), "click_feed_filter_condition_210", "月热榜");
                break;
        }
        updateTabBackgrounds();
        // The spinner shown here is hidden by FilterLoadCallback.onFinish. The adapter is emptied
        // and the footer removed before the fetch, so the old rows are not shown while the new
        // ones load.
        showLoading(loadingImageView);
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        footView.removeFooter();
        loadFeeds("network_else_cache");
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onTabReselected() {
        // Reselecting the tab scrolls to the top with false, while selecting it passes true.
        ListViewUtils.scrollToTop(listView, false);
    }

    @Override
    public void onTabSelected() {
        ListViewUtils.scrollToTop(listView, true);
    }


}

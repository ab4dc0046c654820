/*
 * Shows a paged feed list with a hot topic grid as its list header and four time filters that set
 * the period and time type of each fetch. Feeds come through fetchFeeds, with a new
 * PagerLoadCallback filling the shared adapter. Topics come through fetchHotTopics and an inline
 * callback that adds, removes or refills the header. The first load runs only when the page number
 * from the creation arguments matches the parent PageHost's current page. After that, reloads,
 * refreshes, paging, filter clicks, trend broadcasts and props purchase events each fetch again.
 * topicHeaderShown must always match whether the header is in the list, because handleTopics
 * decides whether to add or remove it from that flag alone.
 */
package com.velnorel.youbiquan.ui.trends;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.model.eventBus.BuyPropsSuccessEvent;
import com.velnorel.base.ui.fragment.BaseListFragment;
import com.velnorel.base.widget.LoadingImageView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.NetworkUtils;
import com.velnorel.youbiquan.ui.MainActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.bean.entity.Topic;

import app.api2.ApiRequests;
import app.feed.DisplayFlags;
import app.feed.adapter.HotTopicAdapter;
import app.feed.adapter.TrendsAdapter;
import app.util.ActionCallback;
import app.util.ListViewUtils;
import app.util.StatEvents;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class TrendsPagerFragment extends BaseListFragment implements
        MainActivity.TabFragmentCallback, ActionCallback {

    private static final String pageArgKey = "cur_page";
    private TrendsAdapter adapter;

    /**
     * Holds the page number stored under cur_page. initData compares it with the host's current
     * page; it is not sent with the fetch.
     */
    private int type;
    /**
     * These are the filter codes held in selectedType, and loadFeeds turns each one into a period
     * and a time type.
     */
    public static final int allType       = 100;
    public static final int dayType       = 101;
    public static final int weekType      = 102;
    public static final int monthType     = 103;
    /**
     * The fragment starts on allType, which loadFeeds sends as period 0 and time type 1.
     */
    private int selectedType              = allType;

    private View dayButton;
    private View dayBg;
    private View weekButton;
    private View weekBg;
    private View monthButton;
    private View monthBg;
    private View allButton;
    private View allBg;

    private View topicHeader;
    private CustomContainerGridLayout topicGrid;
    private HotTopicAdapter topicAdapter;
    private View alertLoadingView;
    /**
     * reloadData sets this to whether a network was available at that reload; onPrimaryAction
     * reads it.
     */
    private boolean connected;
    /**
     * This stays false until the first reloadData. After that, onPrimaryAction reloads only under
     * its network conditions.
     */
    private boolean loaded;
    /**
     * Tracks whether topicHeader is in the list right now, so handleTopics never adds it twice or
     * removes it when it is absent.
     */
    private boolean topicHeaderShown;

    private RelativeLayout container;

    /**
     * shouldLoadContent reads the page number back into type; if the arguments are missing, type
     * stays 0.
     */
    public static TrendsPagerFragment newInstance(int page) {
        TrendsPagerFragment f = new TrendsPagerFragment();
        Bundle args = new Bundle();
        args.putInt(pageArgKey, page);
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
        // Only purchases in props group 2 trigger a refresh. It runs on the main thread, so
        // onRefresh can update views and reload both feeds and topics.
        if(event.getPropsGroupId() == 2L)
            onRefresh();
    }


    @Override
    protected boolean shouldLoadContent() {
        // This registration pairs with the unregister in onDestroy.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        if (getArguments() != null) {
            type = getArguments().getInt(pageArgKey, 0);
        }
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
        // With attachToRoot true, inflate returns the container, so findViewById searches the
        // spinner layout that was just attached to it.
        loadingImageView = (LoadingImageView) LayoutInflater.from(getActivity()).inflate(R.layout.app_include_refresh_loading, container, true).findViewById(R.id.loading_view);
        // The spinner stays hidden until selectFilter shows it, and PagerLoadCallback.onFinish
        // hides it again.
        hideLoading(loadingImageView);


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
        // The header is added before setAdapter, which older ListView versions require, and it is
        // not selectable. topicHeaderShown is set to match right after.
        listView.addHeaderView(topicHeader, null, false);
        topicHeaderShown = true;
        topicAdapter = new HotTopicAdapter(getActivity());
        topicGrid.setAdapter(topicAdapter);


        adapter = new TrendsAdapter(getActivity(), DisplayFlags.FLAG_ALL, loadingDialog);

        alertLoadingView.setPadding(0, 0, 0,
                getResources().getDimensionPixelSize(R.dimen.tabbar_height));

        listView.setAdapter(adapter);
        // Highlights the allType tab so the first view matches the default selectedType.
        updateTabBackgrounds();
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
        showLoadingView();
        // Feeds and topics are fetched only when this page is the parent's current page. The
        // parent must implement PageHost or the cast throws.
        if (type == ((PageHost) getParentFragment()).getCurrentPage()) {
            loadFeeds("cache_then_network_2");
            loadTopics("cache_then_network_2");
        }
    }

    /**
     * Fetches the hot topics with the given cache mode and passes a response to handleTopics only
     * through onSuccess.
     */
    private void loadTopics(String mode) {
        ApiRequests.fetchHotTopics(getActivity(), mode, new ResponseCallback(){
            @Override
            protected void onSuccess(Object r) {
                // The callback receives an Object, so it is cast to the topic response type
                // without a check.
                DataResponse<List<Topic>> dataResponse = (DataResponse<List<Topic>>) r;
                handleTopics(dataResponse);
            }

            protected void handleTopics(DataResponse<List<Topic>> r) {
                // A response that is not successful leaves the header and grid as they were.
                if(r.success() ){
                    List<Topic> list = r.getData();
                    // An empty list removes the header if it is shown. A non-empty list puts the
                    // header back if needed, then refills the grid.
                    if(CollectionUtils.isEmpty(list)){
                        if(topicHeaderShown){
                            listView.removeHeaderView(topicHeader);
                            topicHeaderShown = false;
                        }
                    }else{
                        if(!topicHeaderShown){
                            listView.addHeaderView(topicHeader, null, false);
                            topicHeaderShown = true;
                        }
                        topicAdapter.clearItems();
                        //控制最多展示四个热门话题，超出时最后一个为更多话题
                        if(list.size() > 4){
                            // Six topics become the first three plus a placeholder with id -1,
                            // four items in all. A list of exactly four skips this branch and
                            // shows all four.
                            list = list.subList(0,3);
                            Topic topic = new Topic();
                            topic.setTopicId(-1L);
                            topic.setTopicContent("更多话题");
                            list.add(topic);
                            topicAdapter.addItems(list);
                        }else{
                            topicAdapter.addItems(list);
                        }

                        // Redraws the grid after the clear and the add above.
                        topicAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onSecondaryAction() {
    }

    @Override
    public void onPrimaryAction() {
        if(loaded){
            hideLoadingView();
            // The first call always loads. Later calls hide the loading view and reload only if
            // Wi-Fi is up now, or the last reload saw no network and a network is up now.
            if(NetworkUtils.isWifiConnected(getActivity())
                    || (!connected && NetworkUtils.isNetworkAvailable(getActivity()))){
                reloadData();
            }
        }else{
            reloadData();
        }
    }

    private void reloadData() {

        // loaded is set before the activity check, so a reload without an activity still counts as
        // the first.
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
            loadTopics("cache_then_network_2");
        }
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        String action = intent.getAction();
        switch (action) {
            // Posting or deleting a trend runs a full refresh, feeds and topics both; other
            // actions do nothing.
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
        // The base class runs first so any paging state it updates is in place before the fetch,
        // which passes a null cache mode.
        super.loadNextPage();
        loadFeeds( null);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        loadFeeds("network_else_cache");
        // A refresh reloads topics too, as does reloadData. Paging and filter switches fetch feeds only.
        loadTopics("network_else_cache");
    }

    private void loadFeeds(String cacheMode) {

        // These defaults match allType, so a selectedType outside the four codes fetches as period
        // 0, time type 1. For example, weekType sends period 7 with time type 2.
        int period = 0;
        int timeType = 1;
        switch (selectedType) {

            case allType:
                period = 0;
                timeType = 1;
                break;
            case dayType:
                // Every timed filter uses time type 2 and differs only in period: 1 for the day, 7
                // for the week and 30 for the month.
                period = 1;
                timeType = 2;
                break;
            case weekType:
                period = 7;
                timeType = 2;
                break;
            case monthType:
                period = 30;
                timeType = 2;
                break;
        }

        // pageIndex and startPos from the base class pick the page. A new PagerLoadCallback per
        // request fills the shared adapter and hides the refresh spinner when the request
        // finishes.
        ApiRequests.fetchFeeds(getActivity(), pageIndex,
                startPos, 0L, period, timeType
                , cacheMode
                , new PagerLoadCallback(this,adapter, "还没有动态",R.drawable.app_alert_common));

    }



    /**
     * All four backgrounds are reset to transparent, then the one matching selectedType is
     * highlighted. An unknown value leaves none highlighted.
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

        // Clicking the current filter again returns here, with no analytics, no clearing and no
        // fetch.
        if(selectedType == filter) return;
        // pageIndex 0 and a null startPos reset the paging position before the fetch below, which
        // reads the new selectedType.
        pageIndex = 0;
        startPos = null;
        selectedType = filter;

        // The same event name is logged with a label for each filter.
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
        // The spinner shown here is hidden by PagerLoadCallback.onFinish. The adapter is emptied
        // and the footer removed first, so old rows are not shown under the new filter while it
        // loads.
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
        // Reselecting the tab scrolls to the top with false; selecting it passes true.
        ListViewUtils.scrollToTop(listView, false);
    }

    @Override
    public void onTabSelected() {
        ListViewUtils.scrollToTop(listView, true);
    }


}

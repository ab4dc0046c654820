/*
 * Shows a list of market prices with three sortable header columns and a clear-sort button, and
 * keeps the list fresh with a timer that re-posts itself. loadContent reads the refresh interval
 * and calls loadMarketPriceInfo. That method cancels any request still in flight and asks
 * YbqApiClient for prices using the current sortBy and sortDir. The response sets
 * isNeedAutoRefresh, and once the first page holds rows, mRefreshRunnable is posted on mHandler.
 * The flags isShowing, isHadData, isNeedAutoRefresh and isAutoRefreshing are shared by onResume,
 * onPause, hidePage, initContent and onCreateViewProxy, which stop or restart that timer.
 */
package com.velnorel.youbiquan.ui.market;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.android.volley.Request;
import com.velnorel.base.pref.CommonStatusPrefManager;
import com.velnorel.base.pref.UserPrefManager;
import com.velnorel.base.ui.fragment.ListBaseFragment;
import com.velnorel.base.utils.AutoScrollToTopUtils;
import com.velnorel.base.utils.IFragmentShowListener;
import com.velnorel.base.utils.IntegerUtils;
import com.velnorel.base.widget.LoadingImageView;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.common.utils.NetworkUtils;
import com.velnorel.youbiquan.adapter.market.MarketPriceAdapter;
import com.velnorel.youbiquan.api.YbqApiClient;
import com.velnorel.youbiquan.app.CustomApplication;
import com.velnorel.youbiquan.ui.MainActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.MarketPriceHD;
import com.zx.datamodels.market.constants.MarketOrderByDef;

import java.util.List;

/**
 * 自选中的市场列表
 */
public class FragmentMarketList extends ListBaseFragment implements MainActivity.OnChangeListener, IFragmentShowListener {

    private Context context;

    private MarketPriceAdapter mAdapter;
    private Request dataRequest;


    private View clearSortTv;

    private TextView sortCjeTv;
    private TextView sortSzTv;
    private TextView sortZdfTv;

    /**
     * Set on the first loadContent. initContent uses it to tell a first showing, which loads, from
     * a return, which only restarts the timer or retries after a network failure.
     */
    private boolean isInit;

    private View mPageAlertLoadingView;

    /**
     * Seconds between automatic refreshes, read from preferences. Values from 1 to 3 are raised to
     * 3, and zero or less turns auto refresh off in onSuccess.
     */
    private int refreshInterval;
    /**
     * True when the last loadContent found no network, so initContent reloads once a network is
     * available again.
     */
    private boolean isNetworkExp;

    private RelativeLayout container;

    /**
     * isNeedAutoRefresh comes from the last response. isAutoRefreshing is true while
     * mRefreshRunnable is posted, and it is checked before each post to keep a second chain from
     * starting.
     */
    private boolean isNeedAutoRefresh;
    private boolean isAutoRefreshing;
    private Handler mHandler = new Handler();
    /**
     * True once a first-page response has left rows in the adapter; the timer is only restarted
     * after that.
     */
    private boolean isHadData;
    /**
     * curPage is never changed in this class, so initData only loads while the parent reports page
     * 0.
     */
    private int curPage = 0;

    private boolean isShowing;
    /**
     * sortBy is the index given to MarketOrderByDef.ORDER_BY and sent with the price request
     * together with sortDir.
     */
    private int sortBy = 0;
    private int sortDir = 0;//0升序/1降序

    public static FragmentMarketList newInstance() {
        FragmentMarketList mFrag = new FragmentMarketList();
        return mFrag;
    }

    @Override
    protected boolean initStatus() {
        // Kept so loadMarketPriceInfo can fall back to the application context while this is still
        // null.
        context = getActivity();
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        sortCjeTv = (TextView) mainView.findViewById(R.id.sort_cje);
        sortSzTv = (TextView) mainView.findViewById(R.id.sort_sz);
        sortZdfTv = (TextView) mainView.findViewById(R.id.sort_zdf);
        clearSortTv = mainView.findViewById(R.id.clear_sort_tv);
        mPageAlertLoadingView = mainView.findViewById(R.id.page_alert_loading_view);
        container = (RelativeLayout) mainView.findViewById(R.id.container);

        // inflate with attachToRoot true returns container itself, so findViewById searches the
        // whole container for the newly added loading view. It stays hidden until a sort button is
        // tapped.
        filterChooseLoadingView = (LoadingImageView) LayoutInflater.from(getActivity()).inflate(R.layout.app_include_refresh_loading, container, true).findViewById(R.id.loading_view);
        hideLoadingView(filterChooseLoadingView);
        // Runs only after the sort views are found, because it sets their icons and the clear
        // button's visibility.
        switchBtnStatus();
        mAdapter = new MarketPriceAdapter(getActivity());

        // A non-selectable footer of blank space, as tall as the tab bar, is added before
        // setAdapter. The loading view gets the same bottom padding.
        View holdPlaceView = new View(getActivity());
        holdPlaceView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.tabbar_height)));
        mListView.addFooterView(holdPlaceView, null, false);

        mListView.setAdapter(mAdapter);
        mPageAlertLoadingView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.tabbar_height));

        isShowing = true;

    }

    @Override
    protected void initEvent() {
        super.initEvent();
        sortCjeTv.setOnClickListener(this);
        sortSzTv.setOnClickListener(this);
        sortZdfTv.setOnClickListener(this);
        clearSortTv.setOnClickListener(this);

        mListView.setCustomItemClickListener(new PullRefreshListView.OnCustomItemClickListener() {

            @Override
            public void onCustomItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without market info are ignored.
                MarketPriceHD marketPriceHD = (MarketPriceHD) mAdapter.getItem(position);
                if (marketPriceHD != null && marketPriceHD.getMarketInfo() != null) {

                    // The saved id list is read from user preferences when logged in and from the
                    // shared status preferences otherwise. If it is empty, the tap does nothing.
                    String marketIds;
                    if (UserPrefManager.isLogin(getActivity())) {
                        marketIds = UserPrefManager.getStringValue(getActivity(), "pref_market_ids");
                    } else {
                        marketIds = CommonStatusPrefManager.getStringValue(getActivity(), "pref_market_ids");
                    }
                    if (!TextUtils.isEmpty(marketIds)) {
                        String[] marketIdAry = marketIds.split(",");
                        // Counts exact matches of the tapped id among the comma-split entries. For
                        // example, list "3,7" and id 7 give count 1, so the parent switches to
                        // that market instead of saving.
                        int count = 0;
                        for (int i = 0; i < marketIdAry.length; i++) {
                            if (marketIdAry[i].equals(String.valueOf(marketPriceHD.getMarketInfo().getMarketId()))) {
                                count++;
                            }
                        }
                        if (count == 0) {
                            // Appends the new id, so "3,7" plus 12 becomes "3,7,12". It is saved
                            // to the same store it was read from, then broadcast with the selected
                            // id.
                            String saveMarketIds = marketIds + "," + IntegerUtils.parseToStr(marketPriceHD.getMarketInfo().getMarketId());
                            if (UserPrefManager.isLogin(getActivity())) {
                                UserPrefManager.saveStringInfo(getActivity(), "pref_market_ids", saveMarketIds);
                            } else {
                                CommonStatusPrefManager.saveStringInfo(getActivity(), "pref_market_ids", saveMarketIds);
                            }
                            //发送广播,修改自选市场
                            Intent intent = new Intent("action_market_order_change");
                            intent.putExtra("tag_market_ids", saveMarketIds);
                            intent.putExtra("tag_market_selected_market", IntegerUtils.parseToInt(marketPriceHD.getMarketInfo().getMarketId()));
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        } else {
                            ((FragmentCollectionsMain) getParentFragment()).setCurrentViewPager(IntegerUtils.parseToInt(marketPriceHD.getMarketInfo().getMarketId()));
                        }
                    }
                }

            }
        });
    }

    @Override
    protected void initData() {
        hideLoadingView();
        // Both here and in the item click, the parent fragment must be a FragmentCollectionsMain,
        // or the cast throws ClassCastException.
        if (curPage == ((FragmentCollectionsMain) getParentFragment()).getCurrentPage()) {
            loadContent();
        }
    }


    @Override
    protected void onCreateViewProxy() {
        // Restarts the timer when the view is rebuilt, under the same conditions as onResume.
        if (isHadData && isShowing && !isAutoRefreshing && isNeedAutoRefresh) {
            mHandler.postDelayed(mRefreshRunnable, refreshInterval * 1000);
            isAutoRefreshing = true;
        }
    }


    @Override
    public void hidePage() {
        // Cleared first so that a response arriving later cannot restart the timer, since onFinish
        // checks isShowing. The handler is only cleared when a chain was started.
        isShowing = false;
        if (isInit && isHadData && isAutoRefreshing && mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            isAutoRefreshing = false;
        }
    }

    @Override
    protected boolean isPaging() {
        return false;
    }


    @Override
    public void initContent() {
        // Marks the page visible before deciding, so responses that follow may start the timer.
        isShowing = true;
        if (isInit) {
            hideLoadingView();
            if (isHadData && !isAutoRefreshing && isNeedAutoRefresh) {
                mHandler.postDelayed(mRefreshRunnable, refreshInterval * 1000);
                isAutoRefreshing = true;
            }
            if (isNetworkExp && NetworkUtils.isNetworkAvailable(getActivity())) {
                loadContent();
            }
        } else {
            loadContent();
        }
    }


    private void loadContent() {
        isInit = true;
        if (getActivity() != null) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                isNetworkExp = true;
            } else {
                isNetworkExp = false;
            }
            // A stored 2 becomes 3, so the timer waits 3000 ms; 10 stays 10; 0 stays 0 and
            // disables auto refresh.
            refreshInterval = CommonStatusPrefManager.getIntValue(getActivity(), "collection_refresh_interval");
            if (refreshInterval > 0 && refreshInterval <= 3) {
                refreshInterval = 3;
            }

            // First loads use the "cache_then_network_2" policy, while timer and sort reloads pass
            // null.
            loadMarketPriceInfo("cache_then_network_2", false);
        }
    }

    private void loadMarketPriceInfo(String cachePolicyType, final boolean isAnim) {
        // Cancelling the previous Volley request keeps its response from being delivered, so an
        // older sort order cannot overwrite a newer one.
        if (dataRequest != null) {
            dataRequest.cancel();
        }
        Context acitivty = context;
        if (acitivty == null) {
            acitivty = CustomApplication.getAppContext();
        }
        dataRequest = YbqApiClient.getMarketNewestPrice(acitivty, 0, sortBy, sortDir, cachePolicyType,
                new CustomResponseListener<DataResponse<List<MarketPriceHD>>>(mAdapter, "\u6ca1\u6709\u6570\u636e",
                        R.drawable.app_alert_common) {
                    @Override
                    public void onSuccess(DataResponse<List<MarketPriceHD>> response) {
                        // Refresh ticks pass true and user reloads pass false. The flag is set
                        // before the superclass handler, which was given mAdapter, runs.
                        mAdapter.setIsAnim(isAnim);
                        super.onSuccess(response);
                        // With a positive interval the server's isAutoRefresh flag decides.
                        // Turning it off clears every pending callback on mHandler, which ends a
                        // running chain.
                        if (refreshInterval > 0) {
                            isNeedAutoRefresh = response.isAutoRefresh();
                        } else {
                            isNeedAutoRefresh = false;
                        }
                        if (!isNeedAutoRefresh) {
                            mHandler.removeCallbacksAndMessages(null);
                        }

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoadingView(filterChooseLoadingView);
                        // Only a first page with rows counts as having data. Checking
                        // isAutoRefreshing keeps repeated responses from posting a second refresh
                        // chain; a response landing on a hidden or paused page leaves the start to
                        // initContent or onResume.
                        if (page == 0 && mAdapter.getCount() > 0) {
                            isHadData = true;
                            if (refreshInterval > 0 && !isAutoRefreshing && isNeedAutoRefresh && isShowing && isResumed()) {
                                isAutoRefreshing = true;
                                mHandler.postDelayed(mRefreshRunnable, refreshInterval * 1000);
                            }
                        }
                    }

                });
    }


    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick reloads with animation, then re-posts itself using the clamped interval.
            // An interval of zero or less ends the chain and clears the flag instead.
            LogUtils.info("Runnable-Refresh");
            loadMarketPriceInfo(null, true);
            if (refreshInterval > 0 && refreshInterval <= 3) {
                refreshInterval = 3;
            }
            if (refreshInterval >= 3) {
                mHandler.postDelayed(mRefreshRunnable, refreshInterval * 1000);
                isAutoRefreshing = true;
            } else {
                isAutoRefreshing = false;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market_price;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.page_loading_view;
    }

    @Override
    protected boolean hideTitleBar() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the chain only when data exists, the page is visible, auto refresh is wanted and
        // no chain is already posted.
        if (isHadData && isShowing && !isAutoRefreshing && isNeedAutoRefresh) {
            mHandler.postDelayed(mRefreshRunnable, refreshInterval * 1000);
            isAutoRefreshing = true;
        }
    }

    @Override
    protected void updateLoad() {
        super.updateLoad();
        // Resets the inherited page to 0 so onFinish counts the result as first-page data.
        page = 0;
        loadMarketPriceInfo(null, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHandler != null) {
            // Every pending post is dropped while paused; onResume posts again if the conditions
            // still hold.
            mHandler.removeCallbacksAndMessages(null);
            isAutoRefreshing = false;
        }
    }


    @Override
    public void onChange(boolean needRefresh) {

    }

    @Override
    public void onTabClick() {
        // A single tap passes false and a double tap passes true to the same scroll helper.
        AutoScrollToTopUtils.autoScrollToTop(mListView, false);
    }

    @Override
    public void onTabDoubleClick() {
        AutoScrollToTopUtils.autoScrollToTop(mListView, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sort_zdf:
                // Each sort button shows the loading indicator, updates the sort state and icons,
                // then reloads from page 0; onFinish hides the indicator.
                showLoadingView(filterChooseLoadingView);
                reChooseSortType("marketzdf");
                updateLoad();
                break;
            case R.id.sort_cje:
                showLoadingView(filterChooseLoadingView);
                reChooseSortType("marketzcjje");
                updateLoad();
                break;
            case R.id.clear_sort_tv:
                // When sortBy and sortDir are both 0, the tap does nothing and sends no request.
                if (sortBy == 0 && sortDir == 0) { //保持原有排序不变，点中始终不请求
                } else {
                    showLoadingView(filterChooseLoadingView);
                    clearSort();
                    updateLoad();
                }
                break;
            case R.id.sort_sz:
                showLoadingView(filterChooseLoadingView);
                reChooseSortType("marketzshz");
                updateLoad();
                break;

            default:
                break;
        }

    }

    private void clearSort() {
        sortBy = 0;
        sortDir = 0;
        switchBtnStatus();

    }

    private void reChooseSortType(String orderBy) {
        // Tapping the active column flips direction: 0 becomes 1, 1 becomes 0, and any other value
        // becomes 0. Tapping another column selects its index through ORDER_INDEX_OF and starts at
        // 0. For example, with "marketzdf" ascending, one tap on it gives descending; a tap on
        // "marketzcjje" then switches column and resets to ascending.
        String strOrderBy = MarketOrderByDef.ORDER_BY(sortBy);
        if (orderBy.equals(strOrderBy)) {
            if (sortDir == 0) { //升序-->降序
                sortDir = 1;
            } else if (sortDir == 1) { //降序-->默认升序
                sortDir = 0;
            } else { //默认升序
                sortDir = 0;
            }
        } else {
            sortBy = MarketOrderByDef.ORDER_INDEX_OF(orderBy);
            sortDir = 0;
        }
        switchBtnStatus();
    }

    private void switchBtnStatus() {
        // The clear button is shown first and hidden only when ORDER_BY(sortBy) matches none of
        // the three cases.
        clearSortTv.setVisibility(View.VISIBLE);
        // For the matched column, sortDir 0 shows app_sort_asc, 1 shows app_sort_desc and any
        // other value shows app_sort_none. The other two columns always get app_sort_none.
        switch (MarketOrderByDef.ORDER_BY(sortBy)) {
            case "marketzcjje":
                if (sortDir == 0) { //升序
                    sortCjeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_asc, 0);
                } else if (sortDir == 1) { //降序
                    sortCjeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_desc, 0);
                } else { //不升不降
                    sortCjeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                }
                sortSzTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                sortZdfTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                break;
            case "marketzshz":
                if (sortDir == 0) { //升序
                    sortSzTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_asc, 0);
                } else if (sortDir == 1) { //降序
                    sortSzTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_desc, 0);
                } else { //不升不降
                    sortSzTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                }
                sortCjeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                sortZdfTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                break;
            case "marketzdf":
                if (sortDir == 0) { //升序
                    sortZdfTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_asc, 0);
                } else if (sortDir == 1) { //降序
                    sortZdfTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_desc, 0);
                } else { //不升不降
                    sortZdfTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                }
                sortCjeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                sortSzTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                break;
            default: //没有定义order，隐藏清除排序按钮
                clearSortTv.setVisibility(View.GONE);
                sortZdfTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                sortCjeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                sortSzTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                break;
        }

    }

}

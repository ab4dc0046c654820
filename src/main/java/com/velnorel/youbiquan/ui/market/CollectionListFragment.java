/*
 * Shows a user's followed collection items with live prices, sortable from header buttons and a
 * popup menu. Each load sends two requests with the shared sortBy/sortOrder state:
 * getFollowedCodes fills selectedStocks, which is handed to the detail screen, and
 * getFollowedPrices pages rows into the adapter through ElectiveCallback. A RefreshTimer is built
 * in shouldLoadContent and is then used by onResume, onPause and onDestroyView, so those callbacks
 * rely on it having run first. On each tick the timer re-fetches prices for only the visible rows
 * and splices them into the adapter, recording each price change as shortWave. The timer is
 * scheduled or restarted only when uid is the logged-in user, and broadcasts for list changes,
 * login and tab clicks reload or scroll the list.
 */
package com.velnorel.youbiquan.ui.market;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.ui.fragment.BaseListFragment;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.youbiquan.app.CustomApplication;
import com.velnorel.youbiquan.model.market.CollectionsSortPupWindowModel;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.MarketPriceDT;
import com.zx.datamodels.market.bean.entity.SimpleStock;
import com.zx.datamodels.market.constants.StockOrderByDef;

import widget.adapter.BaseFeedAdapter;
import app.api.QuoteApi;
import app.callback.ResponseCallback;
import app.market.adapter.StockCollectionAdapter;
import app.popup.ListPopupMenu;
import app.prefs.CommonPrefs;
import app.prefs.UserPrefs;
import app.util.IntegerUtils;
import app.util.ListViewUtils;
import app.util.NumberFormatter;
import app.util.RefreshTimer;

import app.inject.ViewInjector;

import android.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class CollectionListFragment extends BaseListFragment {
    StockCollectionAdapter adapter;
    long uid;
    private ListPopupMenu sortPopup;
    @ViewInject(R.id.sort_code)
    private TextView sortCodeText;
    @ViewInject(R.id.sort_newestprice_btn)
    private View newestPriceBtn;
    @ViewInject(R.id.sort_newestprice_tv)
    private TextView newestPriceText;
    @ViewInject(R.id.sort_newestprice_arrow)
    private ImageView newestPriceArrow;
    @ViewInject(R.id.sort_zdf)
    private TextView zdfText;
    @ViewInject(R.id.clear_sort_tv)
    private View clearSortBtn;

    /**
     * -1 means unsorted; any other value is an index obtained from StockOrderByDef.ORDER_INDEX_OF.
     * Both this and sortOrder are sent with the price request and the code request.
     */
    private int sortBy = -1;
    /**
     * 0 picks the ascending icon and 1 the descending icon in updateSortIcons; the popup can set
     * either value directly.
     */
    private int sortOrder = 0;
    /**
     * Read from CommonPrefs; when it is 0 or less, autoRefresh is forced false whatever the server
     * returns.
     */
    int refreshInterval;
    /**
     * Written by both response callbacks and passed to refreshTimer.restartRefresh when a request
     * finishes.
     */
    boolean autoRefresh;
    RefreshTimer refreshTimer;
    /**
     * Followed codes from getFollowedCodes, passed to CollectionDetailActivity when non-empty;
     * replaced only on a successful response.
     */
    private ArrayList<SimpleStock> selectedStocks = new ArrayList<SimpleStock>();

    /**
     * The uid is stored under "extra_uid" and read back in shouldLoadContent; a missing argument
     * leaves uid at 0, which stops content loading.
     */
    public static CollectionListFragment newInstance(long uid) {
        CollectionListFragment fragment = new CollectionListFragment();
        Bundle args = new Bundle();
        args.putLong("extra_uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Periodic price refresh runs only when the list belongs to the logged-in user.
        if (UserPrefs.isCurrentUser(getActivity(), uid)) {
            refreshTimer.scheduleRefresh(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshTimer.stopRefresh();
    }

    @Override
    protected boolean shouldLoadContent() {
        // Also creates the timer and its listener; returning false when uid is 0 tells the base
        // class not to load content.
        Bundle args = getArguments();
        if (args != null) {
            uid = args.getLong("extra_uid");
        }
        refreshInterval = CommonPrefs.getInt(getActivity(), "collection_refresh_interval");
        refreshTimer = new RefreshTimer(refreshInterval);
        refreshTimer.setListener(new RefreshTimer.RefreshListener() {
            @Override
            public void onRefresh() {
                // Visible positions include header rows, so the header count is subtracted to get
                // adapter indexes; with one header and the first row visible, start becomes -1 and
                // is clamped to 0 below.
                int start = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
                int end = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
                // Any earlier range request is cancelled so that a slow response cannot be spliced
                // in after a newer one.
                if (pendingRequest != null) {
                    pendingRequest.cancel();
                }

                start = (start < 0) ? 0 : start;
                loadPriceRange(start, end);
            }

            @Override
            public void onRefreshStopped() {
                if (pendingRequest != null) {
                    pendingRequest.cancel();
                }
            }
        });
        return (uid != 0);
    }

    /**
     * Drops every sort choice and the popup selection before reloading, so both requests go out
     * unsorted.
     */
    public void refreshData() {
        showLoadingView();
        resetSort();
        if (sortPopup != null) {
            sortPopup.clearSelection();
        }
        loadStockList();
        loadCollections("network_else_cache");
    }

    @Override
    protected void onContentReady(boolean success) {
        // Only a failed load schedules the timer here; after a successful first page,
        // ElectiveCallback.onFinish restarts it instead.
        if (!success && UserPrefs.isCurrentUser(getActivity(), uid)) {
            refreshInterval = CommonPrefs.getInt(getActivity(), "collection_refresh_interval");
            refreshTimer.scheduleRefresh(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshTimer.stopRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_elective_collections_list;
    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }

    @Override
    protected void findViews() {
        super.findViews();
        ViewInjector.injectViews(this, rootView);
        updateSortIcons();
        adapter = new StockCollectionAdapter(getActivity(), 2);
        // Rows can be edited only when the list is the current user's own.
        adapter.setEditable(UserPrefs.isCurrentUser(getActivity(), uid));
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        sortCodeText.setOnClickListener(this);
        newestPriceBtn.setOnClickListener(this);
        zdfText.setOnClickListener(this);
        clearSortBtn.setOnClickListener(this);
        listView.setCustomItemClickListener(new PullRefreshListView.OnCustomItemClickListener() {
            @Override
            public void onCustomItemClick(AdapterView<?> parent, View view, int position, long id) {
                MarketPriceDT item = adapter.getItem(position);
                // Before the code list has loaded, or when it is empty, null is passed instead of
                // the list.
                if (CollectionUtils.isEmpty(selectedStocks)) {
                    CollectionDetailActivity.startWithStockList(getContext(), item.getStockCode(), item.getMarket(), item.getStockName(), null);
                } else {
                    CollectionDetailActivity.startWithStockList(getContext(), item.getStockCode(), item.getMarket(), item.getStockName(), selectedStocks);
                }
            }
        });
    }

    @Override
    protected void initData() {
        showLoadingView();
        loadStockList();
        loadCollections("network_else_cache");
    }

    private void loadCollections(String type) {
        // pageIndex and startPos come from the base list fragment; type is "network_else_cache"
        // for first loads and refreshes and null when loading the next page.
        QuoteApi.getFollowedPrices(getActivity(), uid, sortBy, sortOrder, pageIndex, startPos,
                type, new ElectiveCallback(adapter, "还没有添加过藏品", R.drawable.app_alert_common));
    }

    /**
     * Holds only the latest visible-range price request, so the timer can cancel it.
     */
    private Request pendingRequest;
    private void loadPriceRange(final int start, final int end) {
        // Sends nothing unless the adapter has a row at index end: with 10 rows, end 9 is fetched
        // but end 10 is skipped.
        if (adapter.getCount() > end) {
            FragmentActivity activity = getActivity();
            // Falls back to the application context when the fragment is detached, because a timer
            // tick can arrive after that.
            ContextWrapper context = activity == null ? CustomApplication.getInstance() : activity;

            List<SimpleStock> stocks = new ArrayList<SimpleStock>();
            for (int i = start; i <= end; i++) {
                SimpleStock stock = new SimpleStock();
                // A null market is sent as 0, the same rule isSameStock applies.
                stock.setMarket(IntegerUtils.intOrZero(adapter.getItem(i).getMarket()));
                stock.setStockCode(adapter.getItem(i).getStockCode());
                stocks.add(stock);
            }

            pendingRequest = QuoteApi.getSpecificStockPrices(context, stocks, new ResponseCallback() {
                @Override
                protected void onSuccess(Object data) {
                    handleResponse((DataResponse<List<MarketPriceDT>>) data);
                }

                protected void handleResponse(DataResponse<List<MarketPriceDT>> response) {
                    if (response.success()) {
                        List<MarketPriceDT> data = response.getData();
                        // The server's auto-refresh flag is honoured only when a positive interval
                        // is configured.
                        if (refreshInterval > 0) {
                            autoRefresh = response.isAutoRefresh();
                        } else {
                            autoRefresh = false;
                        }

                        if (!CollectionUtils.isEmpty(data)) {
                            List<MarketPriceDT> oldItems = adapter.getItems();

                            try {
                                LogUtils.log("start: " + start + "--end: " + end + "--count: " + adapter.getCount());
                                // Splices only if the adapter still holds the same stocks at both
                                // ends of the requested range, since a sort change or reload may
                                // have replaced the rows while the request was in flight.
                                if (adapter.getCount() > start && isSameStock(adapter.getItem(start), data.get(0))
                                        && adapter.getCount() > end && isSameStock(adapter.getItem(end), data.get(data.size() - 1))) {
                                    for (int i = 0; i < data.size(); i++) {
                                        // shortWave is the new price minus the shown price, with a
                                        // null price counting as 0: 12.5 against 12.0 gives 0.5.
                                        if (data.get(i).getStockCode().equals(adapter.getItem(start + i).getStockCode())) {
                                            double shortWave = NumberFormatter.valueOrZero(data.get(i).getStockzxj()) - NumberFormatter.valueOrZero(adapter.getItem(start + i).getStockzxj());
                                            data.get(i).setShortWave(shortWave);
                                        }
                                    }

                                    // Rebuilds the list as the old rows before start, then the
                                    // fresh rows, then the old rows after end; with 20 rows, start
                                    // 5 and end 9 that is rows 0–4, the new data, then rows 10–19.
                                    List<MarketPriceDT> newItems = new ArrayList<MarketPriceDT>();
                                    newItems.addAll(oldItems.subList(0, start));
                                    newItems.addAll(data);
                                    // When end is the last row there is no tail to copy.
                                    if (oldItems.size() > end + 1) {
                                        newItems.addAll(oldItems.subList(end + 1, adapter.getCount()));
                                    }

                                    adapter.clearItems();
                                    adapter.addItems(newItems);
                                    adapter.setShortWaveAnimated(true);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                // Any failure while splicing is only printed, and the adapter
                                // keeps its old rows.
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                protected void onFinish() {
                    // Runs on success or failure, so the timer keeps ticking; after a failed
                    // response autoRefresh still holds its last value.
                    refreshTimer.restartRefresh(autoRefresh);
                }
            });
        }
    }

    /**
     * A null market counts as 0.
     */
    private boolean isSameStock(MarketPriceDT item1, MarketPriceDT item2) {
        return item1.getStockCode().equals(item2.getStockCode()) && (IntegerUtils.intOrZero(item1.getMarket()) == IntegerUtils.intOrZero(item2.getMarket()));
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_my_elective_collection_changed":
                // Another screen changed the followed list; only the owner's view reloads.
                if (UserPrefs.isCurrentUser(getActivity(), uid)) {
                    onRefresh();
                }
                break;
            case "action_login_success":
                // The uid switches to the newly logged-in user before reloading, even if it
                // differed before.
                uid = UserPrefs.getUserId(getActivity());
                onRefresh();
                break;
            case "action_tab_current_click":
                if (UserPrefs.isCurrentUser(getActivity(), uid)) {
                    String tag = intent.getStringExtra("tag");
                    boolean isDoubleClick = intent.getBooleanExtra("is_double", false);
                    // Only taps on the "elective" tab matter; a double tap calls scrollToTop with
                    // true and a single tap calls it with false.
                    if ("elective".equals(tag)) {
                        if (isDoubleClick) {
                            enableListScroll();
                        } else {
                            disableListScroll();
                        }
                    }
                }

                break;
        }
    }

    @Override
    protected void registerActions(IntentFilter filter) {
        filter.addAction("action_my_elective_collection_changed");
        filter.addAction("action_tab_current_click");
        filter.addAction("action_login_success");
    }

    @Override
    protected void loadNextPage() {
        super.loadNextPage();
        // A null type is passed for later pages, unlike the cache policy used for first loads.
        loadCollections(null);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Both requests are issued again with the current sort state.
        loadStockList();
        loadCollections("network_else_cache");
    }

    private void loadStockList() {
        // Uses the same sortBy/sortOrder as the price list.
        QuoteApi.getFollowedCodes(getActivity(), uid, sortBy, sortOrder, new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((DataResponse<List<SimpleStock>>) data);
            }

            protected void handleResponse(DataResponse<List<SimpleStock>> response) {
                if (response.success()) {
                    // Cleared only on success, so a failed request keeps the previous codes.
                    selectedStocks.clear();
                    List<SimpleStock> data = response.getData();
                    if (!CollectionUtils.isEmpty(data)) {
                        selectedStocks.addAll(data);
                    }
                }
            }
        });
    }

    public void disableListScroll() {
        ListViewUtils.scrollToTop(listView, false);
    }

    public void enableListScroll() {
        ListViewUtils.scrollToTop(listView, true);
    }

    /**
     * Adds two things to the base list callback: it records the auto-refresh flag and restarts the
     * price timer after a first-page load.
     */
    class ElectiveCallback extends ListDataCallback {

        public ElectiveCallback(BaseFeedAdapter adapter, String emptyTip, int alertIcon) {
            super(adapter, emptyTip, alertIcon);
        }

        @Override
        public void onSuccess(Object data) {
            handleResponse((DataResponse<List<MarketPriceDT>>) data);
        }

        @Override
        public void handleResponse(DataResponse response) {
            super.handleResponse(response);
            if (refreshInterval > 0) {
                autoRefresh = response.isAutoRefresh();
            } else {
                autoRefresh = false;
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The timer restarts only after page 0, with at least one row, on the user's own list;
            // later page loads leave it alone.
            if (pageIndex == 0 && CollectionListFragment.this.adapter.getCount() > 0 && UserPrefs.isCurrentUser(getActivity(), uid)) {
                refreshTimer.restartRefresh(autoRefresh);
            }
        }
    }

    private void changeSort(String clickSortBy) {
        // Clicking the active column flips the order 0↔1, and any other order value goes back to
        // 0. A different column starts ascending: stockCode asc → click stockCode → desc → click
        // again → asc; then click stockZdf → stockZdf asc.
        if (clickSortBy.equals(StockOrderByDef.ORDER_BY(sortBy))) {
            if (sortOrder == 0) {
                sortOrder = 1;
            } else if (sortOrder == 1) {
                sortOrder = 0;
            } else {
                sortOrder = 0;
            }
        } else {
            sortBy = StockOrderByDef.ORDER_INDEX_OF(clickSortBy);
            sortOrder = 0;
        }

        updateSortIcons();
    }

    private void updateSortIcons() {
        // The clear button is visible whenever any sort is active and hidden only for -1.
        clearSortBtn.setVisibility(View.VISIBLE);

        if (sortBy == -1) {
            clearSortBtn.setVisibility(View.GONE);
            sortCodeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
            zdfText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
        } else {
            // The popup's columns (stockzxj, stock_total_price) fall into the default branch, so
            // both header icons reset; the popup title in newestPriceText shows that choice
            // instead.
            switch (StockOrderByDef.ORDER_BY(sortBy)) {
                case "stockCode":
                    if (sortOrder == 0) {
                        sortCodeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_asc, 0);
                    } else if (sortOrder == 1) {
                        sortCodeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_desc, 0);
                    } else {
                        sortCodeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                    }
                    zdfText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                    break;

                case "stockZdf":
                    if (sortOrder == 0) {
                        zdfText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_asc, 0);
                    } else if (sortOrder == 1) {
                        zdfText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_desc, 0);
                    } else {
                        zdfText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                    }
                    sortCodeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                    break;

                default:
                    sortCodeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                    zdfText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                    break;
            }
        }
    }

    private void toggleSortPopup() {
        // The popup is built on first use, so sortPopup is non-null below.
        initSortPopup();
        if (sortPopup.isShowing()) {
            sortPopup.dismiss();
        } else {
            // Content must be measured before getContentWidth is read for the offset.
            sortPopup.measureContent();

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sortPopup.getUpArrow().getLayoutParams();
            // Lines the popup's arrow up under the centre of newestPriceArrow. A 24px anchor,
            // 300px content, 20px right margin and 16px arrow give 12 - 300 + 20 + 8 = -260.
            int xOff = newestPriceArrow.getWidth() / 2 - sortPopup.getContentWidth();
            xOff += lp.rightMargin + sortPopup.getArrowWidth() / 2;
            sortPopup.showAsDropDown(newestPriceArrow, xOff, 6);
            // The arrow turns to 180° on open; the dismiss listener turns it back to 0.
            ObjectAnimator.ofFloat(newestPriceArrow, "rotation", 0, 180).setDuration(200).start();
        }
    }

    private void initSortPopup() {
        // Built once and reused; the click listener captures items, so positions map to the four
        // entries below.
        if (sortPopup == null) {
            final List<CollectionsSortPupWindowModel> items = new ArrayList<CollectionsSortPupWindowModel>();
            // Two columns, each in order 0 and order 1.
            items.add(buildSortModel("最新价", StockOrderByDef.ORDER_INDEX_OF("stockzxj"), 0));
            items.add(buildSortModel("最新价", StockOrderByDef.ORDER_INDEX_OF("stockzxj"), 1));
            items.add(buildSortModel("市值", StockOrderByDef.ORDER_INDEX_OF("stock_total_price"), 0));
            items.add(buildSortModel("市值", StockOrderByDef.ORDER_INDEX_OF("stock_total_price"), 1));
            sortPopup = new ListPopupMenu<>(getActivity(), items, DensityUtils.dpToPx(getActivity(), 5));

            sortPopup.setOnItemClickListener(new ListPopupMenu.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    CollectionsSortPupWindowModel item = items.get(position);
                    // Sets the sort directly from the entry, with no toggling as in changeSort.
                    sortBy = item.getSortBy();
                    sortOrder = item.getSortOrder();
                    updateSortIcons();
                    newestPriceText.setText(item.getTitle());
                    showLoadingView();
                    onRefresh();
                }
            });

            sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ObjectAnimator.ofFloat(newestPriceArrow, "rotation", 180, 0).setDuration(200).start();
                }
            });
        }
    }

    private CollectionsSortPupWindowModel buildSortModel(String title, int _sortBy, int _sortOrder) {
        CollectionsSortPupWindowModel item = new CollectionsSortPupWindowModel();
        item.setTitle(title);
        item.setSortBy(_sortBy);
        item.setSortOrder(_sortOrder);

        // Order 0 uses the up-arrow bitmap as is, order 1 uses a copy turned 180°, and any other
        // order gets no icon.
        if (_sortOrder == 0) {
            item.setRightIcon(BitmapFactory.decodeResource(getResources(), R.drawable.collections_sort_up_arrow));
        } else if (_sortOrder == 1) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.collections_sort_up_arrow);
            Matrix matrix = new Matrix();
            matrix.setRotate(180);
            item.setRightIcon(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
        return item;
    }

    private void resetSort() {
        sortBy = -1;
        sortOrder = 0;
        updateSortIcons();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Header sorts clear the popup selection so that only one sort indicator stays shown.
            case R.id.sort_code:
                showLoadingView();
                changeSort("stockCode");
                if (sortPopup != null) {
                    sortPopup.clearSelection();
                }
                onRefresh();
                break;
            case R.id.sort_zdf:
                showLoadingView();
                changeSort("stockZdf");
                if (sortPopup != null) {
                    sortPopup.clearSelection();
                }
                onRefresh();
                break;
            case R.id.sort_newestprice_btn:
                toggleSortPopup();
                break;
            case R.id.clear_sort_tv:
                // Nothing happens when the list is already unsorted; this path shows loading
                // through showLoading(loadingImageView) rather than showLoadingView.
                if (sortBy != -1 || sortOrder != 0) {
                    showLoading(loadingImageView);
                    resetSort();
                    if (sortPopup != null) {
                        sortPopup.clearSelection();
                    }
                    onRefresh();
                }
                break;
        }
    }
}

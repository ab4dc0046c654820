/*
 * Shows one market's list of price rows, with a page index and a market type taken from the
 * fragment arguments, and sorts it by column headers or a popup menu. requestStockList loads the
 * whole list through QuoteApi. After a load, a RefreshTimer repeatedly calls loadPriceRange, which
 * fetches fresh prices for only the visible rows and splices them back into the adapter with a
 * price-change value. The timer runs only while this fragment's page equals the parent
 * CollectionsMainFragment's current page. It is stopped on pause, on view destruction and on the
 * secondary action. The sortBy and sortOrder fields are shared by the header clicks, the popup,
 * every list request and the detail screen launch.
 */
package com.velnorel.youbiquan.ui.market;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.ResponseCallback;

import app.util.ActionCallback;
import app.util.IntegerUtils;
import app.util.RefreshTimer;
import app.util.NumberFormatter;
import app.util.ListViewUtils;

import app.api.QuoteApi;
import app.prefs.CommonPrefs;
import app.market.adapter.StockCollectionAdapter;
import app.popup.ListPopupMenu;

import com.android.volley.Request;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.ui.fragment.BaseListFragment;
import com.velnorel.base.widget.LoadingImageView;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.common.utils.NetworkUtils;
import com.velnorel.youbiquan.app.CustomApplication;
import com.velnorel.youbiquan.model.market.CollectionsSortPupWindowModel;
import com.velnorel.youbiquan.ui.MainActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.MarketPriceDT;
import com.zx.datamodels.market.bean.entity.SimpleStock;
import com.zx.datamodels.market.constants.StockOrderByDef;

import app.inject.ViewInjector;

import android.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link CollectionListFragment2#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CollectionListFragment2 extends BaseListFragment implements MainActivity.TabFragmentCallback, ActionCallback {
    /**
     * Argument keys: newInstance writes them and shouldLoadContent reads them back into curPage
     * and marketType.
     */
    private static final String ARG_CUR_PAGE = "cur_page";
    private static final String ARG_MARKET = "market";
    @ViewInject(R.id.page_alert_loading_view)
    private View pageLoadingView;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CollectionListFragment2.
     */
    public static CollectionListFragment2 newInstance(int pageIndex, int market) {
        // The values go into the arguments Bundle rather than fields, so they are still there when
        // the framework recreates the fragment.
        CollectionListFragment2 fragment = new CollectionListFragment2();
        Bundle args = new Bundle();
        args.putInt(ARG_CUR_PAGE, pageIndex);
        args.putInt(ARG_MARKET, market);
        fragment.setArguments(args);
        return fragment;
    }

    private RelativeLayout containerLayout;
    StockCollectionAdapter adapter;

    /**
     * Compared with the parent's current page to decide whether this page is the one on screen,
     * which gates both the first load and the refresh timer.
     */
    private int curPage;

    /**
     * Sent as the market on both the full list request and every per-row price request.
     */
    private int marketType;

    @Override
    public void onResume() {
        super.onResume();
        // Only the page that is current in the parent resumes refreshing, so hidden sibling pages
        // send no price requests. The cast assumes the parent is a CollectionsMainFragment.
        if (curPage == ((CollectionsMainFragment) getParentFragment()).getCurrentPage()) {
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
        // The other lifecycle methods call refreshTimer without a null check, so they rely on this
        // method having created it first. It always returns true.
        Bundle arguments = getArguments();
        if (arguments != null) {
            curPage = arguments.getInt(ARG_CUR_PAGE);
            marketType = arguments.getInt(ARG_MARKET);
        }

        // A value of zero or less forces autoRefresh to false after every response, whatever the
        // server reports.
        refreshInterval = CommonPrefs.getInt(getActivity(), "collection_refresh_interval");
        refreshTimer = new RefreshTimer(refreshInterval);
        refreshTimer.setListener(new RefreshTimer.RefreshListener() {
            @Override
            public void onRefresh() {
                // Subtracting the header count turns list positions into adapter indices. For
                // example, with one header and visible positions 0 to 10, the range is -1 to 9,
                // which is clamped below to 0 to 9.
                int firstVisible = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
                int lastVisible = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
                // Cancels the previous range request, so at most one is pending when a new one is
                // sent.
                if (pendingRequest != null) {
                    pendingRequest.cancel();
                }
                if (firstVisible < 0) {
                    firstVisible = 0;
                }
                loadPriceRange(firstVisible, lastVisible);
            }

            @Override
            public void onRefreshStopped() {
                if (pendingRequest != null) {
                    pendingRequest.cancel();
                }
            }
        });
        return true;
    }

    @Override
    protected void onContentReady(boolean fromCache) {
        // Results served from the cache do not start the timer; only a fresh load on the current
        // page does.
        if (!fromCache && curPage == ((CollectionsMainFragment) getParentFragment()).getCurrentPage()) {
            refreshTimer.scheduleRefresh(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshTimer.stopRefresh();
    }

    /**
     * Set by loadAvailableData; once true, onPrimaryAction takes the lighter path that reloads
     * only when online.
     */
    private boolean hasLoaded;

    @Override
    public void onSecondaryAction() {
        refreshTimer.stopRefresh();
    }

    private boolean networkConnected;

    @Override
    public void onPrimaryAction() {
        // After the first load, coming back only reloads when the network is available now. The
        // timer is restarted either way.
        if (hasLoaded) {
            // The loading view is hidden here because data is already shown from the earlier load.
            hideLoadingView();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadAvailableData();
            }
            // restart refresh
            refreshTimer.scheduleRefresh(true);
            return;
        }
        loadAvailableData();
    }

    /**
     * With no activity, this only hides the loading view. Otherwise it marks the fragment as
     * loaded and requests the list with the network_else_cache policy.
     */
    private void loadAvailableData() {
        if (getActivity() == null) {
            hideLoadingView();
            return;
        }
        hasLoaded = true;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            networkConnected = true;
        } else {
            networkConnected = false;
        }
        requestStockList("network_else_cache");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collection_list;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.page_loading_view;
    }

    @Override
    protected void findViews() {
        super.findViews();

        ViewInjector.injectViews(this, rootView);

        containerLayout = (RelativeLayout) rootView.findViewById(io.rong.imkit.R.id.container);
        // Inflating with attachToRoot true returns containerLayout, so findViewById then locates
        // the refresh spinner that was just added to it.
        loadingImageView = (LoadingImageView)
                LayoutInflater.from(getActivity()).inflate(R.layout.app_include_refresh_loading,
                        containerLayout, true).findViewById(R.id.loading_view);

        hideLoading(loadingImageView);

        // Sets the header arrows from the initial state: sortBy 0 and ascending.
        updateSortArrows();

        // The adapter must exist before any request, because the list callback and loadPriceRange
        // both read and replace its items.
        adapter = new StockCollectionAdapter(getActivity(), 1);
        listView.setAdapter(adapter);

        // Bottom padding equal to the tab bar height keeps the page alert view clear of the tab
        // bar.
        pageLoadingView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.tabbar_height));
    }

    @Override
    protected void initData() {
        // Every page shows its loading view, but only the current page loads here; the others load
        // when onPrimaryAction reaches them.
        showLoadingView();
        if (curPage == ((CollectionsMainFragment) getParentFragment()).getCurrentPage()) {
            loadAvailableData();
        }
    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        sortCodeView.setOnClickListener(this);
        sortNewestPriceBtn.setOnClickListener(this);
        sortZdfView.setOnClickListener(this);

        listView.setCustomItemClickListener(new PullRefreshListView.OnCustomItemClickListener() {
            @Override
            public void onCustomItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The current sortBy and sortOrder are passed on so the detail screen opens with
                // the same ordering as this list.
                MarketPriceDT stock = adapter.getItem(position);
                CollectionDetailActivity.startWithSort(getContext(), stock.getStockCode(), IntegerUtils.intOrZero(stock.getMarket()),
                        stock.getStockName(), sortBy, sortOrder);
            }
        });
    }

    RefreshTimer refreshTimer;
    /**
     * Last auto-refresh flag reported by either request type; restartRefresh receives it after
     * each list or range response.
     */
    boolean autoRefresh;
    /**
     * The cache policy is network_else_cache for the first load and for refreshes, and null for
     * next-page loads.
     */
    private void requestStockList(String cachePolicy) {
        QuoteApi.getNewestPriceDetails(getActivity(),
                marketType, sortBy, sortOrder, pageIndex, startPos, cachePolicy,
                new ListDataCallback(adapter, "还没有数据", R.drawable.app_alert_common) {
                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((DataResponse) result);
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
                        hideLoading(loadingImageView);
                        // The timer restarts only after loading page index 0 with at least one
                        // row. Loading a later page leaves the timer as it was.
                        if (pageIndex == 0 && adapter.getCount() > 0) {
                            refreshTimer.restartRefresh(autoRefresh);
                        }
                    }
                });
    }

    /**
     * Holds the latest range request so the timer callbacks can cancel it before a new range
     * request or on stop.
     */
    private Request pendingRequest;
    int refreshInterval;

    private void loadPriceRange(final int start, final int end) {
        // If the adapter no longer reaches end, no request is sent. For example, with 8 rows and
        // end 9, row 9 does not exist, so the method returns.
        final int count = adapter.getCount();
        if (count <= end) {
            return;
        }
        FragmentActivity activity = getActivity();
        // Falls back to the application context when the fragment is detached, since a timer tick
        // can arrive then.
        ContextWrapper context = activity == null ? CustomApplication.getInstance() : activity;
        List<SimpleStock> list = new ArrayList<>();
        // Builds one SimpleStock for each adapter row from start to end inclusive, each with this
        // fragment's market type.
        for (int i = start; i <= end; i++) {
            SimpleStock stock = new SimpleStock();
            stock.setMarket(marketType);
            stock.setStockCode(adapter.getItem(i).getStockCode());
            list.add(stock);
        }
        pendingRequest = QuoteApi.getSpecificStockPrices(context, list, new ResponseCallback() {
            @Override
            protected void onSuccess(Object result) {
                onResponse((DataResponse) result);
            }

            protected void onResponse(DataResponse<List<MarketPriceDT>> response) {
                if (response.success()) {
                    List<MarketPriceDT> list = response.getData();
                    if (refreshInterval > 0) {
                        autoRefresh = response.isAutoRefresh();
                    } else {
                        autoRefresh = false;
                    }
                    if (!CollectionUtils.isEmpty(list)) {
                        List<MarketPriceDT> oldList = adapter.getItems();
                        try {
                            LogUtils.log("start: " + start + "--end: " + end + "--count: " + adapter.getCount());
                            // Splices only if the rows at start and end still hold the same stocks
                            // as the first and last results. This guards against the list having
                            // been resorted or reloaded while the request was in flight.
                            if (adapter.getCount() > start && isSameStock(adapter.getItem(start), list.get(0))
                                    && adapter.getCount() > end && isSameStock(adapter.getItem(end), list.get(list.size() - 1))) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getStockCode().equals(adapter.getItem(start + i).getStockCode())) {
                                        // shortWave is the new price minus the old one, with null
                                        // treated as 0. For example, a new price of 10.5 against
                                        // an old 10.2 gives 0.3.
                                        double c = NumberFormatter.valueOrZero(list.get(i).getStockzxj())
                                                - NumberFormatter.valueOrZero(adapter.getItem(start + i).getStockzxj());
                                        list.get(i).setShortWave(c);
                                    }
                                }
                                List<MarketPriceDT> newList = new ArrayList<>();
                                // Rebuilds the list as the old rows before start, then the fresh
                                // rows, then the old rows after end. For example, with 20 rows,
                                // start 5 and end 9, the result is old 0-4, new 5-9 and old 10-19.
                                newList.addAll(oldList.subList(0, start));//0-(start-1)
                                newList.addAll(list);//start-end
                                if (oldList.size() > end + 1) {
                                    newList.addAll(oldList.subList(end + 1, adapter.getCount()));
                                }
                                adapter.clearItems();
                                adapter.addItems(newList);
                                adapter.setShortWaveAnimated(true);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Restarts the timer with the most recent autoRefresh value, which continues the
                // refresh cycle.
                refreshTimer.restartRefresh(autoRefresh);
            }
        });
    }

    /**
     * Two rows are the same stock when both the code and the market match; a null market counts as
     * 0.
     */
    private boolean isSameStock(MarketPriceDT marketPriceDT,MarketPriceDT marketPriceDT2){
        return marketPriceDT.getStockCode().equals(marketPriceDT2.getStockCode())&&
                IntegerUtils.intOrZero(marketPriceDT.getMarket())==IntegerUtils.intOrZero(marketPriceDT2.getMarket());
    }
    @Override
    protected void loadNextPage() {
        super.loadNextPage();
        // Next pages pass a null cache policy instead of network_else_cache.
        requestStockList(null);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        requestStockList("network_else_cache");
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onTabReselected() {
        ListViewUtils.scrollToTop(listView, false);
    }

    @Override
    public void onTabSelected() {
        ListViewUtils.scrollToTop(listView, true);
    }

    @ViewInject(R.id.sort_code)
    private TextView sortCodeView;
    @ViewInject(R.id.sort_zdf)
    private TextView sortZdfView;
    @ViewInject(R.id.sort_newestprice_btn)
    private View sortNewestPriceBtn;
    @ViewInject(R.id.sort_newestprice_tv)
    private TextView sortNewestPriceText;
    @ViewInject(R.id.sort_newestprice_arrow)
    private ImageView sortNewestPriceArrow;

    private int sortBy = 0;
    private int sortOrder = 0; // 0-递增,1-递减

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sort_code:
                // Header taps show the spinner, toggle or switch the sort, and clear the popup's
                // selection because the popup's sort no longer applies. They then reload through
                // onRefresh.
                showLoading(loadingImageView);
                updateSort("stockCode");
                if (sortPopup != null) {
                    sortPopup.clearSelection();
                }
                onRefresh();
                break;
            case R.id.sort_zdf:
                showLoading(loadingImageView);
                updateSort("stockZdf");
                if (sortPopup != null) {
                    sortPopup.clearSelection();
                }
                onRefresh();
                break;
            case R.id.sort_newestprice_btn:
                toggleSortPopup();
                break;
        }
    }

    private void updateSort(String sort) {
        // Tapping the active column flips the order between 0 and 1, and any other order value
        // resets to 0. Tapping a new column selects it with order 0. For example, stockCode
        // ascending tapped again becomes descending, and tapping stockZdf then gives stockZdf
        // ascending.
        if (sort.equals(StockOrderByDef.ORDER_BY(sortBy))) {
            if (sortOrder == 0) {
                sortOrder = 1;
            } else if (sortOrder == 1) {
                sortOrder = 0;
            } else {
                sortOrder = 0;
            }
        } else {
            sortBy = StockOrderByDef.ORDER_INDEX_OF(sort);
            sortOrder = 0;
        }
        updateSortArrows();
    }

    private void updateSortArrows() {
        // Only the active header column shows an asc or desc arrow. Sort keys chosen from the
        // popup fall to the default case, which clears both header arrows.
        switch (StockOrderByDef.ORDER_BY(sortBy)) {
            case "stockCode":
                if (sortOrder == 0) {
                    sortCodeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_asc, 0);
                } else if (sortOrder == 1) {
                    sortCodeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_desc, 0);
                } else {
                    sortCodeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                }
                sortZdfView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                break;
            case "stockZdf":
                if (sortOrder == 0) {
                    sortZdfView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_asc, 0);
                } else if (sortOrder == 1) {
                    sortZdfView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_desc, 0);
                } else {
                    sortZdfView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                }
                sortCodeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                break;
            default:
                sortCodeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                sortZdfView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_sort_none, 0);
                break;
        }
    }

    private ListPopupMenu sortPopup;

    private void toggleSortPopup() {
        initSortPopup();
        if (sortPopup.isShowing()) {
            sortPopup.dismiss();
        } else {
            sortPopup.measureContent();
            // calculate offset, base on ic_arrow center align
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sortPopup.getUpArrow().getLayoutParams();
            // Places the popup so its arrow's centre sits under the centre of
            // sortNewestPriceArrow. For example, an anchor 20 wide, content 200 wide, right margin
            // 10 and popup arrow 16 wide give 10 - 200 + 10 + 8 = -172.
            int xOffset = sortNewestPriceArrow.getWidth() / 2 - sortPopup.getContentWidth() +
                    lp.rightMargin + sortPopup.getArrowWidth() / 2;
            sortPopup.showAsDropDown(sortNewestPriceArrow, xOffset, 6);
            // The anchor arrow turns to 180 degrees on opening; the dismiss listener turns it back
            // to 0.
            ObjectAnimator.ofFloat(sortNewestPriceArrow, "rotation", 0, 180f).setDuration(200).start();
        }
    }

    private void initSortPopup() {
        // The popup is built once and reused. Each title appears twice, once ascending (0) and
        // once descending (1), and the click listener reads the captured sortItems by position.
        if (sortPopup == null) {
            final List<CollectionsSortPupWindowModel> sortItems = new ArrayList<>();
            sortItems.add(createSortModel("最新价", StockOrderByDef.ORDER_INDEX_OF("stockzxj"), 0));
            sortItems.add(createSortModel("最新价", StockOrderByDef.ORDER_INDEX_OF("stockzxj"), 1));
            sortItems.add(createSortModel("市值", StockOrderByDef.ORDER_INDEX_OF("stock_total_price"), 0));
            sortItems.add(createSortModel("市值", StockOrderByDef.ORDER_INDEX_OF("stock_total_price"), 1));
            sortPopup = new ListPopupMenu<CollectionsSortPupWindowModel>(getActivity(),
                    sortItems, DensityUtils.dpToPx(getActivity(), 5.0f));
            sortPopup.setOnItemClickListener(new ListPopupMenu.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    CollectionsSortPupWindowModel item = sortItems.get(position);
                    // A popup choice sets sortBy and sortOrder directly instead of toggling, and
                    // the header text takes the chosen title.
                    sortBy = item.getSortBy();
                    sortOrder = item.getSortOrder();

                    updateSortArrows();
                    sortNewestPriceText.setText(item.getTitle());
                    showLoading(loadingImageView);
                    onRefresh();
                }
            });
            sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ObjectAnimator.ofFloat(sortNewestPriceArrow, "rotation", 180f, 0).setDuration(200).start();
                }
            });
        }
    }

    private CollectionsSortPupWindowModel createSortModel(String title, int sort, int order) {
        CollectionsSortPupWindowModel model = new CollectionsSortPupWindowModel();
        model.setTitle(title);
        model.setSortBy(sort);
        model.setSortOrder(order);
        // Order 0 uses the up-arrow bitmap as it is. Order 1 uses a copy rotated by 180 degrees,
        // so it points down. Any other order leaves the model with no icon.
        if (order == 0) {
            model.setRightIcon(BitmapFactory.decodeResource(getResources(), R.drawable.collections_sort_up_arrow));
        } else if (order == 1) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.collections_sort_up_arrow);
            Matrix matrix = new Matrix();
            matrix.setRotate(180f);
            model.setRightIcon(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true));
        }
        return model;
    }
}

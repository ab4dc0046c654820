/*
 * Search page for markets. With a keyword it searches the stock content type; when the keyword is
 * empty, or a successful search returns no stocks, it requests the user's followed prices from
 * QuoteApi instead. The arguments set searchType, keyword and showTitle. searchType picks the
 * StockCollectionAdapter mode and decides whether reloading on empty is allowed. Login-success and
 * follow-count broadcasts call onRefresh.
 */
package app.search;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.SearchListFragment;
import com.velnorel.base.ui.fragment.BaseListFragment.ListDataCallback;
import com.velnorel.base.ui.fragment.BaseListFragment.SearchResultCallback;
import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.common.entity.ObjWithOrder;
import com.zx.datamodels.common.query.ZxSearchResultWithOrder;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.MarketPriceDT;
import com.zx.datamodels.content.constants.ContentTypeDef;

import app.api.QuoteApi;
import app.api2.ApiRequests;
import app.market.adapter.StockCollectionAdapter;
import app.prefs.UserPrefs;

import java.util.List;

public class MarketSearchFragment extends SearchListFragment {

    /**
     * Read from the extra_type argument. A value of 8 selects adapter mode 9 and enables
     * shouldReloadOnEmpty, and any other value gives mode 5; it stays 0 when there are no
     * arguments.
     */
    private int searchType;

    /**
     * Carries no keyword, so createController goes straight to the followed-prices request.
     */
    public static MarketSearchFragment newInstanceByType(int searchType) {
        MarketSearchFragment fragment = new MarketSearchFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", searchType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fixes the type at 4, which is not 8, so the default adapter mode 5 is used and
     * shouldReloadOnEmpty returns false.
     */
    public static MarketSearchFragment newKeywordInstance(String keyword, boolean showTitle) {
        MarketSearchFragment fragment = new MarketSearchFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", 4);
        args.putString("extra_keyword", keyword);
        args.putBoolean("extra_is_show_title", showTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean shouldLoadContent() {
        final Bundle args = getArguments();
        if (null != args) {
            searchType = args.getInt("extra_type");
            keyword = args.getString("extra_keyword");
            showTitle = args.getBoolean("extra_is_show_title");
        }
        return true;
    }

    @Override
    protected void findViews() {
        super.findViews();
        setAlert(R.drawable.search_market_btn, getString(R.string.markets));
        if (searchType == 8) {
            listAdapter = new StockCollectionAdapter(getActivity(), 9);
        } else {
            listAdapter = new StockCollectionAdapter(getActivity(), 5);
        }
        listView.setAdapter(listAdapter);
    }

    @Override
    public boolean shouldReloadOnEmpty() {
        // Reads the type from the arguments itself, so the answer holds even if called before
        // shouldLoadContent has filled searchType.
        final Bundle args = getArguments();
        if (null != args) {
            searchType = args.getInt("extra_type");
        }
        return searchType == 8;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.markets);
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        // Only these two actions, the same ones registerActions adds, trigger a refresh; any other
        // action does nothing.
        switch (intent.getAction()) {
            case "action_login_success":
            case "action_follow_count_changed":
                onRefresh();
                break;
        }
    }

    @Override
    protected void registerActions(IntentFilter filter) {
        filter.addAction("action_login_success");
        filter.addAction("action_follow_count_changed");
    }

    @Override
    public void onKeywordChanged(String keyword) {
        super.onKeywordChanged(keyword);
    }

    @Override
    public Request createController() {
        Request controller = null;
        if (!TextUtils.isEmpty(keyword)) {
            controller = ApiRequests.specificSearch(getActivity(), ContentTypeDef.STOCK, keyword, pageIndex, startPos,
                    new SearchResultCallback<DataResponse<ZxSearchResultWithOrder>>(listAdapter, "getStocks",
                            "没有找到相关内容", R.drawable.app_alert_common) {
                        @Override
                        public void handleResponse(DataResponse<ZxSearchResultWithOrder> response) {
                            // A failed response is neither passed on nor handled further here. A
                            // successful one with stocks goes to the base handler, while one with
                            // no stocks starts the followed-markets request, so an unmatched
                            // keyword falls back to followed markets.
                            if (response.success()) {
                                ObjWithOrder<List<MarketPriceDT>> marketPriceList = response.getData().getStocks();
                                if (null != marketPriceList && !CollectionUtils.isEmpty(marketPriceList.getData())) {
                                    super.handleResponse(response);
                                } else {
                                    // 搜索不到就搜索关注的市场
                                    createMarketRequest();
                                }
                            }
                        }
                    });

        } else {
            // For an empty or null keyword, the followed-markets request is returned directly as
            // this page's controller.
            controller = createMarketRequest();
        }
        return controller;
    }

    /**
     * Requests the followed prices for the user id stored in UserPrefs, at the current pageIndex
     * and startPos, with the network_only string. The callback gets the same listAdapter as the
     * keyword search.
     */
    final Request createMarketRequest() {
        final long userId = UserPrefs.getUserId(getActivity());
        return QuoteApi.getFollowedPrices(getActivity(), userId, -1, 0, pageIndex, startPos, "network_only",
                new ListDataCallback<DataResponse<List<MarketPriceDT>>>(listAdapter, "没有找到相关内容",
                        R.drawable.app_alert_common) {
                });
    }
}

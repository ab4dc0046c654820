/*
 * Runs a market collection search inside BaseSearchFragment. It follows the same argument-to-field
 * path as the baike search: newInstance writes the arguments, initStatus copies them into fields,
 * initView attaches a CollectionAdapter, and doSearch sends the request. It also registers for
 * login-success and follow-count-changed broadcasts, and reloads the list when either one arrives.
 */
package com.velnorel.youbiquan.ui.search;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cc.fentefen.youbiquan.R;

import com.android.volley.Request;
import com.velnorel.base.ui.BaseSearchFragment;
import com.velnorel.base.ui.fragment.ListBaseFragment;
import com.velnorel.youbiquan.adapter.market.CollectionAdapter;
import com.velnorel.youbiquan.api.YbqApiClient;
import com.zx.datamodels.common.query.ZxSearchResultWithOrder;
import com.zx.datamodels.common.response.DataResponse;

public class FragmentCollectionsSearch extends BaseSearchFragment {

    /**
     * With no arguments, initStatus leaves keyword and isShowTitle at their inherited values.
     */
    public static FragmentCollectionsSearch newInstance() {
        return new FragmentCollectionsSearch();
    }

    public static FragmentCollectionsSearch newInstance(String keyword, boolean isShowTitle) {
        FragmentCollectionsSearch fragment = new FragmentCollectionsSearch();
        Bundle args = new Bundle();
        args.putString("extra_keyword", keyword);
        args.putBoolean("extra_is_show_title", isShowTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean initStatus() {
        // These keys must match the ones newInstance writes. The method returns true even when no
        // arguments exist.
        Bundle args = getArguments();
        if (args != null) {
            keyword = args.getString("extra_keyword");
            isShowTitle = args.getBoolean("extra_is_show_title");
        }
        return true;
    }

    @Override
    protected void initView() {
        // doSearch hands this mAdapter to its listener, so results land in the list attached here.
        super.initView();
        initSearchAlert(R.drawable.search_market_btn, getString(R.string.markets));
        mAdapter = new CollectionAdapter(getActivity(), 5);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.markets);
    }

    @Override
    protected void doReceiver(Intent intent) {
        // Both registered actions call updateLoad to refresh the results. Any other action matches
        // no case, so nothing is done.
        switch (intent.getAction()) {
            case "action_login_success":
            case "action_follow_count_changed":
                updateLoad();
                break;
        }
    }

    @Override
    protected void addReceiver(IntentFilter intentFilter) {
        // Each action added here needs a matching case in doReceiver. An action added here without
        // one is received but ignored.
        intentFilter.addAction("action_login_success");
        intentFilter.addAction("action_follow_count_changed");
    }

    /**
     * Sends the search for the inherited keyword, page and pos, and returns the Volley request.
     * The listener is built with the adapter, "getStocks", a "no relevant content found" message
     * and a common alert drawable.
     */
    @Override
    public Request doSearch() {
        // 1 is the entity type for collection (market) search results
        return YbqApiClient.searchSpecific(getActivity(), 1, keyword, this.page, this.pos, new ListBaseFragment.CustomSearchResponseListener<DataResponse<ZxSearchResultWithOrder>>(mAdapter, "getStocks", "没有找到相关内容", R.drawable.app_alert_common) {});
    }
}

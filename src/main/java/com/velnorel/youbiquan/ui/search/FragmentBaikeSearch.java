/*
 * Runs a baike search inside BaseSearchFragment. newInstance stores the keyword and title flag as
 * arguments, and initStatus copies them into the inherited keyword and isShowTitle fields.
 * initView attaches a BaikeAdapter to the list, and doSearch asks YbqApiClient for the current
 * page and position.
 */
package com.velnorel.youbiquan.ui.search;

import android.os.Bundle;

import cc.fentefen.youbiquan.R;

import com.android.volley.Request;
import com.velnorel.base.ui.BaseSearchFragment;
import com.velnorel.base.ui.fragment.ListBaseFragment;
import com.velnorel.youbiquan.adapter.baike.BaikeAdapter;
import com.velnorel.youbiquan.api.YbqApiClient;
import com.zx.datamodels.common.query.ZxSearchResultWithOrder;
import com.zx.datamodels.common.response.DataResponse;

public class FragmentBaikeSearch extends BaseSearchFragment {

    /**
     * With no arguments set, initStatus changes nothing, so keyword and isShowTitle keep their
     * inherited values.
     */
    public static FragmentBaikeSearch newInstance() {
        FragmentBaikeSearch fragment = new FragmentBaikeSearch();
        return fragment;
    }

    public static FragmentBaikeSearch newInstance(String keyword, boolean isShowTitle) {
        FragmentBaikeSearch fragment = new FragmentBaikeSearch();
        Bundle args = new Bundle();
        args.putString("extra_keyword", keyword);
        args.putBoolean("extra_is_show_title", isShowTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean initStatus() {
        // These keys must match the ones written by newInstance. The method returns true whether
        // or not arguments were set.
        Bundle args = getArguments();
        if (args != null) {
            keyword = args.getString("extra_keyword");
            isShowTitle = args.getBoolean("extra_is_show_title");
        }
        return true;
    }

    @Override
    protected void initView() {
        // The mAdapter assigned here is the one doSearch passes to its response listener.
        super.initView();
        initSearchAlert(R.drawable.search_goods_meta_btn, getString(R.string.baike));
        mAdapter = new BaikeAdapter(getActivity(), 2);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.baike);
    }

    /**
     * Sends the search with the inherited keyword, page and pos, and returns the Volley request.
     * The anonymous listener gets the adapter, "getBaikes", a "no relevant content found" message
     * and a common alert drawable.
     */
    @Override
    public Request doSearch() {
        // 140 is the entity type for baike search results
        return YbqApiClient.searchSpecific(getActivity(), 140, keyword, this.page, this.pos, new ListBaseFragment.CustomSearchResponseListener<DataResponse<ZxSearchResultWithOrder>>(mAdapter, "getBaikes", "没有找到相关内容", R.drawable.app_alert_common) {});
    }
}

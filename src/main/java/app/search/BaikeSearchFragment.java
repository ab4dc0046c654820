/*
 * Search results page for the baike content type. It takes the keyword and title flag from its
 * arguments, lists results with a GoodsMetaAdapter, and fetches pages with
 * ApiRequests.specificSearch for ContentTypeDef.BAIKE.
 */
package app.search;

import android.os.Bundle;

import com.android.volley.Request;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.SearchListFragment;
import com.velnorel.base.ui.fragment.BaseListFragment.SearchResultCallback;
import com.zx.datamodels.common.query.ZxSearchResultWithOrder;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.constants.ContentTypeDef;

import goods.GoodsMetaAdapter;

import app.api2.ApiRequests;

public class BaikeSearchFragment extends SearchListFragment {

    /**
     * Sets no arguments, so shouldLoadContent leaves keyword and showTitle as the base class holds
     * them.
     */
    public static BaikeSearchFragment newInstance() {
        BaikeSearchFragment fragment = new BaikeSearchFragment();
        return fragment;
    }

    public static BaikeSearchFragment newInstance(String keyword, boolean showTitle) {
        BaikeSearchFragment fragment = new BaikeSearchFragment();
        Bundle args = new Bundle();
        args.putString("extra_keyword", keyword);
        args.putBoolean("extra_is_show_title", showTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean shouldLoadContent() {
        // Copies the arguments into the inherited keyword and showTitle fields that
        // createController reads; it always returns true, so loading is never refused here.
        final Bundle args = getArguments();
        if (null != args) {
            keyword = args.getString("extra_keyword");
            showTitle = args.getBoolean("extra_is_show_title");
        }
        return true;
    }

    @Override
    protected void findViews() {
        super.findViews();
        setAlert(R.drawable.search_goods_meta_btn,
                getString(R.string.baike));
        listAdapter = new GoodsMetaAdapter(getActivity(), 2);
        listView.setAdapter(listAdapter);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.baike);
    }

    @Override
    public Request createController() {
        // Each call builds a new request for the current keyword, pageIndex and startPos, and
        // hands listAdapter to the callback.
        Request controller = ApiRequests.specificSearch(getActivity(), ContentTypeDef.BAIKE, keyword, pageIndex, startPos,
                new SearchResultCallback<DataResponse<ZxSearchResultWithOrder>>(listAdapter, "getBaikes",
                        "没有找到相关内容", R.drawable.app_alert_common) {
                });
        return controller;
    }
}

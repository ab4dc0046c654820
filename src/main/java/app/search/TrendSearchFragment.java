/*
 * Searches one feed object type, chosen by objType, and shows the results in a TrendsAdapter.
 * objType picks both the alert icon in findViews and the result field name in createController,
 * with types 70 and 100 handled apart from all others. The title comes from ViewHelper's name for
 * the same type. shouldLoadContent must fill objType and keyword from the arguments before either
 * of those runs.
 */
package app.search;

import android.os.Bundle;

import com.android.volley.Request;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.SearchListFragment;

import app.api2.ApiRequests;
import app.feed.DisplayFlags;
import app.feed.adapter.TrendsAdapter;
import app.util.ViewHelper;

public class TrendSearchFragment extends SearchListFragment {
    /**
     * getInt returns 0 when the key is missing, which both switches send to their default branch.
     */
    private int objType;

    public static TrendSearchFragment newInstance(int objType) {
        TrendSearchFragment fragment = new TrendSearchFragment();
        Bundle args = new Bundle();
        args.putInt("extra_obj_type", objType);
        fragment.setArguments(args);
        return fragment;
    }

    public static TrendSearchFragment newInstanceWithKeyword(int objType, String keyword, boolean isShowTitle) {
        TrendSearchFragment fragment = new TrendSearchFragment();
        Bundle args = new Bundle();
        args.putInt("extra_obj_type", objType);
        args.putString("extra_keyword", keyword);
        args.putBoolean("extra_is_show_title", isShowTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean shouldLoadContent() {
        Bundle args = getArguments();
        if (args != null) {
            objType = args.getInt("extra_obj_type");
            keyword = args.getString("extra_keyword");
            showTitle = args.getBoolean("extra_is_show_title");
        }
        return true;
    }

    @Override
    protected void findViews() {
        super.findViews();
        int imageId;
        switch (objType) {
            // Types 100 and 70 get their own icons, and any other value gets the trends icon.
            case 100: {
                imageId = R.drawable.spot_goods_search_meta_btn;
                break;
            }
            case 70: {
                imageId = R.drawable.priradex_search_priradex_btn;
                break;
            }
            default:
                imageId = R.drawable.search_trends_btn;
                break;
        }
        setAlert(imageId, ViewHelper.getFeedTypeName(objType));
        // The two display flags are OR-ed into one mask for the adapter.
        listAdapter = new TrendsAdapter(getActivity(), DisplayFlags.FLAG_SEARCH | DisplayFlags.FLAG_1, loadingDialog);
        listView.setAdapter(listAdapter);
    }

    @Override
    protected String getTitle() {
        return ViewHelper.getFeedTypeName(objType);
    }

    @Override
    public Request createController() {
        String field;
        // Uses the same two type values as findViews: 70 gives getTrusts, 100 gives getGoods, and
        // anything else gives getFeeds, telling the callback which part of the result to read.
        switch (objType) {
            case 70: {
                field = "getTrusts";
                break;
            }
            case 100: {
                field = "getGoods";
                break;
            }
            default:
                field = "getFeeds";
                break;
        }
        // objType is sent as the search's content type, so one fragment class serves several feed
        // types.
        return ApiRequests.specificSearch(getActivity(), objType, keyword,
                pageIndex, startPos, new TrendSearchCallback(this, listAdapter, field,
                        "没有搜索到相关内容", R.drawable.app_alert_common));
    }
}

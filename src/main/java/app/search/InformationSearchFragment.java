/*
 * Searches blogs only, under the information title, with the same blog adapter style the global
 * search uses for its blog section. shouldLoadContent takes the keyword and title flag from the
 * arguments, and createController issues a typed search whose callback reads the blog list into
 * the adapter. A login broadcast reloads the list.
 */
package app.search;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.api2.ApiRequests;
import app.blog.BlogListAdapter;
import com.android.volley.Request;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.SearchListFragment;
import com.zx.datamodels.common.query.ZxSearchResultWithOrder;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.constants.ContentTypeDef;

public class InformationSearchFragment extends SearchListFragment {

    public static InformationSearchFragment newInstance() {
        return new InformationSearchFragment();
    }

    public static InformationSearchFragment newInstance(String keyword, boolean showTitle) {
        InformationSearchFragment fragment = new InformationSearchFragment();

        Bundle args = new Bundle();
        args.putString("extra_keyword", keyword);
        args.putBoolean("extra_is_show_title", showTitle);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected boolean shouldLoadContent() {
        Bundle args = getArguments();
        if (args != null) {
            keyword = args.getString("extra_keyword");
            showTitle = args.getBoolean("extra_is_show_title");
        }
        return true;
    }

    @Override
    protected void findViews() {
        super.findViews();
        setAlert(R.drawable.search_information_btn, getString(R.string.information));
        listAdapter = new BlogListAdapter(getActivity(), 3);
        listView.setAdapter(listAdapter);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.information);
    }


    @Override
    protected void onBroadcastReceived(Intent intent) {

        switch (intent.getAction()) {
            case "action_login_success":
                onRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected void registerActions(IntentFilter intentFilter) {
        intentFilter.addAction("action_login_success");
    }


    @Override
    public Request createController() {
        // The BLOG type selects the search and the callback is told to read getBlogs from the
        // result into listAdapter; when nothing matches it shows the alert with this message.
        return ApiRequests.specificSearch(getActivity(), ContentTypeDef.BLOG, keyword, pageIndex, startPos,
                new SearchListFragment.SearchResultCallback<DataResponse<ZxSearchResultWithOrder>>(listAdapter, "getBlogs", "没有找到相关内容", R.drawable.app_alert_common) {
                });
    }
}

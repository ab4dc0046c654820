/*
 * Searches groups only, using the typed group search and a list adapter whose style depends on
 * whether a keyword was supplied. The global search uses the two-argument factory both from its
 * category tile with null and from its section more link with the keyword. A login broadcast
 * reloads the list.
 */
package app.search;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import app.api2.ApiRequests;
import app.group.UserGroupAdapter;
import com.android.volley.Request;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.SearchListFragment;
import com.zx.datamodels.common.query.ZxSearchResultWithOrder;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.constants.ContentTypeDef;

public class GroupSearchFragment extends SearchListFragment {

    public static GroupSearchFragment newInstance() {
        return new GroupSearchFragment();
    }

    public static GroupSearchFragment newInstance(String keyword, boolean showTitle) {
        GroupSearchFragment fragment = new GroupSearchFragment();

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
        setAlert(R.drawable.search_group_btn, getString(R.string.group));

        // Style 5 without a keyword, 6 with one: the category tile passes null and gets 5, the
        // section more link passes the keyword and gets 6, matching the global groups section.
        int style = 5;

        if (!TextUtils.isEmpty(keyword)) {
            style = 6;
        }
        listAdapter = new UserGroupAdapter(getActivity(), style);
        listView.setAdapter(listAdapter);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.group);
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
        // Type 30 and "getGroups" match the groups section of the global search. Page index and
        // start position come from the list base class.
        return ApiRequests.specificSearch(getActivity(), ContentTypeDef.GROUP, keyword, pageIndex, startPos,
                new SearchListFragment.SearchResultCallback<DataResponse<ZxSearchResultWithOrder>>(listAdapter, "getGroups", "没有找到此圈子", R.drawable.app_alert_common) {
                });
    }
}

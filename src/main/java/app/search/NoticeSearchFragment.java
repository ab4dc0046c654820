/*
 * Searches notices by keyword and shows the matches in a NoticeAdapter. The factory methods put an
 * optional keyword and title switch in the arguments. shouldLoadContent copies them into the base
 * fragment's fields before findViews or createController read them. Each page is a notice-type
 * specific search answered by NoticeSearchCallback, and a successful login triggers a reload.
 */
package app.search;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.volley.Request;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.SearchListFragment;
import com.zx.datamodels.content.constants.ContentTypeDef;

import app.api2.ApiRequests;
import app.notices.NoticeAdapter;

public class NoticeSearchFragment extends SearchListFragment {
    public static NoticeSearchFragment newInstance() {
        return new NoticeSearchFragment();
    }

    /**
     * Sets the first keyword and whether a title is shown, both read back in shouldLoadContent.
     */
    public static NoticeSearchFragment newInstanceWithKeyword(String keyword, boolean isShowTitle) {
        NoticeSearchFragment fragment = new NoticeSearchFragment();
        Bundle args = new Bundle();
        args.putString("extra_keyword", keyword);
        args.putBoolean("extra_is_show_title", isShowTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean shouldLoadContent() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing key makes this null and showTitle false.
            keyword = args.getString("extra_keyword");
            showTitle = args.getBoolean("extra_is_show_title");
        }
        return true;
    }

    @Override
    protected void findViews() {
        super.findViews();
        setAlert(R.drawable.search_notice_btn, getString(R.string.notice));
        // The 2 is a display mode passed through to NoticeAdapter unchanged.
        listAdapter = new NoticeAdapter(getActivity(), 2);
        listView.setAdapter(listAdapter);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.notice);
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_login_success": {
                // Reloads from the first page after a login.
                onRefresh();
                break;
            }
        }
    }

    @Override
    protected void registerActions(IntentFilter filter) {
        filter.addAction("action_login_success");
    }

    @Override
    public Request createController() {
        // The string getNotices tells the callback which part of the search result holds the
        // notices.
        return ApiRequests.specificSearch(getActivity(), ContentTypeDef.NOTICE, keyword, pageIndex, startPos,
                new NoticeSearchCallback(this, listAdapter, "getNotices", "没有找到相关内容", R.drawable.app_alert_common));
    }
}

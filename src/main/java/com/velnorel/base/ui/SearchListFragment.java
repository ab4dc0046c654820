/*
 * Shows a keyword-driven result list under a header and an optional title row, built on
 * BaseListFragment and answering SearchDialogActivity.KeywordListener. Each load, whether first,
 * next page or refresh, goes through the subclass's createController. The request it returns is
 * kept in listController so that a new keyword can cancel it. onKeywordChanged is the main entry:
 * it ignores a repeated keyword, hides and empties the list on an empty one, and otherwise shows
 * the loading view and refreshes.
 */
package com.velnorel.base.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;

import app.util.ResourceUtil;

import widget.adapter.BaseFeedAdapter;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.fragment.BaseListFragment;

public abstract class SearchListFragment extends BaseListFragment implements SearchDialogActivity.KeywordListener {
    protected static final String EXTRA_IS_SHOW_TITLE = "extra_is_show_title";
    private FrameLayout headerView;
    private TextView titleText;
    private TextView alertText;
    protected LinearLayout listViewParent;
    protected String keyword;
    public BaseFeedAdapter listAdapter;
    public boolean showTitle;
    protected View titleView;
    protected Request listController;

    @Override
    protected void findViews() {
        super.findViews();
        listViewParent = (LinearLayout) rootView.findViewById(R.id.listView_parent);
        this.headerView = (FrameLayout) rootView.findViewById(R.id.header_view);
        // Subclasses get the header container here, before the title row is added.
        onHeaderAttached(headerView);
        alertText = (TextView) rootView.findViewById(ResourceUtil.getIdResource(getActivity(), "search_alert_tv"));

        // showTitle must be set before findViews runs; the title row is added as a non-selectable
        // list header.
        if (showTitle) {
            titleView = LayoutInflater.from(getActivity()).inflate(ResourceUtil.getLayoutResource(getActivity(), "app_include_list_title_view"), null, false);
            titleText = (TextView) titleView.findViewById(ResourceUtil.getIdResource(getActivity(), "title_tv"));
            titleText.setText(getTitle());
            listView.addHeaderView(titleView, null, false);
        }
        listView.setHeadPullEnabled(false);
    }

    protected void setSearchTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    protected String getTitle() {
        return null;
    }

    protected void setAlert(int drawableId, String text) {
        if (alertText != null) {
            alertText.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
            alertText.setText(text);
        }

    }


    @Override
    protected void bindListeners() {
        super.bindListeners();
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the list, so scrolling still works while the
                // keyboard is hidden.
                hideSoftInput();
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // With no keyword, the first load happens only when shouldReloadOnEmpty is overridden to
        // return true; otherwise nothing is requested.
        if (!TextUtils.isEmpty(keyword)) {
            listViewParent.setVisibility(View.VISIBLE);
            showLoadingView();
            if (listAdapter != null) {
                listAdapter.setKeyword(keyword);
            }
            listController = createController();
        } else if (shouldReloadOnEmpty()) {
            showLoadingView();
            listViewParent.setVisibility(View.VISIBLE);
            listController = createController();
        }
    }

    @Override
    protected void loadNextPage() {
        super.loadNextPage();
        // Each page load replaces listController with the new request.
        listController = createController();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        listController = createController();
    }

    public void onHeaderAttached(FrameLayout headerView) {
    }

    public boolean shouldReloadOnEmpty() {
        return false;
    }

    public abstract Request createController();

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutResource(getActivity(), "app_fragment_search_layout");
    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }

    @Override
    public String getkeyword() {
        return keyword;
    }

    @Override
    public void onSearchSubmitted(String keyword) {
        // do nothings
    }

    @Override
    public void onKeywordChanged(String keyword) {
        // A non-empty keyword equal to the current one returns at once, so the running request is
        // not cancelled; for example "abc" entered twice loads once.
        if (!TextUtils.isEmpty(keyword) && keyword.equals(this.keyword)) {
            return;
        }
        if (listController != null) {
            listController.cancel();
        }
        // An empty keyword hides the list, empties the adapter and removes the footer and alert;
        // the load goes on only if shouldReloadOnEmpty returns true.
        if (TextUtils.isEmpty(keyword)) {
            listViewParent.setVisibility(View.GONE);
            if (listAdapter != null) {
                listAdapter.clearItems();
                listAdapter.notifyDataSetChanged();
            }
            if (hasFooter()) {
                footView.removeFooter();
            }
            alertView.hide();
            this.keyword = keyword;
            if (!shouldReloadOnEmpty()) {
                return;
            }
        } else {
            if (keyword.equals(this.keyword)) {
                return;
            }
        }

        // Stored before onRefresh, which calls createController, so the new request is built while
        // this.keyword holds the new value.
        this.keyword = keyword;
        listViewParent.setVisibility(View.VISIBLE);
        showLoadingView();

        if (listAdapter != null) {
            listAdapter.setKeyword(keyword);
        }
        onRefresh();
    }
}

/*
 * Shows one exchange's notices as a page inside NoticeMainFragment's pager. It fetches them
 * through ApiRequests, using the parent's filter type at the moment of each request. newInstance
 * puts the page position and exchange id into the arguments, and onCreate reads them back.
 * initData loads only if this page is the parent's current page; other pages wait until the parent
 * calls refreshIfNeeded. loadNotices stores the type it sent in curType, and refreshIfNeeded
 * compares that value with the parent's type. Paging and pull-to-refresh come through
 * BaseListFragment hooks, and a delete broadcast triggers a refresh.
 */
package com.velnorel.youbiquan.ui.notice;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import app.api2.ApiRequests;
import app.notices.NoticeAdapter;
import app.util.ListViewUtils;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.fragment.BaseListFragment;
import com.velnorel.base.widget.LoadingImageView;
import com.velnorel.common.utils.NetworkUtils;
import com.velnorel.youbiquan.ui.MainActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.bean.entity.Notice;

import java.util.List;

public class NoticeListFragment extends BaseListFragment implements MainActivity.TabFragmentCallback {
    private NoticeAdapter adapter;
    /**
     * Set by loadData and never cleared, so refreshIfNeeded loads unconditionally only the first
     * time.
     */
    private boolean loadStarted;
    private boolean networkAvailable;
    private int exchangeId;
    private static final String CUR_PAGE_KEY = "cur_page";
    private static final String EXCHANGE_ID_KEY = "exchangeId";
    /**
     * Position of this page in the parent pager; initData compares it with the parent's current
     * item.
     */
    private int curPage;
    private RelativeLayout container;
    /**
     * Filter type sent with the most recent request, captured in loadNotices before the fetch is
     * issued.
     */
    private int curType;

    public static NoticeListFragment newInstance(int curPage, int exchangeId) {
        NoticeListFragment fragment = new NoticeListFragment();
        // Keeping both values in the arguments Bundle lets onCreate restore them when the
        // framework recreates the fragment.
        Bundle noticeDetailApply = new Bundle();
        noticeDetailApply.putInt(CUR_PAGE_KEY, curPage);
        noticeDetailApply.putInt(EXCHANGE_ID_KEY, exchangeId);
        fragment.setArguments(noticeDetailApply);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments both fields stay 0, so this page counts as position 0 and requests
        // exchange 0.
        if (bundle != null) {
            curPage = bundle.getInt(CUR_PAGE_KEY);
            exchangeId = bundle.getInt(EXCHANGE_ID_KEY);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notice_list;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.page_loading_view;
    }

    @Override
    protected void findViews() {
        super.findViews();
        this.container = (RelativeLayout) this.rootView.findViewById(io.rong.imkit.R.id.container);
        // With attachToRoot true, inflate returns the container itself, so findViewById searches
        // the container and finds the view that was just inserted.
        this.loadingImageView = ((LoadingImageView) LayoutInflater.from(getActivity()).inflate(
                R.layout.app_include_refresh_loading, this.container, true)
                .findViewById(R.id.loading_view));
        // Stays hidden until reloadFromNetwork shows it; the callback's onFinish hides it again.
        hideLoading(this.loadingImageView);
        this.listView.setClipToPadding(false);
        // Every ListDataCallback built in loadNotices receives this same adapter.
        this.adapter = new NoticeAdapter(getActivity(), 1);
        this.listView.setAdapter(this.adapter);
    }

    @Override
    protected void initData() {
        showLoadingView();
        // 当前界面的
        if(curPage == ((NoticeMainFragment)getParentFragment()).getCurrentPage()){
            loadData();
        }
    }

    /**
     * The parent calls this when scrolling settles on this page. The first call loads. Later calls
     * reload if the network is connected now. Otherwise they go to network only if the parent's
     * type changed since the last request.
     */
    public void refreshIfNeeded() {
        if (this.loadStarted) {
            hideLoadingView();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadData();
            }else{
                // Offline and with the same type, nothing is fetched and the list stays as it is.
                // Example: the last load used TYPE_ALL, then the user switched to TYPE_OTHER while
                // another page was showing. curType here is still TYPE_ALL, so this page reloads
                // with network_only.
                if(curType != ((NoticeMainFragment)getParentFragment()).getCurType()){
                    reloadFromNetwork();
                }
            }
        } else {
            loadData();
        }
    }

    private void loadData() {
        this.loadStarted = true;
        // When detached, only the spinner is hidden; loadStarted is already true, so later calls
        // count as reloads.
        if (getActivity() == null) {
            hideLoadingView();
        } else {
            if (NetworkUtils.isNetworkAvailable(getActivity()))
                this.networkAvailable = true;
            else
                this.networkAvailable = false;
            // Same source string that onRefresh uses.
            loadNotices("network_else_cache");
        }
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        String action = intent.getAction();
        // With the constant first, a null action simply does not match.
        if("action_delete_notice_success".equals(action)){
            onRefresh();
        }
    }

    @Override
    protected void registerActions(IntentFilter filter) {
        filter.addAction("action_delete_notice_success");
    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }

    @Override
    protected void loadNextPage() {
        super.loadNextPage();
        // Uses the pageIndex and startPos left by super.loadNextPage, with a null data source
        // instead of a named one.
        loadNotices(null);
    }


    @Override
    protected void onRefresh() {
        super.onRefresh();
        loadNotices("network_else_cache");
    }

    private void loadNotices(String dataSource) {
        // onFinish also hides the loading view that reloadFromNetwork showed.
        ListDataCallback<DataResponse<List<Notice>>> callback = new ListDataCallback<DataResponse<List<Notice>>>(this.adapter,
                "没有发布公告", R.drawable.app_alert_common) {

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading(loadingImageView);
            }
        };
        // Read from the parent on every call, so a filter chosen in the parent applies to the next
        // request of any page.
        curType = ((NoticeMainFragment)getParentFragment()).getCurType();
        // Maps the parent type to the category argument: TYPE_ALL→0, TYPE_OTHER→1,
        // TYPE_SUBSCRIBE→2, TYPE_TRUSTEE→3. Example: type 103 is TYPE_OTHER and sends 1. Any other
        // value sends no request, so onFinish never runs for that call.
        switch (curType){
            case NoticeMainFragment.TYPE_ALL:
                ApiRequests.fetchNotices(getActivity(), this.exchangeId, 0, this.pageIndex, this.startPos,
                        dataSource, callback);
                break;
            case NoticeMainFragment.TYPE_OTHER:
                ApiRequests.fetchNotices(getActivity(), this.exchangeId, 1, this.pageIndex, this.startPos,
                        dataSource, callback);
                break;
            case NoticeMainFragment.TYPE_SUBSCRIBE:
                ApiRequests.fetchNotices(getActivity(), this.exchangeId, 2, this.pageIndex, this.startPos,
                        dataSource, callback);
                break;
            case NoticeMainFragment.TYPE_TRUSTEE:
                ApiRequests.fetchNotices(getActivity(), this.exchangeId, 3, this.pageIndex, this.startPos,
                        dataSource, callback);
                break;
        }
    }

    public void reloadFromNetwork() {
        // Does nothing before the views exist. pageIndex goes back to 0 so a new filter starts
        // from the first page; startPos is left unchanged here.
        if (this.rootView != null) {
            this.pageIndex = 0;
            showLoading(this.loadingImageView);
            loadNotices("network_only");
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onTabReselected() {
        // Called by the parent on a single tap of the toolbar title; onTabSelected is called on a
        // double tap.
        ListViewUtils.scrollToTop(this.listView, false);
    }

    @Override
    public void onTabSelected() {
        ListViewUtils.scrollToTop(this.listView, true);
    }
}

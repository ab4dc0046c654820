/*
 * One category page of the encyclopedia pager, listing goods for its classId and for any
 * sub-category filter set from the drawer. Arguments are read in shouldLoadContent. initData loads
 * at once only when this page is BaikeActivity's current one; otherwise loading waits for
 * reloadIfLoaded, called on the activity's page change. Every request goes through requestList
 * with a BaikeListCallback that feeds the page's adapter.
 */
package com.velnorel.youbiquan.ui.baike;

import android.os.Bundle;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.fragment.BaseListFragment;
import com.velnorel.common.utils.NetworkUtils;
import com.velnorel.youbiquan.ui.MainActivity;

import app.api2.ApiRequests;

import app.util.ListViewUtils;

import goods.GoodsMetaAdapter;

/**
 * 邮币列表
 */
public class BaikeListFragment extends BaseListFragment implements MainActivity.TabFragmentCallback {

    private int curPage;
    private int classId;
    /**
     * Filter values set by BaikeActivity.applyCategoryFilter and sent with every later request.
     */
    private int selectedCateId;
    private String selectedCateLocate;
    private GoodsMetaAdapter adapter;

    /**
     * hasLoaded turns true on the first loadData call, even when the fragment is detached, and
     * picks reloadIfLoaded's branch.
     */
    private boolean hasLoaded, hasNetwork;

    public void setSelectedCateId(int selectedCateId) {
        this.selectedCateId = selectedCateId;
    }

    public void setSelectedCateLocate(String selectedCateLocate) {
        this.selectedCateLocate = selectedCateLocate;
    }

    public static BaikeListFragment newInstance(int curPage, int classId) {
        BaikeListFragment fragment = new BaikeListFragment();
        Bundle args = new Bundle();
        args.putInt("curPage", curPage);
        args.putInt("classId", classId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_baike_list;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.page_loading_view;
    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }


    @Override
    protected boolean shouldLoadContent() {
        Bundle args = getArguments();
        if (args != null) {
            classId = args.getInt("classId");
            curPage = args.getInt("curPage");
        }
        return true;
    }

    @Override
    protected void findViews() {
        super.findViews();
        adapter = new GoodsMetaAdapter(getActivity(), 1);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        showLoadingView();
        // Compares its stored pager position with the activity's settled page; the cast requires
        // the host to be a BaikeActivity.
        if (curPage == ((BaikeActivity) getActivity()).getCurrentPage()) {
            loadData();
        }
    }

    /**
     * A first visit always loads. Later visits reload only if a connection is available now.
     */
    public void reloadIfLoaded() {
        if (hasLoaded) {
            // Offline revisits hide the loading view and keep whatever is already shown.
            hideLoadingView();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadData();
            }
        } else {
            loadData();
        }
    }

    private void loadData() {
        hasLoaded = true;
        if (getActivity() == null) {
            hideLoadingView();
            return;
        }
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            hasNetwork = true;
        } else {
            hasNetwork = false;
        }
        requestList("network_else_cache");
    }

    private void requestList(String cacheOptions) {
        // pageIndex and startPos come from BaseListFragment. The cache option depends on the
        // caller: the first load and pull-to-refresh pass network_else_cache, while the next page
        // passes null.
        ApiRequests.fetchBaikeGoods(getActivity(), this.classId, this.selectedCateId, this.selectedCateLocate, this.pageIndex, startPos, cacheOptions, new BaikeListCallback(this, adapter, "没有相关内容", R.drawable.app_alert_common));
    }

    @Override
    protected void loadNextPage() {
        // super runs before the request, which then reads pageIndex and startPos.
        super.loadNextPage();
        requestList(null);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        requestList("network_else_cache");
    }

    public void scrollToTop() {
        // Only ends the list's refresh state through finishRefresh.
        listView.finishRefresh();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onTabReselected() {
        // Passes false to ListViewUtils.scrollToTop, while onTabSelected passes true.
        ListViewUtils.scrollToTop(listView, false);
    }

    @Override
    public void onTabSelected() {
        ListViewUtils.scrollToTop(listView, true);
    }
}

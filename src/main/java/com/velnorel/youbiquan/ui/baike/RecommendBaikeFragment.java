/*
 * Shows recommended goods in a list with sticky headers and loads them through
 * ApiRequests.fetchRecommendGoods. The page index given to newInstance travels in the fragment
 * arguments and is read back in shouldLoadContent. initData starts the first load only when that
 * index equals the hosting BaikeActivity's current page; other pages load only when refresh is
 * called. The tab and visibility callbacks are empty.
 */
package com.velnorel.youbiquan.ui.baike;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import app.callback.ResponseCallback;

import app.api2.ApiRequests;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.common.utils.NetworkUtils;
import com.velnorel.youbiquan.ui.MainActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.goods.bean.entity.RecommendGoods;

import app.inject.ViewInjector;

import goods.StickyGoodsAdapter;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 推荐Fragment
 */
public class RecommendBaikeFragment extends BaseFragment implements MainActivity.TabFragmentCallback {

	@ViewInject(R.id.recommend_baike_listView) private StickyListHeadersListView listView;
	private StickyGoodsAdapter adapter;
    /**
     * Page index this fragment belongs to; it stays 0 when no arguments are present.
     */
    private int curPage;
	/**
	 * Set whenever a load starts; refresh reads it to pick its branch.
	 */
	private boolean isLoading;
	private boolean hasNetwork;

    public static RecommendBaikeFragment newInstance(int curPage) {
        RecommendBaikeFragment fragment = new RecommendBaikeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("curPage", curPage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_baike;
    }

	/**
	 * While a load is marked as running, this only restarts if the network is available now.
	 * Otherwise it always starts a new load.
	 */
	public void refresh() {
		if (isLoading) {
			hideLoadingView();
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				startLoad();
			}
		} else {
			startLoad();
		}
	}

	private void startLoad() {
		isLoading = true;
		// Without an attached activity, no request is sent and only the loading view is hidden.
		if (getActivity() == null) {
			hideLoadingView();
			return;
		}
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			hasNetwork = true;
		} else {
			hasNetwork = false;
		}
        fetchRecommend();
	}

    private void fetchRecommend() {
        // The callback casts the response to a list of RecommendGoods; onFinish hides the loading
        // view that initData showed.
        ApiRequests.fetchRecommendGoods(getActivity(), new ResponseCallback() {
            @Override
            protected void onSuccess(Object obj) {
                DataResponse<List<RecommendGoods>> rsp = (DataResponse<List<RecommendGoods>>) obj;
                handleResponse(rsp);
            }

            protected void handleResponse(DataResponse<List<RecommendGoods>> rsp) {
                // An unsuccessful response leaves the adapter's current items in place.
                if (rsp.success()) {
                    List<RecommendGoods> gs = rsp.getData();
                    adapter.setRecommendations(gs);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFinish() {
                hideLoadingView();
            }
        });
    }

    @Override
	protected boolean shouldLoadContent() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            curPage = bundle.getInt("curPage");
        }
		return true;
	}

	@Override
	protected void findViews() {
		ViewInjector.injectViews(this, rootView);
        // Rows are separated by a 1-pixel line in the divider color.
        listView.setDividerHeight(1);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
        adapter = new StickyGoodsAdapter(getActivity());
        listView.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		showLoadingView();

        // 请求刷新数据
        if(this.curPage == ((BaikeActivity)getActivity()).getCurrentPage()) {
            startLoad();
        }
	}

	@Override
	public void onVisibilityChanged(boolean isVisible) {
	}

    @Override
    public void onTabSelected() {
    }

	@Override
	public void onTabReselected() {
	}
}

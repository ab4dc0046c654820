/*
 * Shows a paged list of blog entries for one content category, with an optional pinned top entry
 * shown as a clickable list header. newInstance stores the page index and category as arguments,
 * and onCreate reads them back. findViews builds the adapter and header, and initData shows the
 * loading view and may start loadData. loadData, onRefresh and the delete broadcast each send two
 * independent requests: one for the top entry, which drives updateHeader, and one for the list,
 * which feeds the adapter. hasLoaded makes later refresh calls skip the network when offline.
 */
package com.velnorel.youbiquan.ui.information;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.api2.ApiRequests;
import app.blog.BlogListAdapter;
import app.callback.ResponseCallback;
import app.util.DisplayOptionsFactory;
import app.util.ListViewUtils;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.fragment.BaseListFragment;
import com.velnorel.common.utils.NetworkUtils;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.ui.notice.WebInfoDetailActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.bean.entity.Blog;
import com.zx.datamodels.content.constants.ContentTypeDef;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 资讯列表Fragment</br>
 *
 */
public class InformationListFragment extends BaseListFragment implements MainActivity.TabFragmentCallback {

    // 页码
    private int curPage;

    // 资讯分类id
    private int topicCategoryId;

    // 页码
    private static final String ARG_CUR_PAGE = "cur_page";

    // 资讯分类
    private static final String ARG_TOPIC_CATEGORY = "topic_category";

    /** 是否已加载过 */
    private boolean hasLoaded;

    /**
     * 网络是否已连接
     */
    private boolean networkConnected;

    /**
     * 列表adapter
     */
    private BlogListAdapter adapter;

    private View headerView;

    /**
     * 列表置顶头条
     */
    private Blog topBlog;

    /**
     * 题头部图片
     */
    private ImageView topicImage;

    /**
     * 题头部标题
     */
    private TextView topicTitleView;

    /**
     * 头部是否已添加
     */
    private boolean headerAdded;

    /**
     * @param curPage
     *            页码
     * @param topicCategory
     *            资讯分类id
     */
    public static InformationListFragment newInstance(final int curPage, final String topicCategory) {
        // The category travels as a string and is parsed in onCreate, so the caller may pass any
        // text; the page index is compared with the host's current page in initData.
        InformationListFragment fragment = new InformationListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_CUR_PAGE, curPage);
        bundle.putString(ARG_TOPIC_CATEGORY, topicCategory);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            curPage = bundle.getInt(ARG_CUR_PAGE);
            String topicCategory = bundle.getString(ARG_TOPIC_CATEGORY);
            try {
                // A null or non-numeric category throws NumberFormatException, which is caught, so
                // topicCategoryId stays 0 and 0 is then sent as the category in both requests.
                topicCategoryId = Integer.parseInt(topicCategory);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_information_list;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.page_loading_view;
    }

    /**
     * Returning true opts into the broadcast handling that registerActions and onBroadcastReceived
     * supply.
     */
    protected boolean needBroadcastReceiver() {
        return true;
    }
    
    /** 刷新列表 */
    public void refresh() {
        // After the first load, a refresh only hits the server if the network is available now.
        // The first call always loads.
        if (hasLoaded) {
            // After the first load the loading view is dropped even when offline, leaving the list
            // already shown.
            hideLoadingView();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadData();
            }
        } else {
            // 还没刷新过，就要刷新
            loadData();
        }
    }

    /** 加载数据 */
    private void loadData() {
        // This is set before the context check, so a call that returns early still counts as
        // loaded and later refresh calls take the network-checked path.
        hasLoaded = true;
        Context context = getActivity();
        if (context == null) {
            hideLoadingView();
            return;
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            networkConnected = true;
        } else {
            networkConnected = false;
        }
        // Both requests use the same policy and run independently, so the header and the list may
        // update in either order.
        loadTopBlog("network_else_cache");
        loadList("network_else_cache");
    }
    
    /** 加载置顶头条 */
    public void loadTopBlog(String policy) {
    	ApiRequests.fetchTopBlog(getActivity(), topicCategoryId, policy, new ResponseCallback() {
			@Override
			protected void onSuccess(final Object response) {
				// The callback casts the response without a check and assumes fetchTopBlog
				// delivers a DataResponse of Blog.
				final DataResponse<Blog> entityResp = (DataResponse<Blog>) response;
				handleResponse(entityResp);
			}

			protected void handleResponse(DataResponse<Blog> entityResp) {
				// On failure topBlog keeps its previous value, so the header is left as it was.
				if (entityResp.success()) {
					topBlog = entityResp.getData();
					updateHeader();
				}
			}
		});
    }

    /** 加载列表 */
    private void loadList(String policy) {
    	// pageIndex and startPos come from the base list fragment, and ListDataCallback fills the
    	// adapter, showing the given text and icon when the list is empty.
    	ApiRequests.fetchBlogs(getActivity(), topicCategoryId, pageIndex, startPos, policy, new ListDataCallback<DataResponse<List<Blog>>>(
    			adapter, "还没有资讯", R.drawable.app_alert_common) {
        		@Override
        		public void onFinish() {
        			super.onFinish();
        			// This reveals the list that initData hid, and runs whether the request
        			// succeeded or failed.
        			listView.setVisibility(View.VISIBLE);
        		}
        		
        	});
    }
    
    /** 更新头部 */
    private void updateHeader() {
    	// The header is added at most once, tracked by headerAdded, and removed when a reply
    	// carries no top entry; image and title are refreshed on every call.
    	if (topBlog != null) {
    		// 更新头部视图
    		if (!headerAdded) {
    			listView.addHeaderView(headerView);
    			headerAdded = true;
    		}
    		ImageLoader.getInstance().displayImage(topBlog.getBlogImage(), topicImage, DisplayOptionsFactory.grayPlaceholderOptions());
    		topicTitleView.setText(topBlog.getBlogTitle());
    		
    	} else if (headerAdded) {
    		listView.removeHeaderView(headerView);
    		headerAdded = false;
    	}
    }

    @Override
    protected void findViews() {
        super.findViews();
        // initHeader must run here, since updateHeader and the click handler use headerView,
        // topicImage and topicTitleView.
        adapter = new BlogListAdapter(getActivity(), 1);
        initHeader();
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        showLoadingView();
        // The list stays hidden until the first list request finishes in loadList's onFinish.
        listView.setVisibility(View.GONE);
        // 快速切换tab的过程中暂不请求数据
        if (!(getActivity() instanceof InformationsMainActivity)
                || curPage == ((InformationsMainActivity) getActivity()).getCurrentPage()) {
            // Outside InformationsMainActivity this always loads; inside it only the fragment
            // whose curPage matches the host's current page loads, and the rest keep the loading
            // view until refresh is called.
            loadData();
        }
    }
    
    private void initHeader() {
    	// The view is inflated with no parent, so its layout params are set by hand below.
    	headerView = LayoutInflater.from(getActivity()).inflate(R.layout.include_top_information, null);
    	topicImage = (ImageView)headerView.findViewById(R.id.topic_img);
    	topicTitleView = (TextView)headerView.findViewById(R.id.topic_title_tv);
    	int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
    	// Height follows width by a fixed ratio and is truncated: a 1080 px wide screen gives 1080
    	// × 0.4545454545 ≈ 490.9, so 490 px.
    	AbsListView.LayoutParams lparams = new AbsListView.LayoutParams(width, (int)(width * 0.4545454545f));
    	headerView.setLayoutParams(lparams);
    	headerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Clicks do nothing until a top entry has arrived.
				if (topBlog != null) {
					long now = System.currentTimeMillis();
					// Without a modify date the current time is passed as the publish time.
					long publishTime = topBlog.getModifyDate() != null ? topBlog.getModifyDate().getTime() : now;
					WebInfoDetailActivity.start(getActivity(), ContentTypeDef.BLOG, topBlog.getBlogId(), publishTime);
				}
			}
		});
    }

    @Override
    protected void onBroadcastReceived(final Intent intent) {
        String action = intent.getAction();
        // A successful delete reloads both header and list, the same as a manual refresh.
        if ("action_delete_information_success".equals(action)) {
            onRefresh();
        }
    }

    @Override
    protected void registerActions(final IntentFilter actionFilter) {
        actionFilter.addAction("action_delete_information_success");
    }

    @Override
    protected void loadNextPage() {
        super.loadNextPage();
        // Later pages pass a null policy, unlike the "network_else_cache" used for the first load
        // and for refreshes.
        loadList(null);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
		// A refresh reloads the top entry too, so the header can appear, change or disappear.
		loadTopBlog("network_else_cache");
        loadList("network_else_cache");
    }

    @Override
    public void onVisibilityChanged(final boolean isVisible) {
    }

    @Override
    public void onTabReselected() {
        // Reselecting and selecting the tab differ only in the flag passed to scrollToTop.
        ListViewUtils.scrollToTop(listView, false);
    }

    @Override
    public void onTabSelected() {
        ListViewUtils.scrollToTop(listView, true);
    }

}

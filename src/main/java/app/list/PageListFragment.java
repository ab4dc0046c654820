/*
 * Base for list pages that load feed data page by page into a BaseFeedAdapter. The paging state is
 * pageNumber plus the startPos cursor from the last response. The footer's load-more calls
 * nextPage, a pull refresh resets both values, and subclasses build their requests from them. Two
 * response callbacks turn a successful response into adapter items, and they differ only in where
 * the list comes from. Both treat pageNumber 0 as a fresh list, update the empty alert and the
 * footer, and store the next startPos.
 */
package app.list;

import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import app.callback.ResponseCallback;
import cc.fentefen.youbiquan.R;
import app.util.Logger;
import app.util.ResourceUtil;

import com.velnorel.base.widget.FootView;
import com.velnorel.base.widget.PageAlertView;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.base.widget.pullToRefresh.base.RefreshableListView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.NetworkUtils;
import com.zx.datamodels.common.entity.ObjWithOrder;
import com.zx.datamodels.common.query.ZxSearchResultWithOrder;
import com.zx.datamodels.common.response.DataResponse;

import java.lang.reflect.Method;
import java.util.List;

import widget.adapter.BaseFeedAdapter;

public abstract class PageListFragment extends LazyLoadFragment {
	protected PullRefreshListView listView;
	protected PageAlertView alertView;
	private View headerView;
	private View alertLoadingView;
	/**
	 * Cursor from the last successful response; it is null until one arrives and again after a
	 * reset.
	 */
	protected String startPos;
	/**
	 * Zero-based page counter; a value of 0 tells the response handlers to replace the items
	 * rather than append to them.
	 */
	protected int pageNumber = 0;
	protected FootView footView;
	private int loadCount;

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutResource(getActivity(), "app_layout_page_list");
	}

	@Override
	protected void findViews() {
		alertView = (PageAlertView) rootView.findViewById(getAlertViewId());
		listView = (PullRefreshListView) rootView.findViewById(getListViewId());

		alertLoadingView = rootView.findViewById(getAlertLoadingViewId());
		// Without paging, footView stays null, and the handlers below check for that.
		if (isPagingEnabled()) {
			footView = new FootView(getActivity(), listView);
			listView.addFooterView(footView);
		}
		headerView = new FrameLayout(getActivity());
		listView.addHeaderView(headerView);
	}

	@Override
	protected void bindListeners() {
		if (isPagingEnabled()) {
			footView.setOnMoreListener(new FootView.LoadMoreListener() {
				@Override
				public void onLoadMore() {
					// The base nextPage only raises pageNumber; sending the request for that page
					// is left to overrides.
					nextPage();
				}
			});
		}
		listView.setOnUpdateTask(new RefreshableListView.OnUpdateListener() {
			@Override
			public void onRefresh() {
				Logger.logYoubiquan("startUpdate", 2);
				// Once paging is reset, the next response is handled as page 0, so it clears the
				// adapter before adding items.
				resetPaging();
			}

			@Override
			public void onRefreshFinished() {
			}
		});
	}

	protected int getListViewId() {
		return R.id.listView;
	}

	protected int getAlertViewId() {
		return R.id.alert;
	}

	protected int getAlertLoadingViewId() {
		return R.id.alert_loading_view;
	}

	protected boolean isPagingEnabled() {
		return true;
	}

	protected void nextPage() {
		pageNumber++;
	}

	protected void resetPaging() {
		this.pageNumber = 0;
		this.startPos = null;
	}

	@Override
	protected void loadWithCacheFallback() {
		super.loadWithCacheFallback();
	}

	/**
	 * Success handler for responses whose data is a ZxSearchResultWithOrder. dataMethodName names
	 * the no-argument getter that returns the ObjWithOrder holding the item list, and emptyTip
	 * with emptyType feed the empty alert.
	 */
	public abstract class ListResponseListener<T extends DataResponse<ZxSearchResultWithOrder>> extends ResponseCallback {
		private BaseFeedAdapter adapter;
		private String dataMethodName;
		private String emptyTip;
		private int emptyType;

		public ListResponseListener(BaseFeedAdapter adapter, String dataMethodName, String emptyTip, int emptyType) {
			this.adapter = adapter;
			this.dataMethodName = dataMethodName;
			this.emptyTip = emptyTip;
			this.emptyType = emptyType;
		}

		@Override
		public void onSuccess(Object responseData) {
			// With erasure, this cast only checks against DataResponse, so a response of the wrong
			// subtype fails later, not here.
			T response = (T) responseData;
			handleResponse(response);
		}

		public void handleResponse(T response) {
			// An unsuccessful response changes nothing here; the adapter, alert and footer stay as
			// they were.
			if (response.success()) {
				Object objWithOrder = null;
				// Find the getter named by dataMethodName on the search result and read its value
				try {
					ZxSearchResultWithOrder searchResult = response.getData();
					String methodName = dataMethodName;
					// getMethods lists public methods, inherited ones included, and the first one
					// whose name matches is invoked with no arguments. If none matches or the call
					// throws, objWithOrder stays null and the response is dropped.
					Method[] methods = searchResult.getClass().getMethods();
					for (int i = 0; i < methods.length; i++) {
						Method method = methods[i];
						if (methodName.equals(method.getName())) {
							objWithOrder = method.invoke(searchResult);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (objWithOrder instanceof ObjWithOrder) {
					if (objWithOrder != null) {
						Object data = ((ObjWithOrder) objWithOrder).getData();
						if (data instanceof List) {
							if (adapter != null) {
								List<?> items = (List<?>) data;
								// Example: a refresh sets pageNumber to 0, so old items are
								// dropped. An empty page 0 then shows the empty alert, while an
								// empty later page only hides the alert.
								if (pageNumber == 0) {
									adapter.clearItems();
								}
								if (alertView != null) {
									if (pageNumber == 0 && CollectionUtils.isEmpty(items)) {
										alertView.showAlert(emptyTip, emptyType);
									} else {
										alertView.hide();
									}
								}
								if (items != null) {
									adapter.addItems(items);
									adapter.notifyDataSetChanged();
								}
								if (isPagingEnabled() && footView != null) {
									// An ended result removes the footer so no further load is
									// offered; otherwise the footer returns to its view-more
									// state.
									if (response.isEnded()) {
										footView.removeFooter();
									} else {
										footView.showViewMore(false);
									}
								}
								// Stored for the next page request, even when this page held no
								// items.
								startPos = response.getStartPos();
							}
						}
					}
				}
			}
		}

		@Override
		public void onError(VolleyError error) {
			// The full-page error only replaces an empty list. If items are already shown they
			// stay, and the footer shows a tap-to-reload message instead.
			if (alertView != null && adapter.getCount() == 0) {
				if (!NetworkUtils.isNetworkAvailable(getActivity())) {
					alertView.showNetworkError();
				} else {
					alertView.showServerError();
				}
				alertView.setClickable(false);
			}
			if (footView != null && isPagingEnabled()) {
				if (adapter.getCount() == 0) {
					footView.removeFooter();
				} else {
					footView.showMessage("点击重新加载", true);
				}
			}
		}

		@Override
		public void onFinish() {
			// Hides the page spinner and ends the list's load-more state.
			hideLoadingView();
			if (listView != null) {
				listView.finishLoadMore();
			}
		}
	}

	public abstract class PageResponseListener<T extends DataResponse> extends ResponseCallback {
		private BaseFeedAdapter adapter;
		private String emptyTip;
		private int emptyType;

		public PageResponseListener(BaseFeedAdapter adapter, String emptyTip, int emptyType) {
			this.adapter = adapter;
			this.emptyTip = emptyTip;
			this.emptyType = emptyType;
		}

		@Override
		public void onSuccess(Object responseData) {
			T response = (T) responseData;
			handleResponse(response);
		}

		/**
		 * Same flow as ListResponseListener.handleResponse, except that the list is whatever the
		 * response's own public getData method returns. A result that is not a List is ignored.
		 */
		public void handleResponse(T response) {
			if (response.success()) {
				Object arrayData = null;
				Class cls = response.getClass();
				// Read the response payload through its getData method
				try {
					Method[] methods = cls.getMethods();
					for (int i = 0; i < methods.length; i++) {
						Method method = methods[i];
						// The first public method named getData is used, even an inherited one; an
						// exception leaves arrayData null.
						if ("getData".equals(method.getName())) {
							arrayData = method.invoke(response);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (arrayData instanceof List) {
					if (adapter != null) {
						List<?> items = (List<?>) arrayData;
						if (pageNumber == 0) {
							adapter.clearItems();
						}
						if (alertView != null) {
							if (pageNumber == 0 && CollectionUtils.isEmpty(items)) {
								alertView.showAlert(emptyTip, emptyType);
							} else {
								alertView.hide();
							}
						}
						if (items != null) {
							adapter.addItems(items);
						}
						adapter.notifyDataSetChanged();
						if (isPagingEnabled() && footView != null) {
							if (response.isEnded()) {
								footView.removeFooter();
							} else {
								footView.showViewMore(false);
							}
						}
						startPos = response.getStartPos();
					}
				}
			}
		}

		@Override
		public void onError(VolleyError error) {
			// Same rules as ListResponseListener.onError: the full-page error shows only when the
			// list is empty, and otherwise the footer offers a reload.
			if (alertView != null && adapter.getCount() == 0) {
				if (!NetworkUtils.isNetworkAvailable(getActivity())) {
					alertView.showNetworkError();
				} else {
					alertView.showServerError();
				}
				alertView.setClickable(false);
			}
			if (footView != null && isPagingEnabled()) {
				if (adapter.getCount() == 0) {
					footView.removeFooter();
				} else {
					footView.showMessage("点击重新加载", true);
				}
			}
		}

		@Override
		public void onFinish() {
			hideLoadingView();
			if (listView != null) {
				listView.finishLoadMore();
			}
		}
	}
}

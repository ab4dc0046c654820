/*
 * Shows a sortable list of market price rows, fetches it through QuoteApi and keeps it fresh with
 * a RefreshTimer while this tab is the parent's current page. The timer is created in
 * shouldLoadContent, and onResume, onPause, onContentReady, onDestroyView and onPrimaryAction all
 * use it afterwards. Each response first passes through handleResponse, which sets each row's
 * short-term price change against the row held at the same index, and then goes to the base
 * callback; onFinish then restarts the timer with the autoRefresh flag that the response set.
 * Tapping a row either appends its market id to a saved comma-separated list and posts a selection
 * event, or switches the parent pager to that market if it is already listed. The sort headers set
 * sortIndex and sortDirection, which are sent with every request.
 */
package com.velnorel.youbiquan.ui.market;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.model.eventBus.CollectionsMainSelectedChangedEvent;
import com.velnorel.base.ui.fragment.BaseListFragment;
import com.velnorel.base.widget.LoadingImageView;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.common.utils.NetworkUtils;
import com.velnorel.youbiquan.app.CustomApplication;
import com.velnorel.youbiquan.ui.MainActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.MarketPriceHD;
import com.zx.datamodels.market.constants.MarketOrderByDef;

import org.greenrobot.eventbus.EventBus;

import app.api.QuoteApi;
import app.market.adapter.MarketStatusAdapter;
import app.prefs.CommonPrefs;
import app.prefs.UserPrefs;
import app.util.ActionCallback;
import app.util.IntegerUtils;
import app.util.ListViewUtils;
import app.util.NumberFormatter;
import app.util.RefreshTimer;

import java.util.List;

/**
 * 行情状态-实时数据
 */
public class MarketPriceFragment extends BaseListFragment implements
		MainActivity.TabFragmentCallback, ActionCallback {
	/**
	 * Compared with the parent's getCurrentPage before loading or scheduling refreshes; the shown
	 * code never changes it, so the fragment acts only while page 0 is current.
	 */
	private int tabIndex = 0;
	MarketStatusAdapter adapter;
	private TextView sortAmountView;
	private TextView sortVolumeView;
	private TextView sortChangeView;
	private View clearSortView;
	/**
	 * Index into MarketOrderByDef, paired with sortDirection (0 draws the ascending icon, 1 the
	 * descending); 0/0 is the state that clear-sort restores.
	 */
	private int sortIndex = 0;
	private int sortDirection = 0;
	/**
	 * Becomes true when the first request finishes and picks the branch taken in onPrimaryAction.
	 */
	boolean loaded;
	/**
	 * Latest request, kept so that stopping the timer can cancel it.
	 */
	private Request request;
	RefreshTimer autoRefreshTimer;
	/**
	 * Taken from the last response only when refreshInterval is positive, and passed to
	 * restartRefresh in onFinish.
	 */
	boolean autoRefresh;
	int refreshInterval;
	private View alertLoadingView;
	private boolean networkAvailable;
	private RelativeLayout loadingContainer;
	/**
	 * Captured once so that later requests still have a Context; requestMarketData falls back to
	 * the application when it is null.
	 */
	private Context context;

	public static MarketPriceFragment newInstance() {
		MarketPriceFragment instance = new MarketPriceFragment();
		return instance;
	}

	@Override
	protected boolean shouldLoadContent() {
        context = getActivity();

		// An interval of 0 or less keeps autoRefresh false in handleResponse, so the timer is
		// never restarted in its auto mode.
		refreshInterval = CommonPrefs.getInt(getActivity(),
				"collection_refresh_interval");
		autoRefreshTimer = new RefreshTimer(refreshInterval);
		autoRefreshTimer.setListener(new RefreshTimer.RefreshListener() {
			@Override
			public void onRefresh() {
				// Timer ticks pass a null policy and isRefresh true, so the adapter flashes the
				// changed values.
				requestMarketData(null, true);
			}

			@Override
			public void onRefreshStopped() {
				// Stopping the timer also cancels any request still in flight.
				if (request != null) {
					request.cancel();
				}
			}
		});
		return true;
	}

	@Override
	protected void findViews() {
		super.findViews();

        sortAmountView = (TextView) rootView.findViewById(R.id.sort_cje);
        sortVolumeView = (TextView) rootView.findViewById(R.id.sort_sz);
        sortChangeView = (TextView) rootView.findViewById(R.id.sort_zdf);

        clearSortView = rootView.findViewById(R.id.clear_sort_tv);
        alertLoadingView = rootView.findViewById(R.id.page_alert_loading_view);


        //loading
        loadingContainer = (RelativeLayout)rootView.findViewById(io.rong.imkit.R.id.container);
        // The indicator is inflated into the container and hidden at once; sort clicks show it and
        // onFinish hides it again.
        loadingImageView = (LoadingImageView) LayoutInflater.from(getActivity()).inflate(R.layout.app_include_refresh_loading, loadingContainer, true).findViewById(R.id.loading_view);
        hideLoading(loadingImageView);

		// Draws the icons for the initial 0/0 sort state before any click.
		updateSortIcons();

		adapter = new MarketStatusAdapter(getActivity());

        // spacer footer so the last row stays above the tab bar
        View view = new View(getActivity());
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.tabbar_height)));
        // Passing false makes the spacer footer unselectable.
        listView.addFooterView(view, null, false);
		listView.setAdapter(adapter);

		// Bottom padding keeps the alert view clear of the tab bar.
		alertLoadingView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.tabbar_height));
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		sortAmountView.setOnClickListener(this);
		sortVolumeView.setOnClickListener(this);
		sortChangeView.setOnClickListener(this);
		clearSortView.setOnClickListener(this);
		listView.setCustomItemClickListener(new PullRefreshListView.OnCustomItemClickListener() {
			@Override
            public void onCustomItemClick(AdapterView<?> parent, final View view, int position, long id) {
				MarketPriceHD marketPriceHD = adapter
						.getItem(position);
				if (marketPriceHD != null
						&& marketPriceHD.getMarketInfo() != null) {
					String prefMarketIds = null;
					if (UserPrefs.isLoggedIn(getActivity())) {
						prefMarketIds = UserPrefs.getString(getActivity(),
								"pref_market_ids");
					} else {
						prefMarketIds = CommonPrefs.getString(getActivity(),
								"pref_market_ids");
					}

					// When the saved list is empty, a tap does nothing: no id is added and the
					// pager is not switched.
					if (!TextUtils.isEmpty(prefMarketIds)) {
						String[] prefIds = prefMarketIds.split(",");
						int counter = 0;
						// Compares whole entries, so "3,15" holds no match for id 5 and the
						// counter stays 0.
						for (int i = 0; i < prefIds.length; i++) {
							if (prefIds[i].equals(String.valueOf(marketPriceHD
									.getMarketInfo().getMarketId()))) {
								counter++;
							}
						}
						if (counter == 0) {
							// For example "3,15" and id 5 give "3,15,5"; formatIntegerOrZero is
							// used so a missing id is still written as a value.
							String idToAdd = prefMarketIds
									+ ","
									+ IntegerUtils
											.formatIntegerOrZero(marketPriceHD
													.getMarketInfo()
													.getMarketId());
							// Written back to the same store it was read from: user prefs when
							// logged in, otherwise common prefs.
							if (UserPrefs.isLoggedIn(getActivity())) {
								UserPrefs.setString(getActivity(),
										"pref_market_ids", idToAdd);
							} else {
								CommonPrefs.setString(getActivity(),
										"pref_market_ids", idToAdd);
							}
							CollectionsMainSelectedChangedEvent event = new CollectionsMainSelectedChangedEvent(
									true, IntegerUtils.intOrZero(marketPriceHD
											.getMarketInfo().getMarketId()));
							EventBus.getDefault().post(event);
						} else {
							((CollectionsMainFragment) getParentFragment())
									.setCurrentViewPager(IntegerUtils
											.intOrZero(marketPriceHD
													.getMarketInfo()
													.getMarketId()));
						}
					}

				}
			}
		});
	}

	@Override
	protected void initData() {
        //开启loading
        showLoadingView();

		// A tab that is not current keeps showing its loading view and does not fetch.
		if (tabIndex == ((CollectionsMainFragment) getParentFragment()).getCurrentPage()) {
			loadFromNetworkOrCache();
		}
	}

	@Override
	protected void onContentReady(boolean isLoadFromNetwork) {
		// Only content that did not come from the network starts the timer here; network loads
		// restart it in onFinish.
		if (!isLoadFromNetwork) {
			if (tabIndex == ((CollectionsMainFragment) getParentFragment())
					.getCurrentPage()) {
				autoRefreshTimer.scheduleRefresh(true);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stopping here means the timer no longer ticks once the views are destroyed.
		autoRefreshTimer.stopRefresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		autoRefreshTimer.stopRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes refreshing only when this tab is the parent's current page.
		if (tabIndex == ((CollectionsMainFragment) getParentFragment()).getCurrentPage()) {
			autoRefreshTimer.scheduleRefresh(true);
		}
	}

	@Override
	public boolean hasFooter() {
		return false;
	}

	@Override
	public void onPrimaryAction() {
        // Before the first load finishes, just retry. Afterwards, reload only if the network is
        // connected now, then restart the timer either way.
        if (loaded) {

            // 隐藏提示
            hideLoadingView();

            // 重新加载
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadFromNetworkOrCache();
            }

            // 自动刷新
            autoRefreshTimer.scheduleRefresh(true);
        } else {
            loadFromNetworkOrCache();
        }
	}

	@Override
	public void onSecondaryAction() {
		// Stops auto refresh without reloading the data.
		autoRefreshTimer.stopRefresh();
	}

	private void loadFromNetworkOrCache() {

        // A detached fragment only hides the loading view and issues no request.
        if(getActivity() == null)
        {
            hideLoadingView();
            return;
        }

		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			networkAvailable = true;
		} else {
			networkAvailable = false;
		}
		// The "network_else_cache" policy with isRefresh false, so the first load does not flash
		// any rows.
		requestMarketData("network_else_cache", false);
	}

	private void requestMarketData(String policy, final boolean isRefresh) {
        Context requestContext = context;

		// Always asks for page 0 with the current sort column and direction.
		request = QuoteApi.getNewestPrices(requestContext == null ? CustomApplication.getInstance() : requestContext, 0, sortIndex,
				sortDirection, policy, new ListDataCallback<DataResponse>(
						adapter, "没有数据", R.drawable.app_alert_common) {
					@Override
					public void handleResponse(DataResponse response) {
						// Rows flash only on timer-driven refreshes.
						adapter.setFlashEnabled(isRefresh);

						if (response.success() && response.getData() != null) {
							// Pairs old and new rows by index, up to the shorter list, and only
							// while the adapter still holds the previous rows; a row counts only
							// when getMarket is equal at the same position. For example, a
							// previous price of 10.5 and a new one of 10.8 give a short wave of
							// about 0.3, and a missing price counts as 0.
							for (int i = 0; i < adapter.getCount()
									&& ((List<?>) response.getData()).size() > i; i++) {
								MarketPriceHD oldMarketPrice = adapter
										.getItem(i);// 老数据
								MarketPriceHD newMarketPrice = ((List<MarketPriceHD>) response
										.getData()).get(i);// 新数据
								if (oldMarketPrice.getMarket().equals(
										newMarketPrice.getMarket())) {
									newMarketPrice
											.setShortWave(NumberFormatter
													.valueOrZero(newMarketPrice
															.getMarketzxj())
													- NumberFormatter
															.valueOrZero(oldMarketPrice
																	.getMarketzxj()));
								}
							}
						}
						super.handleResponse(response);

						// Auto refresh requires both a positive interval and the server's flag; a
						// failed response also goes through this step.
						if (refreshInterval > 0) {
							autoRefresh = response.isAutoRefresh();
						} else {
							autoRefresh = false;
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						loaded = true;
						hideLoading(loadingImageView);
						// Runs after every request, so a new cycle starts only when autoRefresh is
						// set.
						autoRefreshTimer.restartRefresh(autoRefresh);
					}
				});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_market_price;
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
	protected void onRefresh() {
		super.onRefresh();
		// A manual pull or a sort change restarts from page 0 with a null policy.
		pageIndex = 0;
		requestMarketData(null, false);
	}

	@Override
	public void onVisibilityChanged(boolean isVisible) {
		// NO OP
	}

	@Override
	public void onTabReselected() {
		ListViewUtils.scrollToTop(listView, false);
	}

	@Override
	public void onTabSelected() {
		ListViewUtils.scrollToTop(listView, true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.clear_sort_tv:
			// Clearing acts only when a sort is active; otherwise no reload happens.
			if (this.sortIndex != 0 || this.sortDirection != 0) {
                showLoading(loadingImageView);
                resetSortState();
				onRefresh();
			}
			break;
		case R.id.sort_zdf:
            showLoading(loadingImageView);
			// Changes the order, then reloads; the header icons are updated inside
			// changeSortOrder.
			changeSortOrder("marketzdf");
			onRefresh();
			break;
		case R.id.sort_cje:
            showLoading(loadingImageView);
			changeSortOrder("marketzcjje");
			onRefresh();
			break;
		case R.id.sort_sz:
            showLoading(loadingImageView);
			changeSortOrder("marketzshz");
			onRefresh();
			break;
		}
	}

	private void resetSortState() {
		sortIndex = 0;
		sortDirection = 0;
		updateSortIcons();
	}

	private void changeSortOrder(String orderBy) {
		// Tapping the active column flips the direction between 0 and 1 (any other value goes back
		// to 0); a new column starts at 0. Two taps on the change header first select it
		// ascending, then switch it to descending.
		if (orderBy.equals(MarketOrderByDef.ORDER_BY(sortIndex))) {
			if (sortDirection == 0) {
				sortDirection = 1;
			} else if (sortDirection == 1) {
				sortDirection = 0;
			} else {
				sortDirection = 0;
			}
		} else {
			sortIndex = MarketOrderByDef.ORDER_INDEX_OF(orderBy);
			sortDirection = 0;
		}
		updateSortIcons();
	}

	private void updateSortIcons() {
		// The clear button is shown for any recognised column and hidden in the default case.
		clearSortView.setVisibility(View.VISIBLE);
		switch (MarketOrderByDef.ORDER_BY(sortIndex)) {
		case "marketzcjje":
			if (sortDirection == 0) {
				sortAmountView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.app_sort_asc, 0);
			} else if (sortDirection == 1) {
				sortAmountView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.app_sort_desc, 0);
			} else {
				sortAmountView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.app_sort_none, 0);
			}
			sortVolumeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.app_sort_none, 0);
			sortChangeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.app_sort_none, 0);
			break;
		case "marketzshz":
			if (sortDirection == 0) {
				sortVolumeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.app_sort_asc, 0);
			} else if (sortDirection == 1) {
				sortVolumeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.app_sort_desc, 0);
			} else {
				sortVolumeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.app_sort_none, 0);
			}
			sortAmountView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.app_sort_none, 0);
			sortChangeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.app_sort_none, 0);
			break;
		case "marketzdf":
			if (sortDirection == 0) {
				sortChangeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.app_sort_asc, 0);
			} else if (sortDirection == 1) {
				sortChangeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.app_sort_desc, 0);
			} else {
				sortChangeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.app_sort_none, 0);
			}
			sortAmountView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.app_sort_none, 0);
			sortVolumeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.app_sort_none, 0);
			break;
		// Any index whose order name is not one of the three columns hides the clear button and
		// resets every icon to none.
		default:
			clearSortView.setVisibility(View.GONE);
			sortChangeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.app_sort_none, 0);
			sortAmountView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.app_sort_none, 0);
			sortVolumeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.app_sort_none, 0);
			break;
		}
	}

}

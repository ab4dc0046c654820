/*
 * Shows a searchable list of product metas and opens the offer list for whichever row is tapped.
 * createController builds the request from the current keyword, and the callback merges every
 * returned product group into one flat list that replaces the adapter's contents. The shared alert
 * view shows an empty-list message, a network error or a server error, but only while the list has
 * no rows. findViews must create the MetaListAdapter before bindListeners and the callback use
 * listAdapter, because both cast it or read from it.
 */
package com.velnorel.priradex.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.android.volley.Request;

import com.velnorel.base.ui.SearchListFragment;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.NetworkUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.HostStockProductMeta;
import com.zx.datamodels.store.entity.MarketHostStockProduct;

import app.util.ResourceUtil;
import app.store.StoreApi2;
import app.callback.ResponseCallback;
import cc.fentefen.youbiquan.R;
import priradex.adapter.MetaListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PriradexProductListFragment extends SearchListFragment {

	public static PriradexProductListFragment newInstance() {
		return new PriradexProductListFragment();
	}

	@Override
	protected String getTitle() {
		return getString(ResourceUtil.getStringResource(getActivity(),
				"collections"));
	}

	@Override
	public boolean hasFooter() {
		return false;
	}

	@Override
	protected void findViews() {
		super.findViews();

		setAlert(
				ResourceUtil.getDrawableResource(getActivity(),
						"priradex_search_priradex_btn"),
				getString(ResourceUtil.getStringResource(getActivity(),
						"priradex")));

		// The click listener and the response callback both use listAdapter as a MetaListAdapter,
		// so swapping this adapter type would break the cast in onCustomItemClick.
		listAdapter = new MetaListAdapter(getActivity());

		listView.setAdapter(listAdapter);
	}

	@Override
	public void onHeaderAttached(FrameLayout headerLayout) {

		// The two-argument inflate attaches the inflated header directly to headerLayout.
		LayoutInflater.from(getActivity()).inflate(
				R.layout.priradex_search_product_header, headerLayout);

	}

	@Override
	protected void bindListeners() {
		super.bindListeners();

		listView.setCustomItemClickListener(new PullRefreshListView.OnCustomItemClickListener() {
			@Override
			public void onCustomItemClick(AdapterView<?> parent, View view,
										  int position, long id) {
				HostStockProductMeta productMeta = ((MetaListAdapter) listAdapter)
						.getItem(position);
				// The position is handed to the adapter unchanged to look up the meta that opens
				// the offer list.
				PriradexOfferListByProductActivity.start(getActivity(), productMeta);
			}
		});
	}

	@Override
	public Request createController() {
		// The constant 3 and the null argument are fixed on every call; only the keyword field
		// changes between searches.
		return StoreApi2.pullHostStockProducts(getActivity(),
				3, null, keyword,
				new ResponseCallback<DataResponse<List<MarketHostStockProduct>>>() {

					@Override
					public void onSuccess(
							DataResponse<List<MarketHostStockProduct>> responseBody) {
						handleResponse(responseBody);
					}

					public void handleResponse(
							DataResponse<List<MarketHostStockProduct>> responseBody) {
						if (responseBody.success()) {
							// Groups whose meta list is null or empty are skipped. For example,
							// groups holding 2, 0 and 3 metas give a flat list of 5 items.
							List<MarketHostStockProduct> productGroups = responseBody.getData();
							List<HostStockProductMeta> productMetas = new ArrayList<>();
							if (!CollectionUtils.isEmpty(productGroups)) {
								for (int i = 0; i < productGroups.size(); i++) {
									if (!CollectionUtils.isEmpty(productGroups.get(i).getHostStockProductMetas()))
										productMetas.addAll(productGroups.get(i).getHostStockProductMetas());
								}
							}
							// Rows are cleared only on a successful response; a failed one leaves
							// the earlier rows in place.
							listAdapter.clearItems();
							if (!CollectionUtils.isEmpty(productMetas)) {
								listAdapter.addItems(productMetas);
							}
							listAdapter.notifyDataSetChanged();
						}
						// This check runs whether or not the response succeeded, so a failed
						// response over an empty list also shows the empty alert. The getActivity
						// check guards the resource lookups when the fragment is detached.
						if (listAdapter.getCount() == 0
								&& getActivity() != null) {
							alertView
									.showAlert(
											getString(ResourceUtil
													.getStringResource(
															getActivity(),
															"app_list_is_empty")),
											ResourceUtil
													.getDrawableResource(
															getActivity(),
															"app_alert_common"));
						} else {
							alertView.hide();
						}
					}

					@Override
					protected void onError(VolleyError apiError) {
						// An error is shown only when there are no rows; with rows present, the
						// old results stay visible and the alert is hidden.
						if (listAdapter.getCount() == 0) {
							if (!NetworkUtils.isNetworkAvailable(getActivity())) {
								alertView.showNetworkError();
							} else {
								alertView.showServerError();
							}
							alertView.setClickable(false);
						} else {
							alertView.hide();
						}
					}

					@Override
					protected void onFinish() {
						// onFinish clears the loading view on both the success and the error path.
						hideLoadingView();
					}
				});
	}

}

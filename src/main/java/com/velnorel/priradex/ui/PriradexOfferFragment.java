/*
 * Lists store products for one host stock product, filtered by pageIndex (0 sends no filter, 1
 * false, 2 true) and sorted by "buyer_review_avg" once a matching sort event sets priceOrder.
 * shouldLoadContent registers with EventBus, reads type and takes the product meta from the parent
 * fragment; onDestroy unregisters. A sort event for a page that is not showing sets
 * pendingRefresh, which onPrimaryAction or a failed content load turns into a network-only reload,
 * and any handled product response clears it.
 */
package com.velnorel.priradex.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.list.PageListFragment;
import app.store.StoreApi2;
import app.util.LongUtils;
import com.velnorel.base.model.eventBus.BuyPropsSuccessEvent;
import priradex.adapter.StoreProductAdapter;
import cc.fentefen.youbiquan.R;
import com.velnorel.priradex.model.eventBus.PriceOrderChengedEvent;
import com.zx.datamodels.common.entity.OrderBy;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.HostStockProductMeta;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PriradexOfferFragment extends PageListFragment {
	private int type = 1;
	/**
	 * priceOrder null sends no sort field; true or false becomes the descending flag.
	 */
	private Boolean priceOrder,orderFilter;
	private static final int FILTER_NULL = 0;
	private static final int FILTER_FALSE = 1;
	private static final int FILTER_TRUE = 2;

	private StoreProductAdapter adapter;

	private HostStockProductMeta productMeta;

	/** 初始化时，如果界面被不可见视图遮蔽则记录，待view变为可见时刷新 */
	boolean pendingRefresh = false;

	/**
	 * Only events with this fragment's type apply; the direct super.resetPaging call skips this
	 * class's override so the reload can use "network_only" instead of "network_else_cache".
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void priceOrderChanged(PriceOrderChengedEvent event) {
		if (event.getType() == this.type) {
			priceOrder = event.isPriceOrder();
			if (viewCreated && isCurrentPage()) {
				super.resetPaging();
				loadFromSource("network_only");
			} else
				pendingRefresh = true;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void buyPropsSuccess(BuyPropsSuccessEvent event){
		// Only props group id 3 triggers a reload, through the overriding resetPaging.
		if (event.getPropsGroupId()==3L){
			resetPaging();
		}
	}
	public static PriradexOfferFragment newInstance(int type,int curPage){
		PriradexOfferFragment instance = new PriradexOfferFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("extra_type",type);
		bundle.putInt("cur_page", curPage);
		instance.setArguments(bundle);
		return instance;
	}
	@Override
	protected boolean shouldLoadContent() {
		super.shouldLoadContent();
		EventBus.getDefault().register(this);
		if (getArguments()!=null)
			type = getArguments().getInt("extra_type");
		// The parent must be a HostStockProductFragment or this cast throws; a null meta makes
		// loadFromSource do nothing.
		productMeta = ((HostStockProductFragment)getParentFragment()).getHostStockProductMeta();

		// A pageIndex outside 0 to 2 leaves orderFilter unchanged, null on first load.
		switch (pageIndex){
			case FILTER_NULL:
				orderFilter = null;
				break;
			case FILTER_FALSE:
				orderFilter = false;
				break;
			case FILTER_TRUE:
				orderFilter = true;
				break;
		}
		return true;
	}

	@Override
	protected boolean isToolbarHidden() {
		return true;
	}

	@Override
	protected void findViews() {
		super.findViews();
		adapter = new StoreProductAdapter(getActivity(), 2,type);
		listView.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onContentReady(boolean success) {
		// When onContentReady reports false and a sort change is still pending, the list is
		// reloaded from the network only.
		if (!success && pendingRefresh) {
			super.resetPaging();
			loadFromSource("network_only");
		}
	}

	@Override
	public void onPrimaryAction() {
		super.onPrimaryAction();
		if (pendingRefresh) {
			super.resetPaging();
			loadFromSource("network_only");
		}
	}

	@Override
	protected void onBroadcastReceived(Intent intent) {
		switch (intent.getAction()) {
			case "action_delete_priradex_offer":
			case "action_publish_priradex_offer":
			case "action_edit_priradex_offer":
				resetPaging();
				break;
		}
	}

	@Override
	protected void registerActions(IntentFilter filter) {
		filter.addAction("action_delete_priradex_offer");
		filter.addAction("action_edit_priradex_offer");
		filter.addAction("action_publish_priradex_offer");
	}

	@Override
	protected void resetPaging() {
		super.resetPaging();
		loadFromSource("network_else_cache");
	}

	@Override
	protected void nextPage() {
		super.nextPage();
		// Later pages pass a null strategy.
		loadFromSource(null);
	}

	@Override
	protected void loadFromSource(String loadStrategy) {
		if (productMeta!=null){
			List<OrderBy> orderBys =new ArrayList<>();
			if (priceOrder!=null){
				OrderBy priceOrderBy = new OrderBy();
				priceOrderBy.setFieldName("buyer_review_avg");
				priceOrderBy.setDescOrder(priceOrder);
				orderBys.add(priceOrderBy);
			}

			// Host stock product id falls back to 0 when missing; orderFilter is passed together
			// with the current page position.
			StoreApi2.pullProductsByMeta(getActivity(), LongUtils.longOrZero(productMeta.getHostStockProductId()), orderBys,null, orderFilter, 1, pageNumber, startPos, loadStrategy,
					new PageResponseListener(adapter, getString(R.string.priradex_offer_list_empty), R.drawable.app_alert_common) {
						@Override
						public void onSuccess(Object o) {
							handleResponse((DataResponse) o);
						}

						@Override
						public void handleResponse(DataResponse response) {
							super.handleResponse(response);
							// pendingRefresh is cleared only after the superclass has handled the
							// response.
							pendingRefresh = false;
						}
					});
		}

	}

}

/*
 * Lists the user's delivery addresses, either to manage them or to pick one with the current
 * choice highlighted. shouldInit reads the mode and the optional preselected address and registers
 * for event-bus events, which onDestroy unregisters. loadData fetches the list with a cache
 * fallback, while an AddressListChangedEvent refetches from the network only. Both paths replace
 * the adapter's items and, in pick mode, mark the matching address. The add button opens
 * EditAddressActivity, and the list is padded so its last row can scroll clear of that button.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewTreeObserver;

import app.callback.ResponseCallback;
import app.util.IntentThrottle;
import app.util.LongUtils;

import com.velnorel.base.recyclerview.BaseRecycleViewActivity;
import com.velnorel.base.recyclerview.DividerItemDecoration;
import com.velnorel.base.recyclerview.HeaderFooterAdapter;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.priradex.model.eventBus.AddressListChangedEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.UserDelivery;

import ixdafen.adapter.AddressListAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cc.fentefen.youbiquan.R;

import app.store.StoreApi;

public class ManageAddressActivity extends BaseRecycleViewActivity {
	/**
	 * Mode values. A launch without the extra falls back to TYPE_SELECT.
	 */
	public static final int TYPE_MANAGE = 1;
	public static final int TYPE_SELECT = 2;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void addresschanged(AddressListChangedEvent event) {
		loadAddresses("network_only");
	}

	private View addButton;
	private AddressListAdapter adapter;

	private int type;

	private UserDelivery delivery;

	public static void launch(Context context, int type) {
		Intent intent = new Intent(context, ManageAddressActivity.class);
		intent.putExtra("extra_type", type);
		IntentThrottle.startActivity(context, intent);
	}

	public static void launch(Context context, UserDelivery delivery) {
		Intent intent = new Intent(context, ManageAddressActivity.class);
		intent.putExtra("extra_type", TYPE_SELECT);
		intent.putExtra("extra_address", delivery);
		IntentThrottle.startActivity(context, intent);
	}

	@Override
	protected boolean shouldInit() {
		// Registers before any load starts; this is paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		type = getIntent().getIntExtra("extra_type", TYPE_SELECT);
		delivery = (UserDelivery) getIntent().getSerializableExtra("extra_address");
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected HeaderFooterAdapter getAdapter() {
		// The adapter is built with the mode and tipDialog. Keeping it in the field lets
		// loadAddresses refill it later.
		adapter = new AddressListAdapter(this, type, tipDialog);
		return adapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ixdafen_manage_address_list;
	}

	@Override
	protected void initToolbar() {
		setupBackNavigation();
		if (type == TYPE_SELECT) {
			toolbar.setTitleText("选择收货地址");
		} else if (type == TYPE_MANAGE) {
			toolbar.setTitleText("管理收货地址");
		}
	}

	@Override
	protected void initView() {
		super.initView();
		// Pull-to-refresh is off, so reloads come only from loadData and the change event.
		setIsPullRefresh(false);

		addButton = findViewById(R.id.add_address_btn);

		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
		dividerItemDecoration.setDivider(new ColorDrawable(getResources().getColor(R.color.page_bg)));
		// Rows are separated by 15 dp gaps in the page background colour.
		dividerItemDecoration.setSize(DensityUtils.dpToPx(this, 15.0F));
		recyclerView.addItemDecoration(dividerItemDecoration);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// keep the last item clear of the add button once its height is known
		addButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener removes itself first, so the padding is set only once, on the first
				// draw pass after layout, when the button's height is known.
				addButton.getViewTreeObserver().removeOnPreDrawListener(this);
				// With clipToPadding set to false, rows scroll under the padded area instead of
				// stopping at its edge.
				recyclerView.setClipToPadding(false);
				recyclerView.setPadding(0, 0, 0, addButton.getHeight());
				return true;
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditAddressActivity.start(activity, EditAddressActivity.TYPE_ADD);
			}
		});
	}

	@Override
	protected void loadData() {
		showLoading();
		loadAddresses("network_else_cache");
	}

	@Override
	protected boolean isFooterEnabled() {
		return false;
	}

	private void loadAddresses(String through) {
		StoreApi.listUserDeliveries(this, through, new ResponseCallback() {
			@Override
			protected void onSuccess(Object response) {
				handleResponse((DataResponse<List<UserDelivery>>) response);
			}

			protected void handleResponse(DataResponse<List<UserDelivery>> response) {
				if (response.success()) {
					List<UserDelivery> data = response.getData();
					// The list is cleared before refilling, so an empty result shows an empty list
					// rather than old rows.
					adapter.clearItems();
					if (!CollectionUtils.isEmpty(data)) {
						for (int i = 0; i < data.size(); i++) {
							// Finds the row whose id matches the preselected address's, comparing
							// both ids through longOrZero, and stops at the first match. Outside
							// pick mode, or with no preselection, nothing is marked.
							if (type == TYPE_SELECT && delivery != null && LongUtils.longOrZero(data.get(i).getDeliveryId()) == LongUtils.longOrZero(delivery.getDeliveryId())) {
								adapter.setSelectedId(LongUtils.longOrZero(data.get(i).getDeliveryId()));
								break;
							}
						}
						adapter.setItems(data);
					}
					// A failed response skips this whole block and leaves the items unchanged.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onFinish() {
				super.onFinish();
				hideLoading();
			}
		});
	}
}

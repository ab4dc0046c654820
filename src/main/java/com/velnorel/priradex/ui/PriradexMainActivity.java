/*
 * Hosts three tabbed fragments (store, info, records) and owns the exchange selection they filter
 * by. loadExchanges pulls the enabled exchanges and marks each one selected while filling
 * exchangeModels and selectedExchangeIds. It then makes the tab buttons clickable and shows the
 * tab chosen by the launch extra. The radio group listener swaps fragments by detaching the
 * current one and then attaching the chosen one, or adding it to the container on first use. The
 * toolbar filter item sends exchangeModels to a filter screen; its result rebuilds both lists,
 * notifies the DataSetObservable that fragments reach through DataSetRegistrar, and posts a
 * SelectedExchangeIdsChangedEvent on EventBus.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velnorel.base.model.BisExchangeModel;
import com.velnorel.base.ui.SearchDialogActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.priradex.model.eventBus.SelectedExchangeIdsChangedEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.Exchange;

import org.greenrobot.eventbus.EventBus;

import app.callback.ResponseCallback;
import app.store.StoreApi2;
import app.util.DataSetRegistrar;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class PriradexMainActivity extends SwipeBackActivity implements
		DataSetRegistrar {
	/**
	 * Request code that ties the filter screen's result back to onActivityResult; results for
	 * other request codes are ignored there.
	 */
	private static final int REQUEST_CODE_FILTER_EXCHANGE = 1000;
	/**
	 * Tab type values; currentType starts at 0, which equals none of them, so the first show call
	 * always runs its transaction.
	 */
	private static final int TYPE_STORE = 0x00000a;
	private static final int TYPE_INFO = 0x00000b;
	private static final int TYPE_RECORDS = 0x00000c;
	private RadioGroup radioGroup;
	private RadioButton storeBtn;
	private RadioButton infoBtn;
	private RadioButton recordsBtn;
	/**
	 * Tab to open once exchanges load, read from the extra_type extra in shouldInit and defaulting
	 * to TYPE_STORE.
	 */
	private int initialType;

	private int currentType;

	private MetaListFragment infoFragment;
	private PriradexRecommendFragment storeFragment;
	private RecordsFragment recordsFragment;
	/**
	 * Fragment now attached in the container; null until the first show call, when there is
	 * nothing to detach.
	 */
	private Fragment currentFragment;

	/**
	 * Observers registered by fragments through DataSetRegistrar are notified here when a filter
	 * result changes the selection.
	 */
	private final DataSetObservable dataSetObservable = new DataSetObservable();
	/**
	 * One model per loaded exchange, with its selected flag; sent to the filter screen and
	 * replaced by its result.
	 */
	private ArrayList<BisExchangeModel> exchangeModels = new ArrayList<BisExchangeModel>();
	/**
	 * String ids of the selected exchanges, filled by loadExchanges and rebuilt by
	 * onActivityResult.
	 */
	private List<String> selectedExchangeIds = new ArrayList<String>();

	@Override
	public void registerObserver(DataSetObserver o) {
		dataSetObservable.registerObserver(o);

	}

	@Override
	public void unregisterObserver(DataSetObserver o) {
		dataSetObservable.unregisterObserver(o);

	}

	/**
	 * Returns the field itself rather than a copy, so callers see the later clear and add calls
	 * made by onActivityResult.
	 */
	public List<String> getSelectedExchangeIdList() {
		return selectedExchangeIds;
	}

	public static void start(Context context) {
		IntentThrottle
				.startActivity(context, new Intent(context,
						PriradexMainActivity.class));
	}

	public static void startWithType(Context context, int type) {
		Intent intent = new Intent(context, PriradexMainActivity.class);
		intent.putExtra("extra_type", type);
		IntentThrottle.startActivity(context, intent);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is what lets a non-activity context, such as an application context,
	 * start this screen.
	 */
	public static void startNewTask(Context context, boolean isNewTask) {
		Intent intent = new Intent(context, PriradexMainActivity.class);
		if (isNewTask) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		IntentThrottle.startActivity(context, intent);
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutResource(this,
				"priradex_activity_main");
	}

	@Override
	protected boolean shouldInit() {
		// An extra value matching no TYPE constant falls to the default branch in loadExchanges,
		// so no tab is shown until the user picks one.
		initialType = getIntent().getIntExtra("extra_type", TYPE_STORE);
		return true;
	}

	@Override
	protected void initToolbar() {
		setupBackNavigation();
		// Item id 1 is what the menu click listener below matches to open the filter screen.
		toolbar.addMenuItem(0, 1, 1, "文交所筛选");
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == 1) {
					Intent intent = new Intent(
							getString(ResourceUtil.getStringResource(activity,
									"base_action_ExchangeFilterActivity")));
					// Passing the current models lets the filter screen start from the present
					// selection; the edited list comes back as result_exchanges.
					intent.putExtra("extra_exchanges", exchangeModels);
					IntentThrottle.startActivityForResultThrottled(activity,
							intent, REQUEST_CODE_FILTER_EXCHANGE);
				}
				return false;
			}

		});

		// Inflated against the toolbar for its layout params but not attached, because
		// addCustomView adds it afterwards.
		View v = LayoutInflater.from(this).inflate(
				ResourceUtil.getLayoutResource(activity, "priradex_include_search_btn"),
				toolbar, false);

		TextView inputEt = (TextView) v.findViewById(ResourceUtil.getIdResource(activity,
				"dialog_search_input"));
		inputEt.setHint("搜索包托信息");

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SearchDialogActivity.start(activity,
						PriradexProductListFragment.newInstance(),
						getString(ResourceUtil.getStringResource(activity,
								"priradex_search_priradex_hint")));
			}
		});

		toolbar.addCustomView(v);
	}

	@Override
	protected void initView() {
		radioGroup = (RadioGroup) findViewByName("mRadioGroup");
		storeBtn = (RadioButton) findViewByName("priradex_store_btn");
		infoBtn = (RadioButton) findViewByName("priradex_info_btn");
		recordsBtn = (RadioButton) findViewByName("priradex_records_btn");

		// Tabs stay unclickable until loadExchanges succeeds, so no fragment is shown before the
		// selected id list is filled.
		storeBtn.setClickable(false);
		infoBtn.setClickable(false);
		recordsBtn.setClickable(false);
	}

	@Override
	protected void initListeners() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The three ids are looked up by name on each change; any other checked id does
				// nothing.
				if (checkedId == ResourceUtil.getIdResource(
						PriradexMainActivity.this.activity,
						"priradex_store_btn")) {
					showStoreFragment();
				} else if (checkedId == ResourceUtil.getIdResource(
						PriradexMainActivity.this.activity,
						"priradex_info_btn")) {
					showInfoFragment();
				} else if (checkedId == ResourceUtil.getIdResource(
						PriradexMainActivity.this.activity,
						"priradex_records_btn")) {
					showRecordsFragment();
				}
			}

		});
	}

	@Override
	protected void loadData() {
		loadExchanges();
	}

	/**
	 * Does nothing when the store tab is already shown. Otherwise the current fragment is detached
	 * rather than removed, so its instance can be reattached later, and the store fragment is
	 * created only on first use. commitAllowingStateLoss lets the switch run even after state has
	 * been saved. The other two show methods follow the same steps.
	 */
	private void showStoreFragment() {
		if (currentType != TYPE_STORE) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (currentFragment != null) {
				transaction.detach(currentFragment);
			}
			if (storeFragment == null) {
				storeFragment = PriradexRecommendFragment.newInstance(1);
				transaction.add(ResourceUtil.getIdResource(this, "container"), storeFragment);
			} else {
				transaction.attach(storeFragment);
			}
			transaction.commitAllowingStateLoss();
			currentFragment = storeFragment;
			currentType = TYPE_STORE;
		}
	}

	private void showInfoFragment() {
		if (currentType != TYPE_INFO) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (currentFragment != null) {
				transaction.detach(currentFragment);
			}
			if (infoFragment == null) {
				infoFragment = MetaListFragment.newInstance();
				transaction.add(ResourceUtil.getIdResource(this, "container"), infoFragment);
			} else {
				transaction.attach(infoFragment);
			}
			transaction.commitAllowingStateLoss();
			currentFragment = infoFragment;
			currentType = TYPE_INFO;
		}
	}

	private void showRecordsFragment() {
		if (currentType != TYPE_RECORDS) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();

			if (currentFragment != null) {
				transaction.detach(currentFragment);
			}
			if (recordsFragment == null) {
				recordsFragment = RecordsFragment.newInstance();
				transaction.add(ResourceUtil.getIdResource(this, "container"), recordsFragment);
			} else {
				transaction.attach(recordsFragment);
			}
			transaction.commitAllowingStateLoss();
			currentFragment = recordsFragment;
			currentType = TYPE_RECORDS;
		}
	}

	/**
	 * A failed response or null data leaves the tabs unclickable and no fragment shown. Example: 3
	 * exchanges returned give 3 models, all marked selected, and 3 ids, and then the initial tab
	 * opens.
	 */
	private void loadExchanges() {
		StoreApi2.pullBaotuoEnabledExchanges(this,
				"cache_else_network",
				new ResponseCallback<DataResponse<List<Exchange>>>() {

					@Override
					protected void onSuccess(DataResponse<List<Exchange>> resp) {
						if (resp.success()) {
							List<Exchange> exchanges = resp.getData();
							if (exchanges != null) {
								for (int i = 0; i < exchanges.size(); i++) {
									BisExchangeModel bisExchangeModel = new BisExchangeModel();
									bisExchangeModel.setExchange(exchanges
											.get(i));
									bisExchangeModel.setIsSelected(true);
									exchangeModels.add(bisExchangeModel);
									selectedExchangeIds.add(IntegerUtils.formatIntegerOrZero(exchanges.get(i).getExchangeId()));
								}
								storeBtn.setClickable(true);
								infoBtn.setClickable(true);
								recordsBtn.setClickable(true);
								switch (initialType) {
								case TYPE_STORE:
									showStoreFragment();
									break;
								case TYPE_INFO:
									showInfoFragment();
									break;
								case TYPE_RECORDS:
									showRecordsFragment();
									break;
								default:
									break;
								}
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for the filter request is handled; an empty result list keeps
		// the previous selection.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_FILTER_EXCHANGE) {
			ArrayList<BisExchangeModel> res = (ArrayList<BisExchangeModel>) data
					.getSerializableExtra("result_exchanges");
			if (!CollectionUtils.isEmpty(res)) {
				// Both lists are rebuilt from the result: for example, 4 returned models with 2
				// selected leave exchangeModels with 4 entries and selectedExchangeIds with 2 ids.
				selectedExchangeIds.clear();
				exchangeModels.clear();
				exchangeModels.addAll(res);
				for (int i = 0; i < res.size(); i++) {
					BisExchangeModel model = res.get(i);
					if (model.isSelected()) {
						selectedExchangeIds.add(IntegerUtils.formatIntegerOrZero(model
								.getExchange().getExchangeId()));
					}
				}

				// 更换交易所后通知数据改变
				dataSetObservable.notifyChanged();
				// Besides the observers registered on this activity, EventBus subscribers also
				// receive the new selection.
				EventBus.getDefault().post(new SelectedExchangeIdsChangedEvent(1, selectedExchangeIds));
			}
		}
	}

	@Override
	public void onClick(View arg0) {

	}

}

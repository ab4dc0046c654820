/*
 * Shows the user's saved trading accounts as a draggable, deletable list above exchanges grouped
 * by category, with a toolbar search over those exchanges. initData starts loadExchangeList, which
 * renders categories from cache or network through showExchangeGroups; that method also fills
 * selectedExchanges. refreshExchangeList then loads accounts from AccountStore, passing that map,
 * and checkAccountTokens asks the server whether each logged-in session is still valid. The search
 * box filters the same selectedExchanges map into a separate grid. Drag callbacks from
 * DragSortFragment save the new order or delete accounts through AccountStore, and
 * TradeSessionManager supplies login state for the green dot and the delete rule.
 */
package com.velnorel.trade.ui.trade;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ResponseCallback;

import com.velnorel.base.common.drag.DragSortFragment;
import com.velnorel.base.common.drag.ViewAttr;
import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.model.BisExchangeModel;
import com.velnorel.base.widget.text.ForumEditText;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.ui.TradeExchangeListActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.trade.common.vo.CheckUserPasswdVo;
import com.zx.datamodels.trade.entity.TradeExchCat;

import app.adapter.AccountExchangeAdapter;
import app.adapter.ExchangeListAdapter;
import app.account.TradeNavigator;
import app.account.TradeSessionManager;
import app.api.TradeApi;
import app.inject.ViewInjector;
import app.prefs.CommonPrefs;
import app.trade.account.AccountStore;
import app.util.BooleanUtils;
import app.util.DisplayOptionsFactory;
import app.util.StatEvents;
import app.util.ToastUtil;
import cc.fentefen.youbiquan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExchangeListFragment extends DragSortFragment<BisExchangeModel> {

	@ViewInject("used_exchange_layout")
	private View usedExchangeLayout;
	@ViewInject("exchange_group_layout")
	private LinearLayout exchangeGroupLayout;
	@ViewInject("search_result_grid_layout")
	private CustomContainerGridLayout searchResultGrid;
	@ViewInject("search_result_grid_scrollview")
	private View searchResultScroll;
	@ViewInject("empty_view")
	private TextView emptyView;

	private ForumEditText searchInput;
	private View searchClearView;
	private ExchangeListAdapter gridAdapter;
	private TextWatcher searchWatcher;
	private LayoutInflater inflater;
	private AccountExchangeAdapter exchangeController;
	/**
	 * Read from the "extra_type" argument in shouldLoadContent and left at 0 when there are no
	 * arguments. It is passed to every ExchangeListAdapter and to TradeNavigator, and the back
	 * button checks it.
	 */
	private int extraType;
	private AccountStore exchangeManager;
	/**
	 * Maps exchange id to exchange, in the order first seen, across all rendered categories.
	 * Putting an id that is already present replaces the value but keeps its original position.
	 * showExchangeGroups fills it, refreshExchangeList and removeUnusedExchanges pass it to
	 * AccountStore, and filterExchanges searches its values.
	 */
	private Map<Integer, Exchange> selectedExchanges = Collections
			.synchronizedMap(new LinkedHashMap<Integer, Exchange>());

	@Override
	protected int getLayoutId() {
		return R.layout.trade_fragment_exchange_list;
	}

	@Override
	protected boolean shouldLoadContent() {
		// Sets up the inflater, the account store and extraType here, so they exist before the
		// layout and data steps use them. It returns true without condition, so content is always
		// loaded.
		super.shouldLoadContent();
		inflater = LayoutInflater.from(getActivity());
		exchangeManager = new AccountStore(getActivity());
		if (getArguments() != null) {
			extraType = getArguments().getInt("extra_type");
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initLayout() {
		toolbar.setNavigationIcon(R.drawable.app_titlebar_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the login-cancelable mode broadcasts the cancel action. The activity
				// finishes in every mode.
				if (extraType == TradeExchangeListActivity.TYPE_LOGIN_CANCELABLE) {
					localBroadcastManager.sendBroadcast(new Intent(
							"action_trade_login_cancel"));
				}
				getActivity().finish();
			}
		});

		// Inflated with the toolbar as parent for layout parameters but not attached.
		// addCustomView then places it.
		View inflateView = LayoutInflater.from(getActivity()).inflate(
				R.layout.trade_include_search_input_layout,
				toolbar, false);
		initSearch(inflateView);
		toolbar.addCustomView(inflateView);
	}

	@Override
	protected void findViews() {
		super.findViews();
		ViewInjector.injectViews(this, rootView);

		exchangeController = new AccountExchangeAdapter(this);
		// Rows span the full screen width, and the row height comes from the adapter's own
		// measurement.
		tableLayout.setSizes(screenWidth, exchangeController.measureRowHeight(), 0, 0);
		tableLayout.setController(exchangeController);

		// The search grid's adapter is built with true. The per-category adapters in
		// showExchangeGroups are built with false.
		gridAdapter = new ExchangeListAdapter(getActivity(), extraType, true);
		searchResultGrid.setAdapter(gridAdapter);
	}

	@Override
	protected void initData() {
		loadExchangeList();
	}

	private void refreshExchangeList() {
		// Reloads accounts against the exchanges collected so far. The used-exchange section stays
		// hidden while there are none, and tokens are only checked when at least one account
		// exists.
		List<BisExchangeModel> accounts = exchangeManager.loadAccounts(
				selectedExchanges);
		if (!CollectionUtils.isEmpty(accounts)) {
			usedExchangeLayout.setVisibility(View.VISIBLE);
			exchangeController.setItems(accounts);
			checkAccountTokens();
		} else {
			usedExchangeLayout.setVisibility(View.GONE);
		}
	}

	private void checkAccountTokens() {
		// Runs only when the session knows at least one exchange. Each session account with a
		// non-null result and a non-empty user token gets one checkUser request for its exchange.
		Map<Integer, Exchange> exchanges = TradeSessionManager.getInstance()
				.getExchanges();

		Map<BisAccount, CheckUserPasswdVo> accountVos = TradeSessionManager
				.getInstance().getAccountVos();
		if (exchanges.size() > 0) {
			for (final Map.Entry<BisAccount, CheckUserPasswdVo> entry : accountVos
					.entrySet()) {
				final BisAccount account = entry.getKey();
				CheckUserPasswdVo vo = entry.getValue();
				if (account != null && vo != null && !TextUtils.isEmpty(vo
						.getUserToken())) {
					Exchange exchange = TradeSessionManager.getInstance()
							.getExchange(account.getExchangeId());
					TradeApi.checkUser(getActivity(), exchange,
							vo.getAccountContent(), new ResponseCallback() {
								@Override
								protected void onSuccess(Object o) {
									handleResponse((DataResponse) o);
								}

								protected void handleResponse(DataResponse<Boolean>
										response) {
									if (response.success()) {
										// A successful response whose data does not unbox to true
										// means the session is no longer valid. The account is
										// dropped from the session and the list is redrawn, which
										// removes its green dot.
										if (!BooleanUtils.unboxBoolean
												(response.getData
														())) {
											TradeSessionManager.getInstance()
													.removeAccount(account);
											exchangeController.notifyChanged();
										}
									}
								}
							});
				}
			}
		}
	}

	private void loadExchangeList() {
		// Stores two numbers: the app version code at the time categories were last saved, and the
		// data version of those categories. If the app version still matches, the cached
		// categories are shown at once and their data version is sent. Otherwise version 0 is sent
		// so the server returns fresh data. Example: stored app version 57 equals current 57 and
		// stored data version 12, so cache is shown and 12 is sent. With stored app version 56, 0
		// is sent instead.
		int localVersion = CommonPrefs.getInt(this.getActivity(),
				"pref_trade_app_version");
		int version = CommonPrefs.getInt(this.getActivity(),
				"pref_trade_exchange_v_num");
		if (localVersion == CommonPrefs.getAppVersionCode(this.getActivity())) {
			TradeApi.pullTradeEnabledCategories(this.getActivity(), 0,
					"cache_only", new ResponseCallback() {
						@Override
						protected void onSuccess(Object o) {
							handleResponse((DataResponse) o);
						}

						protected void handleResponse(DataResponse<List<TradeExchCat>>
								response) {
							if (response.success()) {
								List<TradeExchCat> categories = response.getData();
								if (!CollectionUtils.isEmpty(categories)) {
									showExchangeGroups(categories);
								}
							}
						}
					});
		} else {
			version = 0;
		}

		// Final copy for the anonymous callbacks, needed because version may have been reset to 0
		// above.
		final int requestVersion = version;
		TradeApi.pullTradeEnabledCategories(this.getActivity(), version, null,
				new ResponseCallback() {
					@Override
					protected void onFinish() {
						// Refreshes accounts when the request finishes, separate from the success
						// branch. The used-exchange section is therefore set up even when no
						// categories arrive.
						refreshExchangeList();
					}

					@Override
					protected void onSuccess(Object o) {
						handleResponse((DataResponse) o);
					}

					protected void handleResponse(DataResponse<List<TradeExchCat>> response) {
						// The response can arrive after the fragment has left its activity, so
						// nothing is done then.
						if (getActivity() != null) {
							if (!response.success()) {
								ToastUtil.showShortToast(ExchangeListFragment
										.this.getActivity(), response.getMsg());
							} else {
								// An equal data version means the server has nothing newer.
								// Categories are then read with cache_else_network instead of
								// taking this response's data. Example: sent 12, got 12, so cache
								// is read. Sent 12, got 13, so the else branch runs.
								if (response.getDataVer() == requestVersion) {
									TradeApi.pullTradeEnabledCategories
											(ExchangeListFragment.this
															.getActivity(), 0,
													"cache_else_network", new
											ResponseCallback() {
												@Override
												protected void onSuccess(Object o) {
													handleResponse((DataResponse) o);
												}

												protected void handleResponse
														(DataResponse<List<TradeExchCat>> response) {
													if (response.success())
														{
														// Saves the data version of whatever was read if it
														// differs from the version that was sent.
														if (response.getDataVer
																() != requestVersion) {
															CommonPrefs
																	.setInt
																	(ExchangeListFragment
																					.this
																					.getActivity(),
																			"pref_trade_exchange_v_num",
																			response
																					.getDataVer());
														}
														List<TradeExchCat>
																categories
																= response
																.getData();
														if (!CollectionUtils
																.isEmpty
																		(categories)) {
															showExchangeGroups
																	(categories);
															// Called again after rendering because
															// selectedExchanges has just been filled, and
															// refreshExchangeList passes that map to
															// loadAccounts.
															refreshExchangeList();
														}
													}
												}
											});

								} else {
									// New data: both the data version and the current app version
									// code are saved, so the next visit can show the cache first.
									// Example: sent 0 after an app update, got 13, so 13 and the
									// current app version code are saved.
									CommonPrefs.setInt(ExchangeListFragment
													.this.getActivity(),
											"pref_trade_exchange_v_num",
											response.getDataVer());
									CommonPrefs.setInt(ExchangeListFragment
													.this.getActivity(),
											"pref_trade_app_version",
											CommonPrefs.getAppVersionCode
													(ExchangeListFragment
															.this
															.getActivity()));
									List<TradeExchCat> categories = response
											.getData();
									if (!CollectionUtils.isEmpty(categories)) {
										showExchangeGroups(categories);
									}
									if (getActivity() != null) {
										// A network_only request with no callback, issued after
										// this data has been rendered.
										TradeApi
												.pullTradeEnabledCategories
														(ExchangeListFragment.this.getActivity(), 0,
																"network_only", null);
									}
								}
							}
						}

					}
				});
	}

	private void removeUnusedExchanges(List<TradeExchCat> categories) {
		List<BisExchangeModel> accounts = exchangeManager.loadAccounts(
				selectedExchanges);
		for (int i = 0; i < accounts.size(); i++) {
			int matchCount = 0;
			for (int j = 0; j < categories.size(); j++) {
				List<Exchange> exchs = categories.get(j).getExchs();
				if (!CollectionUtils.isEmpty(exchs)) {
					for (int k = 0; k < exchs.size(); k++) {
						if (accounts.get(i).getExchange().getExchangeId()
								.equals(exchs.get(k).getExchangeId())) {
							matchCount++;
						}
					}
				}
			}
			if (matchCount == 0) {
				exchangeManager.deleteAccount(accounts.get(i));
			}
		}
	}

	private void showExchangeGroups(List<TradeExchCat> categories) {
		// Clears and rebuilds every group view. A category is only added to the screen when it has
		// exchanges. selectedExchanges is never cleared here, so entries from earlier calls
		// remain.
		if (getActivity() != null) {
			exchangeGroupLayout.removeAllViews();
			if (!CollectionUtils.isEmpty(categories)) {
				for (int i = 0; i < categories.size(); i++) {
					TradeExchCat cat = categories.get(i);
					View groupView = inflater.inflate(R
							.layout.trade_row_exchange_group_layout,
							null);
					TextView titleTV = (TextView) groupView.findViewById
							(R
									.id.title_tv);
					titleTV.setText(cat.getCatName());
					CustomContainerGridLayout customContainerGridLayout =
							(CustomContainerGridLayout) groupView
									.findViewById(R
											.id
											.customContainerGridLayout);
					// Each category gets its own adapter and grid.
					ExchangeListAdapter exchangeListAdapter = new
							ExchangeListAdapter(getActivity(), extraType,
							false);
					customContainerGridLayout.setAdapter(exchangeListAdapter);
					if (!CollectionUtils.isEmpty(cat.getExchs())) {
						exchangeListAdapter.setItems(cat.getExchs());
						exchangeListAdapter.notifyDataSetChanged();
						exchangeGroupLayout.addView(groupView);
					}

					// Every listed exchange is recorded for search and account loading. This step
					// is separate from the check that decides whether the group view is shown.
					if (cat.getExchs() != null) {
						for (Exchange exchange : cat.getExchs()) {
							selectedExchanges.put(exchange.getExchangeId(),
									exchange);
						}
					}

				}
			}
		}

	}

	private void initSearch(View inflateView) {
		searchInput = (ForumEditText) inflateView.findViewById(R
				.id
				.dialog_search_input);
		searchClearView = inflateView.findViewById(R.id
				.dialog_search_clear);

		// On API 11 and above, onCreateActionMode returns false, which stops the text-selection
		// action mode (copy, paste and similar) from starting in the search box.
		if (Build.VERSION.SDK_INT >= 11) {
			searchInput.setCustomSelectionActionModeCallback(new ActionMode
					.Callback() {
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				public void onDestroyActionMode(ActionMode mode) {
				}

				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				public boolean onActionItemClicked(ActionMode mode, MenuItem
						item) {
					return false;
				}
			});
		}
		searchClearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInput.setText("");
			}
		});
		searchInput.requestFocus();

		searchWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int
					count, int after) {
			}

			public void onTextChanged(CharSequence s, int arg1, int arg2,
			                          int arg3) {
				// An input of only whitespace counts as empty. It hides the clear button and the
				// result area and empties the search grid.
				if ("".equals(s.toString().trim())) {
					searchClearView.setVisibility(View.GONE);
					searchResultScroll.setVisibility(View.GONE);
					gridAdapter.clearItems();
					gridAdapter.notifyDataSetChanged();
				} else {
					searchClearView.setVisibility(View.VISIBLE);
					searchResultScroll.setVisibility(View.VISIBLE);
					filterExchanges();
				}
			}

			public void afterTextChanged(Editable s) {
			}
		};
		searchInput.addTextChangedListener(searchWatcher);
	}

	private void filterExchanges() {
		// The trimmed keyword is matched with contains against the short name and the name without
		// changing case. The two pinyin fields are compared in lower case, and only when they are
		// non-empty. Example: keyword "AB" matches a name pinyin of "abcd" but not a short name of
		// "abcd".
		String keyword = searchInput.getText().toString().trim();
		List<Exchange> filterExchanges = new ArrayList<Exchange>();
		for (Exchange exchange : selectedExchanges.values()) {

			if (exchange.getShortName().contains(keyword) || exchange.getName
					().contains(keyword) || (!TextUtils.isEmpty
					(exchange.getNamePinyin()) && exchange.getNamePinyin()
					.toLowerCase()
					.contains(keyword.toLowerCase())) || (!TextUtils.isEmpty
					(exchange
							.getShortNamePinyin()) && exchange
					.getShortNamePinyin()
					.toLowerCase()
					.contains(keyword
							.toLowerCase()))) {
				filterExchanges.add(exchange);
			}
		}
		gridAdapter.setItems(filterExchanges);
		gridAdapter.notifyDataSetChanged();
		// With no match, the empty view shows the keyword inside a colored HTML font span.
		// Otherwise the view is hidden.
		if (CollectionUtils.isEmpty(filterExchanges)) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText(Html.fromHtml("找不到“<font color='#333333'>" +
					keyword + "</font>”交易所"));
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	protected View createDragView() {
		LayoutInflater.from(getActivity());
		return LayoutInflater.from(getActivity()).inflate(R.layout
				.trade_row_exchange_list_item, null);
	}

	@Override
	protected void onItemMoved(int startPos, int endPos) {
		// Gives the moved item an order value between its new neighbours so only this row is
		// saved. First slot: next order minus 1. Last slot: previous order plus 1. In between: the
		// average, e.g. neighbours 2.0 and 3.0 give 2.5. This relies on the adapter already
		// holding the item at endPos.
		BisExchangeModel bisExchangeModel = exchangeController.getItem
				(endPos);
		float currentOrder = 0;
		// 重新排序
		if (endPos == 0) {
			float order = exchangeController.getItem(endPos + 1).getOrder() -
					1;
			bisExchangeModel.setOrder(order);
		} else if (endPos == exchangeController.getCount() - 1) {
			float order = exchangeController.getItem(endPos - 1).getOrder() +
					1;
			bisExchangeModel.setOrder(order);
		} else {
			float order = exchangeController.getItem(endPos - 1).getOrder();
			currentOrder = exchangeController.getItem(endPos + 1).getOrder();
			currentOrder = (order + currentOrder) / 2;
			bisExchangeModel.setOrder(currentOrder);
		}
		exchangeManager.updateOrder(bisExchangeModel);
	}

	@Override
	protected void prepareDragView(View mDragView, ViewAttr<BisExchangeModel>
			attr, WindowManager.LayoutParams layoutParams) {
		// The floating copy matches the row's width and the table's row height, enlarged by offset
		// on every side.
		layoutParams.width = attr.getView().getWidth() + offset * 2;
		layoutParams.height = tableLayout.itemHeight + offset * 2;
		mDragView.setBackgroundResource(R.drawable
				.app_shape_orange_frame_bg);
		TextView exchangeNameTV = (TextView) mDragView.findViewById
				(R
						.id.exchange_name_tv);
		ImageView exchangeIconIV = (ImageView) mDragView.findViewById
				(R.id.exchange_img);
		TextView accountNameTV = (TextView) mDragView
				.findViewById(R.id.account_name_tv);
		BisExchangeModel bisExchangeModel = attr.getModel();
		Exchange exchange = bisExchangeModel.getExchange();
		exchangeNameTV.setText(exchange.getShortName());
		ImageLoader.getInstance().displayImage(exchange.getLogo(), exchangeIconIV, DisplayOptionsFactory
				.grayPlaceholderOptions());
		exchangeNameTV.setText(exchange.getShortName());
		accountNameTV.setText(bisExchangeModel.getAccountName());
		accountNameTV.setVisibility(View.VISIBLE);
		accountNameTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		// A green dot marks an account whose key (exchange id plus account content) is in the
		// session and whose stored session account content equals this row's.
		BisAccount account = new BisAccount(exchange.getExchangeId(),
				bisExchangeModel.getAccountContent());
		if (TradeSessionManager.getInstance().hasAccount(account)) {
			CheckUserPasswdVo checkUserPasswdVo = TradeSessionManager
					.getInstance().getAccountVos().get(account);
			if (checkUserPasswdVo != null && bisExchangeModel
					.getAccountContent().equals(checkUserPasswdVo
							.getAccountContent())) {
				accountNameTV.setCompoundDrawablesWithIntrinsicBounds
						(R
										.drawable.trade_shape_green_dot, 0, 0,
								0);
			}
		}
	}

	@Override
	protected void onItemPressed(View mDragView) {
		// Background while a row is held for dragging. resetItemView restores white afterwards.
		mDragView.setBackgroundColor(getResources().getColor(R
				.color.focused_gray));
	}

	@Override
	protected void resetItemView(View mDragView) {
		mDragView.setBackgroundColor(getResources().getColor(R
				.color.white));
	}

	@Override
	protected void onDeleteStateChanged(boolean remove, int position, BisExchangeModel
			model) {
		if (remove) {
			// The account is removed from persistent storage here. The session is not changed.
			exchangeManager.deleteAccount(model);
		} else {
			ToastUtil.showShortToast(getActivity(), "请先注销登录后再删除");
		}
	}

	/**
	 * Accounts that are logged in cannot be removed. onDeleteStateChanged then receives false and
	 * asks the user to log out first.
	 */
	@Override
	protected boolean shouldDelete(int position, BisExchangeModel model) {
		// Builds the session key from exchange id and account content, the same key
		// prepareDragView uses for the green dot.
		BisAccount account = new BisAccount(model.getExchange()
				.getExchangeId(), model.getAccountContent());

		return !TradeSessionManager.getInstance().hasAccount(account);
	}

	@Override
	protected void onItemClicked(int position, View view) {
		Exchange exchange = exchangeController.getItem(position)
				.getExchange();
		// Logs the click with the exchange short name, then opens that exchange for this row's
		// account content in the current extraType mode.
		StatEvents.logEventWithLabel(getActivity(),
				"click_trade_exchange_on_logining_history_279",
				exchange.getShortName());
		TradeNavigator.openExchange(getActivity(), extraType, exchange,
				exchangeController.getItem(position).getAccountContent());

	}

	/**
	 * Puts extraType under "extra_type", the key that shouldLoadContent reads back.
	 */
	public static ExchangeListFragment newInstance(int extraType) {
		ExchangeListFragment fragment = new ExchangeListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("extra_type", extraType);
		fragment.setArguments(bundle);
		return fragment;
	}
}

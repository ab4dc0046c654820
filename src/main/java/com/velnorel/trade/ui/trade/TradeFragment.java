/*
 * A trading page that hosts three child fragments, keeps a quote snapshot refreshing on a timer,
 * and lists the account's open positions. EventBus events drive it: an exchange change clears the
 * selected stock, and a matching code-info event sets marketId and stockCode, then calls
 * loadQuoteAll. That result is posted sticky and used by scheduleRefresh to restart the timer at
 * future trade-time points. Each timer tick calls refreshQuoteSnap, whose onFinish restarts the
 * timer from canRefresh, so polling continues as a chain of requests. refreshTimer is created in
 * shouldLoadContent, and the lifecycle and event methods use it afterwards without a null check.
 */
package com.velnorel.trade.ui.trade;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import app.account.ExpiredLoginCallback;
import app.account.TradeSessionManager;
import app.adapter.OwnedStockAdapter;
import app.api.QuoteApi;
import app.api.TradeApi;
import app.callback.ResponseCallback;
import app.exchange.ExchangeRegistry;
import app.inject.ViewInjector;
import app.list.LazyLoadFragment;
import app.prefs.CommonPrefs;
import app.util.RefreshTimer;
import app.util.StatEvents;
import app.util.TimeRangeUtils;
import cc.fentefen.youbiquan.R;

import com.android.volley.Request;

import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.widget.LoadingImageView;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.model.BizOpenPositionVo;
import com.velnorel.trade.model.eventBus.EntrustSuccessEvent;
import com.velnorel.trade.model.eventBus.KeyboardListenerEvent;
import com.velnorel.trade.model.eventBus.OpenPositionEvent;
import com.velnorel.trade.model.eventBus.QuoteAllEvent;
import com.velnorel.trade.model.eventBus.QuoteSnapEvent;
import com.velnorel.trade.model.eventBus.TouchTradePageEvent;
import com.velnorel.trade.model.eventBus.TradeAccountEvent;
import com.velnorel.trade.model.eventBus.TradeBizOpenPositionVoEvent;
import com.velnorel.trade.model.eventBus.TradeCodeInfoEvent;
import com.velnorel.trade.model.eventBus.TradeExchangeEvent;
import com.velnorel.trade.ui.market.ExpandingDataFragment;
import com.velnorel.trade.ui.market.QuoteAllProvider;
import com.velnorel.trade.widget.TradeFloatHeaderContentView;
import com.velnorel.trade.widget.TradeScrollView;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.quote.entity.QuoteAll;
import com.zx.datamodels.quote.entity.QuoteSnap;
import com.zx.datamodels.trade.common.vo.OpenPositionVo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as a QuoteAllProvider, handing the last full quote it loaded to whoever holds a
 * reference to it.
 */
public class TradeFragment extends LazyLoadFragment implements QuoteAllProvider {

	/**
	 * Returns null until loadQuoteAll succeeds, and again after exchangeChange clears the quote.
	 */
	@Override
	public QuoteAll getQuoteAll() {
		return quoteAll;
	}

	private static final String EXTRA_FRAGMENT_TYPE = "extra_type";

	/**
	 * Last events handled. Sticky events are delivered again on every register, so the handlers
	 * compare identity to skip an event they have already applied.
	 */
	private TradeExchangeEvent exchangeEvent;
	private TradeCodeInfoEvent codeInfoEvent;
	private TradeAccountEvent accountEvent;

	/**
	 * Latest snapshot request; the timer's onRefreshStopped listener cancels it.
	 */
	private Request pendingRequest;

	/**
	 * Set when any positions response arrives, successful or not, and compared against staleLimit
	 * in onPrimaryAction.
	 */
	private long lastLoadTime;

	/**
	 * Set by the response handlers and read in onFinish to decide whether restartRefresh keeps
	 * polling.
	 */
	private boolean canRefresh;

	/**
	 * Read from the arguments in shouldLoadContent. Values 1 and 2 pick labels and child types; 3
	 * or 4 pick the exchange-based interval.
	 */
	private int fragmentType;

	@ViewInject("container_layout")
	private CustomContainerGridLayout containerLayout;

	@ViewInject("loading_view")
	private LoadingImageView loadingImageView;
	private OwnedStockAdapter adapter;
	private RefreshTimer refreshTimer;
	private LayoutInflater inflater;

	/**
	 * marketId 0 with a null stockCode means no stock is selected, and refreshQuoteSnap then sends
	 * nothing.
	 */
	private int marketId;
	private String stockCode;
	private int refreshInterval;

	private QuoteAll quoteAll;

	@ViewInject("center_view")
	private View centerView;
	@ViewInject("scrollView")
	private TradeScrollView scrollView;
	@ViewInject("content_view")
	private TradeFloatHeaderContentView contentView;

	private MinKTradeFragment minkFragment;
	private ExpandingDataFragment marketFragment;
	private TradeOperationFragment operationFragment;

	public static TradeFragment newInstance(int pageIndex, int fragmentType) {
		TradeFragment fragment = new TradeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("cur_page", pageIndex);
		bundle.putInt(EXTRA_FRAGMENT_TYPE, fragmentType);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Trade-time restarts go only to timerHandler, so clearing it with
	 * removeCallbacksAndMessages(null) leaves the keyboard scroll posts on uiHandler untouched.
	 */
	private Handler uiHandler = new Handler();
	private Handler timerHandler = new Handler();

	/**
	 * With a limit of 0, any elapsed time triggers a reload. Before the first load, lastLoadTime
	 * is 0, so the difference is the whole current epoch time.
	 */
	private int staleLimit = 0;

	@Override
	public void onResume() {
		super.onResume();
		// Only the visible page resumes polling: the timer is enabled only inside the market's
		// trade time, and future trade-time starts are queued.
		if (isCurrentPage()) {
			if (quoteAll != null && quoteAll.getMarketInfo() != null) {
				boolean isInTradeTime = TimeRangeUtils.isInTimeRange(
						quoteAll.getMarketInfo().getTradeTime(),
						System.currentTimeMillis());
				refreshTimer.setRefreshEnabled(isInTradeTime);
			}
			scheduleRefresh();
			refreshTimer.scheduleRefresh(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		refreshTimer.stopRefresh();
		timerHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onContentReady(boolean isActionStarted) {
		// The isRegistered check matters because EventBus throws if the same subscriber registers
		// twice, and onPrimaryAction registers as well.
		if (isCurrentPage() && !EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// Starts polling here only when isActionStarted is false, running the same steps as
		// onResume.
		if (!isActionStarted && isCurrentPage()) {
			if (quoteAll != null && quoteAll.getMarketInfo() != null) {
				boolean isInTradeTime = TimeRangeUtils.isInTimeRange(
						quoteAll.getMarketInfo().getTradeTime(),
						System.currentTimeMillis());
				refreshTimer.setRefreshEnabled(isInTradeTime);
			}
			scheduleRefresh();
			refreshTimer.scheduleRefresh(true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		refreshTimer.stopRefresh();
		timerHandler.removeCallbacksAndMessages(null);
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	@Override
	public void onPrimaryAction() {
		super.onPrimaryAction();
		// Pages of any type other than 1 or 2 log the stat event with an empty label.
		String label = "";
		if (fragmentType == 1) {
			label = "买入";
		} else if (fragmentType == 2) {
			label = "卖出";
		}

		StatEvents.logEventWithLabel(getActivity(), "click_trade_main_tab_270",
				label);

		if (minkFragment != null) {
			minkFragment.startRefresh();
		}
		// Restarts polling only once content loading has begun, because before that the quote and
		// timer state have not been set up.
		if (loadStarted) {
			if (quoteAll != null && quoteAll.getMarketInfo() != null) {
				boolean isInTradeTime = TimeRangeUtils.isInTimeRange(
						quoteAll.getMarketInfo().getTradeTime(),
						System.currentTimeMillis());
				refreshTimer.setRefreshEnabled(isInTradeTime);
			}
			scheduleRefresh();
			refreshTimer.scheduleRefresh(true);
		}
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Reloads positions only when the last response is older than staleLimit.
		if (System.currentTimeMillis() - lastLoadTime > staleLimit) {
			loadOpenPositions();
		}
	}

	@Override
	public void onSecondaryAction() {
		// Undoes onPrimaryAction; unregistering stops a hidden page from reacting to stock,
		// account and touch events.
		super.onSecondaryAction();
		if (minkFragment != null) {
			minkFragment.stopRefresh();
		}
		refreshTimer.stopRefresh();
		timerHandler.removeCallbacksAndMessages(null);
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void exchangeChange(TradeExchangeEvent event) {
		// Clearing marketId and stockCode makes refreshQuoteSnap's guard send nothing until a new
		// stock arrives through stockChange.
		if (exchangeEvent != event) {
			exchangeEvent = event;
			refreshTimer.stopRefresh();
			timerHandler.removeCallbacksAndMessages(null);
			marketId = 0;
			stockCode = null;
			quoteAll = null;
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void accountChange(TradeAccountEvent event) {
		if (accountEvent != event) {
			accountEvent = event;
			loadOpenPositions();
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void stockChange(TradeCodeInfoEvent event) {
		// A type-1 page accepts only code-info events of type 3, and a type-2 page only type 4;
		// any other page compares against 0. A type-1 page therefore ignores a type-4 event.
		int snapInstruction = 0;
		if (fragmentType == 1) {
			snapInstruction = 3;
		} else if (fragmentType == 2) {
			snapInstruction = 4;
		}
		if (snapInstruction == event.getType() && codeInfoEvent != event) {
			codeInfoEvent = event;
			marketId = event.getTradeSnapVo().getMarketId();
			stockCode = event.getTradeSnapVo().getCode();
			// The loading image shown here is hidden in loadQuoteAll's onFinish, whether or not
			// the request succeeds.
			showLoading(loadingImageView);
			loadQuoteAll();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void keyboardChange(final KeyboardListenerEvent event) {
		if (contentView != null) {
			// Scrolls to the header when the keyboard shows and back to the top when it hides,
			// after a 100 ms delay.
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (event.isShow())
						contentView.scrollToHeader();
					else
						contentView.scrollToTop();
				}
			}, 100);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void entrustSuccess(EntrustSuccessEvent event) {
		loadOpenPositions();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void touchDown(TouchTradePageEvent event) {
		// These events come from this class's own scroll listener, tagged with fragmentType. Only
		// scrolling on this page pauses its timer, and polling resumes when the scroll ends.
		if (fragmentType == event.getType()) {
			if (event.isTouching()) {
				if (refreshTimer != null)
					refreshTimer.stopRefresh();
			} else {
				if (refreshTimer != null)
					refreshTimer.scheduleRefresh(true);
			}
		}
	}

	@Override
	protected boolean shouldLoadContent() {
		super.shouldLoadContent();
		inflater = LayoutInflater.from(getActivity());

		Bundle bundle = getArguments();
		if (bundle != null) {
			fragmentType = bundle.getInt(EXTRA_FRAGMENT_TYPE);
		}

		// 获取刷新时间间隔
		if (fragmentType == 3
				|| fragmentType == 4) {
			// Both type 3 and type 4 dereference exchangeEvent here, so a TradeExchangeEvent must
			// already have been delivered. The exchange interval is in milliseconds and becomes
			// seconds with a floor of 2: 1500 ms gives 1, raised to 2; 5000 ms gives 5. A missing
			// or zero interval falls back to the stored preference.
			if (exchangeEvent.getExchange() != null
					&& exchangeEvent.getExchange().getCommidityInterval() > 0) {
				refreshInterval = Math.max(exchangeEvent.getExchange()
						.getCommidityInterval() / 1000, 2);
			} else {
				refreshInterval = CommonPrefs.getInt(getActivity(),
						"trade_refresh_interval");
			}
		} else {
			refreshInterval = CommonPrefs.getInt(getActivity(),
					"trade_refresh_interval");
		}

		// Each timer tick fetches a snapshot, and stopping the timer cancels any snapshot request
		// still in flight.
		refreshTimer = new RefreshTimer(refreshInterval);
		refreshTimer.setListener(new RefreshTimer.RefreshListener() {
			@Override
			public void onRefresh() {
				refreshQuoteSnap();
			}

			@Override
			public void onRefreshStopped() {
				if (pendingRequest != null)
					pendingRequest.cancel();
			}
		});

		return true;
	}

	@Override
	protected void findViews() {
		// Views must be injected before contentView is used, and the adapter created here is
		// needed later by bindListeners.
		ViewInjector.injectViews(this, rootView);
		contentView.setScrollView(scrollView);
		String label = "";
		int type = 0;
		if (fragmentType == 1) {
			label = "买";
			type = 1;
		} else if (fragmentType == 2) {
			label = "卖";
			type = 2;
		}

		StatEvents.logEventWithLabel(getActivity(), "click_trade_main_tab_270",
				label);

		adapter = new OwnedStockAdapter(getActivity(), type);

		containerLayout.setAdapter(adapter);
	}

	@Override
	protected void bindListeners() {
		// Scroll start and end are posted as TouchTradePageEvent and consumed by touchDown to
		// pause and resume polling.
		scrollView
				.addScrollListener(new TradeScrollView.ScrollStateListener() {

					@Override
					public void onScrollStart() {
						LogUtils.log("startScroll");
						EventBus.getDefault().post(
								new TouchTradePageEvent(fragmentType, true));
					}

					@Override
					public void onScrollEnd() {
						LogUtils.log("endScroll");
						EventBus.getDefault().post(
								new TouchTradePageEvent(fragmentType, false));
					}
				});
		adapter.setListener(new OwnedStockAdapter.OpenPositionListener() {

			@Override
			public void onSell(OpenPositionVo vo) {
				// Posts an event only when the position is a different stock from the one shown: a
				// different market, no current code, or a different code. Tapping the current
				// stock does nothing. Sell posts type 4 and buy posts type 3.
				if (marketId != vo.getMarketId()
						|| TextUtils.isEmpty(stockCode)
						|| !stockCode.equals(vo.getOtcCode())) {
					StatEvents.logEventWithLabel(getActivity(),
							"click_trade_buy_and_sell_chicang_270", "卖");
					EventBus.getDefault().post(new OpenPositionEvent(4, vo));
				}
			}

			@Override
			public void onBuy(OpenPositionVo vo) {
				if (marketId != vo.getMarketId()
						|| TextUtils.isEmpty(stockCode)
						|| !stockCode.equals(vo.getOtcCode())) {
					StatEvents.logEventWithLabel(getActivity(),
							"click_trade_buy_and_sell_chicang_270", "买");
					EventBus.getDefault().post(new OpenPositionEvent(3, vo));
				}
			}
		});
	}

	@Override
	protected boolean isToolbarHidden() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.trade_fragment;
	}

	@Override
	protected void loadFromSource(String source) {
		// Both the chart and the market-data child get type 3 for fragmentType 1, type 4 for 2,
		// and 0 otherwise, while the operation child gets fragmentType unchanged. The market
		// fragment's order-book taps are forwarded to the operation fragment's listener.
		// commitAllowingStateLoss lets the commit go through even after state has been saved.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();

		int marketFragmentType = 0;
		if (fragmentType == 1) {
			marketFragmentType = 3;
		} else if (fragmentType == 2) {
			marketFragmentType = 4;
		}
		int klineFragmentType = 0;
		if (fragmentType == 1) {
			klineFragmentType = 3;
		} else if (fragmentType == 2) {
			klineFragmentType = 4;
		}
		minkFragment = MinKTradeFragment.newInstance(klineFragmentType);
		ft.replace(R.id.trade_fragment_mink, minkFragment);
		marketFragment = ExpandingDataFragment.newInstance(marketFragmentType);
		ft.replace(R.id.extending_data_layout, marketFragment);
		operationFragment = TradeOperationFragment.newInstance(fragmentType);
		marketFragment.setOnWuDangItemClickListener(operationFragment
				.getOnWuDangListener());
		ft.replace(R.id.trade_operation_layout, operationFragment);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Queries positions for the session's current account. lastLoadTime is stamped before the
	 * success check, so a failed response also counts as a fresh load.
	 */
	private void loadOpenPositions() {
		BisAccount account = TradeSessionManager.getInstance()
				.getCurrentAccount();
		TradeApi.queryOpenPositions(getActivity(), account,
				new ExpiredLoginCallback(getActivity()) {
					@Override
					protected void onSuccess(Object o) {
						handleResponse((DataResponse) o);
					}

					protected void handleResponse(
							DataResponse<List<BizOpenPositionVo>> response) {
						lastLoadTime = System.currentTimeMillis();
						super.onSuccess(response);
						// On success the adapter is cleared before the new list is added, so the
						// list holds no duplicates from earlier loads. Only the type-2 page
						// republishes the list to other subscribers.
						if (response.success()) {
							List<BizOpenPositionVo> dataList = response.getData();
							adapter.clearItems();
							adapter.addItems(dataList);
							adapter.notifyDataSetChanged();
							if (fragmentType == 2) {
								EventBus.getDefault().post(
										new TradeBizOpenPositionVoEvent(
												fragmentType, dataList));
							}
						}
					}

					@Override
					protected void onFinish() {
						super.onFinish();
						hideLoadingView();
					}

				});
	}

	/**
	 * With no stock selected, no request is sent, so no onFinish restarts the timer.
	 */
	private void refreshQuoteSnap() {
		if (marketId > 0 && !TextUtils.isEmpty(stockCode)) {
			BisAccount account = TradeSessionManager.getInstance()
					.getCurrentAccount();
			pendingRequest = TradeApi.queryStockSnap(getActivity(), account,
					stockCode, new ExpiredLoginCallback(getActivity()) {
						@Override
						protected void onSuccess(Object o) {
							handleResponse((DataResponse) o);
						}

						protected void handleResponse(
								DataResponse<QuoteSnap> response) {
							if (response.success()
									&& response.getData() != null) {
								QuoteSnap quoteSnapVo = response.getData();
								int snapType = 0;
								if (fragmentType == 1) {
									snapType = 3;
								} else if (fragmentType == 2) {
									snapType = 4;
								}
								EventBus.getDefault().post(
										new QuoteSnapEvent(snapType,
												quoteSnapVo));
								// Polling continues when an interval is set and the exchange is a
								// client exchange; otherwise the server's auto-refresh flag
								// decides. An interval of 0 always stops it. On failure canRefresh
								// keeps its previous value.
								if (refreshInterval > 0) {
									if (ExchangeRegistry
											.isClientExchange(exchangeEvent
													.getExchange())) {
										canRefresh = true;
									} else {
										canRefresh = response.isAutoRefresh();
									}
								} else {
									canRefresh = false;
								}
							}
						}

						@Override
						protected void onFinish() {
							refreshTimer.restartRefresh(canRefresh);
						}
					});
		}
	}

	/**
	 * Fetches the full quote for the selected stock.
	 */
	private void loadQuoteAll() {
		QuoteApi.getStockAll(getActivity(), marketId, stockCode, null,
				new ResponseCallback() {
					@Override
					protected void onSuccess(Object o) {
						handleResponse((DataResponse) o);
					}

					protected void handleResponse(
							DataResponse<QuoteAll> response) {
						// A quote that lands after the screen is left has no activity to post to.
						if (response.success() && getActivity() != null) {
							QuoteAll quoteAll = response.getData();
							// The quote is stored before scheduleRefresh, because that method
							// reads the stored field to find the trade times.
							TradeFragment.this.quoteAll = quoteAll;
							scheduleRefresh();

							// The quote is posted sticky, with the activity's hashCode, so
							// children registering later still receive it. Pages of other types
							// post nothing but still set canRefresh.
							if (fragmentType == 1) {
								EventBus.getDefault()
										.postSticky(
												new QuoteAllEvent(
														3,
														getActivity()
																.hashCode(),
														quoteAll));
							} else if (fragmentType == 2) {
								EventBus.getDefault()
										.postSticky(
												new QuoteAllEvent(
														4,
														getActivity()
																.hashCode(),
														quoteAll));
							}
							canRefresh = true;
						}
					}

					@Override
					protected void onFinish() {
						// After the screen is left, the timer that onDestroyView stopped stays stopped.
						if (getActivity() != null) {
							refreshTimer.restartRefresh(canRefresh);
						}
						hideLoading(loadingImageView);
					}
				});
	}

	/**
	 * Does nothing without a quote.
	 */
	private void scheduleRefresh() {
		if (quoteAll != null) {
			// Clearing happens before the market-info check, so repeated calls never stack
			// callbacks. A quote without market info also cancels starts queued earlier.
			timerHandler.removeCallbacksAndMessages(null);
			if (quoteAll.getMarketInfo() == null) {
				return;
			}

			// 在每个尚未到来的交易时间点重新启动刷新
			List<Long> millis_ls = TimeRangeUtils.parseTimeRanges(quoteAll
					.getMarketInfo().getTradeTime());
			// Each trade-time point still in the future gets a delayed timer start. For example,
			// with now = 1000 and points [500, 4000], one start runs after 3000 ms and the past
			// point is skipped.
			int count = millis_ls.size();
			for (int i = 0; i < count; i++) {
				long now = System.currentTimeMillis();
				if (millis_ls.get(i) > now) {
					timerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshTimer.startRefresh(false);
						}
					}, millis_ls.get(i) - now);
				}
			}
		}
	}

}

/*
 * Shows the quote detail screen for one stock: a title bar, a header with price, change and daily
 * figures, a tabbed chart area and a paged comment list with a bottom action bar. loadData and
 * switchStock start parallel requests for the full quote, basic info and comments, plus the code
 * list when none came with the Intent. Their callbacks fill shared fields (quoteSnap,
 * quoteStockInfo, marketInfo, stockBasicInfo) that the views, chart fragments and action buttons
 * all read. A RefreshTimer reloads only the snapshot, runs while the screen is resumed, and is
 * restarted after each load. The action buttons are built only after both the quote and the
 * basic-info requests have finished.
 */
package com.velnorel.youbiquan.ui.market;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.ResponseCallback;
import cc.fentefen.youbiquan.R;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.data.Entry;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.UMShareAPI;
import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.base.widget.ActionButtonContainer;
import com.velnorel.base.widget.TabsContainerView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.NetworkUtils;
import com.velnorel.trade.model.eventBus.QuoteAllEvent;
import com.velnorel.trade.model.eventBus.QuoteSnapEvent;
import com.velnorel.trade.model.eventBus.StockInfoEvent;
import com.velnorel.trade.ui.market.Day5Fragment;
import com.velnorel.trade.ui.market.DayKFragment;
import com.velnorel.trade.ui.market.ExpandingDataFragment;
import com.velnorel.trade.ui.market.KLineLandscapeActivity;
import com.velnorel.trade.ui.market.MinKFragment;
import com.velnorel.trade.ui.market.QuoteAllProvider;
import com.velnorel.trade.utils.kline.StockInfoDialog;
import com.velnorel.trade.widget.kline.ChartActionListener;
import com.velnorel.trade.widget.kline.ChartActionProvider;
import com.velnorel.youbiquan.ui.common.SendActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.content.bean.BizComment;
import com.zx.datamodels.content.constants.ContentTypeDef;
import com.zx.datamodels.market.bean.StockBasicInfo;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.market.bean.entity.SimpleStock;
import com.zx.datamodels.quote.entity.KData;
import com.zx.datamodels.quote.entity.MarketInfo;
import com.zx.datamodels.quote.entity.MinK;
import com.zx.datamodels.quote.entity.QuoteAll;
import com.zx.datamodels.quote.entity.QuoteSnap;
import com.zx.datamodels.quote.entity.QuoteStockInfo;
import app.feed.adapter.CommentAdapter;
import app.util.BooleanUtils;
import app.util.DateUtil;
import app.util.DialogFactory;
import app.util.Downloader;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.NumberFormatter;
import app.util.RefreshTimer;
import app.util.StatEvents;
import app.util.ToastUtil;
import app.util.TrendColors;
import app.util.ViewHelper;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import app.inject.ViewInjector;
import app.login.LoginManager;
import org.greenrobot.eventbus.EventBus;
import app.prefs.CommonPrefs;
import app.api.QuoteApi;
import app.share.ShareContentType;
import app.share.ShareDialog;
import share.builder.QuoteShareBuilder;
import app.api2.ApiRequests;
import app.dialog2.TradeEntryDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选股报价详情
 */
public class CollectionDetailActivity extends ListBaseActivity implements QuoteAllProvider {

  /**
   * Ids that let the action bar update one button later: the comment count goes to
   * COMMENT_ACTION_ID, the follow state to FOLLOW_ACTION_ID.
   */
  private static final int TRADE_ACTION_ID = 11;
  private static final int COMMENT_ACTION_ID = 12;
  private static final int SHARE_ACTION_ID = 13;
  private static final int FOLLOW_ACTION_ID = 14;

  /**
   * Chart types, used both as the tab index and as the slot in klineFragments, so their order must
   * match the tab titles added in initHeadView.
   */
  private static final int TYPE_MINUTE = 0;
  private static final int TYPE_FIVE_DAY = 1;
  private static final int TYPE_DAY_K = 2;
  private static final int TYPE_WEEK_K = 3;
  private static final int TYPE_MONTH_K = 4;

  // Views ui controls in the title bar
  private View backBtn;
  private ImageView warningBtn;
  private View previousBtn;
  private View nextBtn;
  private TextView collectionNameTv;
  private TextView stockCodeTv;
  private TextView exchangeNameTv;

  /**
   * Cleared and refilled with the minute bars of every successful full-quote load.
   */
  private List<MinK> minKList = new ArrayList<>();

  // Views ui controls in the list head view
  @ViewInject(R.id.f10_tv)
  private View f10Tv;
  @ViewInject(R.id.current_value_bg)
  private View currentValueBg;
  @ViewInject(R.id.selected_value_layout)
  private View selectedValueLayout;
  @ViewInject(R.id.selected_value_layout_1)
  private View selectedValueLayout1;

  @ViewInject(R.id.selected_time_tv)
  private TextView selectedTimeTv;
  @ViewInject(R.id.selected_cur_price_tv)
  private TextView selectedCurPriceTv;
  @ViewInject(R.id.selected_zdf_tv)
  private TextView selectedZdfTv;
  @ViewInject(R.id.selected_quantity_tv)
  private TextView selectedQuantityTv;

  @ViewInject(R.id.selected_value_layout_2)
  private View selectedValueLayout2;
  @ViewInject(R.id.selected_open_price_tv)
  private TextView selectedOpenPriceTv;
  @ViewInject(R.id.selected_high_price_tv)
  private TextView selectedHighPriceTv;
  @ViewInject(R.id.selected_close_price_tv)
  private TextView selectedClosePriceTv;
  @ViewInject(R.id.selected_low_price_tv)
  private TextView selectedLowPriceTv;
  @ViewInject(R.id.selected_zdf_tv_2)
  private TextView selectedZdfTv2;
  @ViewInject(R.id.selected_quantity_tv_2)
  private TextView selectedQuantityTv2;
  @ViewInject(R.id.selected_time_tv_2)
  private TextView selectedTimeTv2;
  @ViewInject(R.id.current_value_tv)
  private TextView currentValueTv;
  @ViewInject(R.id.zde_tv)
  private TextView zdeTv;
  @ViewInject(R.id.zdf_tv)
  private TextView zdfTv;
  @ViewInject(R.id.refresh_time_tv)
  private TextView refreshTimeTv;

  /**
   * The chart fragment now attached, so switchKLine knows which one to detach before showing
   * another.
   */
  private Fragment currentFragment;

  /**
   * Refresh period in seconds, first read from preferences and possibly replaced by the exchange
   * interval; when it is zero or less, autoRefresh is always forced to false.
   */
  private int refreshInterval;
  /**
   * Set from the server's auto-refresh flag on each successful load and passed to restartRefresh
   * when that request finishes.
   */
  private boolean autoRefresh;
  private RefreshTimer refreshTimer;
  /**
   * The last snapshot request, kept so onRefreshStopped can cancel it when the timer stops.
   */
  private Request snapRequest;

  @ViewInject(R.id.stockInfo_layout)
  private View stockInfoLayout;

  @ViewInject(R.id.kpj_tv)
  private TextView openPriceTv;
  @ViewInject(R.id.zsp_tv)
  private TextView preClosePriceTv;
  @ViewInject(R.id.zgj_tv)
  private TextView highPriceTv;
  @ViewInject(R.id.zdj_tv)
  private TextView lowPriceTv;
  @ViewInject(R.id.cjl_tv)
  private TextView volumeTv;
  @ViewInject(R.id.zsz_tv)
  private TextView marketCapTv;

  @ViewInject(R.id.tabsContainer)
  private TabsContainerView tabsContainer;
  @ViewInject(R.id.kline_container)
  private View klineContainer;
  /**
   * Created on the first tap on the stock info area and reused after that.
   */
  private StockInfoDialog klineDialog;

  /**
   * quoteAll and the three fields after it are replaced together by each successful full-quote
   * load; quoteSnap is also replaced by each snapshot refresh.
   */
  private QuoteAll quoteAll;
  private QuoteStockInfo quoteStockInfo;
  private QuoteSnap quoteSnap;
  private MarketInfo marketInfo;
  private StockBasicInfo stockBasicInfo;

  /**
   * Identify the stock on screen; every request reads them, and switchStock overwrites them.
   */
  private int marketId;
  private String stockCode;
  private String stockName;

  /**
   * 当前分享对话框
   */
  private ShareDialog shareHelper;

  /**
   * Codes that the previous and next buttons step through, either passed in the Intent or fetched
   * by loadStockList; null or empty hides both buttons.
   */
  private List<SimpleStock> stockList;
  /**
   * Position of the shown stock in stockList; it stays 0 when the stock is not found in the list.
   */
  private int stockIndex;
  /**
   * Sort keys passed on to the code-list request; both default to 0.
   */
  private int sortBy = 0;
  private int sortDir = 0;

  /**
   * Taken from stockBasicInfo.isAlert() and used by openEarlyWarning to choose between editing an
   * existing alert and creating one from the quote.
   */
  private boolean hasEarlyWarning; //是否有股票提醒

  private CommentAdapter commentAdapter;

  /**
   * 是否加载了股票实价
   */
  private boolean quoteLoaded;
  /**
   * Set in the basic-info onFinish, so it turns true on failure as well; together with quoteLoaded
   * it gates tryBuildActions.
   */
  private boolean basicInfoLoaded;

  ActionButtonContainer actionBar;

  /**
   * One cached fragment per chart type, created on first use and then detached and attached rather
   * than recreated.
   */
  private Fragment[] klineFragments = new Fragment[5];
  private List<String> tabTitles = new ArrayList<>();

  /**
   * Serves the last full quote to QuoteAllProvider callers; it is null until the first successful
   * load.
   */
  @Override
  public QuoteAll getQuoteAll() {
    return quoteAll;
  }

  /**
   * Opens the screen for one stock with no code list and no sort keys, so the previous and next
   * buttons rely on loadStockList.
   */
  public static void start(Context context,
                           String stockCode,
                           int marketId,
                           String stockName) {
    startWithFlags(context, stockCode, marketId, stockName, false);
  }

  /**
   * When clearTask is true only FLAG_ACTIVITY_NEW_TASK is set, which starting from a non-Activity
   * Context requires.
   */
  public static void startWithFlags(Context context,
                                    String stockCode,
                                    int marketId,
                                    String stockName,
                                    boolean clearTask) {
    Intent intent = new Intent(context, CollectionDetailActivity.class);
    intent.putExtra("extra_stock_code", stockCode);
    intent.putExtra("extra_stock_name", stockName);
    intent.putExtra("extra_market_id", marketId);
    if (clearTask) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    IntentThrottle.startActivity(context, intent);
  }

  /**
   * The sort keys travel as extras and are read in shouldInit, then used by loadStockList to fetch
   * the codes in the same order.
   */
  public static void startWithSort(Context context,
                                   String stockCode,
                                   int marketId,
                                   String stockName,
                                   int sortBy,
                                   int sortDir) {
    Intent intent = new Intent(context, CollectionDetailActivity.class);
    intent.putExtra("extra_stock_code", stockCode);
    intent.putExtra("extra_stock_name", stockName);
    intent.putExtra("extra_market_id", marketId);

    intent.putExtra("extra_sort_by", sortBy);
    intent.putExtra("extra_sort_dir", sortDir);

    IntentThrottle.startActivity(context, intent);
  }

  /**
   * The passed list is used for navigation as given; loadData then skips loadStockList because the
   * list is not empty.
   */
  public static void startWithStockList(Context context,
                                        String stockCode,
                                        int marketId,
                                        String stockName,
                                        ArrayList<SimpleStock> stockList) {
    Intent intent = new Intent(context, CollectionDetailActivity.class);
    intent.putExtra("extra_stock_code", stockCode);
    intent.putExtra("extra_stock_name", stockName);
    intent.putExtra("extra_market_id", marketId);

    intent.putExtra("extra_simple_stock_list", stockList);

    IntentThrottle.startActivity(context, intent);
  }


  /**
   * Refresh runs only while the screen is visible; onPause stops it and, through onRefreshStopped,
   * cancels any snapshot still in flight.
   */
  @Override
  public void onResume() {
    super.onResume();
    refreshTimer.scheduleRefresh(true);
  }

  @Override
  public void onPause() {
    super.onPause();
    refreshTimer.stopRefresh();
  }

  @Override
  protected boolean isToolbarHidden() {
    return false;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_collections_detail;
  }

  /**
   * Reads the Intent extras before any view is built; missing ints default to 0 and a missing list
   * leaves stockList null. Each timer tick reloads only the snapshot, bypassing the cache. Always
   * returns true, so setup continues.
   */
  @Override
  protected boolean shouldInit() {
    Intent intent = this.getIntent();
    marketId = intent.getIntExtra("extra_market_id", 0);
    stockCode = intent.getStringExtra("extra_stock_code");
    stockName = intent.getStringExtra("extra_stock_name");
    sortBy = intent.getIntExtra("extra_sort_by", 0);
    sortDir = intent.getIntExtra("extra_sort_dir", 0);
    stockList = (List<SimpleStock>) intent.getSerializableExtra("extra_simple_stock_list");

    refreshInterval = CommonPrefs.getInt(this, "collection_refresh_interval");
    refreshTimer = new RefreshTimer(refreshInterval);
    refreshTimer.setListener(new RefreshTimer.RefreshListener() {
      @Override
      public void onRefresh() {
        loadSnapshot("network_only");
      }

      @Override
      public void onRefreshStopped() {
        if (snapRequest != null) {
          snapRequest.cancel();
        }
      }
    });

    return true;
  }

  @Override
  protected void initToolbar() {
    // The custom title bar is inflated into the toolbar, and its views are looked up here rather
    // than injected.
    final View view = LayoutInflater.from(this).inflate(R.layout.include_collections_detail_title_bar, toolbar, false);
    toolbar.addCustomView(view);

    backBtn = view.findViewById(R.id.collection_back_btn);
    warningBtn = (ImageView) view.findViewById(R.id.collection_warning_btn);
    previousBtn = view.findViewById(R.id.previous_btn);
    nextBtn = view.findViewById(R.id.next_btn);
    collectionNameTv = (TextView) view.findViewById(R.id.collection_name_tv);
    stockCodeTv = (TextView) view.findViewById(R.id.stock_code_tv);
    exchangeNameTv = (TextView) view.findViewById(R.id.exchange_name_tv);

    // The Intent values are shown only when both name and code are present; updateTitle later
    // overwrites them with the server's values.
    if (!TextUtils.isEmpty(stockName) && !TextUtils.isEmpty(stockCode)) {
      collectionNameTv.setText(stockName);
      stockCodeTv.setText(stockCode);
    }

    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    // The alert button does nothing until a full quote has set quoteStockInfo. openEarlyWarning
    // runs at once when loginWithListener returns true, and otherwise from the listener after
    // login.
    warningBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (quoteStockInfo == null) {
          return;
        }

        if (LoginManager.getInstance().loginWithListener(activity, new LoginManager.LoginListener() {
          @Override
          public void onLoginSuccess(boolean success) {
            openEarlyWarning();
          }
        })) {
          openEarlyWarning();
        }
      }
    });

    // Finds the shown stock by matching both market and code, because the same code can exist in
    // two markets; with no match stockIndex keeps its value.
    if (!CollectionUtils.isEmpty(stockList)) {
      for (int i = 0; i < stockList.size(); i++) {
        if (stockList.get(i).getMarket() == marketId && stockList.get(i).getStockCode().equals(stockCode)) {
          stockIndex = i;
          break;
        }
      }
    }
    updateNavButtons();
  }

  /**
   * The header scrolls with the comment list as a non-selectable header view, and pull-to-refresh
   * from the top is turned off.
   */
  @Override
  protected void initView() {
    super.initView();

    alertView = null;

    initHeadView();
    actionBar = (ActionButtonContainer) findViewById(R.id.actionBtnContainer);
    shareHelper = new ShareDialog(this, ShareContentType.SHARE_TYPE_STOCK);

    pullListView.setHeadPullEnabled(false);
    pullListView.addHeaderView(headView, null, false);

    commentAdapter = new CommentAdapter(this, tipDialog);
    pullListView.setAdapter(commentAdapter);

    // The chart container height is fixed to the value measured by ExpandingDataFragment, so
    // swapping chart fragments does not change the header height.
    int statusBarHeight = ExpandingDataFragment.measureExpandingHeight(this);
    ViewGroup.LayoutParams layoutParams = klineContainer.getLayoutParams();
    layoutParams.height = statusBarHeight;
    klineContainer.setLayoutParams(layoutParams);
  }

  /**
   * Injects the annotated header fields from the inflated view, so any field read in initListeners
   * or later depends on this running first.
   */
  private void initHeadView() {
    headView = LayoutInflater.from(this).inflate(R.layout.include_collections_detail_headview, null);
    ViewInjector.injectViews(this, headView);

    // Five titles in the order of the TYPE constants; a tab index is passed straight to
    // switchKLine as a chart type.
    tabTitles.clear();
    tabTitles.add("分时");
    tabTitles.add("五日");
    tabTitles.add("日K");
    tabTitles.add("周K");
    tabTitles.add("月K");
    tabsContainer.setTabTitles(tabTitles);
  }

  private View headView;


  @Override
  protected void initListeners() {
    super.initListeners();

    // These four views share the activity's onClick, which tells them apart by identity.
    previousBtn.setOnClickListener(this);
    nextBtn.setOnClickListener(this);
    stockInfoLayout.setOnClickListener(this);
    f10Tv.setOnClickListener(this);

    // Register listener for adjusting list's height to cover actionBar.
    actionBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        actionBar.getViewTreeObserver().removeOnPreDrawListener(this);
        pullListView.setClipToPadding(false);
        pullListView.setPadding(0, 0, 0, actionBar.getHeight());
        return true;
      }
    });


    actionBar.setVisibility(View.VISIBLE);

    // Tabs are refused (false) until a quote snapshot exists; after that the tab index becomes the
    // chart type.
    tabsContainer.setOnTabItemClickListener(new TabsContainerView.OnTabItemClickListener() {
      @Override
      public boolean onTabItemClick(int index) {
        if (quoteSnap == null) {
          return false;
        }

        StatEvents.logEventWithLabel(activity, "click_stock_detail_portrait_radio_btn_260", tabTitles.get(index));

        switchKLine(index);
        return true;
      }

    });

    // The adapter's callback opens the compose screen for this stock's object id with the
    // comment's user attached, after login in the same either-way pattern as the alert button.
    commentAdapter.setListener(new CommentAdapter.CommentDeleteListener() {
      @Override
      public void onDelete(final BizComment comment) {
        if (LoginManager.getInstance().loginWithListener(activity, new LoginManager.LoginListener() {
          @Override
          public void onLoginSuccess(boolean success) {
            SendActivity.startWithUser(activity, ContentTypeDef.STOCK, 2,
                    marketId + "-" + stockCode, comment.getComment().getUser());
          }
        })) {
          SendActivity.startWithUser(activity, ContentTypeDef.STOCK, 2,
                  marketId + "-" + stockCode, comment.getComment().getUser());
        }
      }
    });

  }

  /**
   * Shown while the user holds a point on a chart: the value panel replaces the tabs, and
   * hideKLine swaps them back. obj is the data stored on the chart entry, a MinK for minute and
   * five-day charts and a KData for the three K-line charts. A null obj leaves the view untouched.
   */
  private void showSelectedValue(int type, Object obj) {
    if (obj == null) return;
    selectedValueLayout.setVisibility(View.VISIBLE);
    tabsContainer.setVisibility(View.INVISIBLE);

    // Both panels are hidden first so that only the one for this chart type is left visible.
    selectedValueLayout1.setVisibility(View.GONE);
    selectedValueLayout2.setVisibility(View.GONE);

    switch (type) {
      case TYPE_MINUTE:
        selectedValueLayout1.setVisibility(View.VISIBLE);
        MinK minK = (MinK) obj;
        selectedTimeTv.setText(DateUtil.formatHourMinute(minK.getTime()));
        selectedCurPriceTv.setText(NumberFormatter.formatTwoDecimals(minK.getCurrentPrice()));
        selectedQuantityTv.setText(NumberFormatter.formatLargeNumber(minK.getAmount()));
        selectedZdfTv.setText(NumberFormatter.formatPercent(minK.getWaveRate()));
        selectedCurPriceTv.setTextColor(TrendColors.getTrendTextColor(this, minK.getWaveRate()));
        selectedZdfTv.setTextColor(TrendColors.getTrendTextColor(this, minK.getWaveRate()));
        break;
      case TYPE_FIVE_DAY:
        selectedValueLayout1.setVisibility(View.VISIBLE);
        MinK m5 = (MinK) obj;
        // Five-day points span several sessions, so the date is shown before the hour and minute.
        selectedTimeTv.setText(DateUtil.formatDateNumber(m5.getDate(), false, true) + " " +DateUtil.formatHourMinute(m5.getTime()));
        selectedCurPriceTv.setText(NumberFormatter.formatTwoDecimals(m5.getCurrentPrice()));
        selectedQuantityTv.setText(NumberFormatter.formatLargeNumber(m5.getAmount()));
        selectedZdfTv.setText(NumberFormatter.formatPercent(m5.getWaveRate()));
        selectedCurPriceTv.setTextColor(TrendColors.getTrendTextColor(this, m5.getWaveRate()));
        selectedZdfTv.setTextColor(TrendColors.getTrendTextColor(this, m5.getWaveRate()));
        break;
      case TYPE_DAY_K:
        selectedValueLayout2.setVisibility(View.VISIBLE);
        KData k = (KData) obj;
        selectedTimeTv2.setText(DateUtil.formatFullDate(k.getDate()));
        selectedOpenPriceTv.setText(NumberFormatter.formatTwoDecimals(k.getOpenPrice()));
        selectedClosePriceTv.setText(NumberFormatter.formatTwoDecimals(k.getClosePrice()));
        selectedLowPriceTv.setText(NumberFormatter.formatTwoDecimals(k.getLowPrice()));
        selectedHighPriceTv.setText(NumberFormatter.formatTwoDecimals(k.getHighPrice()));
        selectedZdfTv2.setText(NumberFormatter.formatPercent(k.getWaveRate()));
        selectedQuantityTv2.setText(String.valueOf(k.getTotalAmount()));

        // Each price is colored by its sign against the previous close; for example, open 10.20
        // with previous close 10.00 gives +0.20 and the rising color, and a low of 9.80 gives
        // -0.20 and the falling color.
        selectedOpenPriceTv.setTextColor(TrendColors.getTrendTextColor(this, k.getOpenPrice() - k.getPreClosePrice()));
        selectedClosePriceTv.setTextColor(TrendColors.getTrendTextColor(this, k.getClosePrice() - k.getPreClosePrice()));
        selectedLowPriceTv.setTextColor(TrendColors.getTrendTextColor(this, k.getLowPrice() - k.getPreClosePrice()));
        selectedHighPriceTv.setTextColor(TrendColors.getTrendTextColor(this, k.getHighPrice() - k.getPreClosePrice()));
        selectedZdfTv2.setTextColor(TrendColors.getTrendTextColor(this, k.getWaveRate()));
        break;
      case TYPE_WEEK_K:
        selectedValueLayout2.setVisibility(View.VISIBLE);
        KData k2 = (KData) obj;
        selectedTimeTv2.setText(DateUtil.formatFullDate(k2.getDate()));
        selectedOpenPriceTv.setText(NumberFormatter.formatTwoDecimals(k2.getOpenPrice()));
        selectedClosePriceTv.setText(NumberFormatter.formatTwoDecimals(k2.getClosePrice()));
        selectedLowPriceTv.setText(NumberFormatter.formatTwoDecimals(k2.getLowPrice()));
        selectedHighPriceTv.setText(NumberFormatter.formatTwoDecimals(k2.getHighPrice()));
        selectedZdfTv2.setText(NumberFormatter.formatPercent(k2.getWaveRate()));
        selectedQuantityTv2.setText(String.valueOf(k2.getTotalAmount()));
        selectedOpenPriceTv.setTextColor(TrendColors.getTrendTextColor(this, k2.getOpenPrice() - k2.getPreClosePrice()));
        selectedClosePriceTv.setTextColor(TrendColors.getTrendTextColor(this, k2.getClosePrice() - k2.getPreClosePrice()));
        selectedLowPriceTv.setTextColor(TrendColors.getTrendTextColor(this, k2.getLowPrice() - k2.getPreClosePrice()));
        selectedHighPriceTv.setTextColor(TrendColors.getTrendTextColor(this, k2.getHighPrice() - k2.getPreClosePrice()));
        selectedZdfTv2.setTextColor(TrendColors.getTrendTextColor(this, k2.getWaveRate()));
        break;
      case TYPE_MONTH_K:
        selectedValueLayout2.setVisibility(View.VISIBLE);
        KData k3 = (KData) obj;
        // Monthly bars use formatDateNumber instead of formatFullDate, unlike the day and week
        // cases.
        selectedTimeTv2.setText(DateUtil.formatDateNumber(k3.getDate(), true, false));
        selectedOpenPriceTv.setText(NumberFormatter.formatTwoDecimals(k3.getOpenPrice()));
        selectedClosePriceTv.setText(NumberFormatter.formatTwoDecimals(k3.getClosePrice()));
        selectedLowPriceTv.setText(NumberFormatter.formatTwoDecimals(k3.getLowPrice()));
        selectedHighPriceTv.setText(NumberFormatter.formatTwoDecimals(k3.getHighPrice()));
        selectedZdfTv2.setText(NumberFormatter.formatPercent(k3.getWaveRate()));
        selectedQuantityTv2.setText(String.valueOf(k3.getTotalAmount()));
        selectedOpenPriceTv.setTextColor(TrendColors.getTrendTextColor(this, k3.getOpenPrice() - k3.getPreClosePrice()));
        selectedClosePriceTv.setTextColor(TrendColors.getTrendTextColor(this, k3.getClosePrice() - k3.getPreClosePrice()));
        selectedLowPriceTv.setTextColor(TrendColors.getTrendTextColor(this, k3.getLowPrice() - k3.getPreClosePrice()));
        selectedHighPriceTv.setTextColor(TrendColors.getTrendTextColor(this, k3.getHighPrice() - k3.getPreClosePrice()));
        selectedZdfTv2.setTextColor(TrendColors.getTrendTextColor(this, k3.getWaveRate()));
        break;
      default:
        break;
    }
  }

  private void hideKLine() {
    selectedValueLayout.setVisibility(View.GONE);
    tabsContainer.setVisibility(View.VISIBLE);
  }


  /**
   * Starts on the minute chart and fires the three loads in parallel. The code list is fetched
   * only when none was passed in. The sticky StockInfoEvent carries this activity's hashCode so
   * subscribers registering later still receive it and can tell which screen it came from.
   */
  @Override
  protected void loadData() {
    showLoading();
    switchKLine(TYPE_MINUTE);
    loadComments("network_else_cache");
    loadQuoteAll("network_else_cache");
    loadBasicInfo("network_else_cache");
    if (CollectionUtils.isEmpty(stockList)) {
      loadStockList();
    }

    QuoteStockInfo quoteStockInfo = new QuoteStockInfo();
    quoteStockInfo.setMarket(marketId);
    quoteStockInfo.setCode(stockCode);
    EventBus.getDefault().postSticky(new StockInfoEvent(1, hashCode(), quoteStockInfo));
  }


  /**
   * Fetches the ordered code list with the same sort keys, then finds the current stock in it and
   * updates the arrow buttons; a failed response leaves stockList unchanged.
   */
  private void loadStockList() {
    QuoteApi.getNewestCodes(this, marketId, sortBy, sortDir, new ResponseCallback() {
      @Override
      protected void onSuccess(Object data) {
        handleStocks((DataResponse<List<SimpleStock>>) data);
      }

      protected void handleStocks(DataResponse<List<SimpleStock>> response) {
        if (response.success()) {
          stockList = response.getData();
          if (!CollectionUtils.isEmpty(stockList)) {
            for (int i = 0; i < stockList.size(); i++) {
              if (stockList.get(i).getMarket() == marketId && stockList.get(i).getStockCode().equals(stockCode)) {
                stockIndex = i;
                break;
              }
            }
          }
          updateNavButtons();
        }
      }
    });
  }

  /**
   * Loads the latest snapshot and keeps the request so it can be canceled. Whether or not it
   * succeeds, onFinish restarts the timer with the current autoRefresh value, so each refresh
   * schedules the next.
   */
  private void loadSnapshot(String cacheMode) {
    snapRequest = QuoteApi.getStockSnap(this, false, marketId, stockCode, cacheMode,
            new ResponseCallback() {
      @Override
      protected void onSuccess(Object data) {
        handleSnap((DataResponse<QuoteSnap>) data);
      }

      protected void handleSnap(DataResponse<QuoteSnap> response) {
        if (response.success() && response.getData() != null) {
          // shortWave is the change since the previous snapshot; for example, 10.50 followed by
          // 10.62 gives +0.12, which sets the flash color. The first snapshot with nothing to
          // compare gets 0.
          double short_spread;
          if (quoteSnap != null) {
            short_spread = response.getData().getCurrentPrice() - quoteSnap.getCurrentPrice();
            quoteSnap = response.getData();
            quoteSnap.setShortWave(short_spread);
          } else {
            quoteSnap = response.getData();
            quoteSnap.setShortWave(0);
          }

          updateQuoteViews();
          flashBackground();
          // Chart fragments listening on EventBus receive the new snapshot as well; unlike the
          // other events, this one is not sticky.
          EventBus.getDefault().post(new QuoteSnapEvent(1, quoteSnap));
          if (refreshInterval > 0) {
            autoRefresh = response.isAutoRefresh();
          } else {
            autoRefresh = false;
          }
        }
      }

      @Override
      protected void onFinish() {
        refreshTimer.restartRefresh(autoRefresh);
      }
    });
  }

  /**
   * Loads exchange settings, alert state, follow state and the comment count. onFinish sets
   * basicInfoLoaded even on failure, so the action buttons are not held back by this request.
   */
  private void loadBasicInfo(String cacheMode) {
    ApiRequests.fetchStockBasicInfo(this, marketId, stockCode, cacheMode, new ResponseCallback() {
      @Override
      protected void onSuccess(Object data) {
        handleBasics((DataResponse<StockBasicInfo>) data);
      }

      protected void handleBasics(DataResponse<StockBasicInfo> response) {
        if (response.success()) {
          stockBasicInfo = response.getData();
          if (stockBasicInfo != null) {
            Exchange exchange = stockBasicInfo.getExchange();
            if (exchange != null) {
              // Because isStock reads quoteStockInfo, the exchange interval is applied only if the
              // full quote has already arrived.
              boolean isStock = quoteStockInfo != null && quoteStockInfo.getType() == 0;
              // Directly traded stocks refresh at the exchange's own interval (given in ms)
              if ("direct".equals(exchange.getTradeType()) && isStock) {
                // Integer division from ms to seconds; 3000 becomes 3 and 1500 becomes 1.
                refreshInterval = exchange.getCommidityInterval() / 1000;
                refreshTimer.setIntervalSeconds(refreshInterval);
              }
            }
            if (stockBasicInfo.isAlert()) {
              hasEarlyWarning = true;
              warningBtn.setImageResource(R.drawable.titlebar_collections_warning_added);
            } else {
              hasEarlyWarning = false;
              warningBtn.setImageResource(R.drawable.titlebar_collections_warning_normal);
            }
          }
        }
      }

      @Override
      protected void onFinish() {
        super.onFinish();
        basicInfoLoaded = true;
        tryBuildActions();
      }
    });
  }

  /**
   * A null cache mode is passed to the request for further comment pages.
   */
  @Override
  protected void loadMore() {
    super.loadMore();
    loadComments(null);
  }

  /**
   * Stops the timer first, which cancels any snapshot in flight, then reloads the snapshot and the
   * comments; the snapshot's onFinish starts the timer again.
   */
  @Override
  protected void resetPage() {
    super.resetPage();
    refreshTimer.stopRefresh();
    loadSnapshot("network_else_cache");
    loadComments("network_else_cache");
  }

  /**
   * The comment object id is "market-code", for example market 1 and code 600000 give "1-600000";
   * the same format is used by the compose screen and checked in onBroadcastReceived.
   */
  private void loadComments(String cacheMode) {
    ApiRequests.fetchComments(this, 1, marketId + "-" + stockCode, pageIndex, startPos, cacheMode,
            new ListDataCallback(commentAdapter, "\u8fd8\u6ca1\u6709\u8bc4\u8bba", R.drawable.app_alert_common) {
      @Override
      public void onSuccess(Object data) {
        handleData((DataResponse) data);
      }

      @Override
      public void handleData(DataResponse response) {
        super.handleData(response);
        // A null total becomes 0. The button text changes only on the first page, so loading more
        // pages does not overwrite the count.
        int totalCount = IntegerUtils.intOrZero(response.getTotalCount());
        if (CollectionDetailActivity.this.pageIndex == 0) {
          if (totalCount == 0) {
            CollectionDetailActivity.this.actionBar.setActionText(COMMENT_ACTION_ID, "\u8bc4\u8bba");
          } else {
            CollectionDetailActivity.this.actionBar.setActionText(COMMENT_ACTION_ID,
                    " (" + String.valueOf(totalCount) + ")");
          }
        }
      }

      @Override
      public void onFinish() {
        if (CollectionDetailActivity.this.pullListView != null) {
          CollectionDetailActivity.this.pullListView.finishLoadMore();
        }
        hideLoading();
      }
    });
  }

  /**
   * Fills all quote fields in one pass and posts a sticky QuoteAllEvent for the chart fragments.
   * onFinish hides the loading view, restarts the timer, marks the quote loaded and tries to build
   * the action buttons, whether or not the request succeeded.
   */
  private void loadQuoteAll(String cacheMode) {
    QuoteApi.getStockAll(this, marketId, stockCode, cacheMode, new ResponseCallback() {
      @Override
      protected void onSuccess(Object data) {
        handleQuotes((DataResponse<QuoteAll>) data);
      }

      protected void handleQuotes(DataResponse<QuoteAll> response) {
        if (response.success() && response.getData() != null) {
          QuoteAll data = response.getData();
          quoteAll = data;
          marketInfo = data.getMarketInfo();
          quoteStockInfo = data.getStockInfo();
          quoteSnap = data.getSnap();
          minKList.clear();
          if (!CollectionUtils.isEmpty(data.getMinKs())) {
            minKList.addAll(data.getMinKs());
          }
          EventBus.getDefault().postSticky(new QuoteAllEvent(1, activity.hashCode(), quoteAll));
          updateTitle();
          updateQuoteViews();
          if (refreshInterval > 0) {
            autoRefresh = response.isAutoRefresh();
          } else {
            autoRefresh = false;
          }
        }
      }

      @Override
      protected void onFinish() {
        hideLoading();
        refreshTimer.restartRefresh(autoRefresh);
        quoteLoaded = true;
        tryBuildActions();
      }
    });
  }

  /**
   * Writes every header figure from quoteSnap and does nothing before the first snapshot. The F10
   * entry appears only when the snapshot says F10 data exists.
   */
  private void updateQuoteViews() {
    if (quoteSnap == null) {
      return;
    }

    if (BooleanUtils.unboxBoolean(quoteSnap.getHasF10())) {
      f10Tv.setVisibility(View.VISIBLE);
    } else {
      f10Tv.setVisibility(View.GONE);
    }

    int color = TrendColors.getTrendColor(activity, quoteSnap.getWaveRate());
    currentValueTv.setTextColor(color);
    zdfTv.setTextColor(color);
    zdeTv.setTextColor(color);
    // The flash layer takes the color of the short-term move and is reset to transparent, so
    // flashBackground always starts from alpha 0.
    currentValueBg.setBackgroundColor(TrendColors.getTrendColor(activity, quoteSnap.getShortWave()));
    currentValueBg.setAlpha(0.0f);

    // A plus sign is added only for positive values; negative values carry their own minus sign
    // and zero has no sign.
    zdeTv.setText((quoteSnap.getWave() > 0.0 ? "+" : "") + NumberFormatter.formatTwoDecimals(quoteSnap.getWave()));
    zdfTv.setText((quoteSnap.getWaveRate() > 0.0 ? "+" : "") + NumberFormatter.formatPercent(quoteSnap.getWaveRate()));
    currentValueTv.setText(NumberFormatter.formatTwoDecimals(quoteSnap.getCurrentPrice()));

    openPriceTv.setText(NumberFormatter.formatTwoDecimals(quoteSnap.getOpenPrice()));
    preClosePriceTv.setText(NumberFormatter.formatTwoDecimals(quoteSnap.getPreClosePrice()));
    highPriceTv.setText(NumberFormatter.formatTwoDecimals(quoteSnap.getHighPrice()));
    lowPriceTv.setText(NumberFormatter.formatTwoDecimals(quoteSnap.getLowPrice()));
    volumeTv.setText(String.valueOf(quoteSnap.getTotalAmount()));
    marketCapTv.setText(NumberFormatter.formatWithUnits(quoteSnap.getCapital(), true));

    if (quoteSnap.getUpdTime() != null) {
      refreshTimeTv.setText(DateUtil.formatDate(quoteSnap.getUpdTime(), "HH:mm:ss"));
    }
  }

  /**
   * Needs quoteStockInfo from the full quote. It rebuilds the share content from the current
   * snapshot and market name, and replaces the title only when the server gives both a name and a
   * code.
   */
  private void updateTitle() {
    if (quoteStockInfo == null) {
      return;
    }

    String marketName = marketInfo != null ? marketInfo.getName() : "";
    shareHelper.setListener(new QuoteShareBuilder(activity, quoteSnap, marketName));
    if (!TextUtils.isEmpty(quoteStockInfo.getName()) && !TextUtils.isEmpty(quoteStockInfo.getCode())) {
      stockName = quoteStockInfo.getName();
      collectionNameTv.setText(quoteStockInfo.getName());
      stockCodeTv.setText(quoteStockInfo.getCode());
      if (marketInfo != null && !TextUtils.isEmpty(marketInfo.getName())) {
        exchangeNameTv.setText(marketInfo.getName());
      } else {
        exchangeNameTv.setText("");
      }
    }
  }

  // Briefly flashes the price background after a snapshot update
  private void flashBackground() {
    // Two steps: alpha rises to 0.2 over 400 ms, then its end listener fades it back to 0 over 600
    // ms, so one flash takes about one second.
    currentValueBg.clearAnimation();
    ViewCompat.animate(currentValueBg).alpha(0.2f).setInterpolator(new AccelerateInterpolator())
            .setListener(new ViewPropertyAnimatorListener() {
      @Override
      public void onAnimationStart(View view) {
      }

      @Override
      public void onAnimationEnd(View view) {
        ViewCompat.setAlpha(currentValueBg, 0.2f);
        ViewCompat.animate(currentValueBg).alpha(0.0f)
                .setInterpolator(new DecelerateInterpolator()).setDuration(600L)
                .setListener(new ViewPropertyAnimatorListener() {
          @Override
          public void onAnimationStart(View view) {
          }

          @Override
          public void onAnimationEnd(View view) {
            ViewCompat.setAlpha(currentValueBg, 0.0f);
          }

          @Override
          public void onAnimationCancel(View view) {
          }
        }).start();
      }

      @Override
      public void onAnimationCancel(View view) {
      }
    }).setDuration(400L).start();
  }

  /**
   * Called from the onFinish of both the quote and the basic-info requests; only the second to
   * finish builds the buttons.
   */
  private void tryBuildActions() {
    if (basicInfoLoaded && quoteLoaded) {
      buildActionButtons();
    }
  }

  /**
   * Builds the bottom bar from stockBasicInfo and quoteStockInfo: trade only for type 0 stocks on
   * exchanges with trading enabled, then comment, share and follow in that order. Nothing is built
   * while stockBasicInfo is null.
   */
  private void buildActionButtons() {
    if (stockBasicInfo == null) {
      return;
    }

    List<ActionButtonContainer.ActionButton> actions = new ArrayList<>();
    boolean tradeEnabled = stockBasicInfo.getExchange() != null
            && BooleanUtils.unboxBoolean(stockBasicInfo.getExchange().getTradeEnabled());
    if (quoteStockInfo != null && quoteStockInfo.getType() == 0 && tradeEnabled) {
      ActionButtonContainer.ActionButton tradeItem = new ActionButtonContainer.ActionButton();
      tradeItem.setText("\u4ea4\u6613");
      tradeItem.setId(TRADE_ACTION_ID);
      tradeItem.setIcon(R.drawable.action_btn_trade_icon);
      tradeItem.setBackground(R.drawable.app_selector_orange_bg);
      tradeItem.setTextColor(R.color.white);
      tradeItem.setListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The "app" trade type opens the exchange's own app when an activity can handle its URL.
          // Otherwise it shows a toast with no network, a download prompt on mobile data, and an
          // install prompt on Wi-Fi. Nothing happens when no URL is set.
          final Exchange exchange = stockBasicInfo.getExchange();
          if ("app".equals(exchange.getTradeType())) {
            if (!TextUtils.isEmpty(exchange.getTradeAndroidOpenUrl())) {
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(exchange.getTradeAndroidOpenUrl()));
              if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                activity.startActivity(intent);
              } else if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtil.showShortToast(activity,
                        "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u786e\u8ba4\u7f51\u7edc\u5df2\u8fde\u63a5\uff01");
              } else if (!NetworkUtils.isWifiConnected(activity)) {
                DialogFactory.newAlertDialogBuilder(activity)
                        .setMessage("\u5f53\u524d\u8fde\u63a5\u7684\u662f2G/3G/4G\u7f51\u7edc\uff0c\u662f\u5426\u7ee7\u7eed\u4e0b\u8f7d\u4ea4\u6613\u7aef\u63d2\u4ef6\uff1f")
                        .setPositiveButton("\u4e0b\u8f7d", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    Downloader.getInstance().download(activity, exchange.getTradeAndroidDownloadUrl(),
                            exchange.getShortName(), exchange.getLogo());
                  }
                }).setNegativeButton("\u53d6\u6d88", null).show();
              } else {
                DialogFactory.newAlertDialogBuilder(activity)
                        .setMessage("\u5b89\u88c5\u63d2\u4ef6\u540e\u624d\u80fd\u8fdb\u884c\u4ea4\u6613\uff1f")
                        .setPositiveButton("\u5b89\u88c5", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    Downloader.getInstance().download(activity, exchange.getTradeAndroidDownloadUrl(),
                            exchange.getShortName(), exchange.getLogo());
                  }
                }).setNegativeButton("\u53d6\u6d88", null).show();
              }
            }
          } else if ("direct".equals(exchange.getTradeType()) || "client".equals(exchange.getTradeType())) {
            StatEvents.logEvent(activity, "click_stock_detail_trade_btn_270");
            // The first buy and sell prices seed the trade entry, with 0.0 when the snapshot or
            // its price list is missing.
            double buyPrice = quoteSnap != null && !CollectionUtils.isEmpty(quoteSnap.getBuyPrices())
                    ? NumberFormatter.valueOrZero(quoteSnap.getBuyPrices().get(0)) : 0.0;
            double sellPrice = quoteSnap != null && !CollectionUtils.isEmpty(quoteSnap.getSellPrices())
                    ? NumberFormatter.valueOrZero(quoteSnap.getSellPrices().get(0)) : 0.0;
            new TradeEntryDialog(activity).showEntry(stockBasicInfo.getExchange(), marketId,
                    stockName, stockCode, buyPrice, sellPrice);
          }
        }
      });
      actions.add(tradeItem);
    }

    ActionButtonContainer.ActionButton commentItem = new ActionButtonContainer.ActionButton();
    // With a non-zero count the text is the bracketed badge count; with zero or a missing count
    // the default label is used.
    if (stockBasicInfo != null && IntegerUtils.intOrZero(Integer.valueOf(stockBasicInfo.getCommentNum())) != 0) {
      commentItem.setText(" (" + ViewHelper.formatBadgeCount(Integer.valueOf(stockBasicInfo.getCommentNum())) + ")");
    } else {
      commentItem.setText("\u8bc4\u8bba");
    }
    commentItem.setId(COMMENT_ACTION_ID);
    commentItem.setIcon(R.drawable.post_comment_icon);
    commentItem.setListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (LoginManager.getInstance().loginWithListener(activity, new LoginManager.LoginListener() {
          @Override
          public void onLoginSuccess(boolean success) {
            SendActivity.startWithObjId(activity, ContentTypeDef.STOCK, 2, marketId + "-" + stockCode);
          }
        })) {
          SendActivity.startWithObjId(activity, ContentTypeDef.STOCK, 2, marketId + "-" + stockCode);
        }
      }
    });
    actions.add(commentItem);

    ActionButtonContainer.ActionButton shareItem = new ActionButtonContainer.ActionButton();
    shareItem.setText("\u5206\u4eab");
    shareItem.setId(SHARE_ACTION_ID);
    shareItem.setIcon(R.drawable.post_share_icon);
    shareItem.setListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (quoteStockInfo != null) {
          shareHelper.show();
        }
      }
    });
    actions.add(shareItem);

    ActionButtonContainer.ActionButton followItem = new ActionButtonContainer.ActionButton();
    if (stockBasicInfo != null && stockBasicInfo.isFollowed()) {
      followItem.setText("\u5df2\u6dfb\u52a0");
      followItem.setIcon(R.drawable.collections_optional_selected);
      followItem.setTextColor(R.color.orange);
    } else {
      followItem.setText("\u6dfb\u52a0\u81ea\u9009");
      followItem.setIcon(R.drawable.collections_optional_normal);
    }
    followItem.setId(FOLLOW_ACTION_ID);
    followItem.setListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Following toggles on the current isFollowed value, and only after a full quote has
        // loaded and the user is logged in.
        if (quoteStockInfo != null && LoginManager.getInstance().login(activity)) {
          if (stockBasicInfo.isFollowed()) {
            cancelCollections();
          } else {
            collectCollection();
          }
        }
      }
    });
    actions.add(followItem);

    actionBar.setActions(actions);
  }

  /**
   * Removes the stock from the watch list. On success it updates the local flag and the follow
   * button and broadcasts the change so other screens can reload. A failed response shows the
   * server message, and a network error only closes the dialog.
   */
  private void cancelCollections() {
    tipDialog.showLoading("\u5220\u9664\u4e2d..");
    ApiRequests.unfollowStock(this, stockCode, marketId, new ResponseCallback() {
      @Override
      protected void onSuccess(Object data) {
        handleCancelCollections((DataResponse<Response>) data);
      }

      protected void handleCancelCollections(DataResponse<Response> response) {
        if (response.success()) {
          tipDialog.showSuccess("\u5220\u9664\u81ea\u9009\u6210\u529f");
          stockBasicInfo.setFollowed(false);
          actionBar.updateActionButton(FOLLOW_ACTION_ID, "\u6dfb\u52a0\u81ea\u9009", 0,
                  R.drawable.collections_optional_normal);
          localBroadcastManager.sendBroadcast(new Intent("action_my_elective_collection_changed"));
        } else {
          tipDialog.showFail(response.getMsg());
        }
      }

      @Override
      protected void onError(VolleyError error) {
        tipDialog.dismiss();
      }
    });
  }

  /**
   * The add counterpart of cancelCollections, with the same dialog handling and the same
   * broadcast.
   */
  private void collectCollection() {
    tipDialog.showLoading("\u6dfb\u52a0\u4e2d..");
    ApiRequests.followStock(this, stockCode, marketId, new ResponseCallback() {
      @Override
      protected void onSuccess(Object data) {
        handleCollectCollection((DataResponse<Response>) data);
      }

      protected void handleCollectCollection(DataResponse<Response> response) {
        if (response.success()) {
          tipDialog.showSuccess("\u6dfb\u52a0\u81ea\u9009\u6210\u529f");
          stockBasicInfo.setFollowed(true);
          actionBar.updateActionButton(FOLLOW_ACTION_ID, "\u5df2\u6dfb\u52a0", R.color.orange,
                  R.drawable.collections_optional_selected);
          localBroadcastManager.sendBroadcast(new Intent("action_my_elective_collection_changed"));
        } else {
          tipDialog.showFail(response.getMsg());
        }
      }

      @Override
      protected void onError(VolleyError error) {
        tipDialog.dismiss();
      }
    });
  }

  /**
   * Detaches the current chart and then either attaches the cached one or creates, wires and adds
   * a new one. The chart listener is set only at creation, since cached fragments keep theirs.
   * commitAllowingStateLoss lets a tab switch commit even after the state has been saved.
   */
  private void switchKLine(final int type) {
    FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
    if (currentFragment != null) {
      tx.detach(currentFragment);
    }
    if (klineFragments[type] != null) {
      tx.attach(klineFragments[type]);
    } else {
      // The fragment must implement ChartActionProvider for the listener to be set.
      klineFragments[type] = createKLineFragment(type);
      ((ChartActionProvider) klineFragments[type]).setOnChartActionListener(new ChartActionListener() {
        @Override
        public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
          showSelectedValue(type, entry.getData());
        }

        @Override
        public void onValueUnselected() {
          hideKLine();
        }

        @Override
        public void onChartClicked() {
          // A tap on the chart opens the landscape view with the same chart type and stock.
          KLineLandscapeActivity.start(activity, type, stockCode, marketId);
        }
      });
      tx.add(R.id.kline_container, klineFragments[type]);
    }
    tx.commitAllowingStateLoss();
    currentFragment = klineFragments[type];
  }

  /**
   * Day, week and month charts share DayKFragment and differ only in its second argument.
   */
  private Fragment createKLineFragment(int type) {
    BaseFragment fragment;
    switch (type) {
      case TYPE_MINUTE:
        fragment = MinKFragment.newInstance(2, marketId, stockCode);
        break;
      case TYPE_FIVE_DAY:
        fragment = Day5Fragment.newInstance(2, marketId, stockCode);
        break;
      case TYPE_DAY_K:
        fragment = DayKFragment.newInstance(2, 1, marketId, stockCode);
        break;
      case TYPE_WEEK_K:
        fragment = DayKFragment.newInstance(2, 2, marketId, stockCode);
        break;
      case TYPE_MONTH_K:
        fragment = DayKFragment.newInstance(2, 3, marketId, stockCode);
        break;
      default:
        fragment = null;
        break;
    }
    return fragment;
  }

  /**
   * With an existing alert it opens the editor by stock code. Otherwise it passes the current
   * snapshot and market name so a new alert can start from live prices.
   */
  private void openEarlyWarning() {
    if (hasEarlyWarning) {
      SetEarlyWarningActivity.startWithStockCode(activity, SetEarlyWarningActivity.TYPE_STOCK, stockCode, marketId);
    } else {
      SetEarlyWarningActivity.startFromQuote(activity, quoteSnap, SetEarlyWarningActivity.TYPE_QUOTE, marketId, stockCode,
              marketInfo != null ? marketInfo.getName() : "");
    }
  }

  @Override
  protected void onBroadcastReceived(Intent intent) {
    // Comment changes restart the list from page 0; a sent comment counts only if its type and
    // object id match this stock. A new alert for this stock reloads basic info, which updates the
    // alert icon.
    switch (intent.getAction()) {
      case "action_delete_comment_success":
        pageIndex = 0;
        startPos = null;
        loadComments("network_else_cache");
        break;
      case "action_send_comments_success":
        if (intent.getIntExtra("extra_obj_type", 0) == ContentTypeDef.STOCK
                && (marketId + "-" + stockCode).equals(intent.getStringExtra("extra_obj_id"))) {
          pageIndex = 0;
          startPos = null;
          loadComments("network_else_cache");
        }
        break;
      case "action_set_early_warning_success": {
        int market = intent.getIntExtra("tag_set_early_warning_market", 0);
        String code = intent.getStringExtra("tag_set_early_warning_stockcode");
        if (marketId == market && !TextUtils.isEmpty(stockCode) && stockCode.equals(code)) {
          loadBasicInfo("network_else_cache");
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * The three actions handled in onBroadcastReceived; returning true registers the receiver.
   */
  @Override
  protected boolean shouldRegisterReceiver(IntentFilter filter) {
    filter.addAction("action_delete_comment_success");
    filter.addAction("action_set_early_warning_success");
    filter.addAction("action_send_comments_success");
    return true;
  }

  /**
   * The stock info area opens a dialog filled from the current snapshot. The arrows step through
   * stockList within its bounds. F10 opens the web page for this market and code.
   */
  @Override
  public void onClick(View v) {
    if (v == stockInfoLayout) {
      if (quoteSnap != null) {
        if (klineDialog == null) {
          klineDialog = new StockInfoDialog(this);
        }
        klineDialog.showSnapshot(quoteSnap);
        klineDialog.show();
        StatEvents.logEvent(this, "click_stock_info_more_260");
      }
    } else if (v == previousBtn) {
      if (!CollectionUtils.isEmpty(stockList) && stockIndex > 0) {
        stockIndex--;
        switchStock();
      }
    } else if (v == nextBtn) {
      if (!CollectionUtils.isEmpty(stockList) && stockIndex < stockList.size() - 1) {
        stockIndex++;
        switchStock();
      }
    } else if (v == f10Tv) {
      CommonBrowserActivity.start(this, CommonBrowserActivity.TYPE_NORMAL, "",
              String.format("https://promotion.stockapp.example/promotion-frontend/stock/show?marketId=%d&stockCode=%s",
                      Integer.valueOf(marketId), stockCode));
    }
  }

  /**
   * GONE removes both arrows when there is no list; INVISIBLE keeps their space at either end. For
   * a list of 3: index 0 hides only previous, index 2 hides only next, and index 1 shows both. A
   * list of 1 hides both.
   */
  private void updateNavButtons() {
    if (CollectionUtils.isEmpty(stockList)) {
      previousBtn.setVisibility(View.GONE);
      nextBtn.setVisibility(View.GONE);
    } else if (stockIndex > 0) {
      previousBtn.setVisibility(View.VISIBLE);
      if (stockIndex == stockList.size() - 1) {
        nextBtn.setVisibility(View.INVISIBLE);
      } else {
        nextBtn.setVisibility(View.VISIBLE);
      }
    } else {
      nextBtn.setVisibility(stockList.size() > 1 ? View.VISIBLE : View.INVISIBLE);
      previousBtn.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Order matters here. Stopping the timer first cancels any in-flight snapshot for the old stock
   * through onRefreshStopped. marketId and stockCode must be updated before the three loads,
   * because every request reads those fields. pageIndex and startPos are reset so comments start
   * again from the first page.
   */
  private void switchStock() {
    if (CollectionUtils.isEmpty(stockList)) {
      return;
    }

    refreshTimer.stopRefresh();
    // Both flags and stockBasicInfo are reset and the bar is emptied, so no buttons from the old
    // stock stay usable until both new loads have finished.
    quoteLoaded = false;
    basicInfoLoaded = false;
    stockBasicInfo = null;
    actionBar.setActions(new ArrayList<ActionButtonContainer.ActionButton>());
    updateNavButtons();
    SimpleStock stock = stockList.get(stockIndex);
    int market = stock.getMarket();
    String code = stock.getStockCode();
    QuoteStockInfo info = new QuoteStockInfo();
    info.setMarket(market);
    info.setCode(code);
    EventBus.getDefault().postSticky(new StockInfoEvent(1, hashCode(), info));
    marketId = info.getMarket();
    stockCode = info.getCode();
    pageIndex = 0;
    startPos = null;
    // Scrolls back to the header so the new stock's price and chart are in view.
    pullListView.setSelection(0);
    loadComments("network_else_cache");
    loadQuoteAll("network_else_cache");
    loadBasicInfo("network_else_cache");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passes the result to the share SDK so share callbacks started from the share dialog are
    // completed.
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
  }
}

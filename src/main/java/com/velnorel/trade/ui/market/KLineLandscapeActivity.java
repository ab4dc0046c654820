/*
 * Landscape chart screen for one stock, opened through start with a market id, a stock code and a
 * starting page. It loads the full quote bundle once and fills the header with name, code, market,
 * price and change, volume and time. While resumed, a RefreshTimer repeatedly fetches only the
 * snapshot and refreshes the price views. Eight tabs map to chart fragments that are created on
 * first use, cached in pageFragments and swapped by detach and attach. Each fragment reports chart
 * selections back, and showSelectedValue then swaps the tab strip for a panel of values suited to
 * that page. The bundle is posted to EventBus as a sticky event and each snapshot as a plain
 * event.
 */
package com.velnorel.trade.ui.market;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;

import com.github.mikephil.charting.data.Entry;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.widget.TabsContainerView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.trade.model.eventBus.QuoteAllEvent;
import com.velnorel.trade.model.eventBus.QuoteSnapEvent;
import com.velnorel.trade.widget.kline.ChartActionListener;
import com.velnorel.trade.widget.kline.ChartActionProvider;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.quote.entity.KData;
import com.zx.datamodels.quote.entity.MarketInfo;
import com.zx.datamodels.quote.entity.MinK;
import com.zx.datamodels.quote.entity.QuoteAll;
import com.zx.datamodels.quote.entity.QuoteSnap;
import com.zx.datamodels.quote.entity.QuoteStockInfo;

import com.github.mikephil.charting.highlight.Highlight;

import org.greenrobot.eventbus.EventBus;

import cc.fentefen.youbiquan.R;
import app.api.QuoteApi;
import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import app.prefs.CommonPrefs;
import app.util.ActionCallback;
import app.util.DateUtil;
import app.util.NumberFormatter;
import app.util.RefreshTimer;
import app.util.TrendColors;

import java.util.ArrayList;
import java.util.List;

public class KLineLandscapeActivity extends BaseActivity implements QuoteAllProvider {
    public static final String EXTRA_CURRENT_PAGE = "extra_current_page";

    /**
     * Returns null until the first successful bundle load, and afterwards the latest bundle.
     */
    @Override
    public QuoteAll getQuoteAll() {
        return quoteAll;
    }

    /**
     * The page constants serve as tab positions, as indices into pageFragments and as the type
     * passed to showSelectedValue. They must stay 0 to 7, in the same order as the tab titles.
     */
    public static final int PAGE_MINUTE = 0;
    public static final int PAGE_FIVE_DAY = 1;
    public static final int PAGE_DAY = 2;
    public static final int PAGE_WEEK = 3;
    public static final int PAGE_MONTH = 4;
    public static final int PAGE_ONE_MONTH = 5;
    public static final int PAGE_SIX_MONTH = 6;
    public static final int PAGE_ALL = 7;

    /**
     * Each layout and text pair below is one row of the selection panel; showSelectedValue decides
     * which rows are visible.
     */
    @ViewInject("selected_value_layout")
    private View selectedValueLayout;

    @ViewInject("selected_time_tv")
    private TextView selectedTimeTv;

    @ViewInject("selected_cur_price_layout")
    private View selectedCurPriceLayout;

    @ViewInject("selected_cur_price_tv")
    private TextView selectedCurPriceTv;

    @ViewInject("selected_open_price_layout")
    private View selectedOpenPriceLayout;

    @ViewInject("selected_open_price_tv")
    private TextView selectedOpenPriceTv;

    @ViewInject("selected_close_price_layout")
    private View selectedClosePriceLayout;

    @ViewInject("selected_close_price_tv")
    private TextView selectedClosePriceTv;

    @ViewInject("selected_low_price_layout")
    private View selectedLowPriceLayout;

    @ViewInject("selected_low_price_tv")
    private TextView selectedLowPriceTv;

    @ViewInject("selected_high_price_layout")
    private View selectedHighPriceLayout;

    @ViewInject("selected_high_price_tv")
    private TextView selectedHighPriceTv;

    @ViewInject("selected_zdf_layout")
    private View selectedZdfLayout;

    @ViewInject("selected_zdf_tv")
    private TextView selectedZdfTv;

    @ViewInject("selected_quantity_layout")
    private View selectedQuantityLayout;

    @ViewInject("selected_quantity_tv")
    private TextView selectedQuantityTv;

    private int marketId;
    private String stockCode;
    private int currentPage;
    private Fragment currentFragment;

    private QuoteAll quoteAll;
    private MarketInfo marketInfo;
    private QuoteStockInfo stockInfo;
    private QuoteSnap quoteSnap;

    /**
     * Read from CommonPrefs in shouldInit; a value of 0 or below forces autoRefresh off.
     */
    private int refreshInterval;
    /**
     * Holds the latest refresh decision, which each load callback passes to restartRefresh; it
     * stays false until a successful response sets it.
     */
    private boolean autoRefresh;
    private RefreshTimer refreshTimer;
    /**
     * The last snapshot request, kept so the timer listener can cancel it.
     */
    private Request dataRequest;

    @ViewInject("stock_name_tv")
    private TextView stockNameTv;

    @ViewInject("market_name_tv")
    private TextView marketNameTv;

    @ViewInject("stock_code_tv")
    private TextView stockCodeTv;

    @ViewInject("close_btn")
    private View closeBtn;

    @ViewInject("price_and_zdf_tv")
    private TextView priceAndZdfTv;

    @ViewInject("cjl_tv")
    private TextView cjlTv;

    @ViewInject("time_tv")
    private TextView timeTv;

    @ViewInject("tabsContainerView")
    private TabsContainerView tabsContainerView;

    /**
     * Cache of chart fragments indexed by page constant; the size 8 equals PAGE_ALL + 1.
     */
    private Fragment[] pageFragments = new Fragment[8];
    private List<MinK> minKs = new ArrayList<MinK>();
    private List<String> tabNames = new ArrayList<String>();

    /**
     * currentPage must be in the range 0 to 7, because switchPage uses it directly as an array
     * index.
     */
    public static void start(Context context, int currentPage, String stockCode, int marketId){
        Intent intent = new Intent(context, KLineLandscapeActivity.class);
        intent.putExtra(EXTRA_CURRENT_PAGE, currentPage);
        intent.putExtra("extra_market_id", marketId);
        intent.putExtra("extra_stock_code", stockCode);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Snapshot polling runs only between onResume and onPause.
        refreshTimer.scheduleRefresh(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshTimer.stopRefresh();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trade_activity_kline_landscape;
    }

    @Override
    protected boolean shouldInit() {
        app.util.StatEvents.logEvent(this, "landscape_stock_detail_260");
        // A missing page extra falls back to 0, the minute page, and a missing market id to 0.
        currentPage = getIntent().getIntExtra(EXTRA_CURRENT_PAGE, 0);
        marketId = getIntent().getIntExtra("extra_market_id", 0);
        stockCode = getIntent().getStringExtra("extra_stock_code");
        refreshInterval = CommonPrefs.getInt(this, "collection_refresh_interval");
        // refreshTimer is created here, so it must exist before onResume, onPause or either load
        // callback uses it.
        refreshTimer = new RefreshTimer(refreshInterval);
        refreshTimer.setListener(new RefreshTimer.RefreshListener() {
            @Override
            public void onRefresh() {
                // Each timer tick fetches only the snapshot, with the "network_only" strategy; the
                // full bundle is loaded once in loadData.
                loadSnap("network_only");
            }

            @Override
            public void onRefreshStopped() {
                // Cancels the outstanding snapshot request when the timer stops.
                if (dataRequest != null) {
                    dataRequest.cancel();
                }
            }
        });
        return true;
    }

    @Override
    protected void initView() {
        // Injection must happen before any annotated view field is used, starting with
        // tabsContainerView below.
        ViewInjector.inject(this);

        // The list is cleared first so titles never repeat. Their order must match the page
        // constants: intraday, five day, day K, week K, month K, 1 month, 6 months, all.
        tabNames.clear();
        tabNames.add("分时");
        tabNames.add("五日");
        tabNames.add("日K");
        tabNames.add("周K");
        tabNames.add("月K");
        tabNames.add("1月");
        tabNames.add("6月");
        tabNames.add("全部");
        tabsContainerView.setTabTitles(tabNames);
    }

    @Override
    protected void initListeners() {
        // Clicks go to onClick, which closes the screen only for this button.
        closeBtn.setOnClickListener(this);

        tabsContainerView.setOnTabItemClickListener(new TabsContainerView.OnTabItemClickListener() {
            @Override
            public boolean onTabItemClick(int position) {
                // Tab clicks do nothing until a snapshot has arrived, and return false without
                // switching.
                if (quoteSnap == null) {
                    return false;
                }

                // The tab title is used as the event label.
                app.util.StatEvents.logEventWithLabel(activity, "click_stock_detail_landscape_radio_btn_260", tabNames.get(position));

                switchPage(position);
                return true;
            }
        });
    }

    @Override
    protected void loadData() {
        // The requested page is shown and the tab highlight synced before the header data arrives.
        switchPage(currentPage);
        tabsContainerView.setSelection(currentPage);

        loadQuoteAll("cache_then_network_2");
    }

    private void loadQuoteAll(String strategy){
        QuoteApi.getStockAll(this, marketId, stockCode, strategy, new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleResponse((DataResponse<QuoteAll>) response);
            }

            protected void handleResponse(DataResponse<QuoteAll> response){
                // A failed or empty response leaves every field and view as it was, and
                // autoRefresh keeps its previous value.
                if (response.success() && response.getData() != null) {
                    quoteAll = response.getData();
                    marketInfo = quoteAll.getMarketInfo();
                    stockInfo = quoteAll.getStockInfo();
                    quoteSnap = quoteAll.getSnap();
                    // The minute list is replaced, not appended to.
                    minKs.clear();
                    if (!CollectionUtils.isEmpty(quoteAll.getMinKs())) {
                        minKs.addAll(quoteAll.getMinKs());
                    }

                    if(marketInfo != null) {
                        marketNameTv.setText(marketInfo.getName());
                    }

                    // As a sticky event, the latest bundle also reaches subscribers that register
                    // later.
                    EventBus.getDefault().postSticky(new QuoteAllEvent(2, activity.hashCode(), quoteAll));
                    updateStockViews();
                    updateSnapViews();

                    // Polling needs both a positive local interval and the server's flag. For
                    // example, an interval of 0 keeps autoRefresh false even when the response
                    // asks for refresh.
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
                // Runs whatever the outcome, restarting the timer with the current autoRefresh
                // decision.
                refreshTimer.restartRefresh(autoRefresh);
            }
        });
    }

    private void loadSnap(String strategy){
        // The returned request is stored so onRefreshStopped can cancel it.
        dataRequest = QuoteApi.getStockSnap(this, true, marketId, stockCode, strategy, new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleResponse((DataResponse<QuoteSnap>)response);
            }

            protected void handleResponse(DataResponse<QuoteSnap> response){
                if (response.success() && response.getData() != null) {
                    quoteSnap = response.getData();
                    updateSnapViews();

                    // A plain post reaches only the subscribers registered at this moment, unlike
                    // the sticky bundle event.
                    EventBus.getDefault().post(new QuoteSnapEvent(2, quoteSnap));

                    if (refreshInterval > 0) {
                        autoRefresh = response.isAutoRefresh();
                    } else {
                        autoRefresh = false;
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Each finished snapshot request restarts the timer, so polling continues tick
                // after tick with the latest decision.
                refreshTimer.restartRefresh(autoRefresh);
            }
        });
    }

    private void updateSnapViews(){
        if(quoteSnap != null) {
            // The header colour follows the wave rate passed through valueOrZero; the text joins
            // the two-decimal price with the formatted rate in brackets.
            int colorValue = TrendColors.getTrendColor(activity, NumberFormatter.valueOrZero(quoteSnap.getWaveRate()));
            priceAndZdfTv.setTextColor(colorValue);
            priceAndZdfTv.setText(NumberFormatter.formatTwoDecimals(quoteSnap.getCurrentPrice()) + "(" + NumberFormatter.formatPercent(quoteSnap.getWaveRate()) + ")");
            cjlTv.setText("成交量: " + String.valueOf(quoteSnap.getTotalAmount()));
            // The update time is shown as hours and minutes only.
            timeTv.setText("时间: " + DateUtil.formatDate(quoteSnap.getUpdTime(), "HH:mm"));
        }
    }

    private void updateStockViews(){
        if(stockInfo != null) {
            stockNameTv.setText(stockInfo.getName());
            stockCodeTv.setText(stockInfo.getCode());
        }
    }

    /**
     * value comes from the selected chart entry's data. The cast in each branch must match the
     * page: MinK for the minute and five-day pages, KData for the rest, or a ClassCastException
     * follows.
     */
    private void showSelectedValue(int type, Object value){
        if(value == null){
            // A null entry returns early, leaving the panel as it was.
            return;
        }
        selectedValueLayout.setVisibility(View.VISIBLE);
        // INVISIBLE hides the tabs but keeps their space in the layout. Every row is then reset to
        // GONE so that rows shown for an earlier page do not linger.
        tabsContainerView.setVisibility(View.INVISIBLE);
        selectedCurPriceLayout.setVisibility(View.GONE);
        selectedOpenPriceLayout.setVisibility(View.GONE);
        selectedClosePriceLayout.setVisibility(View.GONE);
        selectedLowPriceLayout.setVisibility(View.GONE);
        selectedHighPriceLayout.setVisibility(View.GONE);
        selectedZdfLayout.setVisibility(View.GONE);
        selectedQuantityLayout.setVisibility(View.GONE);

        switch (type){
            case PAGE_MINUTE:
                MinK minK = (MinK)value;
                selectedCurPriceLayout.setVisibility(View.VISIBLE);
                selectedQuantityLayout.setVisibility(View.VISIBLE);
                selectedZdfLayout.setVisibility(View.VISIBLE);
                // The minute date is shown as its raw value, joined to an empty string.
                selectedTimeTv.setText(""+minK.getDate());
                selectedCurPriceTv.setText(NumberFormatter.formatTwoDecimals(minK.getCurrentPrice()));
                selectedZdfTv.setText(NumberFormatter.formatPercent(minK.getWaveRate()));
                selectedQuantityTv.setText(NumberFormatter.formatLargeNumber(minK.getAmount()));
                selectedCurPriceTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, minK.getWaveRate()));
                selectedZdfTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, minK.getWaveRate()));
                break;

            case PAGE_FIVE_DAY:
                MinK minKDay = (MinK)value;
                selectedCurPriceLayout.setVisibility(View.VISIBLE);
                selectedZdfLayout.setVisibility(View.VISIBLE);
                selectedQuantityLayout.setVisibility(View.VISIBLE);
                selectedTimeTv.setText(""+minKDay.getDate());
                selectedCurPriceTv.setText(NumberFormatter.formatTwoDecimals(minKDay.getCurrentPrice()));
                selectedQuantityTv.setText(NumberFormatter.formatLargeNumber(minKDay.getAmount()));
                selectedZdfTv.setText(NumberFormatter.formatPercent(minKDay.getWaveRate()));
                selectedCurPriceTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, minKDay.getWaveRate()));
                selectedZdfTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, minKDay.getWaveRate()));
                break;

            case PAGE_DAY:
                selectedOpenPriceLayout.setVisibility(View.VISIBLE);
                selectedClosePriceLayout.setVisibility(View.VISIBLE);
                selectedLowPriceLayout.setVisibility(View.VISIBLE);
                selectedHighPriceLayout.setVisibility(View.VISIBLE);
                selectedZdfLayout.setVisibility(View.VISIBLE);
                selectedQuantityLayout.setVisibility(View.VISIBLE);
                KData dayK = (KData)value;
                selectedTimeTv.setText(DateUtil.formatFullDate(dayK.getDate()));
                selectedOpenPriceTv.setText(NumberFormatter.formatTwoDecimals(dayK.getOpenPrice()));
                selectedClosePriceTv.setText(NumberFormatter.formatTwoDecimals(dayK.getClosePrice()));
                selectedLowPriceTv.setText(NumberFormatter.formatTwoDecimals(dayK.getLowPrice()));
                selectedHighPriceTv.setText(NumberFormatter.formatTwoDecimals(dayK.getHighPrice()));
                selectedZdfTv.setText(NumberFormatter.formatPercent(dayK.getWaveRate()));
                selectedQuantityTv.setText(String.valueOf(dayK.getTotalAmount()));
                // Each price is coloured by its difference from the previous close. For example,
                // an open of 10.2 with a previous close of 10.0 passes 0.2.
                selectedOpenPriceTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, dayK.getOpenPrice() - dayK.getPreClosePrice()));
                selectedClosePriceTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, dayK.getClosePrice() - dayK.getPreClosePrice()));
                selectedLowPriceTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, dayK.getLowPrice() - dayK.getPreClosePrice()));
                selectedHighPriceTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, dayK.getHighPrice() - dayK.getPreClosePrice()));
                selectedZdfTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, dayK.getWaveRate()));
                break;

            case PAGE_WEEK:
                selectedOpenPriceLayout.setVisibility(View.VISIBLE);
                selectedClosePriceLayout.setVisibility(View.VISIBLE);
                selectedLowPriceLayout.setVisibility(View.VISIBLE);
                selectedHighPriceLayout.setVisibility(View.VISIBLE);
                selectedZdfLayout.setVisibility(View.VISIBLE);
                selectedQuantityLayout.setVisibility(View.VISIBLE);
                KData weekK = (KData)value;
                selectedTimeTv.setText(DateUtil.formatFullDate(weekK.getDate()));
                selectedOpenPriceTv.setText(NumberFormatter.formatTwoDecimals(weekK.getOpenPrice()));
                selectedClosePriceTv.setText(NumberFormatter.formatTwoDecimals(weekK.getClosePrice()));
                selectedLowPriceTv.setText(NumberFormatter.formatTwoDecimals(weekK.getLowPrice()));
                selectedHighPriceTv.setText(NumberFormatter.formatTwoDecimals(weekK.getHighPrice()));
                selectedZdfTv.setText(NumberFormatter.formatPercent(weekK.getWaveRate()));
                selectedQuantityTv.setText(String.valueOf(weekK.getTotalAmount()));
                selectedOpenPriceTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, weekK.getOpenPrice() - weekK.getPreClosePrice()));
                selectedClosePriceTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, weekK.getClosePrice() - weekK.getPreClosePrice()));
                selectedLowPriceTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, weekK.getLowPrice() - weekK.getPreClosePrice()));
                selectedHighPriceTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, weekK.getHighPrice() - weekK.getPreClosePrice()));
                selectedZdfTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, weekK.getWaveRate()));
                break;

            case PAGE_MONTH:
                selectedOpenPriceLayout.setVisibility(View.VISIBLE);
                selectedClosePriceLayout.setVisibility(View.VISIBLE);
                selectedLowPriceLayout.setVisibility(View.VISIBLE);
                selectedHighPriceLayout.setVisibility(View.VISIBLE);
                selectedZdfLayout.setVisibility(View.VISIBLE);
                selectedQuantityLayout.setVisibility(View.VISIBLE);
                KData monthK = (KData)value;
                // Month bars format their date with formatDateNumber instead of the full-date
                // format the day and week bars use.
                selectedTimeTv.setText(DateUtil.formatDateNumber(monthK.getDate(), true, false));
                selectedOpenPriceTv.setText(NumberFormatter.formatTwoDecimals(monthK.getOpenPrice()));
                selectedClosePriceTv.setText(NumberFormatter.formatTwoDecimals(monthK.getClosePrice()));
                selectedLowPriceTv.setText(NumberFormatter.formatTwoDecimals(monthK.getLowPrice()));
                selectedHighPriceTv.setText(NumberFormatter.formatTwoDecimals(monthK.getHighPrice()));
                selectedZdfTv.setText(NumberFormatter.formatPercent(monthK.getWaveRate()));
                selectedQuantityTv.setText(String.valueOf(monthK.getTotalAmount()));
                selectedOpenPriceTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, monthK.getOpenPrice() - monthK.getPreClosePrice()));
                selectedClosePriceTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, monthK.getClosePrice() - monthK.getPreClosePrice()));
                selectedLowPriceTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, monthK.getLowPrice() - monthK.getPreClosePrice()));
                selectedHighPriceTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, monthK.getHighPrice() - monthK.getPreClosePrice()));
                selectedZdfTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, monthK.getWaveRate()));
                break;

            // Period pages show the close as the current price, always in the neutral REMAIN
            // colour, and have no change row.
            case PAGE_ONE_MONTH:
                KData oneMonth = (KData)value;
                selectedCurPriceLayout.setVisibility(View.VISIBLE);
                selectedQuantityLayout.setVisibility(View.VISIBLE);
                selectedTimeTv.setText(DateUtil.formatFullDate(oneMonth.getDate()));
                selectedCurPriceTv.setText(NumberFormatter.formatTwoDecimals(oneMonth.getClosePrice()));
                selectedQuantityTv.setText(String.valueOf(oneMonth.getTotalAmount()));
                selectedCurPriceTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, TrendColors.Trend.REMAIN));
                break;

            case PAGE_SIX_MONTH:
                KData sixMonth = (KData)value;
                selectedCurPriceLayout.setVisibility(View.VISIBLE);
                selectedQuantityLayout.setVisibility(View.VISIBLE);
                selectedTimeTv.setText(DateUtil.formatFullDate(sixMonth.getDate()));
                selectedCurPriceTv.setText(NumberFormatter.formatTwoDecimals(sixMonth.getClosePrice()));
                selectedQuantityTv.setText(String.valueOf(sixMonth.getTotalAmount()));
                selectedCurPriceTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, TrendColors.Trend.REMAIN));
                break;

            case PAGE_ALL:
                KData all = (KData)value;
                selectedCurPriceLayout.setVisibility(View.VISIBLE);
                selectedQuantityLayout.setVisibility(View.VISIBLE);
                selectedTimeTv.setText(DateUtil.formatFullDate(all.getDate()));
                selectedCurPriceTv.setText(NumberFormatter.formatTwoDecimals(all.getClosePrice()));
                selectedQuantityTv.setText(String.valueOf(all.getTotalAmount()));
                selectedCurPriceTv.setTextColor(TrendColors.getTrendTextColor(KLineLandscapeActivity.this, TrendColors.Trend.REMAIN));
                break;
        }
    }

    /**
     * Restores the tab strip that showSelectedValue hid; rows inside the panel keep their last
     * visibility until the next selection.
     */
    private void hideSelectedValue(){
        selectedValueLayout.setVisibility(View.GONE);
        tabsContainerView.setVisibility(View.VISIBLE);
    }

    /**
     * page is final because the listener created below captures it, so each fragment's selections
     * are always shown with its own page layout.
     */
    private void switchPage(final int page){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(currentFragment != null){
            // Detaching keeps the fragment instance in pageFragments, so returning to the tab
            // reattaches it instead of creating a new one.
            transaction.detach(currentFragment);
            if(currentFragment instanceof ActionCallback){
                ((ActionCallback)currentFragment).onSecondaryAction();
            }
        }
        if(pageFragments[page] != null) {
            transaction.attach(pageFragments[page]);
        } else {
            // Every created fragment must implement ChartActionProvider, or the cast below throws.
            // A page outside 0 to 7 makes createPageFragment return null and fails at the cast.
            pageFragments[page] = createPageFragment(page);
            ((ChartActionProvider)pageFragments[page]).setOnChartActionListener(new ChartActionListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    showSelectedValue(page, e.getData());
                }

                @Override
                public void onValueUnselected() {
                    hideSelectedValue();
                }

                // Plain chart clicks are ignored.
                @Override
                public void onChartClicked() {
                }
            });

            transaction.add(R.id.kline_container, pageFragments[page]);
        }
        // Allowing state loss lets a switch go through even after the activity's state has been
        // saved, though such a change may not survive a restore.
        transaction.commitAllowingStateLoss();
        // commit only schedules the transaction, so onPrimaryAction can run before the fragment is
        // attached.
        if(pageFragments[page] instanceof ActionCallback){
            ((ActionCallback)pageFragments[page]).onPrimaryAction();
        }
        // currentFragment is updated last, so the next switch detaches this page.
        currentFragment = pageFragments[page];
        currentPage = page;
    }

    /**
     * The day, week and month pages share DayKFragment and differ only in its second argument, 1,
     * 2 or 3. The three period pages share PeriodKFragment with its own period constants.
     */
    private Fragment createPageFragment(int page){
        Fragment fragment = null;
        switch (page){
            case PAGE_MINUTE:
                fragment = MinKFragment.newInstance(1, marketId, stockCode);
                break;

            case PAGE_FIVE_DAY:
                fragment = Day5Fragment.newInstance(1, marketId, stockCode);
                break;

            case PAGE_DAY:
                fragment = DayKFragment.newInstance(1, 1, marketId, stockCode);
                break;

            case PAGE_WEEK:
                fragment = DayKFragment.newInstance(1, 2, marketId, stockCode);
                break;

            case PAGE_MONTH:
                fragment = DayKFragment.newInstance(1, 3, marketId, stockCode);
                break;

            case PAGE_ONE_MONTH:
                fragment = PeriodKFragment.newInstance(PeriodKFragment.PERIOD_TYPE_1, marketId, stockCode);
                break;

            case PAGE_SIX_MONTH:
                fragment = PeriodKFragment.newInstance(PeriodKFragment.PERIOD_TYPE_2, marketId, stockCode);
                break;

            case PAGE_ALL:
                fragment = PeriodKFragment.newInstance(PeriodKFragment.PERIOD_TYPE_3, marketId, stockCode);
                break;
        }
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; it simply finishes the activity.
        if(v == closeBtn){
            finish();
        }
    }
}

/*
 * Shows a month or week calendar with dots on days that have subscription openings, plus a
 * sectioned list of subscriptions for the selected day. loadData selects today, loads that day's
 * list and the current month's dots, then fetches the exchange list, and every request is filtered
 * by exchangeIds. A month change reloads the dots through updateMarkedRange, and a date tap
 * reloads the list through loadSubscriptions. The filter screen's result rewrites exchangeIds
 * before both reload. The close button switches between month and week display, which changes the
 * span updateMarkedRange requests.
 */
package com.velnorel.youbiquan.ui.subscription;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.velnorel.base.model.BisExchangeModel;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.BizStockSubscription;
import com.zx.datamodels.market.bean.entity.Exchange;

import app.inject.ViewInjector;

import app.callback.ResponseCallback;
import app.api2.ApiRequests;
import api.ApiEndpoints;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.LongUtils;

import io.rong.imkit.R;

import subscription.SubscriptionStockAdapter;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 申购日历
 */
public class SubscribeCalendarActivity extends SwipeBackActivity {

    /**
     * Request code for ExchangeFilterActivity, matched again in onActivityResult.
     */
    private static final int REQUEST_FILTER = 100;

    @ViewInject(cc.fentefen.youbiquan.R.id.calendarView)
    private MaterialCalendarView calendarView;

    @ViewInject(cc.fentefen.youbiquan.R.id.close_calendar_btn)
    private View closeCalendarBtn;

    @ViewInject(cc.fentefen.youbiquan.R.id.subscribe_listView)
    private StickyListHeadersListView listView;

    private SubscriptionStockAdapter adapter;

    /**
     * True while the calendar shows a single week; it decides whether updateMarkedRange requests a
     * week or a month of dots.
     */
    private boolean weekMode;

    /**
     * Start of the range that updateMarkedRange loads. loadData sets it to the first of the
     * current month, and each month change then replaces it with the reported date.
     */
    private CalendarDay selectedDay;

    @ViewInject(R.id.container)
    private View container;

    /**
     * Covers the screen from initView until loadData's delayed task swaps it for container.
     */
    @ViewInject(cc.fentefen.youbiquan.R.id.page_loading_view)
    private View loadingView;

    public static void start(Context context) {
        start(context, false);
    }

    /**
     * newTask adds FLAG_ACTIVITY_NEW_TASK to the intent's existing flags, which a non-Activity
     * context needs to start an activity.
     */
    public static void start(Context context, boolean newTask) {
        Intent intent = new Intent(context, SubscribeCalendarActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return cc.fentefen.youbiquan.R.layout.activity_subscribe_calendar;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitleText("申购日历");
        toolbar.addMenuItem(0, 1, 1, "文交所筛选");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    // Passes the full model list with its current flags, so the filter screen
                    // opens showing the previous selection.
                    ExchangeFilterActivity.start(activity, selectedExchanges, REQUEST_FILTER);
                }
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);
        int themeColor = getResources().getColor(cc.fentefen.youbiquan.R.color.orange);
        calendarView.setSelectionColor(themeColor);
        calendarView.setShowOtherDates(7);
        calendarView.setHeaderTextAppearance(cc.fentefen.youbiquan.R.style.calendar_head_text);
        calendarView.setDateTextAppearance(cc.fentefen.youbiquan.R.style.calendar_day_text);
        calendarView.setWeekDayTextAppearance(cc.fentefen.youbiquan.R.style.calendar_week_text);
        Calendar calendar = Calendar.getInstance();
        calendarView.setCurrentDate(calendar);
        adapter = new SubscriptionStockAdapter(this);
        listView.setDividerHeight(1);
        listView.setAreHeadersSticky(false);
        listView.setDivider(new ColorDrawable(getResources().getColor(cc.fentefen.youbiquan.R.color.divider)));
        listView.setAdapter(adapter);

        // The button's selected state mirrors weekMode, which starts out false.
        closeCalendarBtn.setSelected(false);

        // show the loading view
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        closeCalendarBtn.setOnClickListener(this);
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // The reported date becomes the new range start, so dots are fetched for the page
                // now shown.
                selectedDay = date;
                updateMarkedRange();
            }
        });
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // Only selection events load data; a deselect is ignored. The same millisecond
                // timestamp goes to the request and to the adapter's setSubscribeId.
                if (selected && date != null) {
                    showLoading();
                    loadSubscriptions(date.getDate().getTime());
                    adapter.setSubscribeId(date.getDate().getTime());
                }
            }
        });
    }

    /**
     * In month mode the range ends at the same time of day on the month's last day, found with
     * getActualMaximum; for example, a start on 1 February in a leap year ends on 29 February. In
     * week mode it ends six days after the start, so the two ends span seven days.
     */
    private void updateMarkedRange() {
        if (!weekMode) {
            long startTS = selectedDay.getCalendar().getTimeInMillis(); // the
            // first date of
            // current month
            Calendar lastDayOfCurrentMonth = Calendar.getInstance();
            lastDayOfCurrentMonth.setTimeInMillis(startTS);
            lastDayOfCurrentMonth.set(Calendar.DAY_OF_MONTH, lastDayOfCurrentMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
            long endTS = lastDayOfCurrentMonth.getTimeInMillis();  // the last date of current month
            loadMarkedDates(startTS, endTS);
        } else {
            long startTS = selectedDay.getCalendar().getTimeInMillis(); // the first
            // date of
            // current
            // week
            Calendar lastDayOfCurrentWeek = Calendar.getInstance();
            lastDayOfCurrentWeek.setTimeInMillis(startTS);
            lastDayOfCurrentWeek.add(Calendar.DATE, 6);
            long endTS = lastDayOfCurrentWeek.getTimeInMillis();// the last date of current week
            loadMarkedDates(startTS, endTS);
        }
    }

    @Override
    protected void loadData() {
        // After 500 ms the content container replaces the loading view, whether or not any request
        // has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }, 500);

        // Both month bounds are set to midnight so the range covers whole days from the 1st to the
        // last day; for a 31-day month the end is the 31st at 00:00.
        Calendar firstDayOfCurrentMonth = Calendar.getInstance();
        firstDayOfCurrentMonth.set(Calendar.DATE, 1); // the first date of
        // current month
        firstDayOfCurrentMonth.set(Calendar.HOUR_OF_DAY, 0);
        firstDayOfCurrentMonth.set(Calendar.MINUTE, 0);
        firstDayOfCurrentMonth.set(Calendar.SECOND, 0);
        firstDayOfCurrentMonth.set(Calendar.MILLISECOND, 0);

        Calendar lastDayOfCurrentMonth = Calendar.getInstance();
        lastDayOfCurrentMonth.set(Calendar.DAY_OF_MONTH, lastDayOfCurrentMonth.getActualMaximum(Calendar.DAY_OF_MONTH)); // the last date of current month
        lastDayOfCurrentMonth.set(Calendar.HOUR_OF_DAY, 0);
        lastDayOfCurrentMonth.set(Calendar.MINUTE, 0);
        lastDayOfCurrentMonth.set(Calendar.SECOND, 0);
        lastDayOfCurrentMonth.set(Calendar.MILLISECOND, 0);

        // Seeds selectedDay so that updateMarkedRange has a start before any month change happens.
        selectedDay = CalendarDay.from(firstDayOfCurrentMonth);

        long startTS = firstDayOfCurrentMonth.getTimeInMillis();
        long endTS = lastDayOfCurrentMonth.getTimeInMillis();
        Calendar todayCal = Calendar.getInstance();
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);
        // Today at midnight is both the calendar's selection and the timestamp for the first list
        // load.
        calendarView.setSelectedDate(todayCal);
        adapter.setSubscribeId(todayCal.getTimeInMillis());
        loadSubscriptions(todayCal.getTimeInMillis());
        loadMarkedDates(startTS, endTS);

        loadExchanges();
    }

    /**
     * Uses the "cache_else_network" policy. Each returned exchange is wrapped in a model marked
     * selected and appended to selectedExchanges. Its id is passed through IntegerUtils.intOrZero,
     * widened to Long and appended to exchangeIds. An unsuccessful or null response leaves both
     * lists as they were.
     */
    private void loadExchanges() {
        ApiEndpoints.pullExchanges(this, "cache_else_network", new ResponseCallback() {
            @Override
            protected void onSuccess(Object responseObj) {
                DataResponse<List<Exchange>> resp = (DataResponse<List<Exchange>>) responseObj;
                if (resp.success()) {
                    List<Exchange> list = resp.getData();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            BisExchangeModel model = new BisExchangeModel();
                            model.setExchange(list.get(i));
                            model.setIsSelected(true);
                            selectedExchanges.add(model);
                            exchangeIds.add(Long.valueOf(IntegerUtils.intOrZero(list.get(i).getExchangeId())));
                        }
                    }
                }
            }
        });
    }

    /**
     * Every known exchange with its selection flag; it is handed to the filter screen and replaced
     * from that screen's result.
     */
    private ArrayList<BisExchangeModel> selectedExchanges = new ArrayList<>();

    /**
     * 标记哪些日期有申购信息, 以便刷新UI时, 标记这些日期
     *
     * @param startTS the start date
     * @param endTS   the last date
     */
    private void loadMarkedDates(long startTS, long endTS) {
        // Each returned timestamp becomes a CalendarDay, and a single decorator replaces all
        // earlier ones, putting an orange dot on those days. An empty list clears all dots, while
        // an unsuccessful response leaves the current dots in place.
        ApiRequests.fetchSubscriptionOpenDates(this, exchangeIds, startTS, endTS, new ResponseCallback() {
            @Override
            protected void onSuccess(Object responseObj) {
                DataResponse<List<Long>> resp = (DataResponse<List<Long>>) responseObj;
                if (resp.success()) {
                    List<Long> list = resp.getData();
                    if (!CollectionUtils.isEmpty(list)) {
                        final List<CalendarDay> dates = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            // Each entry passes through LongUtils.longOrZero before it is turned
                            // into a Date.
                            long ts = LongUtils.longOrZero(list.get(i));
                            dates.add(CalendarDay.from(new Date(ts)));
                        }
                        calendarView.removeDecorators();
                        calendarView.addDecorator(new DayViewDecorator() {
                            @Override
                            public boolean shouldDecorate(CalendarDay day) {
                                return dates.contains(day);
                            }

                            @Override
                            public void decorate(DayViewFacade view) {
                                view.addSpan(new DotSpan(getResources().getColor(cc.fentefen.youbiquan.R.color.orange)));
                            }
                        });
                    } else {
                        calendarView.removeDecorators();
                    }
                }
            }
        });
    }

    /**
     * Exchange ids sent with every dots request and list request; after filtering it holds only
     * the selected ones.
     */
    private List<Long> exchangeIds = new ArrayList<>();

    /**
     * The last list request, kept so that a newer date selection can cancel it.
     */
    private Request pendingRequest;

    /**
     * 加载当天的申购股票列表
     */
    private void loadSubscriptions(long startTs) {
        // Cancelling a Volley request whose response has not yet been delivered stops that
        // delivery, so a slow reply for an earlier date cannot overwrite the list for the date
        // picked now.
        if (pendingRequest != null && !pendingRequest.hasHadResponseDelivered()) {
            pendingRequest.cancel();
        }
        pendingRequest = ApiRequests.fetchStockSubscriptions(this, exchangeIds, startTs, new ResponseCallback() {
            @Override
            protected void onSuccess(Object responseObj) {
                DataResponse<List<BizStockSubscription>> resp
                        = (DataResponse<List<BizStockSubscription>>) responseObj;
                if (resp.success()) {
                    List<BizStockSubscription> list = resp.getData();
                    showSubscriptions(list);
                }
            }

            @Override
            protected void onFinish() {
                // Hides the spinner that onDateSelected showed.
                hideLoading();
            }
        });
    }

    /**
     * Runs loadData's delayed reveal of the content container.
     */
    private Handler handler = new Handler();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and unknown request codes are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FILTER:
                    ArrayList<BisExchangeModel> result = (ArrayList<BisExchangeModel>) data.getSerializableExtra("result_exchanges");
                    // An empty result changes nothing. Otherwise selectedExchanges takes the whole
                    // list, exchangeIds gets only the selected ids, and the dots and the list for
                    // the currently selected date are reloaded. Example: three exchanges with only
                    // the second one selected leave a single id in exchangeIds.
                    if (!CollectionUtils.isEmpty(result)) {
                        exchangeIds.clear();
                        selectedExchanges.clear();
                        selectedExchanges.addAll(result);
                        for (int i = 0; i < result.size(); i++) {
                            BisExchangeModel m = result.get(i);
                            if (m.isSelected()) {
                                exchangeIds.add(Long.valueOf(IntegerUtils.intOrZero(m.getExchange().getExchangeId())));
                            }
                        }
                        updateMarkedRange();
                        loadSubscriptions(calendarView.getSelectedDate().getDate().getTime());
                    }
                    break;
            }
        }
    }

    /**
     * Clears the adapter's sections and adds one (header, children) Pair for each entry whose
     * subscriptions list is non-empty. Entries with none are dropped, and a null or empty list
     * leaves the list blank.
     */
    private void showSubscriptions(List<BizStockSubscription> list) {
        adapter.sections.clear();
        if (!CollectionUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                BizStockSubscription subscription = list.get(i);
                List subscriptions = subscription.getSubscriptions();
                if (!CollectionUtils.isEmpty(subscriptions)) {
                    Pair section = new Pair<>(subscription, subscriptions);
                    adapter.sections.add(section);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Toggles the display mode; weekMode and the button's selected state change together, and
        // the next updateMarkedRange uses the new span.
        if (v == closeCalendarBtn) {
            if (weekMode) {
                calendarView.state().edit().setCalendarDisplayMode(CalendarMode.MONTHS).commit();
                calendarView.getSelectedDates();
                weekMode = false;
                closeCalendarBtn.setSelected(false);
            } else {
                calendarView.state().edit().setCalendarDisplayMode(CalendarMode.WEEKS).commit();
                weekMode = true;
                closeCalendarBtn.setSelected(true);
            }
        }
    }
}

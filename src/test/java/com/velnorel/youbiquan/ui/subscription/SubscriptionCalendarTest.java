/*
 * Robolectric tests of the subscription calendar, opened through InfoFlow from the home entry that
 * the backend is given at class start, on a tall screen. Each test gets a fresh InfoFlow setup and
 * teardown. The helpers read the calendar's view tree. dayViews collects the day cells by class
 * name, and dateOf reads each cell's date by reflection. marked keeps this month's cells whose
 * text carries a DotSpan. header takes the parent of an exchange's name in the day list, which
 * holds that section's reminder and calculator buttons. awaitList polls the list until one text
 * shows and another does not. The tests then compare the marks, the lists, the reminders on the
 * backend, the filter's result and the calculator's rows with what the backend serves.
 */
package com.velnorel.youbiquan.ui.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.velnorel.youbiquan.ui.notice.InfoFlow;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.Backend;
import backend.InfoRoutes;
import backend.StartupRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * The subscription calendar, from the home tab's entry (a subscription link): the days with subscriptions marked,
 * a day's subscriptions by exchange, the reminder switched on and off, the exchange filter, and
 * the calculator working out the pieces from the server's figures; a guest is asked to log in
 * before a reminder is set.
 */
@RunWith(RobolectricTestRunner.class)
// a tall phone, so that a list shows all its rows at once
@Config(qualifiers = "w360dp-h1600dp")
public class SubscriptionCalendarTest {
    private static Backend backend;
    /**
     * Set again in setUp before every test; the login and the guest test's check of started
     * screens use it.
     */
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The home screen gets one entry titled 申购日历, the title openCalendar taps.
        backend = InfoFlow.startBackend(StartupRoutes.item(80, "", "申购日历", "", ""));
    }

    @AfterClass
    public static void stopBackend() {
        InfoFlow.stopBackend(backend);
    }

    @Before
    public void setUp() throws Exception {
        app = InfoFlow.setUp();
    }

    @After
    public void tearDown() {
        InfoFlow.tearDown(backend);
    }

    private Activity openCalendar() {
        Activity calendar = InfoFlow.fromHome("申购日历");
        assertTrue(calendar instanceof SubscribeCalendarActivity);
        // the calendar shows after half a second
        InfoFlow.runClock(600);
        return calendar;
    }

    /**
     * Calendar.add rolls over month ends: on the 31st, 1 gives the 1st of the next month, which is
     * why callers compare months before using a day.
     */
    private static CalendarDay dayFromToday(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return CalendarDay.from(day);
    }

    /** The day cells of the calendar. */
    private static List<TextView> dayViews(View view, List<TextView> found) {
        // The match is on the exact class name, so cells are collected depth first in layout order
        // into found, which is also returned.
        if (view.getClass().getName().equals("com.prolificinteractive.materialcalendarview.DayView")) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dayViews(group.getChildAt(i), found);
            }
        }
        return found;
    }

    private static CalendarDay dateOf(TextView dayView) {
        try {
            // getMethod finds only public methods; any reflective failure is rethrown unchecked so
            // the test fails on it.
            Method getDate = dayView.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            return (CalendarDay) getDate.invoke(dayView);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The days of this month the calendar marks. */
    private static Set<CalendarDay> marked(Activity calendar) {
        Set<CalendarDay> days = new HashSet<CalendarDay>();
        CalendarDay today = CalendarDay.today();
        for (TextView dayView : dayViews(calendar.findViewById(R.id.calendarView), new ArrayList<TextView>())) {
            CharSequence text = dayView.getText();
            CalendarDay date = dateOf(dayView);
            // The grid also shows days of the adjacent months, so only cells in today's month
            // count; a cell is marked when its text holds at least one DotSpan.
            if (date.getMonth() == today.getMonth() && text instanceof Spanned
                    && ((Spanned) text).getSpans(0, text.length(), DotSpan.class).length > 0) {
                days.add(date);
            }
        }
        return days;
    }

    /** The header of the exchange's section in the day's list. */
    private static View header(Activity calendar, String exchange) {
        // The name view must be in the list, and its parent is the section header whose buttons
        // callers look up by id.
        View name = InfoFlow.find(calendar.findViewById(R.id.subscribe_listView), exchange);
        return (View) name.getParent();
    }

    /**
     * With notShown null, the wait only needs shown; the list's texts are read afresh on every
     * poll.
     */
    private static void awaitList(final Activity calendar, final String shown, final String notShown) {
        InfoFlow.waitFor("the list to show \"" + shown + "\"", calendar.findViewById(R.id.subscribe_listView), new InfoFlow.Condition() {
            @Override
            public boolean holds() {
                List<String> list = InfoFlow.texts(calendar.findViewById(R.id.subscribe_listView));
                return list.contains(shown) && (notShown == null || !list.contains(notShown));
            }
        });
    }

    @Test
    public void markedDaysADaysListAReminderAndTheCalculator() {
        final Store.Account me = InfoFlow.login(backend, app, "13800000501", "打新的人");
        final Activity calendar = openCalendar();

        // the days of this month with an open subscription: yesterday to the day after tomorrow
        final Set<CalendarDay> expected = new HashSet<CalendarDay>();
        for (int i = -1; i <= 2; i++) {
            if (dayFromToday(i).getMonth() == CalendarDay.today().getMonth()) {
                expected.add(dayFromToday(i));
            }
        }
        // The marks follow the server's answer, so the set is polled until it matches exactly,
        // with no extra day marked.
        InfoFlow.waitFor("the marked days", new InfoFlow.Condition() {
            @Override
            public boolean holds() {
                return marked(calendar).equals(expected);
            }
        });

        // today's subscriptions by exchange
        awaitList(calendar, "山水画份额", null);
        List<String> today = InfoFlow.texts(calendar.findViewById(R.id.subscribe_listView));
        assertTrue(today.contains("东方邮币"));
        assertTrue(today.contains("华南文交"));
        assertTrue(today.contains("戊戌狗年生肖邮票"));
        assertTrue(today.contains("二十四节气邮票"));
        // The prices of the two stocks of the 东方邮币 notice; the calculator check below divides by
        // them.
        assertTrue(today.contains("1250.00"));
        assertTrue(today.contains("4000.00"));

        // the reminder of the 东方邮币 notice, on and off again
        View alert = header(calendar, "东方邮币").findViewById(R.id.subscribe_alert_btn);
        InfoFlow.click(alert);
        InfoFlow.waitFor("the reminder to be on", new InfoFlow.Condition() {
            @Override
            public boolean holds() {
                // The backend keeps the reminder per user and notice, here notice 3101.
                return InfoRoutes.of(backend).alertOpen(me.userId, 3101);
            }
        });
        InfoFlow.waitFor("the button and the tip to show it", new InfoFlow.Condition() {
            @Override
            public boolean holds() {
                // The header is looked up again on each poll instead of reusing alert, and both
                // the tip and the button's selected state must show.
                return InfoFlow.dialogTexts().contains("已打开申购提醒")
                        && header(calendar, "东方邮币").findViewById(R.id.subscribe_alert_btn).isSelected();
            }
        });
        InfoFlow.click(header(calendar, "东方邮币").findViewById(R.id.subscribe_alert_btn));
        InfoFlow.waitFor("the reminder to be off", new InfoFlow.Condition() {
            @Override
            public boolean holds() {
                return !InfoRoutes.of(backend).alertOpen(me.userId, 3101);
            }
        });

        // another day: only what is open then
        boolean later = dayFromToday(2).getMonth() == CalendarDay.today().getMonth();
        CalendarDay other = later ? dayFromToday(2) : dayFromToday(-1);
        // If no cell matches, nothing is clicked and the following awaitList times out.
        for (TextView dayView : dayViews(calendar.findViewById(R.id.calendarView), new ArrayList<TextView>())) {
            if (dateOf(dayView).equals(other)) {
                InfoFlow.click(dayView);
                break;
            }
        }
        if (later) {
            awaitList(calendar, "山水画份额", "戊戌狗年生肖邮票");
        } else {
            awaitList(calendar, "戊戌狗年生肖邮票", "山水画份额");
        }

        // the calculator of the 东方邮币 notice, from today's list
        for (TextView dayView : dayViews(calendar.findViewById(R.id.calendarView), new ArrayList<TextView>())) {
            // Returning to today puts the 东方邮币 section, with its calculator button, back in the
            // list.
            if (dateOf(dayView).equals(CalendarDay.today())) {
                InfoFlow.click(dayView);
                break;
            }
        }
        awaitList(calendar, "戊戌狗年生肖邮票", null);
        InfoFlow.click(header(calendar, "东方邮币").findViewById(R.id.subscribe_calculate_btn));
        Activity calculator = InfoFlow.next(calendar);
        assertTrue(calculator instanceof SubscriptionCalculateActivity);
        // 3.63亿 comes from the server's figures, so waiting for it means the screen has loaded
        // them.
        InfoFlow.awaitText(calculator, "3.63亿");
        List<String> figures = InfoFlow.texts(calculator);
        assertTrue(figures.contains("0.8%"));
        assertTrue(figures.contains("0.25%"));
        assertTrue(figures.contains("11.60亿"));
        assertTrue(figures.contains("戊戌狗年生肖邮票"));
        // One figure is expected to show as "--" instead of a number.
        assertTrue(figures.contains("--"));

        InfoFlow.type(calculator.findViewById(R.id.hold_value_et), "5000");
        InfoFlow.type(calculator.findViewById(R.id.subscribe_capital_et), "20000");
        InfoFlow.click(calculator.findViewById(R.id.calculate_btn));
        // 14 is the total of the second row, so the wait ends once the calculation has filled the
        // rows.
        InfoFlow.awaitText(calculator, "14");
        View rows = calculator.findViewById(R.id.stock_container);
        // 5000 / 1250 = 4 and 20000 / 4000 = 5 pieces of the first stock; 6 and 8 of the second
        assertEquals(rowTexts("戊戌狗年生肖邮票", "4", "5", "9"), rowOf(rows, "戊戌狗年生肖邮票"));
        assertEquals(rowTexts("二十四节气邮票", "6", "8", "14"), rowOf(rows, "二十四节气邮票"));
    }

    /**
     * Builds the expected row in order; List.equals compares element by element with the list that
     * rowOf returns.
     */
    private static List<String> rowTexts(String... texts) {
        List<String> list = new ArrayList<String>();
        for (String text : texts) {
            list.add(text);
        }
        return list;
    }

    private static List<String> rowOf(View rows, String stock) {
        // The stock's name view must exist; its parent is the row, whose texts come in screen
        // order.
        return InfoFlow.texts((View) InfoFlow.find(rows, stock).getParent());
    }

    @Test
    public void theExchangeFilterNarrowsTheDaysList() {
        Activity calendar = openCalendar();
        awaitList(calendar, "山水画份额", null);

        InfoFlow.tapMenu(InfoFlow.toolbarWithItem(calendar, 1), 1);
        // The filter's intent is kept, because receiveResult below needs the same intent the
        // calendar started.
        Intent started = shadowOf(calendar).getNextStartedActivity();
        Activity filter = InfoFlow.open(started);
        assertTrue(filter instanceof ExchangeFilterActivity);
        InfoFlow.awaitText(filter, "北方钱币");
        // keep 华南文交 only
        InfoFlow.tap(filter, "东方邮币");
        InfoFlow.tap(filter, "北方钱币");
        InfoFlow.tapMenu(InfoFlow.toolbarWithItem(filter, 1), 1);
        // Confirming finishes the filter, and receiveResult hands its result code and data to the
        // calendar, as the framework would on return.
        assertTrue(filter.isFinishing());
        shadowOf(calendar).receiveResult(started, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        // With only 华南文交 kept, the list shows 山水画份额 without the 东方邮币 stock.
        awaitList(calendar, "山水画份额", "戊戌狗年生肖邮票");
        assertFalse(InfoFlow.texts(calendar.findViewById(R.id.subscribe_listView)).contains("东方邮币"));
    }

    @Test
    public void aGuestIsAskedToLogInBeforeAReminder() {
        // No login in this test, so the reminder button meets a guest.
        Activity calendar = openCalendar();
        awaitList(calendar, "戊戌狗年生肖邮票", null);
        InfoFlow.click(header(calendar, "东方邮币").findViewById(R.id.subscribe_alert_btn));
        // The login screen may be started from the application context or from the calendar, so
        // the application's started intents are checked first.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(calendar).getNextStartedActivity();
        }
        assertEquals("com.velnorel.base.ui.login.LoginActivity", next.getComponent().getClassName());
        // The button stays unselected, so no reminder was turned on without a login.
        assertFalse(header(calendar, "东方邮币").findViewById(R.id.subscribe_alert_btn).isSelected());
    }
}

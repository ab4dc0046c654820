/*
 * Drives the app's start in Robolectric against one backend that AppRun starts before the class
 * and stops after it, with its answers settled after every test. Each test puts what the start
 * page needs into the backend's store before launching, then moves the clock with AppRun.settle or
 * runClock and checks views or the next started activity. startTheApp checks little and prints
 * each screen it reaches. The other tests check the ad and its skip button, that an ad is not
 * shown a second time, and that two tabs are gated by a login.
 */
package com.velnorel.youbiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TabHost;

import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.ui.StartPageActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.StartupRoutes;
import cc.fentefen.youbiquan.R;

/**
 * The start: the app launched from its launcher entry with the backend stand-in, the screen ad,
 * the skip button and the countdown, the home tab with the server's sections, and the tabs
 * (the watch-list and trade tabs ask for a login first).
 * <p>
 * {@link #startTheApp} is the start command: it prints every screen it reaches with the texts on
 * it ({@code mvn -B -q test -Dtest=StartAppTest#startTheApp}).
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    /**
     * Shared by every test in the class: created once before the first test and stopped after the
     * last.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
        // Adds one home section with an item of type 300. Its image URL is on the backend's own
        // base URL, so the picture is fetched from the same server.
        StartupRoutes.of(backend).addHomeTerm("advertisement", "广告",
                StartupRoutes.item(300, "collect", "藏品专题", "本周专题", backend.baseUrl() + "/img/banner.png"));
    }

    @After
    public void settleAnswers() {
        AppRun.settleAnswers(backend);
    }

    @AfterClass
    public static void stopBackend() {
        AppRun.stopBackend(backend);
    }

    /** The launcher entry of the manifest, as a home screen would start it. */
    private static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Lets the package manager pick the activity whose manifest filter takes MAIN with
        // LAUNCHER in this package, so the test starts whatever the manifest names rather than a
        // fixed class.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no launcher entry in the manifest", info);
        // The resolved package and class make the intent explicit, so AppRun.launch starts exactly
        // that activity.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return intent;
    }

    private static StartPageActivity launch() {
        // The expected type is StartPageActivity, so this assumes the manifest's launcher entry is
        // the start page.
        return AppRun.launch(StartPageActivity.class, launcherIntent());
    }

    @Test
    public void startTheApp() {
        // The ad is stored before launch because the start page reads it as it opens.
        backend.store().addScreenAd(backend.baseUrl() + "/img/start.png", "", 3, 0);
        StartPageActivity start = launch();
        AppRun.print("launcher", start);
        // One second of settling lets the ad image load before the screen is printed.
        AppRun.settle(1000);
        AppRun.print("screen ad", start);

        // Eight seconds of clock run past the countdown, so the start page has started the main
        // screen by the time AppRun.follow asks for it.
        AppRun.runClock(8000);
        Activity main = AppRun.follow(start);
        assertTrue(main instanceof MainActivity);
        AppRun.awaitText(main, "电子盘");
        AppRun.print("tab main", main);

        // The tabs are visited in this order and end on main, so the last screen printed is the
        // home tab.
        String[] tabs = {"market", "trends", "elective", "trade", "main"};
        for (String tab : tabs) {
            ((MainActivity) main).selectTab(tab);
            AppRun.settle(1500);
            // Returns null when the tab switch started nothing. The elective and trade tabs start
            // another screen, which is printed as what that tab asks for.
            Activity asked = AppRun.follow(main);
            if (asked != null) {
                AppRun.print("tab " + tab + " asks", asked);
            }
            AppRun.print("tab " + tab, main);
        }
    }

    @Test
    public void screenAdShowsAndSkipOpensTheHomeWithTheServersSections() {
        backend.store().addScreenAd(backend.baseUrl() + "/img/start.png", "", 5, 30);
        StartPageActivity start = launch();
        AppRun.settle(1000);

        assertEquals(View.VISIBLE, start.findViewById(R.id.start_image).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.jump_btn).getVisibility());
        // After one more second the first visible text must be the skip button, whose label begins
        // with the countdown prefix. The message lists every visible text, so a failure shows what
        // was on screen.
        AppRun.runClock(1000);
        assertTrue(AppRun.visibleTexts(start).toString(), AppRun.visibleTexts(start).get(0).startsWith("跳过("));

        start.findViewById(R.id.jump_btn).performClick();
        // Only 100 ms pass, far less than the countdown, so reaching MainActivity here comes from
        // the skip and not from the timer.
        AppRun.settle(100);
        Activity main = AppRun.follow(start);
        assertTrue(main instanceof MainActivity);
        assertTrue(start.isFinishing());

        // the home tab: the server's sections, the market dashboard computed from its markets
        assertTrue(AppRun.awaitText(main, "电子盘"));
        assertTrue(AppRun.visibleTexts(main).contains("东方邮币"));
        // After the skip the TabHost sits on the tab tagged main.
        assertEquals("main", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    @Test
    public void anAdShownWithinItsPeriodIsNotShownAgain() {
        backend.store().addScreenAd(backend.baseUrl() + "/img/again.png", "", 3, 30);
        StartPageActivity first = launch();
        AppRun.settle(1000);
        assertEquals(View.VISIBLE, first.findViewById(R.id.start_image).getVisibility());

        StartPageActivity second = launch();
        AppRun.settle(1000);
        // Within the same test the second launch shows neither the image nor the skip button,
        // because the first launch already showed this ad.
        assertEquals(View.GONE, second.findViewById(R.id.start_image).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.jump_btn).getVisibility());
        // without an ad the countdown still ends on the home screen
        AppRun.runClock(8000);
        // The intent the start page started once the clock ran on, checked by class name.
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void watchListAndTradeTabsAskForLoginFirst() {
        // Starts MainActivity directly with no intent and no login, so the gated tabs redirect.
        MainActivity main = AppRun.launch(MainActivity.class, null);
        AppRun.settle(500);
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);

        main.selectTab("market");
        AppRun.settle(300);
        assertEquals("market", tabHost.getCurrentTabTag());
        // The market tab switches without starting any other screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.selectTab("elective");
        AppRun.settle(300);
        // The tab stays on market: the elective tab is refused, and LoginActivity is started
        // instead.
        assertEquals("market", tabHost.getCurrentTabTag());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals("com.velnorel.base.ui.login.LoginActivity", login.getComponent().getClassName());

        main.selectTab("trade");
        AppRun.settle(300);
        assertEquals("market", tabHost.getCurrentTabTag());
        Intent tradeLogin = shadowOf(main).getNextStartedActivity();
        // The trade tab starts its exchange list instead of LoginActivity, and it also leaves the
        // current tab on market.
        assertEquals("com.velnorel.trade.ui.TradeExchangeListActivity", tradeLogin.getComponent().getClassName());

        main.selectTab("trends");
        AppRun.settle(300);
        // The trends tab switches without a login.
        assertEquals("trends", tabHost.getCurrentTabTag());
    }
}

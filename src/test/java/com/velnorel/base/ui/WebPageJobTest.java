/*
 * Opens the in-app browser and the agreement screen through their start methods, builds each from
 * the host's last started intent, and checks what the screens show and post. Robolectric's WebView
 * renders nothing, so openPage checks the requested URL and calls the client's onPageFinished by
 * hand, after which the more menu leads to the share sheet. Share tests pick a platform in that
 * sheet, then check the tip or toast shown and that flow.shared recorded no share request. The
 * agreement test listens on the default EventBus for the event the action button posts.
 */
package com.velnorel.base.ui;

import static com.velnorel.base.ui.login.AccountFlow.awaitTip;
import static com.velnorel.base.ui.login.AccountFlow.chooseInLatestDialog;
import static com.velnorel.base.ui.login.AccountFlow.click;
import static com.velnorel.base.ui.login.AccountFlow.findText;
import static com.velnorel.base.ui.login.AccountFlow.idle;
import static com.velnorel.base.ui.login.AccountFlow.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnorel.base.model.eventBus.CommonAgreementActionEvent;
import com.velnorel.base.ui.login.AccountFlow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cc.fentefen.youbiquan.R;

/**
 * Jobs 1 and 5: a web page in the in-app browser and the agreement page; the browser's share
 * button offers the share sheet, and sharing through it reports the share SDK's outcome, asking
 * the server for share credit only when the share succeeded.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobTest {
    private final SharedFlow flow = new SharedFlow();
    private SharedFlow.Host host;

    /** What the agreement page posts when the user agrees. */
    public static class AgreementListener {
        /**
         * Holds each event's type in arrival order; a one-element list proves that exactly one
         * event came.
         */
        final List<Integer> types = new ArrayList<Integer>();

        /**
         * EventBus finds this public annotated method when the listener is registered and, in its
         * default mode, runs it on the posting thread.
         */
        @Subscribe
        public void onAgreed(CommonAgreementActionEvent event) {
            types.add(event.getType());
        }
    }

    @Before
    public void setUp() throws Exception {
        flow.start();
        host = flow.host();
        // on a device the WebView sets up the cookie sync manager the browser uses once a page
        // has loaded; the host's WebView does not
        CookieSyncManager.createInstance(flow.app);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /** Opens the page in the browser as the app's links do, and lets the page finish loading. */
    private CommonBrowserActivity openPage(String title, String url) {
        CommonBrowserActivity.start(host, CommonBrowserActivity.TYPE_NORMAL, title, url);
        CommonBrowserActivity browser = flow.next(host, CommonBrowserActivity.class);
        WebView webView = (WebView) browser.findViewById(R.id.webview);
        // The shadow only records the requested URL; onPageFinished is fired by hand, because
        // without it the more button stays hidden, as openShareSheet asserts.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // Runs whatever onPageFinished posted to the main looper, such as the toolbar menu update.
        idle();
        return browser;
    }

    /** The share sheet, opened from the browser's more button. */
    private Dialog openShareSheet(CommonBrowserActivity browser) {
        assertTrue("the more button shows once the page is loaded",
                browser.getToolbar().getMenu().findItem(R.id.menu_browser_more).isVisible());
        // The more button opens a bottom-sheet list; picking 分享 in it opens the share sheet, which
        // is then the latest dialog.
        tapMenu(browser.getToolbar(), R.id.menu_browser_more);
        chooseInLatestDialog("分享");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    @Test
    public void webPageOpensAndItsShareButtonOffersTheShareSheet() {
        String url = flow.backend.baseUrl() + "/frontend/static/article/7";
        CommonBrowserActivity browser = openPage("市场周报", url);
        // The title given to start must show in the toolbar.
        assertNotNull(findText(browser.getToolbar(), "市场周报"));

        Dialog sheet = openShareSheet(browser);
        View content = sheet.getWindow().getDecorView();
        assertNotNull(findText(content, "分享到"));
        // All four platforms must have a visible label; findText skips hidden views, so a hidden
        // entry would fail here.
        for (String platform : new String[]{"微信", "朋友圈", "QQ", "新浪微博"}) {
            assertNotNull("share sheet offers " + platform, findText(content, platform));
        }

        // cancel closes the sheet and the page stays
        click(content.findViewById(R.id.share_cancel));
        assertFalse(sheet.isShowing());
        assertFalse(browser.isFinishing());
    }

    @Test
    public void browserWithoutAddressClosesAtOnce() {
        CommonBrowserActivity.start(host, CommonBrowserActivity.TYPE_NORMAL, "空", "");
        CommonBrowserActivity browser = flow.next(host, CommonBrowserActivity.class);
        // With an empty address the browser is already finishing once setup has run, before any
        // page is loaded.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void agreementPageLoadsTheRulesAndReportsTheAgreement() {
        AgreementListener listener = new AgreementListener();
        // Registered before the screen starts so the event posted by the click is caught; the
        // finally block unregisters it so it does not stay on the shared default bus for later
        // tests.
        EventBus.getDefault().register(listener);
        try {
            CommonAgreementActivity.start(host, CommonAgreementActivity.TYPE_AGREEMENT);
            CommonAgreementActivity agreement = flow.next(host, CommonAgreementActivity.class);
            assertNotNull(findText(agreement.getToolbar(), "现货交易细则"));
            WebView webView = (WebView) agreement.findViewById(R.id.webView);
            // Only the URL's ending is checked, leaving the host part out of the assertion.
            assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/frontend/static/article/272"));

            TextView action = (TextView) agreement.findViewById(R.id.action_btn);
            assertEquals(View.VISIBLE, action.getVisibility());
            assertEquals("已阅读，去下单", action.getText().toString());
            click(action);
            // A list with one element prints as [type], so this proves a single event carrying the
            // agreement type.
            assertEquals("[" + CommonAgreementActivity.TYPE_AGREEMENT + "]", listener.types.toString());
            assertTrue(agreement.isFinishing());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void sharingThroughTheSheetReportsTheOutcomeAndAsksCreditOnlyOnSuccess() {
        // Unlike the other tests this one logs in before opening the page, so the missing credit
        // request is checked with a user present.
        flow.account("13766000001", "分享达人");
        flow.logIn(host, "13766000001", "secret88");
        CommonBrowserActivity browser = openPage("行情快讯", flow.backend.baseUrl() + "/frontend/static/article/8");

        Dialog sheet = openShareSheet(browser);
        click(findText(sheet.getWindow().getDecorView(), "新浪微博"));
        assertFalse("picking a platform closes the sheet", sheet.isShowing());
        // the share SDK stand-in has no platform to hand the page to: the share fails
        awaitTip(browser, "分享失败");
        assertTrue("no share credit asked for a failed share", flow.shared.shares().isEmpty());
    }

    @Test
    public void platformAppMissingIsToldAndNothingShared() {
        CommonBrowserActivity browser = openPage("公告", flow.backend.baseUrl() + "/frontend/static/article/9");
        Dialog sheet = openShareSheet(browser);
        // No WeChat app is installed under Robolectric, so picking it only shows the install toast
        // and sends no share.
        click(findText(sheet.getWindow().getDecorView(), "微信"));
        assertEquals("您还没有安装微信，请先安装才能分享到微信哦", ShadowToast.getTextOfLatestToast());
        assertTrue(flow.shared.shares().isEmpty());
    }
}

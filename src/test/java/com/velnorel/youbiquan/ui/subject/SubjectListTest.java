/*
 * Tests that open a subject link through CommonSchemeActivity, follow it to SubjectListActivity
 * and check that screen against the subject term "stamps", which is registered on the backend when
 * the class starts. An unregistered term, "none", is expected to show the empty text and to start
 * nothing. The backend is shared by both tests, settled after each and stopped after the last.
 */
package com.velnorel.youbiquan.ui.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.velnorel.youbiquan.AppRun;
import com.velnorel.youbiquan.ui.CommonSchemeActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.StartupRoutes;

/**
 * A subject link lists the subject's items from the server: the first as the header, the others
 * as rows; a subject without items says so.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectListTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
        // Three items are registered; only the first carries an image, served from the backend's
        // own base URL.
        StartupRoutes.of(backend).addSubjectTerm("stamps", "生肖邮票",
                StartupRoutes.item(4, "11", "生肖邮票专题", "十二生肖", backend.baseUrl() + "/img/head.png"),
                StartupRoutes.item(4, "12", "猴票的故事", "一九八零年发行", ""),
                StartupRoutes.item(40, "10001", "藏家访谈", "资深藏家", ""));
    }

    @After
    public void settleAnswers() {
        AppRun.settleAnswers(backend);
    }

    @AfterClass
    public static void stopBackend() {
        AppRun.stopBackend(backend);
    }

    private static Activity openLink(String link) {
        // the app drops a second start of one screen within 800 ms (IntentThrottle)
        AppRun.settle(900);
        // The link arrives as an ACTION_VIEW intent, and AppRun.follow builds the screen that
        // CommonSchemeActivity starts from it.
        Activity scheme = Robolectric.buildActivity(CommonSchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Activity subject = AppRun.follow(scheme);
        assertTrue(subject instanceof SubjectListActivity);
        return subject;
    }

    @Test
    public void aSubjectLinkListsItsItems() {
        Activity subject = openLink("youbiquan://300/stamps");
        assertTrue(AppRun.awaitText(subject, "猴票的故事"));
        // visibleTexts re-reads the screen on each call, so every assertion sees the list after
        // the wait.
        assertTrue(AppRun.visibleTexts(subject).contains("生肖邮票专题"));
        assertTrue(AppRun.visibleTexts(subject).contains("藏家访谈"));
        assertTrue(AppRun.visibleTexts(subject).contains("资深藏家"));
        // The empty text must stay hidden once the items are shown.
        assertFalse(AppRun.visibleTexts(subject).contains("没有内容"));
    }

    @Test
    public void anUnknownSubjectSaysItHasNothing() {
        Activity subject = openLink("youbiquan://300/none");
        assertTrue(AppRun.awaitText(subject, "没有内容"));
        // The empty subject screen starts no further screen.
        assertEquals(null, shadowOf(subject).getNextStartedActivity());
    }
}

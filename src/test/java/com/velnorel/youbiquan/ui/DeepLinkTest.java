/*
 * Checks that a scheme link reaches the screen named by its numeric type, whether it is opened as
 * a browsable VIEW intent or a push notification is clicked. openLink resolves the link through
 * the manifest, requires that CommonSchemeActivity takes it, builds that activity, and returns the
 * intent it started before finishing. The push test takes the app's click handler out of the
 * PushAgent singleton by reflection and feeds it messages. Two tests first let 900 ms pass,
 * because of the app's window for repeated starts.
 */
package com.velnorel.youbiquan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.velnorel.youbiquan.AppRun;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import backend.Backend;

/**
 * Links of the form scheme://type/id, from outside (a web page, another app) and from a push
 * notification, open the screen of their type.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @After
    public void settleAnswers() {
        AppRun.settleAnswers(backend);
    }

    @AfterClass
    public static void stopBackend() {
        AppRun.stopBackend(backend);
    }

    /** Opens the link as the system does: the activity whose intent filter takes it. */
    private static Intent openLink(String link) {
        // BROWSABLE is added as a browser would add it, so only filters that accept links from web
        // pages match.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("no activity takes " + link, info);
        // The link must resolve to CommonSchemeActivity, so a manifest change that sends it
        // elsewhere fails here.
        assertEquals(CommonSchemeActivity.class.getName(), info.activityInfo.name);
        // setup() runs create, start and resume. The activity handles the link during this, and
        // settle(100) lets its posted work run.
        CommonSchemeActivity activity = Robolectric.buildActivity(CommonSchemeActivity.class, view).setup().get();
        AppRun.settle(100);
        assertTrue(activity.isFinishing());
        // Returns null when the activity finished without starting anything, which
        // aLinkWithoutAnIdOpensNothing relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheScreenOfTheirType() {
        // Waits past the repeat-start window before the first link. The links that follow open
        // different screens, so they need no wait between them.
        AppRun.settle(900);
        Intent user = openLink("youbiquan://40/10001");
        assertEquals("com.velnorel.youbiquan.ui.user.UserProfilesActivity", user.getComponent().getClassName());
        assertEquals(10001L, user.getLongExtra("extra_uid", 0));

        Intent group = openLink("youbiquan://30/7");
        assertEquals("com.velnorel.youbiquan.ui.group.GroupDetailActivity", group.getComponent().getClassName());
        assertEquals(7L, group.getLongExtra("extra_group_id", 0));

        Intent subject = openLink("youbiquan://300/collect");
        assertEquals("com.velnorel.youbiquan.ui.subject.SubjectListActivity", subject.getComponent().getClassName());
        // For type 300 the path stays a string, so collect arrives as extra_type.
        assertEquals("collect", subject.getStringExtra("extra_type"));

        // a type the app does not know starts the app from its launcher
        Intent unknown = openLink("youbiquan://999/1");
        assertEquals(StartPageActivity.class.getName(), unknown.getComponent().getClassName());
    }

    @Test
    public void aLinkWithoutAnIdOpensNothing() {
        // The link carries a type but no path, so CommonSchemeActivity finishes without starting
        // any screen.
        assertNull(openLink("youbiquan://30"));
    }

    private static UmengNotificationClickHandler clickHandler(Application app) throws Exception {
        // Reads the private handler field off the PushAgent instance, so the test runs the handler
        // the app registered. It throws NoSuchFieldException if that field is missing.
        Field field = PushAgent.class.getDeclaredField("notificationClickHandler");
        field.setAccessible(true);
        return (UmengNotificationClickHandler) field.get(PushAgent.getInstance(app));
    }

    @Test
    public void pushClicksOpenTheirScreenOrTheUpdate() throws Exception {
        // the app drops a second start of one screen within 800 ms (IntentThrottle)
        AppRun.settle(900);
        Application app = RuntimeEnvironment.getApplication();
        UMessage message = new UMessage();
        // Marks the message as clicked rather than dismissed.
        message.clickOrDismiss = true;
        message.extra.put("objType", "40");
        // objType and objId carry the same type and id as a link: type 40 with id 10002 ends as
        // extra_uid 10002.
        message.extra.put("objId", "10002");
        clickHandler(app).handleMessage(app, message);
        // The handler starts from the application context, so the intent is read from the
        // application's shadow.
        Intent user = shadowOf(app).getNextStartedActivity();
        assertEquals("com.velnorel.youbiquan.ui.user.UserProfilesActivity", user.getComponent().getClassName());
        assertEquals(10002L, user.getLongExtra("extra_uid", 0));

        UMessage update = new UMessage();
        update.clickOrDismiss = true;
        update.text = "修复问题\\n提升速度";
        // Type 1000 opens no screen of its own. It starts MainActivity with extra_obj_type 1000
        // and the version passed on, with objId holding the package URL.
        update.extra.put("objType", "1000");
        update.extra.put("objId", backend.baseUrl() + "/app/app-53.apk");
        update.extra.put("version", "2.5.6");
        clickHandler(app).handleMessage(app, update);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1000, main.getIntExtra("extra_obj_type", 0));
        assertEquals("2.5.6", main.getStringExtra("version"));
    }
}

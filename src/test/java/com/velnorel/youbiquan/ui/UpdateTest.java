/*
 * Tests the update offer through Umeng's OnlineConfigAgent: offer writes five config keys,
 * MainActivity is launched, and the dialog ShadowDialog saw last is checked. After every test,
 * clearConfig settles the backend and sets all five keys back to null so no offer carries into the
 * next test. The download tests grant storage, tap update and accept the mobile-data question,
 * then poll the clock until another dialog has replaced the question and closed. The push test
 * gives the offer through intent extras instead of the config.
 */
package com.velnorel.youbiquan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.umeng.onlineconfig.OnlineConfigAgent;
import com.velnorel.youbiquan.AppRun;
import com.velnorel.youbiquan.widget.UpdateDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.util.StorageDirs;
import backend.Backend;

/**
 * The update offered by the online config: a newer version code than the installed one (52)
 * shows the update dialog when the home screen opens; the same version code does not. Its update
 * button downloads the package the config names into the download folder, under a progress dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppRun.stopBackend(backend);
    }

    private static void offer(String versionCode) {
        // Switches the offer on. The version code set next is what gets compared with the
        // installed 52.
        OnlineConfigAgent.setConfigParam("isOpenUpdate", "1");
        OnlineConfigAgent.setConfigParam("updateVersionCode", versionCode);
        OnlineConfigAgent.setConfigParam("updateVersionName", "2.5.6");
        // A literal backslash and n, which the dialog is expected to show as a real line break.
        OnlineConfigAgent.setConfigParam("updateExplain", "修复问题\\n提升速度");
        // The package URL is on the backend, so the backend serves the download.
        OnlineConfigAgent.setConfigParam("newVersionUrl", backend.baseUrl() + "/app/app-53.apk");
    }

    @After
    public void clearConfig() {
        AppRun.settleAnswers(backend);
        // The same five keys that offer sets.
        for (String key : new String[]{"isOpenUpdate", "updateVersionCode", "updateVersionName", "updateExplain", "newVersionUrl"}) {
            OnlineConfigAgent.setConfigParam(key, null);
        }
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialog() {
        // 53 is above the installed 52, so the dialog is offered.
        offer("53");
        MainActivity main = AppRun.launch(MainActivity.class, null);
        AppRun.settle(300);

        // The dialog created last, so the update dialog must be the last one shown on start.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        assertTrue(dialog.isShowing());
        assertTrue(AppRun.visibleTexts(main).toString(), AppRun.visibleTexts(main).contains("修复问题\n提升速度"));

        // Cancel closes the dialog and starts nothing else.
        dialog.findViewById(cc.fentefen.youbiquan.R.id.dialog_update_cancel_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theUpdateButtonDownloadsTheNewVersion() throws Exception {
        // Granted up front so that the update button leads to the download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        offer("53");
        MainActivity main = AppRun.launch(MainActivity.class, null);
        AppRun.settle(300);

        ShadowDialog.getLatestDialog().findViewById(cc.fentefen.youbiquan.R.id.dialog_update_ok_btn).performClick();
        // on mobile data the app asks before it downloads
        Dialog ask = ShadowDialog.getLatestDialog();
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog progress = ask;
        // The loop keeps going while the latest dialog is still the question or is still showing.
        // It runs at most 100 steps of 300 ms, 30 s of clock in all.
        for (int i = 0; i < 100 && (progress == ask || progress.isShowing()); i++) {
            AppRun.runClock(300);
            progress = ShadowDialog.getLatestDialog();
        }
        // The title joins the app name with V and the version name from updateVersionName.
        assertEquals(main.getString(cc.fentefen.youbiquan.R.string.app_name) + "V2.5.6版本",
                ((TextView) progress.findViewById(cc.fentefen.youbiquan.R.id.version_tv)).getText().toString());
        // the dialog closes once the download reaches 100 (its text may still show the tick before)
        assertFalse(progress.isShowing());
        File apk = new File(StorageDirs.getDownloadDir(main), "youbiquan2.5.6.apk");
        // The file is named from the version name, and its content must equal the server's body:
        // the 10 characters app-53.apk repeated 4096 times, 40960 bytes.
        assertEquals("app-53.apk".repeat(4096), new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFailedDownloadClosesTheProgressDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        offer("53");
        // Set after offer, so only the URL changes, to a path with no package.
        OnlineConfigAgent.setConfigParam("newVersionUrl", backend.baseUrl() + "/missing/app-53.apk");
        MainActivity main = AppRun.launch(MainActivity.class, null);
        AppRun.settle(300);

        ShadowDialog.getLatestDialog().findViewById(cc.fentefen.youbiquan.R.id.dialog_update_ok_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog progress = ask;
        for (int i = 0; i < 100 && (progress == ask || progress.isShowing()); i++) {
            AppRun.runClock(300);
            progress = ShadowDialog.getLatestDialog();
        }
        // the server answers 404: the dialog closes all the same and no file is left behind
        assertTrue(progress != ask);
        assertFalse("progress dialog still showing", progress.isShowing());
        // No partial package is left in the download folder.
        assertFalse(new File(StorageDirs.getDownloadDir(main), "youbiquan2.5.6.apk").exists());
    }

    @Test
    public void theInstalledVersionShowsNoDialog() {
        // Equal to the installed version code, so no update is offered.
        offer("52");
        AppRun.launch(MainActivity.class, null);
        AppRun.settle(300);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog may return null here, and instanceof on null is false, so this passes
        // with no dialog or with some other dialog.
        assertFalse(dialog instanceof UpdateDialog);
    }

    @Test
    public void anUpdatePushOpensTheDialog() {
        android.content.Intent intent = new android.content.Intent();
        intent.putExtra("extra_is_need_start_activity", true);
        intent.putExtra("extra_obj_type", 1000);
        // These extras match what the update push starts MainActivity with. No config offer is
        // set, so the dialog can only come from the intent.
        intent.putExtra("extra_obj_id", backend.baseUrl() + "/app/app-53.apk");
        intent.putExtra("version", "2.5.6");
        intent.putExtra("updateContent", "新版本");
        MainActivity main = AppRun.launch(MainActivity.class, intent);
        AppRun.settle(300);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        // The dialog shows updateContent from the intent as its text.
        assertEquals(true, AppRun.visibleTexts(main).contains("新版本"));
    }
}

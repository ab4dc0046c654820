/*
 * Checks the path from the in-app browser to the full-screen picture viewer. pictureOnServer
 * writes a generated JPEG, uploads it through ImageUploader and returns the address the server
 * serves it from. tapPictureOnPage opens CommonBrowserActivity and ends its page load by hand. It
 * then calls the page's openImage bridge with the picture addresses, as the page's script would,
 * and returns the ShowPicsActivity that this launches. The tests check the count label, the loaded
 * picture, saving through the download button, the failure toast for an address the server lacks,
 * and the share sheet.
 */
package com.velnorel.base.ui;

import static com.velnorel.base.ui.login.AccountFlow.advance;
import static com.velnorel.base.ui.login.AccountFlow.click;
import static com.velnorel.base.ui.login.AccountFlow.idle;
import static com.velnorel.base.ui.login.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnorel.base.ui.login.AccountFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

import app.util.ImageUploader;
import backend.UserRoutes;
import cc.fentefen.youbiquan.R;

/**
 * Job 3: a picture of a web page tapped in the in-app browser opens full screen and is saved to
 * the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowPicsJobTest {
    private static final String SAVED = "图片已成功保存至:";
    private final SharedFlow flow = new SharedFlow();
    private SharedFlow.Host host;

    @Before
    public void setUp() throws Exception {
        flow.start();
        host = flow.host();
        CookieSyncManager.createInstance(flow.app);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /** A picture the server holds, put there through the app's uploader; its address. */
    private String pictureOnServer() throws Exception {
        // A 300 × 200 JPEG in the app's files directory.
        File file = SharedFlow.picture(flow.app.getFilesDir(), "stamp.jpg", 300, 200);
        // Null until a callback runs; on error it holds "", so the wait also ends, and the
        // assertions below then fail.
        final String[] done = new String[1];
        new ImageUploader().upload(host, file.getAbsolutePath(), "youbiquan", new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(String remoteUrl) {
                done[0] = remoteUrl;
            }

            @Override
            public void onError() {
                done[0] = "";
            }
        });
        waitFor("the upload", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return done[0] != null;
            }
        });
        // Exactly one stored file shows that the upload reached the server once.
        assertEquals(1, flow.backend.users().fileKeys().size());
        // the address the uploader hands back is where the server serves the picture
        assertEquals(flow.backend.baseUrl() + UserRoutes.FILE_PATH + flow.backend.users().fileKeys().get(0), done[0]);
        return done[0];
    }

    /** The browser showing a page, whose pictures the user taps (the page's script calls the bridge). */
    private ShowPicsActivity tapPictureOnPage(String... pictures) throws Exception {
        String page = flow.backend.baseUrl() + "/frontend/static/article/11";
        CommonBrowserActivity.start(host, CommonBrowserActivity.TYPE_NORMAL, "图文", page);
        CommonBrowserActivity browser = flow.next(host, CommonBrowserActivity.class);
        WebView webView = (WebView) browser.findViewById(R.id.webview);
        // Robolectric's WebView loads no page, so the client's page-finished step is run by hand,
        // and idle() runs whatever it posted.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        idle();
        Object bridge = shadowOf(webView).getJavascriptInterface("imagelistner");
        assertNotNull("the page's picture bridge", bridge);
        // Reflection is used because the bridge's class is not visible here; setAccessible allows
        // a method of a non-public class. The 0 passed below is the index of the tapped picture
        // among the addresses.
        Method openImage = bridge.getClass().getMethod("openImage", int.class, String[].class);
        openImage.setAccessible(true);
        openImage.invoke(bridge, 0, pictures);
        // Moves the clock 300 ms so that work scheduled after the tap runs before the launched
        // viewer is looked for.
        advance(300);
        return flow.next(browser, ShowPicsActivity.class);
    }

    @Test
    public void tappedPictureShowsFullScreenAndIsSaved() throws Exception {
        String url = pictureOnServer();
        ShowPicsActivity viewer = tapPictureOnPage(url);

        // The count label reads index/total; with one address it is "1/1".
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.pic_count)).getText().toString());
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.photo_view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        // the user sees the picture, then saves it
        waitFor("the picture", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                ViewGroup page = (ViewGroup) pager.getChildAt(0);
                // The page's ImageView gets a drawable only once the picture has loaded.
                return page != null && ((ImageView) page.getChildAt(0)).getDrawable() != null;
            }
        });

        click(viewer.findViewById(R.id.download_btn));
        waitFor("the saved picture", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                String toast = ShadowToast.getTextOfLatestToast();
                // It waits for either toast, so a failed save ends the wait and then fails on the
                // toast's text.
                return toast != null && (toast.startsWith(SAVED) || toast.equals("图片保存失败"));
            }
        });
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(SAVED));
        // The toast ends with the saved file's path, right after the prefix.
        File saved = new File(toast.substring(SAVED.length()));
        assertTrue(saved.isFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decodes only the bounds; a positive width shows that the file is a readable picture.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getAbsolutePath(), bounds);
        assertTrue("a picture was saved", bounds.outWidth > 0);
    }

    @Test
    public void pictureTheServerDoesNotHoldIsNotSaved() throws Exception {
        // An address under the server's file path that no upload created.
        ShowPicsActivity viewer = tapPictureOnPage(flow.backend.baseUrl() + UserRoutes.FILE_PATH + "youbiquan/none.jpg");
        click(viewer.findViewById(R.id.download_btn));
        waitFor("the failure", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return "图片保存失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void shareButtonOffersTheShareSheet() throws Exception {
        ShowPicsActivity viewer = tapPictureOnPage(pictureOnServer());
        click(viewer.findViewById(R.id.share_btn));
        // The share sheet is the newest dialog after the tap.
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        assertTrue(sheet.isShowing());
        View content = sheet.getWindow().getDecorView();
        assertNotNull(AccountFlow.findText(content, "朋友圈"));
        assertNotNull(AccountFlow.findText(content, "新浪微博"));
    }
}

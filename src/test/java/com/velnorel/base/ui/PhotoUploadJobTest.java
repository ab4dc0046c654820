/*
 * Runs the photo flow end to end. A ContentProvider registered under the MediaStore authority
 * serves images that the test writes as real picture files. The host screen from SharedFlow opens
 * PhotoSelectActivity through checkPhotoPermissions. The test ticks grid cells, previews and
 * confirms, then uploads the returned paths with ImageUploader to the flow's backend.
 * PhotoSelection.selectedPhotos is static state read by picker, preview and test, so it is cleared
 * before and after each test. The second test sets a limit of one and checks that a second tick is
 * refused and that finishing without confirming empties the selection.
 */
package com.velnorel.base.ui;

import static com.velnorel.base.ui.login.AccountFlow.click;
import static com.velnorel.base.ui.login.AccountFlow.idle;
import static com.velnorel.base.ui.login.AccountFlow.tapMenu;
import static com.velnorel.base.ui.login.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velnorel.base.ui.login.AccountFlow;
import com.velnorel.base.ui.photo.PhotoPreviewActivity;
import com.velnorel.base.ui.photo.PhotoSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.ImageUploader;
import app.util.PhotoSelection;
import backend.UserRoutes;
import cc.fentefen.youbiquan.R;

/**
 * Job 2: pick two photos from the device's images, preview them, upload them; the server holds
 * both files.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadJobTest {
    /**
     * Request code for starting the picker; the started intent must carry it back.
     */
    private static final int PICK = 100;
    /**
     * Started in setUp and stopped in tearDown; supplies the application, the host screen and the
     * backend.
     */
    private final SharedFlow flow = new SharedFlow();
    private SharedFlow.Host host;

    /** The device's image store as the photo picker reads it: folder name and file path. */
    public static class Images extends ContentProvider {
        /**
         * Static so that rows inserted through the resolver in addImage reach whichever provider
         * instance answers the picker; each entry is folder name then file path.
         */
        static final List<String[]> rows = new ArrayList<String[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the requested projection; any column other than folder name or path
            // is left null.
            MatrixCursor cursor = new MatrixCursor(projection);
            // newest first, as the picker asks
            for (int i = rows.size() - 1; i >= 0; i--) {
                // A fresh value array per row, filled only where the projection asks for a known
                // column.
                Object[] values = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    if (MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(projection[c])) {
                        values[c] = rows.get(i)[0];
                    } else if (MediaStore.Images.Media.DATA.equals(projection[c])) {
                        values[c] = rows.get(i)[1];
                    }
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new String[]{values.getAsString(MediaStore.Images.Media.BUCKET_DISPLAY_NAME),
                    values.getAsString(MediaStore.Images.Media.DATA)});
            // Returns the uri with the new row count appended, e.g. .../3 after the third insert.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        flow.start();
        // Rows and selection are static, so both are reset before the provider is registered and
        // the host opens anything.
        Images.rows.clear();
        PhotoSelection.selectedPhotos.clear();
        // Registers the provider under MediaStore.AUTHORITY so queries on EXTERNAL_CONTENT_URI
        // reach it.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        host = flow.host();
    }

    @After
    public void tearDown() {
        // Cleared again so a selection left here does not reach the next test.
        PhotoSelection.selectedPhotos.clear();
        flow.stop();
    }

    private File addImage(String folder, String name, int width, int height) throws Exception {
        // Writes a real picture of the given size under DCIM/<folder> in the app's files dir, so
        // the uploaded bytes decode later, then registers its folder and absolute path through the
        // resolver.
        File file = SharedFlow.picture(new File(flow.app.getFilesDir(), "DCIM/" + folder), name, width, height);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        flow.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** The photo picker, opened as the app's screens open it, with the device's images shown. */
    private PhotoSelectActivity openPicker(final int expectedCells) {
        // checkPhotoPermissions must return true and start the picker for result with a limit of 9
        // under PICK; the picker is then built from that very intent.
        assertTrue(host.checkPhotoPermissions(host, 9, PICK));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("the picker", started);
        assertEquals(PICK, started.requestCode);
        final PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, started.intent)
                .setup().get();
        final GridView grid = (GridView) picker.findViewById(R.id.gridView);
        // Image loading is awaited; the count includes the camera cell, so three images give four
        // cells.
        waitFor("the device's images", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == expectedCells;
            }
        });
        return picker;
    }

    /** Taps the tick of the photo in the given grid cell (cell 0 is the camera). */
    private static void tick(PhotoSelectActivity picker, int cell) {
        GridView grid = (GridView) picker.findViewById(R.id.gridView);
        ListAdapter adapter = grid.getAdapter();
        // A new cell view is built for the position and its select icon clicked; the effect is
        // read back from PhotoSelection.selectedPhotos.
        View view = adapter.getView(cell, null, grid);
        click(view.findViewById(R.id.select_icon));
    }

    @Test
    public void twoPickedPhotosArePreviewedAndBothUploaded() throws Exception {
        addImage("Camera", "stamp1.jpg", 640, 480);
        addImage("Camera", "stamp2.jpg", 480, 640);
        addImage("Screenshots", "shot.jpg", 320, 320);

        // Three images plus the camera cell make four cells; ticking cells 1 and 2 picks two
        // images.
        PhotoSelectActivity picker = openPicker(4);
        tick(picker, 1);
        tick(picker, 2);
        // Copied now, before preview and confirmation, so the final result can be compared with
        // what was ticked.
        List<String> chosen = new ArrayList<String>(PhotoSelection.selectedPhotos);
        assertEquals(2, chosen.size());
        // Menu item 1 shows the picked count against the limit, 2 of 9.
        assertTrue(picker.getToolbar().getMenu().findItem(1).getTitle().toString().equals("完成(2/9)"));

        // preview what is ticked, and confirm it there
        TextView preview = (TextView) picker.findViewById(R.id.preview_tv);
        assertTrue(preview.isEnabled());
        click(preview);
        // Each activity is driven separately: the preview is built from the intent the picker
        // started, and its result is later handed back to the picker by hand.
        ShadowActivity.IntentForResult previewStart = shadowOf(picker).getNextStartedActivityForResult();
        assertNotNull(previewStart);
        PhotoPreviewActivity previewScreen = Robolectric.buildActivity(PhotoPreviewActivity.class,
                previewStart.intent).setup().get();
        idle();
        assertEquals("1/2", ((TextView) previewScreen.findViewById(R.id.photo_count_tv)).getText().toString());
        // The first previewed photo shows as selected, matching the ticked state.
        assertTrue(previewScreen.findViewById(R.id.checkBox).isSelected());
        tapMenu(previewScreen.getToolbar(), 1);
        assertTrue(previewScreen.isFinishing());
        // Confirming in the preview finishes it without starting anything further.
        ShadowActivity.IntentForResult none = shadowOf(previewScreen).getNextStartedActivityForResult();
        assertNull(none);
        shadowOf(picker).receiveResult(previewStart.intent, shadowOf(previewScreen).getResultCode(),
                shadowOf(previewScreen).getResultIntent());
        idle();

        // done: the picked paths go back to the screen that asked
        tapMenu(picker.getToolbar(), 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        @SuppressWarnings("unchecked")
        ArrayList<String> photos = (ArrayList<String>) result.getSerializableExtra("result_photos");
        // The paths must come back in the same order as they were ticked.
        assertEquals(chosen, photos);

        // and that screen uploads them
        final String[] uploaded = new String[1];
        final boolean[] failed = new boolean[1];
        // The paths are uploaded under the youbiquan prefix, which the stored keys must start
        // with.
        new ImageUploader().uploadAll(host, photos, "youbiquan", new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(String remoteUrl) {
                uploaded[0] = remoteUrl;
            }

            @Override
            public void onError() {
                failed[0] = true;
            }
        });
        // Stops on success or failure, so a failure shows in the assertion below rather than as a
        // timeout.
        waitFor("the upload", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return uploaded[0] != null || failed[0];
            }
        });
        assertFalse("upload failed", failed[0]);

        UserRoutes users = flow.backend.users();
        List<String> keys = users.fileKeys();
        assertEquals(2, keys.size());
        // The success value joins one remote URL per photo with commas, in the order of the
        // backend's file keys, and each URL ends with its key.
        String[] urls = uploaded[0].split(",");
        assertEquals(2, urls.length);
        for (int i = 0; i < 2; i++) {
            String key = keys.get(i);
            assertTrue(key, key.startsWith("youbiquan/"));
            assertTrue(urls[i], urls[i].endsWith("/" + key));
            byte[] bytes = users.file(key);
            assertNotNull(bytes);
            // Decoding only the bounds checks that the stored bytes form a picture without
            // allocating pixels; a positive width and height mean it decoded.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            assertTrue("the server holds a picture", bounds.outWidth > 0 && bounds.outHeight > 0);
        }
    }

    @Test
    public void pickingBeyondTheLimitIsRefused() throws Exception {
        addImage("Camera", "a.jpg", 100, 100);
        addImage("Camera", "b.jpg", 100, 100);
        // A limit of 1 this time; two images plus the camera cell give three cells.
        assertTrue(host.checkPhotoPermissions(host, 1, PICK));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        final PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, started.intent)
                .setup().get();
        final GridView grid = (GridView) picker.findViewById(R.id.gridView);
        waitFor("the device's images", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
            }
        });
        tick(picker, 1);
        tick(picker, 2);
        // The second tick is refused: one photo stays selected and the limit message is toasted.
        assertEquals(1, PhotoSelection.selectedPhotos.size());
        assertEquals("不能超过1张图片", ShadowToast.getTextOfLatestToast());

        // leaving without confirming drops the selection
        picker.finish();
        assertTrue(PhotoSelection.selectedPhotos.isEmpty());
    }
}

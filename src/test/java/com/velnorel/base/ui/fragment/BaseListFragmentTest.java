/*
 * Tests BaseListFragment's paging by feeding responses straight into its ListDataCallback, with no
 * network involved. setUp hosts a TextListFragment in a plain FragmentActivity. It then builds the
 * callback bound to that fragment, with its adapter, an empty-list message and an alert icon. Each
 * test calls onResponse, loadNextPage and onRefresh in the order a scrolling user would cause
 * them. It checks the adapter's items, the startPos cursor, pageIndex, the footer count and
 * whether the alert shows.
 */
package com.velnorel.base.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.widget.pullToRefresh.base.RefreshableListView;
import com.zx.datamodels.common.response.DataResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cc.fentefen.youbiquan.R;
import widget.adapter.BaseFeedAdapter;

/**
 * Paging of BaseListFragment: the first page replaces the rows, later pages append, the cursor
 * follows each response, an ended response drops the footer and a refresh starts over.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseListFragmentTest {

    /**
     * The smallest concrete list fragment: initData only attaches the adapter, so the paging under
     * test comes from the base class.
     */
    public static class TextListFragment extends BaseListFragment {
        /**
         * Each row becomes a fresh TextView showing its string; the tests read rows through
         * getItems rather than through these views.
         */
        final BaseFeedAdapter<String> adapter = new BaseFeedAdapter<String>(null) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(parent.getContext());
                view.setText(getItem(position));
                return view;
            }
        };

        @Override
        protected void initData() {
            listView.setAdapter(adapter);
        }
    }

    private TextListFragment fragment;
    private BaseListFragment.ListDataCallback<DataResponse<List<String>>> callback;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new TextListFragment();
        // commitNow adds the fragment at once, so its listView and alertView exist before the
        // callback below is built against them.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // The qualified fragment.new binds the callback to this fragment, whose adapter, cursor,
        // footer and alert view it updates.
        callback = fragment.new ListDataCallback<DataResponse<List<String>>>(fragment.adapter,
                "暂无数据", R.drawable.app_alert_common) {
        };
    }

    /**
     * Wraps the rows in a success response carrying the next cursor and the ended flag, the values
     * the callback reads.
     */
    private static DataResponse<List<String>> page(List<String> rows, String startPos, boolean ended) {
        DataResponse<List<String>> response = DataResponse.buildSuccess(rows);
        response.setStartPos(startPos);
        response.setEnded(ended);
        return response;
    }

    @Test
    public void pagesAppendUntilTheEndAndRefreshStartsOver() {
        // The footer count before any response, so the test can check it against the count after
        // the last page.
        int footers = fragment.listView.getFooterViewsCount();

        // First page: the rows replace what was there, the cursor becomes "2", and the footer
        // stays because the page has not ended.
        callback.onResponse(page(Arrays.asList("a", "b"), "2", false));
        assertEquals(Arrays.asList("a", "b"), fragment.adapter.getItems());
        assertEquals("2", fragment.startPos);
        assertEquals(footers, fragment.listView.getFooterViewsCount());

        // loadNextPage raises pageIndex from 0 to 1, so the next response appends c instead of
        // replacing the rows.
        fragment.loadNextPage();
        assertEquals(1, fragment.pageIndex);
        callback.onResponse(page(Arrays.asList("c"), "3", true));
        assertEquals(Arrays.asList("a", "b", "c"), fragment.adapter.getItems());
        assertEquals("3", fragment.startPos);
        // The last page takes the footer away.
        assertEquals(footers - 1, fragment.listView.getFooterViewsCount());

        // onRefresh sets pageIndex back to 0 and clears startPos, so the next response replaces a,
        // b, c with d alone and the alert stays hidden.
        fragment.onRefresh();
        assertEquals(0, fragment.pageIndex);
        assertNull(fragment.startPos);
        callback.onResponse(page(Arrays.asList("d"), "1", false));
        assertEquals(Arrays.asList("d"), fragment.adapter.getItems());
        assertFalse(fragment.alertView.isAlertVisible());
    }

    @Test
    public void anEmptyFirstPageShowsTheAlertButAnEmptyLaterPageKeepsTheRows() {
        // An empty, ended response on page 0 leaves nothing to show, so the alert appears.
        callback.onResponse(page(Collections.<String>emptyList(), null, true));
        assertTrue(fragment.alertView.isAlertVisible());

        // One row on page 0 hides the alert again; then an empty, ended page 1 leaves that row in
        // place and the alert hidden.
        callback.onResponse(page(Arrays.asList("a"), "1", false));
        fragment.loadNextPage();
        callback.onResponse(page(Collections.<String>emptyList(), "1", true));
        assertEquals(Arrays.asList("a"), fragment.adapter.getItems());
        assertFalse(fragment.alertView.isAlertVisible());
    }

    @Test
    public void pullingUpPastTheBottomReachesThePullUpListener() {
        final boolean[] refreshed = {false};
        fragment.listView.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateListener() {
            public void onRefresh() { refreshed[0] = true; }
            public void onRefreshFinished() { }
        });
        fragment.listView.setBottomContentView(R.layout.app_widget_list_pull_refresh_headview);
        // Sixty rows, enough for the list to have a bottom edge to scroll to.
        callback.onResponse(page(Collections.nCopies(60, "row"), "60", false));
        // the last row shown, the list at its bottom edge; then a drag upwards past it
        fragment.listView.setSelection(fragment.listView.getCount() - 3);
        // Lets the selection be laid out before the touches, so the list is at its bottom when the
        // drag starts.
        ShadowLooper.idleMainLooper();
        // The events share one time as both down time and event time, so they form one gesture.
        long t = SystemClock.uptimeMillis();
        // Each step is an action and a y; x stays at 100, and y runs 300, 250, -400, -400, a
        // 700-pixel drag upward.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 250},
                {MotionEvent.ACTION_MOVE, -400}, {MotionEvent.ACTION_UP, -400}}) {
            // The arguments are down time, event time, action, x, y and meta state 0.
            fragment.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
        }
        assertTrue(refreshed[0]);
    }
}

package com.velnorel.base.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zx.datamodels.common.response.DataResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    public static class TextListFragment extends BaseListFragment {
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
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        callback = fragment.new ListDataCallback<DataResponse<List<String>>>(fragment.adapter,
                "暂无数据", R.drawable.app_alert_common) {
        };
    }

    private static DataResponse<List<String>> page(List<String> rows, String startPos, boolean ended) {
        DataResponse<List<String>> response = DataResponse.buildSuccess(rows);
        response.setStartPos(startPos);
        response.setEnded(ended);
        return response;
    }

    @Test
    public void pagesAppendUntilTheEndAndRefreshStartsOver() {
        int footers = fragment.listView.getFooterViewsCount();

        callback.onResponse(page(Arrays.asList("a", "b"), "2", false));
        assertEquals(Arrays.asList("a", "b"), fragment.adapter.getItems());
        assertEquals("2", fragment.startPos);
        assertEquals(footers, fragment.listView.getFooterViewsCount());

        fragment.loadNextPage();
        assertEquals(1, fragment.pageIndex);
        callback.onResponse(page(Arrays.asList("c"), "3", true));
        assertEquals(Arrays.asList("a", "b", "c"), fragment.adapter.getItems());
        assertEquals("3", fragment.startPos);
        // The last page takes the footer away.
        assertEquals(footers - 1, fragment.listView.getFooterViewsCount());

        fragment.onRefresh();
        assertEquals(0, fragment.pageIndex);
        assertNull(fragment.startPos);
        callback.onResponse(page(Arrays.asList("d"), "1", false));
        assertEquals(Arrays.asList("d"), fragment.adapter.getItems());
        assertFalse(fragment.alertView.isAlertVisible());
    }

    @Test
    public void anEmptyFirstPageShowsTheAlertButAnEmptyLaterPageKeepsTheRows() {
        callback.onResponse(page(Collections.<String>emptyList(), null, true));
        assertTrue(fragment.alertView.isAlertVisible());

        callback.onResponse(page(Arrays.asList("a"), "1", false));
        fragment.loadNextPage();
        callback.onResponse(page(Collections.<String>emptyList(), "1", true));
        assertEquals(Arrays.asList("a"), fragment.adapter.getItems());
        assertFalse(fragment.alertView.isAlertVisible());
    }
}

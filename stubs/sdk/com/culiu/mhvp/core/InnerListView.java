// Stand-in for MagicHeaderViewPager's InnerListView (com.culiu.mhvp, not on Maven Central): the
// ListView of one page. It registers with the outer pager, reports how far it is scrolled, and
// shows a custom empty view (with a minimum height and a fill colour) below its rows while its
// adapter has no rows.
package com.culiu.mhvp.core;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class InnerListView extends ListView implements InnerScroller {

    private ListAdapter innerAdapter;
    private FrameLayout emptyWrapper;
    private View customEmptyView;

    private final DataSetObserver emptyObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onInvalidated() {
            updateEmptyView();
        }
    };

    public InnerListView(Context context) {
        super(context);
    }

    public InnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOuterScroller(OuterScroller outerScroller, int pageIndex) {
        if (outerScroller != null) {
            outerScroller.registerInnerScroller(pageIndex, this);
        }
    }

    @Override
    public int getInnerScrollY() {
        if (getChildCount() == 0) {
            return 0;
        }
        View first = getChildAt(0);
        return getFirstVisiblePosition() * first.getHeight() + getPaddingTop() - first.getTop();
    }

    /** The list's wrapper of the adapter the caller set. */
    public WrappedAdapter getInnerAdapter() {
        return new WrappedAdapter(innerAdapter);
    }

    public static class WrappedAdapter {
        private final ListAdapter adapter;

        WrappedAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        /** The adapter the caller set, without the header and footer rows. */
        public ListAdapter getAdapter() {
            return adapter;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (innerAdapter != null) {
            innerAdapter.unregisterDataSetObserver(emptyObserver);
        }
        innerAdapter = adapter;
        if (innerAdapter != null) {
            innerAdapter.registerDataSetObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        updateEmptyView();
    }

    /** Shown as the last row while the adapter has no rows. */
    public void setCustomEmptyView(View emptyView) {
        if (emptyWrapper == null) {
            emptyWrapper = new FrameLayout(getContext());
            addFooterView(emptyWrapper, null, false);
        }
        emptyWrapper.removeAllViews();
        customEmptyView = emptyView;
        if (emptyView != null) {
            emptyWrapper.addView(emptyView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        updateEmptyView();
    }

    /** The custom empty view is at least height plus extraHeight pixels tall. */
    public void setCustomEmptyViewHeight(int height, int extraHeight) {
        if (customEmptyView != null) {
            customEmptyView.setMinimumHeight(height + extraHeight);
        }
    }

    /** Colour of the area the custom empty view fills. */
    public void setContentAutoCompletionColor(int color) {
        if (emptyWrapper != null) {
            emptyWrapper.setBackgroundColor(color);
        }
    }

    private void updateEmptyView() {
        if (customEmptyView != null) {
            boolean empty = innerAdapter == null || innerAdapter.getCount() == 0;
            customEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }
}

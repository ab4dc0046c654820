// Stand-in for MagicHeaderViewPager (com.culiu.mhvp, not on Maven Central): a header, a row of
// tab titles and a ViewPager of pages, stacked vertically. The header stays in place (it does not
// scroll away with the pages), so its scroll offset is always 0.
package com.culiu.mhvp.core;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class MagicHeaderViewPager extends LinearLayout implements OuterScroller {

    private final LinearLayout headerContainer;
    private final LinearLayout tabStrip;
    private final ViewPager viewPager;
    private final SparseArray<InnerScroller> innerScrollers = new SparseArray<InnerScroller>();
    private int selectedIndex;

    public MagicHeaderViewPager(Context context) {
        this(context, null);
    }

    public MagicHeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(VERTICAL);
        addView(headerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewPager = new ViewPager(context);
        // FragmentPagerAdapter needs a container id.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    /** Shows one tab per title; tapping a tab shows its page. */
    public void setTabs(List<String> titles, int selected) {
        tabStrip.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            tabStrip.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        selectedIndex = selected;
        if (viewPager.getAdapter() != null && selected < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(selected, false);
        }
        selectTab(selected);
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        if (adapter instanceof OuterPagerAdapter) {
            ((OuterPagerAdapter) adapter).setPageOuterScroller(this);
        }
        viewPager.setAdapter(adapter);
        if (selectedIndex < adapter.getCount()) {
            viewPager.setCurrentItem(selectedIndex, false);
        }
    }

    public void addHeaderView(ViewGroup header) {
        headerContainer.addView(header);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    /** How far the header has scrolled away: always 0, the header stays in place. */
    public int getTempScrollY() {
        return 0;
    }

    /** The inner scroller of the page on screen, or null before that page has its list. */
    public InnerScroller getCurrentInnerScroller() {
        return innerScrollers.get(viewPager.getCurrentItem());
    }

    @Override
    public void registerInnerScroller(int pageIndex, InnerScroller innerScroller) {
        innerScrollers.put(pageIndex, innerScroller);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? 0xFF333333 : 0xFF999999);
        }
    }
}

/*
 * Shows TermItem menu entries as swipeable grid pages of PAGE_SIZE items, with an icon page
 * indicator beneath. setTerms copies the items, drops cached pages and resets the measured height,
 * then notifyDataSetChanged refreshes both pager and indicator; because getItemPosition returns
 * POSITION_NONE, the pager rebuilds every page. The adapter builds grid pages lazily in
 * instantiateItem and caches them in pages, measures the first page it builds after each setTerms
 * at screen width, and reports that height to the OnMeasureListener, hiding the indicator when
 * there is only one page.
 */
package com.velnorel.youbiquan.ui.main;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.termview.TermLayoutFactory;

import cc.fentefen.youbiquan.R;

import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.velnorel.base.widget.conflict.ConflictViewPager;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.common.utils.StringUtils;
import com.zx.datamodels.content.bean.entity.TermItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能拓展视图
 */
public class MainDashboardView extends LinearLayout {
    /**
     * Items per page: 17 items give three pages of 8, 8 and 1.
     */
    private static final int PAGE_SIZE = 8;
    /** 菜单列表 */
    private List<TermItem> terms = new ArrayList<TermItem>();

    private LayoutInflater inflater;

    private ConflictViewPager viewPager;

    private IconPageIndicator indicator;

    /** pageAdapter */
    private DashboardPagerAdapter pagerAdapter;

    /** indicator高度 */
    private int indicatorHeight;

    /**
     * Called at most once after each setTerms, from the first instantiateItem call, since that
     * call sets pageHeight to a non-zero value.
     */
    private OnMeasureListener measureListener;

    /**
     * height is the first built page's measured height in pixels; indicatorHeight is 0 when there
     * is a single page and the indicator is hidden.
     */
    public interface OnMeasureListener {
        public void onMeasured(int height, int indicatorHeight);
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        measureListener = listener;
    }

    public MainDashboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MainDashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainDashboardView(Context context) {
        super(context);
        init();
    }

    /**
     * Searches only the page currently shown for the view tagged with termId; with a non-empty
     * title the view's menu_title text must also match, otherwise null is returned, and an empty
     * title returns the tagged view unchecked. Returns null before any page is built.
     */
    public View findMenuItemView(int termId, String title) {
        View dashboard = null;
        if (pagerAdapter != null && !CollectionUtils.isEmpty(pagerAdapter.pages)) {
            LinearLayout page = pagerAdapter.pages.get(viewPager
                .getCurrentItem());
            dashboard = page.findViewWithTag(termId);
            if (dashboard != null) {
                if (!StringUtils.isEmpty(title)) {
                    TextView tv = (TextView) dashboard
                        .findViewById(R.id.menu_title);
                    if (title.equals(tv.getText())) {
                        return dashboard;
                    } else {
                        return null;
                    }
                }
            }
        }
        return dashboard;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private void init() {
        inflater = LayoutInflater.from(getContext());
        setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.include_dashboard_layout, this, true);
        // Kept so it can be reported to the listener; the indicator's layout params use the same
        // value.
        indicatorHeight = DensityUtils.dpToPx(getContext(), 16f);

        viewPager = (ConflictViewPager) findViewById(R.id.dashboard_viewPager);
        indicator = (IconPageIndicator) findViewById(R.id.dashboard_indicator);
        indicator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
            indicatorHeight));
        indicator.setBackgroundColor(getResources().getColor(R.color.white));
        int indicatorPadding = DensityUtils.dpToPx(getContext(), 5f);
        indicator.setPadding(0, indicatorPadding, 0, indicatorPadding);
        // The adapter holds the indicator so its notifyDataSetChanged refreshes the indicator dots
        // too.
        pagerAdapter = new DashboardPagerAdapter(indicator);
        viewPager.setAdapter(pagerAdapter);
        indicator.setInterval(DensityUtils.dpToPx(getContext(), 6f));
        indicator.setViewPager(viewPager);
    }

    /**
     * A null list is ignored and the current items stay; the items are copied, so later changes to
     * the caller's list have no effect until setTerms is called again.
     */
    public void setTerms(List<TermItem> terms) {
        if (terms != null) {
            this.terms.clear();
            this.terms.addAll(terms);
            if (pagerAdapter != null) {
                pagerAdapter.pages.clear();
                // Zero marks the height as unknown, so the next instantiateItem measures again and
                // tells the listener.
                pagerAdapter.pageHeight = 0;
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    private class DashboardPagerAdapter extends PagerAdapter implements
                                                           IconPagerAdapter {

        /** 功能拓展页面 */
        public List<LinearLayout> pages = new ArrayList<LinearLayout>();
        private int pageHeight;

        private IconPageIndicator indicator;

        public DashboardPagerAdapter(IconPageIndicator indicator) {
            this.indicator = indicator;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            indicator.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Ceiling division: 16 items give 2 pages, 17 give 3 and 0 give none.
            int count = terms.size() % PAGE_SIZE != 0 ? terms.size()
                    / PAGE_SIZE + 1 : terms.size() / PAGE_SIZE;
            return count;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and re-create every page after a change, which
            // matches the cleared cache in setTerms.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getIconResId(int position) {
            return R.drawable.selector_dashboard_indicator;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view leaves the container but stays in pages, so instantiateItem re-adds the
            // same layout later.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built on first request and cached. Missing pages before position are
            // built too, so the index stays aligned with position.
            while (position > pages.size() - 1) {
                int index = pages.size();
                // A page is full when items remain past its end; otherwise it runs to the list
                // end. With 17 items, index 2 gives 24 < 17 false and takes subList(16, 17); with
                // exactly 16, index 1 also takes the else branch and still gets 8 items.
                if ((index + 1) * PAGE_SIZE < terms.size()) {
                    LinearLayout layout = TermLayoutFactory.createDashboardGrid(
                        MainDashboardView.this.getContext(),
                        terms.subList(index * PAGE_SIZE,
                            (index + 1) * PAGE_SIZE), 4);
                    pages.add(layout);
                } else {
                    LinearLayout layout = TermLayoutFactory.createDashboardGrid(
                        MainDashboardView.this.getContext(),
                        terms.subList(index * PAGE_SIZE, terms.size()), 4);
                    pages.add(layout);
                }
            }
            // Width is exact at screen width and height unspecified, so the grid reports its
            // natural height.
            if (pageHeight == 0) {
                // 测量面板高度，当页数为1时隐藏indicator
                int w = View.MeasureSpec
                    .makeMeasureSpec(
                        MainDashboardView.this.getContext().getResources()
                            .getDisplayMetrics().widthPixels,
                        View.MeasureSpec.EXACTLY);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
                pages.get(position).measure(w, h);
                pageHeight = pages.get(position).getMeasuredHeight();
                // Without a listener the page is still measured, but the indicator's visibility is
                // left unchanged.
                if (measureListener != null) {
                    if (getCount() == 1) {
                        measureListener.onMeasured(pageHeight, 0);
                        indicator.setVisibility(View.GONE);
                    } else {
                        measureListener.onMeasured(pageHeight, indicatorHeight);
                        indicator.setVisibility(View.VISIBLE);
                    }
                }
            }
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }

}

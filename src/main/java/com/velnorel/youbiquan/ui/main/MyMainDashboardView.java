/*
 * Shows TermItem menu entries as swipeable grid pages of four items, with an icon page indicator
 * and an optional Term stored alongside. setTerms detaches the adapter, clears the page cache and
 * measured height, replaces the items and reattaches the adapter, which makes the pager
 * instantiate pages afresh; the adapter keeps the default getItemPosition. instantiateItem builds
 * a page when its position is past the cache end, measures the first page built after each
 * setTerms and reports its height to the OnMeasureListener, hiding the indicator when there is one
 * page.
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
import com.zx.datamodels.content.bean.entity.Term;
import com.zx.datamodels.content.bean.entity.TermItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能拓展视图
 */
public class MyMainDashboardView extends LinearLayout {
    /**
     * Items per page: 9 items give three pages of 4, 4 and 1.
     */
    private static final int PAGE_SIZE = 4;
    /** 菜单列表 */
    private List<TermItem> terms = new ArrayList<TermItem>();

    private LayoutInflater inflater;

    private ConflictViewPager viewPager;

    private IconPageIndicator indicator;

    /** pageAdapter */
    private MyDashboardPagerAdapter pagerAdapter;

    /** indicator高度 */
    private int indicatorHeight;
    
    /**
     * Set by setTerms; the one-argument overload stores null.
     */
    private Term term;

    private OnMeasureListener measureListener;

    public interface OnMeasureListener {
        public void onMeasured(int height, int indicatorHeight);
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        measureListener = listener;
    }

    public MyMainDashboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MyMainDashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyMainDashboardView(Context context) {
        super(context);
        init();
    }

    /**
     * Searches only the current page for the view tagged with termId; a non-empty title must also
     * equal the menu_title text or null is returned, and before any page is built the result is
     * null.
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
        // Kept so it can be reported to the listener along with the page height.
        indicatorHeight = DensityUtils.dpToPx(getContext(), 16f);

        viewPager = (ConflictViewPager) findViewById(R.id.dashboard_viewPager);
        indicator = (IconPageIndicator) findViewById(R.id.dashboard_indicator);
        indicator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
            indicatorHeight));
        indicator.setBackgroundColor(getResources().getColor(R.color.white));
        int indicatorPadding = DensityUtils.dpToPx(getContext(), 5f);
        indicator.setPadding(0, indicatorPadding, 0, indicatorPadding);
        pagerAdapter = new MyDashboardPagerAdapter(indicator);
        viewPager.setAdapter(pagerAdapter);
        indicator.setInterval(DensityUtils.dpToPx(getContext(), 6f));
        indicator.setViewPager(viewPager);
    }

    /**
     * A null list is ignored, and term is then left unchanged as well.
     */
    public void setTerms(List<TermItem> terms, Term term) {
        if (terms != null) {
        	this.term = term;
            if (pagerAdapter != null) {
                // The adapter is detached before the cache is cleared and reattached after the
                // items change; since getItemPosition is not overridden, reattaching is what makes
                // the pager build new pages.
                viewPager.setAdapter(null);
                pagerAdapter.pages.clear();
                pagerAdapter.pageHeight = 0;
            }
            this.terms.clear();
            this.terms.addAll(terms);
            if (pagerAdapter != null) {
                viewPager.setAdapter(pagerAdapter);
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }
    
    public void setTerms(List<TermItem> terms) {
    	// Replaces the items and clears any stored Term.
    	setTerms(terms, null);
    }

    private class MyDashboardPagerAdapter extends PagerAdapter implements
                                                           IconPagerAdapter {

        /** 功能拓展页面 */
        public List<LinearLayout> pages = new ArrayList<LinearLayout>();
        private int pageHeight;

        private IconPageIndicator indicator;

        public MyDashboardPagerAdapter(IconPageIndicator indicator) {
            this.indicator = indicator;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            indicator.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Ceiling division: 8 items give 2 pages, 9 give 3 and 0 give none.
            int count = terms.size() % PAGE_SIZE != 0 ? terms.size()
                    / PAGE_SIZE + 1 : terms.size() / PAGE_SIZE;
            return count;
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
            // Removes the cached layout for that position, which stays in pages for reuse.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position > pages.size() - 1) {
                // The new layout is appended, so it sits at index position only when pages are
                // requested in ascending order from 0; a full page is taken while items remain
                // past its end, otherwise it runs to the list end.
                if ((position + 1) * PAGE_SIZE < terms.size()) {
                    LinearLayout layout = TermLayoutFactory.createDashboardGrid(
                        MyMainDashboardView.this.getContext(),
                        terms.subList(position * PAGE_SIZE,
                            (position + 1) * PAGE_SIZE), 4);
                    pages.add(layout);
                } else {
                    LinearLayout layout = TermLayoutFactory.createDashboardGrid(
                        MyMainDashboardView.this.getContext(),
                        terms.subList(position * PAGE_SIZE, terms.size()), 4);
                    pages.add(layout);
                }
            }
            // Runs for the first page built after setTerms; width is exact at screen width and
            // height unspecified.
            if (pageHeight == 0) {
                // 测量面板高度，当页数为1时隐藏indicator
                int w = View.MeasureSpec
                    .makeMeasureSpec(
                        MyMainDashboardView.this.getContext().getResources()
                            .getDisplayMetrics().widthPixels,
                        View.MeasureSpec.EXACTLY);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
                pages.get(position).measure(w, h);
                pageHeight = pages.get(position).getMeasuredHeight();
                // Without a listener the page is still measured, but the indicator's visibility
                // stays as it was.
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
            // The same cached layout is returned as the page key that isViewFromObject compares by
            // identity.
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }

}

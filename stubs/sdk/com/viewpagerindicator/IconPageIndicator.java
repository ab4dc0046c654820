// Stand-in for the ViewPagerIndicator fork's IconPageIndicator (com.viewpagerindicator, the fork
// is not on Maven Central): a centred row of icons, one per page of a ViewPager whose adapter is
// an IconPagerAdapter, the current page's icon selected, with a settable gap between icons.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    protected ViewPager viewPager;
    private int interval;
    private int selectedIndex = -1;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Gap in pixels between two icons. */
    public void setInterval(int interval) {
        this.interval = interval;
        notifyDataSetChanged();
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** Rebuilds the icons from the adapter, e.g. after its page count changed. */
    public void notifyDataSetChanged() {
        removeAllViews();
        selectedIndex = -1;
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = getIconCount();
        for (int i = 0; i < count; i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(getIconResId(i));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                lp.leftMargin = interval;
            }
            addView(icon, lp);
        }
        setCurrentItem(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int position) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        selectedIndex = toIconIndex(position, count);
        for (int i = 0; i < count; i++) {
            getChildAt(i).setSelected(i == selectedIndex);
        }
    }

    protected int getIconCount() {
        return ((IconPagerAdapter) viewPager.getAdapter()).getCount();
    }

    protected int getIconResId(int index) {
        return ((IconPagerAdapter) viewPager.getAdapter()).getIconResId(index);
    }

    protected int toIconIndex(int position, int iconCount) {
        return Math.min(position, iconCount - 1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

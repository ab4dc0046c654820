// Stand-in for the ViewPagerIndicator fork's InfiniteIconPageIndicator (com.viewpagerindicator,
// the fork is not on Maven Central): the icon row for an endlessly looping pager whose adapter is
// an InfiniteIconPagerAdapter; pager position p selects icon p modulo the icon count.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

public class InfiniteIconPageIndicator extends IconPageIndicator {

    public InfiniteIconPageIndicator(Context context) {
        super(context);
    }

    public InfiniteIconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getIconCount() {
        return ((InfiniteIconPagerAdapter) viewPager.getAdapter()).getIconCount();
    }

    @Override
    protected int getIconResId(int index) {
        return ((InfiniteIconPagerAdapter) viewPager.getAdapter()).getIconResId(index);
    }

    @Override
    protected int toIconIndex(int position, int iconCount) {
        return position % iconCount;
    }
}

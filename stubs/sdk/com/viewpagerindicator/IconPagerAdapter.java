// Stand-in for the ViewPagerIndicator fork's IconPagerAdapter (com.viewpagerindicator, the fork
// is not on Maven Central): a pager adapter that gives each page an indicator icon.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    /** Drawable shown for the page, usually a selector on the selected state. */
    int getIconResId(int index);

    int getCount();
}

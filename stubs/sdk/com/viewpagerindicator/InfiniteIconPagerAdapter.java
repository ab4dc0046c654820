// Stand-in for the ViewPagerIndicator fork's adapter for endlessly looping pagers (obfuscated as
// d_2 in the callers; com.viewpagerindicator fork, not on Maven Central): the pager's page count is
// huge, so the adapter says how many icons to show and which icon each one gets.
package com.viewpagerindicator;

public interface InfiniteIconPagerAdapter {
    int getIconResId(int index);

    /** Number of icons; pager positions map onto them modulo this count. 0 shows none. */
    int getIconCount();
}

// Stand-in for MagicHeaderViewPager's outer pager adapter (com.culiu.mhvp, not on Maven Central;
// obfuscated as core.e_2 in the callers): a pager adapter that is told the outer scroller so it
// can hand it to each page it creates.
package com.culiu.mhvp.core;

public interface OuterPagerAdapter {
    void setPageOuterScroller(OuterScroller outerScroller);
}

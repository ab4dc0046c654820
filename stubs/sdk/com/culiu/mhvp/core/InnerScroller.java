// Stand-in for MagicHeaderViewPager's inner scroller (com.culiu.mhvp, not on Maven Central;
// obfuscated as core.b_2 in the callers): the scrolling list inside one page.
package com.culiu.mhvp.core;

public interface InnerScroller {
    /** Joins the outer pager as the scroller of page pageIndex. */
    void setOuterScroller(OuterScroller outerScroller, int pageIndex);

    /** How far the content is scrolled from its top, in pixels; 0 at the top. */
    int getInnerScrollY();
}

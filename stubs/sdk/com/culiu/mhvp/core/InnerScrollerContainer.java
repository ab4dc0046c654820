// Stand-in for MagicHeaderViewPager's inner scroller container (com.culiu.mhvp, not on Maven
// Central; obfuscated as core.c_2 in the callers): a page (fragment) that holds an inner scroller.
package com.culiu.mhvp.core;

public interface InnerScrollerContainer {
    InnerScroller getInnerScroller();

    /** Called by the pager adapter when the page is placed at pageIndex. */
    void setOuterScroller(OuterScroller outerScroller, int pageIndex);
}

// Stand-in for MagicHeaderViewPager's outer scroller (com.culiu.mhvp, not on Maven Central;
// obfuscated as core.f_2 in the callers): the pager that owns the header and the pages. Each
// page's inner scroller registers with it under its page index.
package com.culiu.mhvp.core;

public interface OuterScroller {
    void registerInnerScroller(int pageIndex, InnerScroller innerScroller);
}

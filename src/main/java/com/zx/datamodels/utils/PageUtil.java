/*
 * Computes page-navigation data for ten rows per page. The constructor derives the total page
 * count from the record count, and dispPages returns a window of up to eleven page numbers around
 * the current page. The setters change fields without recomputing totalPage, so setCount alone
 * leaves the page count stale.
 */
package com.zx.datamodels.utils;

import java.util.ArrayList;
import java.util.List;

public class PageUtil
{

    /** 总记录数 */
    private long count;
    /** 第几页 */
    private int page;
    /** 一共多少页 */
    private int totalPage;
    /** 每页多少行 */
    private static final int PAGE_SPAN = 10;

    public PageUtil(int page, long count)
    {
        this.page = page;
        this.count = count;
        // Rounds up, so 25 records give 3 pages and 20 records give 2 pages, and zero records
        // give 1.
        this.totalPage = (int)(count > 0 ? (count - 1) / PAGE_SPAN + 1 : 1);
    }

    /** 是否需要显示最后//最后一页 */
    public boolean isShowLastNav()
    {
    	
        // Shows the last-page link only when there are more than ten pages and the current page is
        // at least five before the end.
        return totalPage - page >= 5 && totalPage > 10;
    }

    /** 是否需要显示首页//上一页 */
    public boolean isShowFirstNav()
    {
        return page >= 5;
    }

    public List<Integer> dispPages()
    {
        // Both values are always 5, since floor and ceil of a whole number leave it unchanged.
        int floor_int = (int)Math.floor((double)5);
        int ceil_int = (int)Math.ceil((double)5);
        // Fewer than ten pages lists them all, e.g. 3 pages gives 1 to 3.
        if (totalPage < PAGE_SPAN) {
            return toList(1, totalPage);
        } else if (totalPage - PAGE_SPAN < page) {
            return toList(totalPage - PAGE_SPAN + 1, totalPage);
        } else if (page <= floor_int) {
            return toList(1, PAGE_SPAN);
        } else {
            // Otherwise eleven pages around the current one, e.g. 30 pages with page 12 gives 7 to
            // 17.
            return toList(page - floor_int, page + ceil_int);
        }
    }

    /**
     * Returns an empty list when from exceeds to.
     */
    private List<Integer> toList(int from, int to)
    {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    public long getCount()
    {
        return count;
    }

    public void setCount(long count)
    {
        this.count = count;
    }

    public int getPage()
    {
        return page;
    }

    public void setPage(int page)
    {
        this.page = page;
    }

    public int getTotalPage()
    {
        return totalPage;
    }

    public void setTotalPage(int totalPage)
    {
        this.totalPage = totalPage;
    }
}

/*
 * Brings a list back to its first row and can also end a pull-to-refresh that is in progress.
 */
package app.util;

import android.widget.ListView;

import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;

public class ListViewUtils {
    public static void scrollToTop(ListView listView, boolean needFinishRefresh) {
        if(listView != null) {
            if(!ViewUtils.isAtTop(listView)) {
                // From deep in the list it first jumps to row 20, so the smooth scroll only
                // animates the last twenty rows.
                if(listView.getFirstVisiblePosition() > 20) {
                    listView.setSelection(20);
                    listView.smoothScrollToPosition(0);
                } else {
                    listView.smoothScrollToPosition(0);
                }
            }

            if(listView instanceof PullRefreshListView) {
                if(needFinishRefresh) {
                    ((PullRefreshListView) listView).finishRefresh();
                }
            }

        }
    }
}

/*
 * Footer form of HeaderView. onLayout pins the view from getChildView to the top-left at its
 * measured size. setBottomHeight resizes through the header logic, then selects the last adapter
 * position of the list.
 */
package com.velnorel.base.widget.pullToRefresh.base;

import android.content.Context;
import android.view.View;

public class FooterView extends HeaderView {

    public FooterView(Context context, RefreshableListView refreshableView) {
        super(context, refreshableView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 内容固定在左上角，保持自身测量大小
        View content = getChildView();
        if (content != null) {
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
    }

    public void setBottomHeight(int newHeight) {
        setHeaderHeight(newHeight);
        // The adapter count includes header and footer rows, so this selects the final footer row.
        listView.setSelection(listView.getAdapter().getCount() - 1);
    }

    @Override
    public void setHeaderHeight(int newHeight) {
        super.setHeaderHeight(newHeight);
    }
}

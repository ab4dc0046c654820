/*
 * Base for paged list screens: it wires a pull-to-refresh list, an alert view and an optional
 * "load more" footer, and keeps the paging state in pageIndex and startPos. A pull refresh resets
 * that state and a footer tap advances pageIndex; subclasses issue the actual requests. Responses
 * go through ListDataCallback, which reflectively pulls a list out of the response, replaces or
 * appends adapter items depending on pageIndex, and updates the alert and footer from the result.
 * It also stores the response's startPos for the next request.
 */
package com.velnorel.base.ui;

import android.text.TextUtils;

import app.callback.ResponseCallback;
import app.util.ResourceUtil;
import com.android.volley.VolleyError;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.FootView;
import com.velnorel.base.widget.PageAlertView;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.base.widget.pullToRefresh.base.RefreshableListView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.NetworkUtils;
import com.zx.datamodels.common.response.DataResponse;

import widget.adapter.BaseFeedAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Description:通用的列表activity类
 */
public abstract class ListBaseActivity extends SwipeBackActivity {
    public PullRefreshListView pullListView;
    public PageAlertView alertView;
    protected FootView footView;
    /**
     * Zero means the first page: only then does handleData clear the adapter and consider showing
     * the empty alert.
     */
    public int pageIndex = 0;
    /**
     * Copied from every successful list response's getStartPos and set to null by resetPage, so a
     * refresh starts without a cursor.
     */
    protected String startPos;

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutResource(this, "app_layout_list");
    }

    @Override
    protected void initView() {
        // initListeners dereferences pullListView and footView set here, so it relies on this
        // having run first.
        alertView = (PageAlertView) findViewById(getAlertViewId());
        pullListView = (PullRefreshListView) findViewById(getListViewId());
        // When hasFooter is false footView stays null; the callbacks null-check it or test
        // hasFooter before touching it.
        if (hasFooter()) {
            footView = new FootView(this, pullListView);
            pullListView.addFooterView(footView);
        }
    }

    @Override
    protected void initListeners() {
        pullListView
                .setOnUpdateTask(new RefreshableListView.OnUpdateListener() {

                    @Override
                    public void onRefreshFinished() {
                    }

                    @Override
                    public void onRefresh() {
                        // 列表刷新，去掉startPos
                        ListBaseActivity.this.resetPage();
                    }
                });
        if (hasFooter()) {
            footView.setOnMoreListener(new FootView.LoadMoreListener() {

                @Override
                public void onLoadMore() {
                    ListBaseActivity.this.loadMore();
                }
            });
        }
    }


    /**
     * Non-static inner class, so it reads the activity's current pageIndex, alertView, footView
     * and startPos when the response arrives rather than when the request was made.
     */
    public abstract class ListDataCallback<T extends DataResponse> extends ResponseCallback {

        public ListDataCallback(BaseFeedAdapter adapter, String emptyText, int emptyImageRes) {
            this.adapter = adapter;
            this.emptyText = emptyText;
            this.emptyImageRes = emptyImageRes;
        }

        /**
         * dataMethodName names a public no-argument getter on the response class that returns the
         * list; null or empty falls back to getData.
         */
        public ListDataCallback(BaseFeedAdapter adapter, String dataMethodName, String emptyText, int emptyImageRes) {
            this.adapter = adapter;
            this.dataMethodName = dataMethodName;
            this.emptyText = emptyText;
            this.emptyImageRes = emptyImageRes;
        }

        private BaseFeedAdapter adapter;
        private String emptyText;
        private String dataMethodName;
        private int emptyImageRes;

        @Override
        public void onSuccess(Object response) {
            handleData((T) response);
        }

        public void handleData(T response) {
            if (response.success()) {
                Class<?> cls = response.getClass();
                Object value = null;
                try {
                    String dataMethName = "getData";
                    if (!TextUtils.isEmpty(dataMethodName)) {
                        dataMethName = dataMethodName;
                    }
                    // Scans public methods, inherited ones included, and invokes the first whose
                    // name matches; with no match value stays null and nothing below runs.
                    Method[] arr = cls.getMethods();
                    for (int i = 0; i < arr.length; i++) {
                        Method method = arr[i];
                        if (dataMethName.equals(method.getName())) {
                            value = method.invoke(response);
                            break;
                        }
                    }
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Only a List result touches the UI; a failed response, a null value or a non-list
                // value leaves adapter, alert, footer and startPos unchanged.
                if (value instanceof List<?>) {
                    List list = (List) value;
                    if (pageIndex == 0) {
                        adapter.clearItems();
                    }
                    if (alertView != null) {
                        // Example: pageIndex 0 with an empty list shows the empty alert; pageIndex
                        // 2 with an empty list hides it, because rows from earlier pages are still
                        // listed.
                        if (pageIndex == 0
                                && CollectionUtils.isEmpty(list)) {
                            alertView.showAlert(emptyText, emptyImageRes);
                        } else {
                            alertView.hide();
                        }
                    }
                    if (list != null) {
                        adapter.addItems(list);
                    }
                    adapter.notifyDataSetChanged();
                    if (hasFooter()) {
                        if (footView != null) {
                            // An ended response removes the footer for good; otherwise it goes
                            // back to its "view more" state without the loading indicator.
                            if (response.isEnded()) {
                                footView.removeFooter();
                            } else {
                                footView.showViewMore(false);
                            }
                        }
                    }
                    startPos = response.getStartPos();
                }
            }
        }

        @Override
        public void onError(VolleyError error) {
            // Error pages appear only when nothing is listed, so a failure while loading a later
            // page keeps the existing rows visible.
            if (alertView != null && adapter.getCount() == 0) {
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    alertView.showNetworkError();
                } else {
                    alertView.showServerError();
                }
                alertView.setClickable(false);
            }
            if (footView != null) {
                if (hasFooter()) {
                    // With no rows the footer is dropped; with rows it shows a tap-to-reload
                    // message so the user can retry the page.
                    if (adapter.getCount() == 0) {
                        footView.removeFooter();
                    } else {
                        footView.showMessage(
                                "点击重新加载", true);
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            // Stops both the screen loading indicator and the list's load-more state.
            hideLoading();
            if (pullListView != null) {
                pullListView.finishLoadMore();
            }
        }
    }

    protected int getListViewId() {
        return ResourceUtil.getIdResource(this, "listView");
    }

    protected int getAlertViewId() {
        return ResourceUtil.getIdResource(this, "alert");
    }

    /**
     * Subclasses return false to skip creating the footer and its load-more listener.
     */
    protected boolean hasFooter() {
        return true;
    }

    /**
     * Only advances the page counter; an override that issues the next request should call through
     * so handleData sees the right page.
     */
    protected void loadMore() {
        pageIndex++;
    }

    protected void resetPage() {
        pageIndex = 0;
        startPos = null;
    }
}

/*
 * Base activity for a paged list with pull-to-refresh. initView finds the views and installs the
 * subclass's adapter, plus a FootView footer when isFooterEnabled() is true. initListeners routes
 * pull-down to refresh() and footer taps to loadMore(). The counter isFooterEnabled is reset to 0
 * by refresh() and raised by loadMore(), and the inner DataCallback reads it to decide whether a
 * response replaces or appends rows, then stores the response's start position in loadMore.
 * initListeners uses footView, which initView creates, so initView has to run first when the
 * footer is enabled.
 */
package com.velnorel.base.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import app.callback.ResponseCallback;

import com.android.volley.VolleyError;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.ActionButtonContainer;
import com.velnorel.base.widget.FootView;
import com.velnorel.base.widget.PageAlertView;
import com.velnorel.base.widget.ultraPtr.CustomPtrFrameLayout;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.NetworkUtils;
import com.zx.datamodels.common.response.DataResponse;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public abstract class BaseRecycleViewActivity extends SwipeBackActivity {

    protected RecyclerView recyclerView;
    protected CustomPtrFrameLayout ptrFrameLayout;
    public ActionButtonContainer actionButtonContainer;
    protected FootView footView;
    public PageAlertView alertView;
    /**
     * Despite its name this is a page counter, not a flag: 0 means first page, and each loadMore()
     * adds 1, so two loads after a refresh leave it at 2.
     */
    public int isFooterEnabled = 0;//判断是否为上拉加载更多
    protected LinearLayoutManager layoutManager;
    /**
     * Holds the start position from the last successful list response; refresh() resets it to
     * null.
     */
    protected String loadMore;
    /**
     * Read on every pull attempt in checkCanDoRefresh, so switching it off blocks pulling without
     * removing the handler.
     */
    private boolean pullRefreshEnabled = true;

    public void setIsPullRefresh(boolean val) {
        pullRefreshEnabled = val;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_recyclerview_list;
    }

    @Override
    protected void initView() {
        ptrFrameLayout = (CustomPtrFrameLayout) findViewById(R.id.ptrFrameLayout);
        recyclerView = (RecyclerView) findViewById(getRecyclerView());
        alertView = (PageAlertView) findViewById(getAlertViewId());

        // Fetched once here; the footer is attached to this instance, so DataCallback should be
        // given the same adapter for footer updates to match.
        HeaderFooterAdapter adapter = getAdapter();
        // Fails fast, since every later step dereferences the adapter.
        if (adapter == null) {
            throw new IllegalStateException("must setAdapter for recyclerView");
        }
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        actionButtonContainer = (ActionButtonContainer) findViewById(R.id.actionBtnContainer);
        updateActionButtons();
        // When this returns false footView stays null, which DataCallback and onError check before
        // touching it.
        if (isFooterEnabled()) {
            footView = new FootView(this, recyclerView);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            footView.setLayoutParams(layoutParams);
            adapter.addFooter(footView);
        }

    }

    /**
     * Shows the container only for a non-empty list from getActionButtons; the default returns
     * null, so it is hidden unless a subclass overrides. The container is used without a null
     * check, so the layout must contain actionBtnContainer.
     */
    protected void updateActionButtons() {
        List<ActionButtonContainer.ActionButton> actionButtons = getActionButtons();
        if (!CollectionUtils.isEmpty(actionButtons)) {
            actionButtonContainer.setActions(actionButtons);
            actionButtonContainer.setVisibility(View.VISIBLE);
        } else {
            actionButtonContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        if (ptrFrameLayout != null) {
            ptrFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // A pull starts only when enabled and the list cannot scroll further up.
                    return pullRefreshEnabled && PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    refresh();
                }
            });
        }
        if (isFooterEnabled()) {
            footView.setOnMoreListener(new FootView.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });

        }
    }

    protected List<ActionButtonContainer.ActionButton> getActionButtons() {
        return null;
    }

    protected int getRecyclerView() {
        return R.id.recyclerView;
    }

    protected int getAlertViewId() {
        return R.id.alert;
    }

    protected boolean isFooterEnabled() {
        return true;
    }

    protected abstract HeaderFooterAdapter getAdapter();

    /**
     * Only advances the page counter; a response handled while it is above 0 is appended instead
     * of replacing the rows.
     */
    protected void loadMore() {
        isFooterEnabled += 1;
    }

    /**
     * Back to the first page: the next successful list response clears the adapter and may show
     * the empty alert.
     */
    protected void refresh() {
        isFooterEnabled = 0;
        loadMore = null;
    }

    /**
     * Response handler tied to the enclosing activity's counter, alert view and footer. It fills
     * the adapter passed in, and emptyText with emptyType (passed as emptyink) feed the alert
     * shown for an empty first page.
     */
    public abstract class DataCallback<T extends DataResponse> extends ResponseCallback {
        private HeaderFooterAdapter adapter;
        private int emptyType;
        private String emptyText;
        private String dataMethodName;

        public DataCallback(HeaderFooterAdapter adapter, String emptyText, int emptyink) {
            this.adapter = adapter;
            this.emptyText = emptyText;
            this.emptyType = emptyink;
        }

        public DataCallback(HeaderFooterAdapter adapter, String dataMethodName, String emptyText, int emptyink) {
            this.adapter = adapter;
            this.dataMethodName = dataMethodName;
            this.emptyText = emptyText;
            this.emptyType = emptyink;
        }

        @Override
        public void onSuccess(Object data) {
            // The unchecked cast is erased to DataResponse, so only a payload that is not a
            // DataResponse fails here.
            handleResponse((T) data);
        }

        public void handleResponse(T response) {
            // An unsuccessful response leaves rows, alert, footer and loadMore untouched.
            if (response.success()) {
                Class<?> clazz = response.getClass();
                Object res = null;

                try {
                    // Defaults to getData unless a non-empty dataMethodName was given; the first
                    // public method with that name in getMethods order is called with no
                    // arguments.
                    String methodName = "getData";
                    if (!TextUtils.isEmpty(dataMethodName)) {
                        methodName = dataMethodName;
                    }
                    Method[] methods = clazz.getMethods();
                    for (int i = 0; i < methods.length; i++) {
                        Method method = methods[i];
                        if (methodName.equals(method.getName())) {
                            res = method.invoke(response);
                            break;
                        }
                    }

                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // A non-list result, including null when no method matched, is ignored.
                if (res instanceof List) {
                    List list = (List) res;
                    // Page 0 replaces the rows; later pages append to them.
                    if (isFooterEnabled == 0) {
                        adapter.clearItems();
                    }

                    if (alertView != null) {
                        // The empty alert appears only for an empty first page; an empty later
                        // page hides it because earlier rows remain.
                        if (isFooterEnabled == 0 && CollectionUtils.isEmpty(list)) {
                            alertView.showAlert(emptyText, emptyType);
                        } else {
                            alertView.hide();
                        }
                    }
                    if (list != null) {
                        adapter.addItems(list);
                    }
                    // Full rebind, since rows were cleared and added without item-level
                    // notifications.
                    adapter.notifyDataSetChanged();
                    if (isFooterEnabled() && footView != null) {
                        // An ended response removes the footer so no further pages are offered;
                        // otherwise showViewMore(false) readies it for the next page.
                        if (response.isEnded()) {
                            footView.removeFooter();
                        } else {
                            footView.showViewMore(false);
                        }
                    }
                    // Saved for the next page request and cleared by refresh().
                    loadMore = response.getStartPos();
                }

            }
        }

        @Override
        public void onError(VolleyError error) {
            // The error alert is chosen by network availability, shown only when the adapter
            // reports no entries, and then made unclickable.
            if (alertView != null && adapter.getItemCount() == 0) {
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    alertView.showNetworkError();
                } else {
                    alertView.showServerError();
                }
                alertView.setClickable(false);
            }
            // With no entries the footer is removed; with some it shows a tap-to-reload message.
            if (footView != null && isFooterEnabled()) {
                if (adapter.getItemCount() == 0) {
                    footView.removeFooter();
                } else {
                    footView.showMessage("点击重新加载", true);
                }

            }
        }

        @Override
        public void onFinish() {
            // Ends the loading view and the pull-to-refresh header animation.
            hideLoading();

            // Null when the layout has no ptrFrameLayout; otherwise the refresh header is ended
            // after every request, pulled or not.
            if (ptrFrameLayout != null) {
                ptrFrameLayout.refreshComplete();
            }

        }
    }
}

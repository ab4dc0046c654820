/*
 * Fragment version of the paged, pull-to-refresh list. findViews looks up views under rootView,
 * installs the subclass's adapter and, if enabled, a FootView footer; bindListeners sends
 * pull-down to refresh() and footer taps to loadMore(). pageIndex is 0 after refresh() and grows
 * by one per loadMore(), and FragmentDataCallback uses it to replace or append rows. The callback
 * pulls a list from a successful DataResponse through a reflectively named getter, counts
 * delivered rows in loadedItemCount for error handling, and keeps the response's start position in
 * the field named refresh. bindListeners uses footView, so findViews has to run first.
 */
package com.velnorel.base.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import app.callback.ResponseCallback;

import com.android.volley.VolleyError;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.fragment.BaseFragment;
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

public abstract class RecycleViewFragment extends BaseFragment {

    protected RecyclerView recyclerView;
    protected CustomPtrFrameLayout ptrFrameLayout;
    protected ActionButtonContainer actionButtonContainer;
    protected FootView footView;
    protected PageAlertView alertView;
    protected int pageIndex = 0;//判断是否为上拉加载更多
    protected LinearLayoutManager layoutManager;
    /**
     * Despite its name, a start position string from the last successful response, not a flag;
     * refresh() sets it to null.
     */
    protected String refresh;
    /**
     * Rows delivered since the last first-page response; unlike adapter.getItemCount(), it leaves
     * out header and footer views.
     */
    private int loadedItemCount;

    @Override
    protected int getLayoutId() {
        return R.layout.app_recyclerview_list;
    }

    @Override
    protected void findViews() {
        ptrFrameLayout = (CustomPtrFrameLayout) rootView.findViewById(R.id.ptrFrameLayout);
        recyclerView = (RecyclerView) rootView.findViewById(getRecyclerView());
        alertView = (PageAlertView) rootView.findViewById(getAlertViewId());

        // Fetched once and given the footer, so the callback should receive this same adapter.
        HeaderFooterAdapter adapter = getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("must setAdapter for recyclerView");
        }
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        actionButtonContainer = (ActionButtonContainer) rootView.findViewById(R.id.actionBtnContainer);
        updateActionButtons();
        // Without a footer footView stays null, and the callback checks for that before touching
        // it.
        if (isFooterEnabled()) {
            footView = new FootView(getActivity(), recyclerView);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            footView.setLayoutParams(layoutParams);
            adapter.addFooter(footView);
        }

    }

    protected void updateActionButtons() {
        // The null check lets layouts without actionBtnContainer skip action buttons; an empty or
        // null list from getActionButtons hides the container.
        if (actionButtonContainer != null) {
            List<ActionButtonContainer.ActionButton> actionButtons = getActionButtons();
            if (!CollectionUtils.isEmpty(actionButtons)) {
                actionButtonContainer.setActions(actionButtons);
                actionButtonContainer.setVisibility(View.VISIBLE);
            } else {
                actionButtonContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void bindListeners() {
        if (ptrFrameLayout != null) {
            ptrFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // No enable switch here: a pull starts whenever the list cannot scroll further
                    // up.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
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
     * Only advances the page counter; a response handled with pageIndex above 0 is appended.
     */
    protected void loadMore() {
        pageIndex += 1;
    }

    /**
     * Back to the first page: the next successful list response clears rows and the row count.
     */
    protected void refresh() {
        pageIndex = 0;
        refresh = null;
    }

    /**
     * Response handler bound to the fragment's counters, alert view and footer; emptyText and
     * emptyType (passed as emptyink) describe the alert for an empty first page.
     */
    protected abstract class FragmentDataCallback<T extends DataResponse> extends ResponseCallback {
        private HeaderFooterAdapter adapter;
        private String emptyText;
        private int emptyType;
        private String dataMethodName;

        public FragmentDataCallback(HeaderFooterAdapter adapter, String emptyText, int emptyink) {
            this.adapter = adapter;
            this.emptyText = emptyText;
            this.emptyType = emptyink;
        }

        public FragmentDataCallback(HeaderFooterAdapter adapter, String dataMethodName, String emptyText, int emptyink) {
            this.adapter = adapter;
            this.dataMethodName = dataMethodName;
            this.emptyText = emptyText;
            this.emptyType = emptyink;
        }

        @Override
        public void onSuccess(Object data) {
            // The cast is checked only against the erased bound DataResponse.
            handleResponse((T) data);
        }

        public void handleResponse(T response) {
            // An unsuccessful response changes nothing on screen or in the counters.
            if (response.success()) {
                Class<?> clazz = response.getClass();
                Object res = null;

                try {
                    // Uses getData unless a non-empty dataMethodName was given; the first public
                    // match in getMethods order is invoked without arguments.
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

                // Null or non-list results are ignored, so footer and refresh keep their values.
                if (res instanceof List) {
                    List list = (List) res;
                    // Clearing rows and the counter together keeps loadedItemCount equal to the
                    // rows in the adapter.
                    if (pageIndex == 0) {
                        adapter.clearItems();
                        loadedItemCount = 0;
                    }
                    if (alertView != null) {
                        // An empty later page hides the alert, because earlier rows are still
                        // shown.
                        if (pageIndex == 0 && CollectionUtils.isEmpty(list)) {
                            alertView.showAlert(emptyText, emptyType);
                        } else {
                            alertView.hide();
                        }
                    }
                    if (list != null) {
                        adapter.addItems(list);
                        // Accumulates per page; e.g. pages of 20 and 15 rows give 35.
                        loadedItemCount += list.size();
                    }
                    // Full rebind, since rows changed without item-level notifications.
                    adapter.notifyDataSetChanged();
                    if (isFooterEnabled() && footView != null) {
                        // An ended response removes the footer; otherwise showViewMore(false)
                        // readies it for another page.
                        if (response.isEnded()) {
                            footView.removeFooter();
                        } else {
                            footView.showViewMore(false);
                        }
                    }
                    // Start position kept for the next page request.
                    refresh = response.getStartPos();
                }

            }
        }

        @Override
        public void onError(VolleyError error) {
            // Only loaded rows are counted, so header and footer views do not hide the error.
            if (alertView != null && loadedItemCount == 0) {
                // Network availability chooses between the network and the server message, and the
                // alert is then made unclickable.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    alertView.showNetworkError();
                } else {
                    alertView.showServerError();
                }
                alertView.setClickable(false);
            }
            if (footView != null && isFooterEnabled()) {
                // With no rows the footer is removed; otherwise it shows a tap-to-reload message.
                if (loadedItemCount == 0) {
                    footView.removeFooter();
                } else {
                    footView.showMessage("点击重新加载", true);
                }

            }
        }

        @Override
        public void onFinish() {
            hideLoadingView();

            // Null when the layout lacks ptrFrameLayout; otherwise the header is ended after every
            // request, pulled or not.
            if (ptrFrameLayout != null) {
                ptrFrameLayout.refreshComplete();
            }

        }
    }
}

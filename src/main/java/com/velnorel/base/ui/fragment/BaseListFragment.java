/*
 * List screen built on BaseFragment. It inflates a shared list layout, wires a pull-to-refresh
 * list with an optional load-more footer, and tracks paging through pageIndex and the
 * server-supplied startPos. loadNextPage and onRefresh only move or reset that paging state, for
 * subclasses to extend. Two inner callbacks turn responses into adapter updates: ListDataCallback
 * reads a list through the response's getData by reflection, and SearchResultCallback calls a
 * named method of a search result whose wrapped data is the list. Both read the fragment's current
 * paging and view fields when a response arrives.
 */
package com.velnorel.base.ui.fragment;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import com.velnorel.base.widget.FootView;
import com.velnorel.base.widget.PageAlertView;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.base.widget.pullToRefresh.base.RefreshableListView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.NetworkUtils;
import com.zx.datamodels.common.entity.ObjWithOrder;
import com.zx.datamodels.common.query.ZxSearchResultWithOrder;
import com.zx.datamodels.common.response.DataResponse;

import app.util.ResourceUtil;

import widget.adapter.BaseFeedAdapter;

import java.lang.reflect.Method;
import java.util.List;

public abstract class BaseListFragment extends BaseFragment {
    /**
     * 0 means the first page. Only then do the callbacks clear the adapter and possibly show the
     * empty alert.
     */
    public int pageIndex = 0;
    /**
     * Copied from each successful response that is handled; onRefresh resets it to null.
     */
    public String startPos;

    public PageAlertView alertView;
    public PullRefreshListView listView;
    /**
     * Created in findViews only when hasFooter() is true; otherwise it stays null.
     */
    public FootView footView;

    public void setFootViewTextSize(int sp) {
        if (footView != null) {
            footView.setFootViewTextSize(sp);
        }
    }

    /**
     * 使用 app_layout_list 作为布局文件
     */
    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutResource(getActivity(), "app_layout_list");
    }

    @Override
    protected void findViews() {
        alertView = (PageAlertView) rootView.findViewById(getAlertViewId());
        listView = (PullRefreshListView) rootView.findViewById(getListViewId());

        // The footer is built with listView and added to it, so the list id must resolve when
        // there is a footer.
        if (hasFooter()) {
            footView = new FootView(getActivity(), listView);
            listView.addFooterView(footView);
        }
    }

    @Override
    protected void bindListeners() {
        // Guarded by the same hasFooter() check as findViews, so footView has been created here.
        if (hasFooter()) {
            footView.setOnMoreListener(new FootView.LoadMoreListener() {

                @Override
                public void onLoadMore() {
                    loadNextPage();
                }
            });
        }

        // A pull-to-refresh gesture calls the fragment's onRefresh; the refresh-finished event is
        // ignored.
        listView.setOnUpdateTask(new RefreshableListView.OnUpdateListener() {

            @Override
            public void onRefreshFinished() {
            }

            @Override
            public void onRefresh() {
                BaseListFragment.this.onRefresh();
            }
        });
    }

    protected int getListViewId() {
        return ResourceUtil.getIdResource(getActivity(), "listView");
    }

    protected int getAlertViewId() {
        return ResourceUtil.getIdResource(getActivity(), "alert");
    }

    /**
     * Returning false drops the footer entirely, and the callbacks then leave the footer alone.
     */
    public boolean hasFooter() {
        return true;
    }


    protected void loadNextPage() {
        // From 0 this becomes 1, so the next handled response adds to the items instead of
        // replacing them.
        pageIndex++;
    }

    protected void onRefresh() {
        // Resets paging so the next handled response replaces the adapter's items.
        pageIndex = 0;
        startPos = null;
    }


    /**
     * key is passed to the alert together with emptyIconRes when the first page comes back empty.
     */
    public abstract class ListDataCallback<T extends DataResponse> extends ResponseCallback {
        private BaseFeedAdapter adapter;
        private String key;
        private int emptyIconRes;

        public ListDataCallback(BaseFeedAdapter adapter, String key,
                                int emptyIconRes) {
            this.adapter = adapter;
            this.key = key;
            this.emptyIconRes = emptyIconRes;
        }

        @Override
        public void onSuccess(Object resp) {
            T response = (T) resp;
            // Kept as a separate method so a response can also be passed in directly.
            handleResponse(response);
        }

        public void handleResponse(T response) {

            if (!response.success()) {
                return;
            }

            Object data = null;
            Class clazz = response.getClass();

            // look up the response's getData() by reflection
            try {
                // Uses the first public method named getData that is found. An exception is
                // printed and leaves data null.
                Method[] methods = clazz.getMethods();
                for (int i = 0; i < methods.length; i++) {
                    Method m = methods[i];

                    if ("getData".equals(m.getName())) {
                        data = m.invoke(response);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Anything that is not a List, including null, ends handling with no change to the UI.
            if (!(data instanceof List)) {
                return;
            }

            if (adapter == null) {
                return;
            }

            List<?> list = (List<?>) data;

            // Clearing before adding makes page 0 replace the items and later pages add to them.
            // For example, 10 items on page 0 show 10, and 10 more after loadNextPage show 20.
            if (pageIndex == 0) {
                adapter.clearItems();
            }

            if (alertView != null) {
                // The empty alert appears only for an empty first page; an empty later page just
                // hides the alert.
                if (pageIndex == 0 && CollectionUtils.isEmpty(list)) {
                    alertView.showAlert(key, emptyIconRes);
                } else {
                    alertView.hide();
                }
            }

            if (list != null) {
                adapter.addItems(list);
            }

            adapter.notifyDataSetChanged();

            if (hasFooter() && footView != null) {

                // An ended response removes the footer; otherwise the footer returns to its
                // view-more state so the user can load again.
                if (response.isEnded()) {
                    footView.removeFooter();
                } else {
                    footView.showViewMore(false);
                }
            }

            // Stored even when the list is empty, for use in the next request.
            startPos = response.getStartPos();
        }

        @Override
        public void onError(VolleyError error) {

            // Shows a network or server error only when nothing is listed yet, so existing items
            // stay visible; the alert is then made non-clickable.
            if (alertView != null && adapter.getCount() == 0) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    alertView.showNetworkError();
                } else {
                    alertView.showServerError();
                }
                alertView.setClickable(false);
            }

            // With items present the footer becomes a clickable reload message; with none it is
            // removed.
            if (footView != null && hasFooter()) {
                if (adapter.getCount() == 0) {
                    footView.removeFooter();
                } else {
                    footView.showMessage("点击重新加载", true);
                }
            }
        }

        @Override
        public void onFinish() {

            // Hides BaseFragment's loading view and ends the list's load-more state.
            BaseListFragment.this.hideLoadingView();

            if (listView != null) {
                listView.finishLoadMore();
            }
        }
    }

    /**
     * fieldName is matched against the search result's method names. The method must return an
     * ObjWithOrder that wraps the list, and emptyMessage is the alert text for an empty first
     * page.
     */
    public abstract class SearchResultCallback<T extends DataResponse<ZxSearchResultWithOrder>> extends ResponseCallback {

        private BaseFeedAdapter adapter;
        private String fieldName;
        private String emptyMessage;
        private int emptyIconRes;

        public SearchResultCallback(BaseFeedAdapter adapter, String fieldName, String emptyMessage, int emptyIconRes) {
            this.adapter = adapter;
            this.fieldName = fieldName;
            this.emptyMessage = emptyMessage;
            this.emptyIconRes = emptyIconRes;
        }

        @Override
        public void onSuccess(Object resp) {
            T response = (T) resp;
            handleResponse(response);
        }

        public void handleResponse(T response) {

            if (!response.success()) {
                return;
            }

            Object data = null;

            // call the search result's method named fieldName by reflection
            try {
                // A null getData() throws inside the try; the exception is printed, data stays
                // null and handling ends.
                ZxSearchResultWithOrder searchResult = response.getData();
                Class clazz = searchResult.getClass();
                Method[] methods = clazz.getMethods();
                for (int i = 0; i < methods.length; i++) {
                    Method m = methods[i];
                    if (fieldName.equals(m.getName())) {
                        data = m.invoke(searchResult);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only an ObjWithOrder continues. Its data must be a List and the adapter non-null;
            // otherwise nothing changes, not even startPos.
            if (!(data instanceof ObjWithOrder) || data == null) {
                return;
            }
            Object listData = ((ObjWithOrder) data).getData();
            if (listData instanceof List && adapter != null) {
                List<?> list = (List<?>) listData;

                // Same paging rules as ListDataCallback: page 0 replaces the items and later pages
                // add to them.
                if (pageIndex == 0) {
                    adapter.clearItems();
                }

                if (alertView != null) {
                    if (pageIndex == 0 && CollectionUtils.isEmpty(list)) {
                        alertView.showAlert(emptyMessage, emptyIconRes);
                    } else {
                        alertView.hide();
                    }
                }

                if (list != null) {
                    adapter.addItems(list);
                }

                adapter.notifyDataSetChanged();

                if (hasFooter() && footView != null) {

                    if (response.isEnded()) {
                        footView.removeFooter();
                    } else {
                        footView.showViewMore(false);
                    }
                }

                // Updated only when the wrapped list was handled.
                startPos = response.getStartPos();
            }
        }

        @Override
        public void onError(VolleyError error) {

            // Same error display as ListDataCallback: the error shows only when the adapter is
            // empty.
            if (alertView != null && adapter.getCount() == 0) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    alertView.showNetworkError();
                } else {
                    alertView.showServerError();
                }
                alertView.setClickable(false);
            }

            if (footView != null && hasFooter()) {
                if (adapter.getCount() == 0) {
                    footView.removeFooter();
                } else {
                    footView.showMessage("点击重新加载", true);
                }
            }
        }

        @Override
        public void onFinish() {

            // Same cleanup as ListDataCallback.onFinish.
            BaseListFragment.this.hideLoadingView();

            if (listView != null) {
                listView.finishLoadMore();
            }
        }
    }
}

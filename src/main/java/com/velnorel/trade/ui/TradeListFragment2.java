/*
 * Base fragment for paged lists whose inner callback turns a finished list request into adapter,
 * empty-state and footer updates. On success, ListCallback finds the response's public getData
 * method by reflection and, if it returns a List, clears the adapter on the first page and appends
 * the new items. It then shows or hides the alert view and sets the footer from the response's end
 * flag. On error, it picks a network or server message when nothing is displayed. The callback
 * works on fields declared higher in the fragment hierarchy: pageNumber, alertView, footView,
 * listView and startPos.
 */
package com.velnorel.trade.ui;

import android.content.Context;

import com.android.volley.VolleyError;

import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.NetworkUtils;
import com.zx.datamodels.common.response.DataResponse;

import app.account.ExpiredLoginCallback;
import app.list.PageListFragment;
import widget.adapter.BaseFeedAdapter;

import java.lang.reflect.Method;
import java.util.List;

public  abstract class TradeListFragment2 extends PageListFragment {
    /**
     * T only narrows the response type for handleResponse; subclasses bind it to their concrete
     * DataResponse type.
     */
    public abstract class ListCallback<T extends DataResponse> extends ExpiredLoginCallback {
        private BaseFeedAdapter adapter;
        private String cacheKey;
        private int page;

        @Override
        public void onSuccess(Object response){
            // T erases to DataResponse, so any response that is not a DataResponse fails with
            // ClassCastException here.
            handleResponse((T)response);
        }

        public ListCallback(Context context, BaseFeedAdapter adapter, String cacheKey, int page) {
            super(context);
            this.adapter = adapter;
            this.cacheKey = cacheKey;
            this.page = page;
        }

        public void handleResponse(T response){
            // The parent callback runs first, before any list state is touched.
            super.onSuccess(response);
            if (response.success()) {
                // Response types differ, so the list payload is read through getData() by reflection
                Class clazz = response.getClass();
                Object data = null;
                try {
                    // getMethods returns public methods, inherited ones included, and the first
                    // one named getData is invoked; if none exists or the call throws, data stays
                    // null and the list is left unchanged.
                    Method[] methods = clazz.getMethods();
                    Method desMethod = null;
                    for (int i = 0; i < methods.length; i++) {
                        desMethod = methods[i];
                        if ("getData".equals(desMethod.getName())) {
                            data = desMethod.invoke(response);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When data is not a List, or there is no adapter, the whole update is skipped,
                // including the startPos update.
                if (data instanceof List && adapter != null) {
                    List list = (List) data;
                    // Page 0 replaces the items rather than appending to them.
                    if (pageNumber == 0) {
                        adapter.clearItems();
                    }

                    if (alertView != null) {
                        // The empty alert appears only for an empty first page; an empty later
                        // page just hides the alert and keeps the existing items.
                        if (pageNumber == 0 && CollectionUtils.isEmpty(list)) {
                            alertView.showAlert(cacheKey, page);
                        } else {
                            alertView.hide();
                        }
                    }

                    if (list != null) {
                        adapter.addItems(list);
                    }

                    adapter.notifyDataSetChanged();

                    if (isPagingEnabled() && footView != null) {
                        if (response.isEnded()) {
                            footView.removeFooter();
                        } else {
                            footView.showViewMore(false);
                        }
                    }
                    // The response's start position is kept for the next page request.
                    startPos = response.getStartPos();
                }
            }
        }

        @Override
        public void onError(VolleyError error) {
            // The error view replaces only an empty list, so items already shown stay visible
            // after a failed refresh.
            if (alertView != null && adapter.getCount() == 0) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    alertView.showNetworkError();
                } else {
                    alertView.showServerError();
                }
                alertView.setClickable(false);
            }

            if (footView != null && isPagingEnabled()) {
                // With no items the footer is removed; otherwise it offers a clickable "tap to
                // reload" message.
                if (adapter.getCount() == 0) {
                    footView.removeFooter();
                } else {
                    footView.showMessage("点击重新加载", true);
                }
            }
        }

        @Override
        public void onFinish() {
            hideLoadingView();
            // listView can be null here, so it is checked before the load-more state is ended.
            if (listView != null) {
                listView.finishLoadMore();
            }
        }
    }
}

/*
 * Gives list fragments a callback that turns a successful DataResponse into adapter updates. It
 * reflectively invokes the response's public getData method. When the fragment's type field is 0
 * it clears the adapter, then appends the returned list, switches the empty view and load-more
 * footer, and stores the start position. Errors show a no-network or error view while the adapter
 * is empty, or a retry message in the footer otherwise. onFinish hides the loading view and
 * completes the refresh view.
 */
package com.velnorel.trade.ui;

import android.content.Context;

import com.android.volley.VolleyError;

import com.velnorel.base.ui.fragment.ListBaseFragment;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.NetworkUtils;
import com.zx.datamodels.common.response.DataResponse;

import app.account.ExpiredLoginCallback;

import widget.adapter.BaseFeedAdapter;

import java.lang.reflect.Method;
import java.util.List;

public class TradeListFragment extends ListBaseFragment {

    /**
     * This is an inner class, so it shares the fragment's type, startPos, listView2, loadMoreView
     * and loadingView2 fields.
     */
    public abstract class FragmentListCallback<T extends DataResponse> extends ExpiredLoginCallback {
        private BaseFeedAdapter adapter;
        private String tag;
        private int pageNo;

        @Override
        protected void onSuccess(Object response) {
            handleResponse((T) response);
        }


        public FragmentListCallback(Context context, BaseFeedAdapter adapter, String tag, int pageNo) {
            super(context);
            this.adapter = adapter;
            this.tag = tag;
            this.pageNo = pageNo;
        }


        public void handleResponse(T response) {
            // Runs ExpiredLoginCallback's own success handling first. A response that reports
            // failure then changes nothing.
            super.onSuccess(response);
            if (response.success()) {
                Class clazz = response.getClass();
                Object data = null;
                // Only a method named getData is searched for. Any exception during lookup or
                // invocation is printed and leaves data null, so the block below is skipped.
                try {
                    Method[] methods = clazz.getMethods();
                    for (int i = 0; i < methods.length; i++) {
                        Method method = methods[i];
                        String name = method.getName();
                        if ("getData".equals(name)) {
                            data = method.invoke(response);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Needs both a List payload and an adapter. Without either, every update below is
                // skipped, including startPos.
                if (data instanceof List && adapter != null) {
                    List data2 = (List) data;
                    // The fragment's type field, not a page number, decides between replacing and
                    // appending. A value of 0 clears the adapter and, if the list is empty, shows
                    // the empty view with tag and pageNo.
                    if (type == 0) {
                        adapter.clearItems();
                    }
                    if (listView2 != null) {
                        if (type == 0 && CollectionUtils.isEmpty(data2)) {
                            listView2.showEmpty(tag, pageNo);
                        } else {
                            listView2.hide();
                        }
                    }
                    if (data2 != null) {
                        adapter.addItems(data2);
                    }
                    adapter.notifyDataSetChanged();

                    if (hasFooter()) {
                        if (loadMoreView != null) {
                            // An ended response shows the end marker; otherwise the footer offers
                            // loading more items.
                            if (response.isEnded()) {
                                loadMoreView.showEnd();
                            } else {
                                loadMoreView.showLoadMore(false);
                            }
                        }
                    }
                    startPos = response.getStartPos();
                }
            }

        }

        @Override
        public void onError(VolleyError error) {
            if (listView2 != null) {
                // Error views replace the list only when the adapter is empty. Otherwise the
                // footer shows a clickable retry message, or the end marker when the adapter is
                // empty.
                if (adapter.getCount() == 0) {
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        listView2.showNoNetwork();
                    } else {
                        listView2.showError();
                    }
                    listView2.setClickable(false);
                }
            }

            if (loadMoreView != null) {
                if (hasFooter()) {
                    if (adapter.getCount() == 0) {
                        loadMoreView.showEnd();
                    } else {
                        loadMoreView.showMessage("点击重新加载", true);
                    }
                }
            }

        }

        @Override
        public void onFinish() {
            // Hides the fragment's loading view and completes the refresh indicator on
            // loadingView2.
            TradeListFragment.this.hideLoadingView();
            if (loadingView2 != null) {
                loadingView2.onRefreshComplete();
            }
        }
    }


}

/*
 * Supplies a list activity base whose inner callback turns a paged DataResponse into adapter
 * updates. On success it fetches the list payload by reflectively calling a named public getter,
 * getData by default. It then clears or appends to the adapter depending on the outer pageIndex,
 * switches the alert view and footer, and copies the response's start position into the activity.
 * A failed response shows its message, and a request error shows a network or server alert while
 * the list is empty. onFinish hides loading and ends the pull list's load-more state.
 */
package com.velnorel.trade.ui;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;

import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.NetworkUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.utils.StringUtils;

import app.account.ExpiredLoginCallback;

import widget.adapter.BaseFeedAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class TradeListBaseActivity extends ListBaseActivity {

    /**
     * This is an inner, non-static class, so it reads and writes the enclosing activity's list
     * state such as pageIndex, startPos, alertView and footView. The tag and pageNo values are
     * used only for the empty-state alert.
     */
    public abstract class ListResponseCallback<T extends DataResponse> extends ExpiredLoginCallback {
        private BaseFeedAdapter adapter;
        private String tag;
        private int pageNo;
        private String dataMethodName;

        @Override
        protected void onSuccess(Object response) {
            handleResponse((T) response);
        }


        /**
         * dataMethodName names a public no-argument getter that returns the page list. The
         * four-argument constructor leaves it null, so getData is used.
         */
        public ListResponseCallback(Context context, BaseFeedAdapter adapter,String dataMethodName,String tag, int pageNo) {
            super(context);
            this.adapter = adapter;
            this.dataMethodName = dataMethodName;
            this.tag = tag;
            this.pageNo = pageNo;
        }

        public ListResponseCallback(Context context, BaseFeedAdapter adapter, String tag, int pageNo){
            super(context);
            this.adapter = adapter;
            this.tag = tag;
            this.pageNo = pageNo;
        }

        public void handleResponse(T response){
            // Runs ExpiredLoginCallback's own success handling before the list is processed.
            super.onSuccess(response);

            Class clazz = response.getClass();
            try{
                if (response.success()) {
                    Object objectData = null;
                    Method[] methods = clazz.getMethods();
                    // Matches by method name only and invokes the first match with no arguments;
                    // for example, "getItems" calls response.getItems(). If nothing matches,
                    // objectData stays null.
                    String targetMethodName = !TextUtils.isEmpty(dataMethodName)?dataMethodName:"getData";
                    for(int i = 0;i < methods.length;i++){
                        Method method = methods[i];
                        String methodName = method.getName();
                        if(targetMethodName.equals(methodName)){    //目标函数
                            objectData = method.invoke(response);
                            break;
                        }
                    }

                    // Only a List payload changes anything. A null or non-list result skips
                    // clearing, the alerts, the footer and startPos.
                    if (objectData instanceof List) {
                        List data = (List) objectData;
                        // Page index 0 is a fresh load, so old items are dropped, while later
                        // pages append. The empty alert appears only for an empty first page.
                        if (pageIndex == 0) {
                            adapter.clearItems();
                        }
                        if (alertView != null) {
                            if (pageIndex == 0 && CollectionUtils.isEmpty(data)) {
                                alertView.showAlert(tag, pageNo);
                            } else {
                                alertView.hide();
                            }
                        }
                        if (data != null) {
                            adapter.addItems(data);
                        }
                        adapter.notifyDataSetChanged();
                        if (hasFooter()) {
                            if (footView != null) {
                                // isEnded decides whether the footer is removed entirely or set to
                                // offer more items.
                                if (response.isEnded()) {
                                    footView.removeFooter();
                                } else {
                                    footView.showViewMore(false);
                                }
                            }
                        }
                        // Keeps the server's start position on the activity for later paging.
                        startPos = response.getStartPos();
                    }
                } else {
                    // A failed response reaches the tip dialog only when it carries a non-empty
                    // message.
                    if(!StringUtils.isEmpty(response.getMsg())){
                        tipDialog.showFailDelayed(response.getMsg(),false);
                    }
                }
            }catch (InvocationTargetException e){
                e.printStackTrace();
            }catch (IllegalAccessException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onError(VolleyError error) {
            if (alertView != null) {
                // Error alerts replace the list only when nothing is shown. With items already on
                // screen, only the footer changes and shows a clickable retry message.
                if (adapter.getCount() == 0) {
                    if (!NetworkUtils.isNetworkAvailable(TradeListBaseActivity.this.activity)) {
                        alertView.showNetworkError();
                    } else {
                        alertView.showServerError();
                    }
                    alertView.setClickable(false);
                }
            }

            if (footView != null) {
                if (hasFooter()) {
                    if (adapter.getCount() == 0) {
                        footView.removeFooter();
                    } else {
                        footView.showMessage("点击重新加载", true);
                    }
                }
            }

        }

        @Override
        public void onFinish() {
            // Hides the activity's loading state and ends the pull list's load-more spinner,
            // whether the request succeeded or failed.
            TradeListBaseActivity.this.hideLoading();
            if (pullListView != null) {
                pullListView.finishLoadMore();
            }
        }
    }


}

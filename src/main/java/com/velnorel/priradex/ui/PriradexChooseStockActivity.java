/*
 * Lists host stock product metas for the user to pick one, either everything or the results of a
 * keyword search, and opens PriradexPublishOfferActivity with the chosen item and the offer type
 * it was launched with. Every text change calls searchStocks. That method drops repeated trimmed
 * keywords, cancels the request in flight and sends either the remote search or the full load.
 * Both kinds of response flatten each MarketHostStockProduct's metas into stockList, which feeds
 * the adapter and which item clicks index into. The screen closes when
 * action_publish_priradex_offer is broadcast.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.Request;

import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.base.widget.PageAlertView;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.HostStockProductMeta;
import com.zx.datamodels.store.entity.MarketHostStockProduct;

import app.callback.ResponseCallback;
import app.store.StoreApi2;
import app.util.IntentThrottle;
import priradex.adapter.MetaListAdapter;
import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

public class PriradexChooseStockActivity extends ListBaseActivity {
    private PageAlertView pageAlertView;
    private EditText searchEdit;
    private View clearSearchButton;

    /**
     * The last request started. It is cancelled before a new one starts so that a slower, older
     * response cannot overwrite newer results.
     */
    private Request pendingRequest;

    private MetaListAdapter stockAdapter;
    /**
     * Read from "extra_type", defaulting to 10, and passed unchanged to
     * PriradexPublishOfferActivity.
     */
    private int offerType;

    /**
     * Mirrors the adapter's items in the same order. A click position is used directly as an index
     * into this list.
     */
    private ArrayList<HostStockProductMeta> stockList = new ArrayList<>();
    /**
     * Trimmed keyword of the last search. It starts null, and loadData does not set it, so the
     * first search with an empty keyword still passes the duplicate check and loads everything.
     */
    private String lastKeyword;
    private TextWatcher searchWatcher;

    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, PriradexChooseStockActivity.class);
        intent.putExtra("extra_type", type);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.priradex_activity_choose_stock;
    }

    @Override
    protected boolean shouldInit() {
        offerType = this.getIntent().getIntExtra("extra_type", 10);
        return true;
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitle(getString(R.string.priradex_choose_collection));
        setupBackNavigation();
    }

    @Override
    protected void initView() {
        super.initView();

        pageAlertView = (PageAlertView)findViewByName("alert");
        clearSearchButton = findViewByName("dialog_search_clear");
        searchEdit = (EditText)findViewByName("search_et");
        searchEdit.setHint("输入交易所、托管藏品");

        stockAdapter = new MetaListAdapter(this);
        pullListView.setAdapter(stockAdapter);
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        if("action_publish_priradex_offer".equals(intent.getAction())) {
            finish();
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        intentFilter.addAction("action_publish_priradex_offer");
        return true;
    }

    @Override
    protected boolean hasFooter() {
        return false;
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        clearSearchButton.setOnClickListener(this);

        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is shown only when the trimmed text is not empty.
                if ("".equals(charSequence.toString().trim())) {
                    clearSearchButton.setVisibility(View.GONE);
                } else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                }

                // Searches on every edit. For example, typing "ab" calls searchStocks("a") and
                // then searchStocks("ab"), and the second call cancels the first if it is still
                // pending.
                searchStocks(charSequence.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        };
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                String content = v.getText().toString().trim();
                // The text watcher has already searched this keyword, so searchStocks normally
                // returns at its duplicate check here. In practice the search key clears focus and
                // hides the keyboard.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
                        && !TextUtils.isEmpty(content)) {
                    searchEdit.clearFocus();
                    if(!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        searchStocks(searchEdit.getText().toString().trim());
                    }
                    hideSoftInput();
                    return true;
                }
                return false;
            }
        });

        pullListView.setCustomItemClickListener(new PullRefreshListView.OnCustomItemClickListener() {
            @Override
            public void onCustomItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ArrayList<HostStockProductMeta> selectedList = new ArrayList<HostStockProductMeta>();
                // The publish screen always receives a one-item list holding the clicked meta.
                selectedList.add(stockList.get(i));
                PriradexPublishOfferActivity.start(activity, offerType, selectedList);
            }
        });
    }

    private void searchStocks(String keyword) {
        // A repeated trimmed keyword stops here, so adding a trailing space to "abc" sends no new
        // request and leaves the one for "abc" running.
        if(keyword.equals(lastKeyword)) {
            return;
        }

        // Cancels the request in flight and hides its loading indicator before showLoading below
        // shows a new one.
        if(pendingRequest != null) {
            pendingRequest.cancel();
            hideLoading();
        }

        lastKeyword = keyword;

        showLoading();

        // An empty keyword after trimming means "show everything", not an empty search.
        if(!TextUtils.isEmpty(keyword)) {
            //搜索远程
            searchRemoteStocks();
        } else { //加载全部藏品
            loadAllStocks();
        }
    }

    @Override
    protected void loadData() {
        super.loadData();

        loadAllStocks();
    }

    /**
     * Refreshes with the current mode: a non-empty lastKeyword repeats the remote search, while a
     * null or empty one reloads everything.
     */
    @Override
    protected void resetPage() {
        super.resetPage();

        if(!TextUtils.isEmpty(lastKeyword)) {
            searchRemoteStocks();
        } else {
            loadAllStocks();
        }
    }

    private void loadAllStocks() {
        // Replaces the list only when the response reports success; a failed response leaves the
        // old list in place. onFinish always hides the page alert, so an empty full list shows no
        // message.
        pendingRequest = StoreApi2.pullAllHostStockProducts(activity,null,new ResponseCallback() {
            protected void handleResponse(DataResponse<List<MarketHostStockProduct>> response) {
                if(response.success()) {
                    List<MarketHostStockProduct> marketProducts = response.getData();
                    List<HostStockProductMeta> dataList = new ArrayList<HostStockProductMeta>();
                    // Products whose meta list is null or empty add nothing. For example, products
                    // with 2, 0 and 3 metas give a list of 5 rows.
                    if (!CollectionUtils.isEmpty(marketProducts)) {
                        for (int i = 0; i < marketProducts.size(); i++) {
                            if (!CollectionUtils.isEmpty(marketProducts.get(i).getHostStockProductMetas())) {
                                dataList.addAll(marketProducts.get(i).getHostStockProductMetas());
                            }
                        }
                    }

                    stockList.clear();
                    stockList.addAll(dataList);

                    stockAdapter.clearItems();
                    stockAdapter.addItems(stockList);
                    stockAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onSuccess(Object o) {
                handleResponse((DataResponse) o);
            }

            @Override
            protected void onFinish() {
                hideLoading();
                pageAlertView.hide();
                pullListView.finishLoadMore();
            }
        });

    }

    private void searchRemoteStocks() {
        // Searches with lastKeyword, so that field must be set before this call, as searchStocks
        // and resetPage do.
        pendingRequest = StoreApi2.pullHostStockProducts(activity, 3,null, lastKeyword, new ResponseCallback() {
            protected void handleResponse(DataResponse<List<MarketHostStockProduct>> response) {
                if(response.success()) {
                    List<MarketHostStockProduct> marketProducts = response.getData();

                    //product -> productMetas
                    List<HostStockProductMeta> dataList = new ArrayList<HostStockProductMeta>();

                    if (!CollectionUtils.isEmpty(marketProducts)) {
                        for (int i = 0; i < marketProducts.size(); i++) {
                            if (!CollectionUtils.isEmpty(marketProducts.get(i).getHostStockProductMetas())) {
                                dataList.addAll(marketProducts.get(i).getHostStockProductMetas());
                            }
                        }
                    }

                    stockList.clear();
                    stockList.addAll(dataList);

                    stockAdapter.clearItems();
                    stockAdapter.addItems(stockList);
                    stockAdapter.notifyDataSetChanged();

                    // An empty successful result shows a "no results" alert; any result hides the
                    // alert.
                    if(CollectionUtils.isEmpty(stockList)) {
                        pageAlertView.showAlert("没有相关藏品", R.drawable.app_alert_common);
                    } else {
                        pageAlertView.hide();
                    }
                }
            }

            @Override
            protected void onSuccess(Object o) {
                handleResponse((DataResponse)o);
            }

            @Override
            protected void onError(VolleyError err) {
                // A network error shows the error page only when nothing is listed; otherwise the
                // previous results stay visible.
                if(CollectionUtils.isEmpty(stockList)) {
                    pageAlertView.showNetworkError();
                } else {
                    pageAlertView.hide();
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
                pullListView.finishLoadMore();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view == clearSearchButton) {
            // Clearing the text fires the watcher with an empty string, which reloads the full
            // list and hides this button.
            searchEdit.setText("");
        }
    }
}

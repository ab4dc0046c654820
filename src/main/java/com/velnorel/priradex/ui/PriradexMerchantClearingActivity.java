/*
 * Shows a merchant's clearing statement: a header with the cleared and still-to-clear amounts, and
 * a paged list of trade statistics below it. loadData requests the first page and the merchant
 * summary at the same time. Scrolling to the last row loads the next page, and pull-to-refresh
 * starts again from page 0. The scroll listener, the refresh handler and the page callbacks all
 * share pageIndex, isLoading and isEnded. The callbacks drop responses for a page that is no
 * longer current and step pageIndex back when a load fails.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import app.store.StoreApi2;
import app.util.IntentThrottle;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.TradeStatistics;
import priradex.adapter.ClearingSummaryAdapter;
import cc.fentefen.youbiquan.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 商户清算对账页面，类似对账单
 */
public class PriradexMerchantClearingActivity extends SwipeBackActivity {

    /**
     * The uid travels as the "extra_uid" extra, which shouldInit reads back into merchantUid
     * before any request is made.
     */
    public static void start(Context context, long uid) {
        Intent intent = new Intent(context, PriradexMerchantClearingActivity.class);
        intent.putExtra("extra_uid", uid);
        IntentThrottle.startActivity(context, intent);
    }

    @ViewInject("recyclerView")
    private RecyclerView recyclerView;
    @ViewInject("ptrFrameLayout")
    private PtrFrameLayout refreshLayout;
    @ViewInject("priradex_merchant_turn_over")
    private TextView turnOverText;
    @ViewInject("priradex_merchant_un_clearing")
    private TextView unClearingText;
    @ViewInject("priradex_clearing_history")
    private View clearingHistoryView;
    @ViewInject("priradex_has_more")
    private View hasMoreView;

    /**
     * Zero-based index of the page last requested. The scroll listener advances it before loading,
     * and the refresh handler resets it to 0.
     */
    private int pageIndex = 0;
    /**
     * Set from the server's ended flag after each successful page. Once it is true, scrolling
     * requests no more pages, but the refresh handler calls loadPage without checking it.
     */
    private boolean isEnded = false;
    /**
     * True from the start of loadPage until a successful response arrives. It stops the scroll
     * listener from firing a second request while one is in flight.
     */
    private boolean isLoading = false;
    private long merchantUid;
    private ClearingSummaryAdapter adapter;

    @Override
    protected void initView() {
        super.initView();
        ViewInjector.inject(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClearingSummaryAdapter(this);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Fires when the last row is visible. With 20 rows, a last visible position of 19
                // gives 19 + 1 == 20, so page pageIndex + 1 is requested unless the list has ended
                // or a load is running.
                if (lastVisibleItemPosition + 1 == adapter.getItemCount()) {
                    if (!isEnded && !isLoading) {
                        pageIndex++;
                        loadPage(pageIndex);
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.priradex_clearing_summary_listview;
    }

    /**
     * Requests one page of trade statistics for merchantUid. page is captured so the callbacks can
     * compare it with pageIndex when the response arrives.
     */
    private void loadPage(final int page) {
        isLoading = true;
        StoreApi2.pullTradeStatistics(this, merchantUid, page, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((DataResponse<List<TradeStatistics>>) o);
            }

            protected void handleResponse(DataResponse<List<TradeStatistics>> response) {
                super.onSuccess(response);
                // A response for a page that is no longer current is ignored, for example page 2
                // arriving after a pull-to-refresh has reset pageIndex to 0.
                if (page != pageIndex) {
                    return;
                }
                if (response.getCode() == 0) {
                    // Page 0 replaces the list rather than adding to it, so a refresh does not
                    // pile new rows onto the old ones.
                    if (pageIndex == 0) {
                        adapter.clear();
                    }
                    adapter.addStatistics(response.getData());
                    // isLoading is cleared here only on success, which lets onFinish tell a failed
                    // request from a good one.
                    isLoading = false;
                    isEnded = response.isEnded();
                    // An ended, empty first page means there are no statistics at all, so the list
                    // is swapped for hasMoreView. Any other outcome shows the list and hides that
                    // view.
                    if (isEnded && pageIndex == 0 && response.getData().size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        hasMoreView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        hasMoreView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // A failed request frees loading and steps back, so the next scroll asks for the
                // same page again.
                if (isLoading && pageIndex == page) {
                    isLoading = false;
                    if (page > 0) {
                        pageIndex--;
                    }
                }
                // Both the initial loading indicator and the pull-to-refresh header are dismissed
                // here, whatever the outcome.
                hideLoading();
                refreshLayout.refreshComplete();
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Sends clicks on the history entry to onClick, which opens the clearing history for the
        // same merchant.
        clearingHistoryView.setOnClickListener(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                // Tests the RecyclerView instead of the passed content view, so a pull starts a
                // refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, recyclerView, view1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                pageIndex = 0;
                loadPage(pageIndex);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == clearingHistoryView) {
            PriradexClearingHistoryActivity.start(this, merchantUid);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        showLoading();
        // pageIndex is still 0 on first load, so this fetches the first page while the merchant
        // summary below is requested in parallel.
        loadPage(pageIndex);
        StoreApi2.pullMerchantByUserId(this, merchantUid, null, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((DataResponse<Merchant>) o);
            }

            protected void handleResponse(DataResponse<Merchant> response) {
                super.onSuccess(response);
                // Only code 0 fills the header. On any other code the two amount fields keep their
                // text from the layout.
                if(response.getCode() == 0) {
                    showMerchantSummary(response.getData());
                }
            }
        });
    }

    private void showMerchantSummary(Merchant merchant) {
        turnOverText.setText(merchant.getClearedValueStr());
        unClearingText.setText(merchant.getNeedToClearValueStr());
    }

    @Override
    protected boolean shouldInit() {
        // A missing extra leaves merchantUid at 0, and that value is still sent with both
        // requests.
        merchantUid = getIntent().getLongExtra("extra_uid", 0);
        return true;
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitle(getString(R.string.priradex_clearing_statistics));
        setupBackNavigation();
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

}

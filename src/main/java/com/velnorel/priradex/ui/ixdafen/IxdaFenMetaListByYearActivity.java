/*
 * Lists the product metas issued in one year, with pull-to-refresh paging. The launcher stores the
 * year in the intent, and shouldInit stops when it is absent; otherwise the title and every
 * request use it. loadData, resetPage and loadMore all end in loadMetas, which queries StoreApi
 * with the base class's pageIndex and startPos. MetaListDataCallback then fills metaAdapter or
 * shows the empty text and image. Tapping a row opens the single-product pager for that meta.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.zx.datamodels.store.entity.ProductMeta;

import app.store.StoreApi;
import app.util.IntentThrottle;
import ixdafen.adapter.ProductMetaAdapter;
import cc.fentefen.youbiquan.R;

public class IxdaFenMetaListByYearActivity extends ListBaseActivity {

    private ProductMetaAdapter metaAdapter;

    private int year;

    public static void start(Context context, int year) {
        Intent intent = new Intent(context, IxdaFenMetaListByYearActivity.class);
        intent.putExtra("extra_year", year);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected boolean shouldInit() {
        // -1 marks an absent extra; returning false stops initialisation, so no title or request
        // is ever built from it.
        year = getIntent().getIntExtra("extra_year", -1);
        if (year == -1) return false;
        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        // The title is the year followed by a fixed suffix, so a year of 2015 gives "2015年发行藏品".
        toolbar.setTitleText(year + "年发行藏品");
    }

    @Override
    protected void initView() {
        super.initView();

        metaAdapter = new ProductMetaAdapter(this);
        pullListView.setAdapter(metaAdapter);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        pullListView.setCustomItemClickListener(new PullRefreshListView.OnCustomItemClickListener() {
            @Override
            public void onCustomItemClick(AdapterView<?> parent,
                                          View view, int position, long id) {

                ProductMeta meta = metaAdapter.getItem(position);

                IxdaFenSingleProductPagerActivity.start(activity, meta);
            }
        });
    }

    @Override
    protected void loadData() {
        showLoading();
        loadMetas();
    }

    @Override
    protected void resetPage() {
        // super runs before loadMetas, so the request reads whatever pageIndex and startPos the
        // base class has just set; loadMore follows the same order.
        super.resetPage();
        loadMetas();
    }

    @Override
    protected void loadMore() {
        super.loadMore();
        loadMetas();
    }

    private void loadMetas() {
        // Category 0 and a null keyword leave the year string as the only filter, with the base
        // class's paging values.
        StoreApi.searchProductMeta(this,
                0,
                null,
                String.valueOf(year),
                pageIndex,
                startPos,
                new MetaListDataCallback(this,
                        metaAdapter,
                        "没有现货",
                        R.drawable.app_alert_common));
    }

}

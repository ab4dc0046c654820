/*
 * Tab screen that lists offers for one host stock product. It has three tabs (all, buy, sell), and
 * each page is a PriradexOfferFragment built from the type and the tab position. The header shows
 * the market and stock names from the HostStockProductMeta passed serialized in the arguments.
 * Tapping the price label steps the sort order and posts a PriceOrderChengedEvent through EventBus
 * with the type and the new order, leaving the pages to react.
 */
package com.velnorel.priradex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.list.LazyLoadFragment;
import app.list.TabFragment;
import app.util.ResourceUtil;
import com.velnorel.priradex.model.eventBus.PriceOrderChengedEvent;
import com.zx.datamodels.store.entity.HostStockProductMeta;

import org.greenrobot.eventbus.EventBus;

import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

public class HostStockProductFragment extends TabFragment {


    /**
     * The same key is used for writing in newInstance and reading in shouldLoadContent.
     */
    private static final String HOST_STOCK_PRODUCT_META_KEY = "extra_hoststockproductmeta";

    private HostStockProductMeta productMeta;
    /**
     * Defaults to 1 when no arguments are given; passed to every page and every sort event.
     */
    private int type = 1;

    private TextView marketNameView;
    private TextView stockNameView;
    private TextView sortByPriceView;
    /**
     * Boxed so that null can mean no sort. False is shown with the ascending icon and true with
     * the descending one.
     */
    private Boolean priceSortOrder;

    public HostStockProductMeta getHostStockProductMeta() {
        return productMeta;
    }

    public static HostStockProductFragment newInstance(int type, HostStockProductMeta productMeta) {
        HostStockProductFragment fragment = new HostStockProductFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", type);
        bundle.putSerializable(HOST_STOCK_PRODUCT_META_KEY, productMeta);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }

    @Override
    protected boolean shouldLoadContent() {
        super.shouldLoadContent();

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("extra_type");
            productMeta = (HostStockProductMeta) bundle.getSerializable(HOST_STOCK_PRODUCT_META_KEY);
        }
        return true;
    }

    @Override
    protected List<String> getTabTitles() {
        // Tab order fixes the position handed to createPage: 0 is all, 1 is buy, 2 is sell.
        List<String> titles = new ArrayList<>();
        titles.add("全部");
        titles.add("求购");
        titles.add("出售");
        return titles;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.priradex_offer_list_by_product_tab_fragment;
    }

    @Override
    protected LazyLoadFragment createPage(int position) {
        return PriradexOfferFragment.newInstance(type, position);
    }

    @Override
    protected void findViews() {
        super.findViews();

        marketNameView = (TextView) findViewByName("market_name_tv");
        stockNameView = (TextView) findViewByName("stock_name_title_tv");
        sortByPriceView = (TextView) findViewByName("sort_by_price");

        // Without meta, the header texts stay as the layout set them.
        if (productMeta != null) {
            marketNameView.setText(productMeta.getMarketName());
            stockNameView.setText("" + productMeta.getStockName() + "");
        }
        sortByPriceView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view == sortByPriceView) {
            // 价格排序在 无 -> 升序 -> 降序 -> 无 之间循环
            if (priceSortOrder == null) {
                priceSortOrder = false;
                sortByPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceUtil.getDrawableResource(getActivity(), "app_sort_asc"), 0);
            } else if (!priceSortOrder) {
                priceSortOrder = true;
                sortByPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceUtil.getDrawableResource(getActivity(), "app_sort_desc"), 0);
            } else {
                priceSortOrder = null;
                sortByPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceUtil.getDrawableResource(getActivity(), "app_sort_none"), 0);
            }

            // Posted on every tap, so after the third tap subscribers receive null.
            EventBus.getDefault().post(new PriceOrderChengedEvent(type, priceSortOrder));
        }


    }


}

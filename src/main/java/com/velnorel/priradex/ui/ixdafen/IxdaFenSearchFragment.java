/*
 * Shows a searchable, paged list of product metas and returns the meta the user picks to the
 * calling activity as an "extra_produce_meta" result. Each query goes through createController and
 * loadProducts to StoreApi.searchProductMeta, with a ProductListCallback that fills the adapter. A
 * category grid in the list header narrows the search and restarts paging. When a search finds no
 * match, the callback shows a publish header. Tapping it asks for a category and creates a new
 * meta on the server from the keyword, which is also returned as the result.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.callback.ResponseCallback;
import app.store.StoreApi;
import app.dialog.NumberPickerDialog;
import app.util.IntegerUtils;
import app.util.StatEvents;
import app.util.ActivityUtils;
import app.priradex.common.GoodsCategoryLoader;
import com.android.volley.VolleyError;
import com.android.volley.Request;

import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ui.SearchListFragment;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.priradex.model.eventBus.PublishIxdaFenProductEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.goods.bean.entity.GoodsCategory;
import com.zx.datamodels.store.entity.ProductMeta;

import ixdafen.adapter.ProductMetaAdapter;
import ixdafen.adapter.SearchCategoryAdapter;
import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IxdaFenSearchFragment extends SearchListFragment {

    /**
     * These fields are package-private because ProductListCallback adds and removes the header and
     * updates its text.
     */
    View publishHeaderView;
    boolean headerAdded;
    TextView headerText;

    private int type;
    /**
     * 0 selects the "all" entry that onHeaderAttached puts first in the category grid.
     */
    private int categoryId;

    public static IxdaFenSearchFragment newInstanceWithType(int type) {
        // A category of 0 starts the search unfiltered.
        return newInstanceWithTypeAndCategory(type, 0);
    }

    public static IxdaFenSearchFragment newInstanceWithTypeAndCategory(int type, int categoryId) {
        IxdaFenSearchFragment fragment = new IxdaFenSearchFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        args.putInt("extra_goods_category", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void publishSuccess(PublishIxdaFenProductEvent ev) {
        // Once a product is published, the host activity closes.
        getActivity().finish();
    }

    @Override
    protected boolean shouldLoadContent() {

        if (getArguments() != null) {
            type = getArguments().getInt("extra_type");
            categoryId = getArguments().getInt("extra_goods_category");
        }

        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void findViews() {
        super.findViews();
        setAlert(R.drawable.spot_goods_search_meta_btn, "现货");

        // Inflated with no parent because ProductListCallback adds it as a list header later, and
        // only when a search finds no match.
        publishHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.ixdafen_search_to_publish_header, null);
        headerText = (TextView) publishHeaderView.findViewById(R.id.ixdafen_meta_tv);

        publishHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GoodsCategoryLoader.loadCategories(getActivity(), new GoodsCategoryLoader.CategoryListCallback() {
                    @Override
                    public void onCategories(final List<GoodsCategory> categories) {
                        // With a null or empty category list, no dialog is shown and the tap has
                        // no visible effect.
                        if (!CollectionUtils.isEmpty(categories)) {
                            List<String> names = new ArrayList<>();
                            for (int i = 0; i < categories.size(); i++) {
                                names.add(categories.get(i).getCateName());
                            }

                            NumberPickerDialog dlg = new NumberPickerDialog(getActivity(), names, "请选择分类", -1, new NumberPickerDialog.ItemSelectedListener() {
                                @Override
                                public void onItemSelected(String text) {
                                    // Maps the picked name back to its category by position. names
                                    // follows the same order as categories, and if two names
                                    // repeat, the first match is used.
                                    int index = names.indexOf(text);

                                    GoodsCategory category = categories.get(index);
                                    createProductFromCategory(category);
                                }
                            });
                            dlg.show();
                        }
                    }
                });
            }
        });

        listAdapter = new ProductMetaAdapter(getActivity());
        listView.setAdapter(listAdapter);
    }

    private void createProductFromCategory(GoodsCategory category) {

        StatEvents.logEvent(getActivity(), "click_goods_addnewcategory_290");

        ProductMeta meta = new ProductMeta();
        // The current search keyword becomes the new meta's name.
        meta.setName(keyword);
        meta.setCateLevel1((long) IntegerUtils.intOrZero(category.getCateId()));

        loadingDialog.showLoading("创建中..");
        StoreApi.createProductMeta(getActivity(), meta, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((DataResponse) o);
            }

            protected void handleResponse(DataResponse<ProductMeta> res) {
                // Both a plain success and code 21 return the meta from the response to the
                // caller. Any other code only shows the server message.
                if (res.success()) {
                    loadingDialog.showSuccess("创建成功");

                    ProductMeta response = res.getData();

                    Intent data = new Intent();
                    data.putExtra("extra_produce_meta", response);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    ActivityUtils.finishDelayed(getActivity());
                } else if (res.getCode() == 21) {
                    // 现货已存在时直接带回已有的商品
                    loadingDialog.showSuccess("此现货已经存在，可以直接发布");

                    ProductMeta response = res.getData();

                    Intent data = new Intent();
                    data.putExtra("extra_produce_meta", response);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    ActivityUtils.finishDelayed(getActivity());
                } else {
                    loadingDialog.showError(res.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError ex) {
                // A network error just dismisses the loading dialog, shows no message and leaves
                // the screen open.
                loadingDialog.dismiss();
            }
        });

    }

    @Override
    protected String getTitle() {
        return "现货";
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        listView.setCustomItemClickListener(new PullRefreshListView.OnCustomItemClickListener() {
            @Override
            public void onCustomItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductMetaAdapter adapter = (ProductMetaAdapter) listAdapter;
                // A tapped row returns its meta directly, without asking the server.
                ProductMeta meta = adapter.getItem(position);

                Intent data = new Intent();
                data.putExtra("extra_produce_meta", meta);
                getActivity().setResult(Activity.RESULT_OK, data);
                ActivityUtils.finishDelayed(getActivity());
            }
        });
    }


    @Override
    public void onHeaderAttached(FrameLayout headerContainer) {

        headerContainer.setBackgroundResource(R.color.page_bg);

        final CustomContainerGridLayout grid = new CustomContainerGridLayout(getActivity());
        grid.setBackgroundResource(R.color.white);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the grid 10 dp of space above and below and 20 dp on each side.
        int margin10 = DensityUtils.dpToPx(getActivity(), 10);
        lp.topMargin = margin10;
        lp.bottomMargin = margin10;
        lp.leftMargin = margin10 * 2;
        lp.rightMargin = margin10 * 2;
        lp.gravity = Gravity.CENTER_VERTICAL;
        grid.setLayoutParams(lp);
        headerContainer.addView(grid);

        final SearchCategoryAdapter categoryAdapter = new SearchCategoryAdapter(getActivity());

        grid.setOnItemClickListener(new CustomContainerGridLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                GoodsCategory category = categoryAdapter.getItem(position);
                // Picking a category resets paging to the first page with no start position and
                // runs a new query for the same keyword.
                categoryId = IntegerUtils.intOrZero(category.getCateId());
                categoryAdapter.setSelectedId(categoryId);
                categoryAdapter.notifyDataSetChanged();

                pageIndex = 0;
                startPos = null;
                createController();
            }
        });

        grid.setAdapter(categoryAdapter);
        GoodsCategoryLoader.loadCategories(getActivity(), new GoodsCategoryLoader.CategoryListCallback() {
            @Override
            public void onCategories(List<GoodsCategory> categories) {
                categoryAdapter.clearItems();

                // A synthetic entry with id 0 is put first so that categoryId 0 shows as selected.
                GoodsCategory all = new GoodsCategory();
                all.setCateName("全部");
                all.setCateId(0);
                categoryAdapter.addItem(all);
                categoryAdapter.addItems(categories);
                categoryAdapter.setSelectedId(categoryId);
                // One column per entry; for example, 5 loaded categories plus the "all" entry give
                // 6 columns.
                grid.setColumnCount(categoryAdapter.getCount());
                categoryAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public Request createController() {
        // Searches with the current keyword, categoryId, pageIndex and startPos, all read when the
        // request is built.
        return loadProducts(keyword);
    }

    private Request loadProducts(String keyword) {
        return StoreApi.searchProductMeta(getActivity(),
                categoryId,
                keyword, null, pageIndex, startPos,
                new ProductListCallback(this, listAdapter, "没有此现货", R.drawable.app_alert_common, keyword));
    }
}

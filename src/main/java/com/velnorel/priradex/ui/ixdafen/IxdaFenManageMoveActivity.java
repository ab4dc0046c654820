/*
 * Lets the user move a product into another category and sub-option, then sends the choice to the
 * server as action 7. loadData fetches the full category list and drops the product's current
 * category and any category without options. buildOptionGroups then keeps only the categories that
 * yield at least one pickable sub-option and stores those sub-options in optionGroups. categories
 * and optionGroups stay index-aligned, and categoryIndex and optionIndex point into them. The two
 * spinner rows open single-choice dialogs that change those indexes, and the done button builds a
 * value string from the current pair. On a zero response code, the screen waits half a second,
 * then shows a success toast, posts an EditIxdaFenProductEvent and closes.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import app.store.StoreApi;

import app.util.BooleanUtils;
import app.util.DialogFactory;
import app.util.IntentThrottle;
import app.util.ToastUtil;

import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.priradex.model.eventBus.EditIxdaFenProductEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.goods.bean.entity.GoodsCategory;
import com.zx.datamodels.goods.bean.entity.GoodsOptionItem;
import com.zx.datamodels.store.entity.Product;

import org.greenrobot.eventbus.EventBus;

import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IxdaFenManageMoveActivity extends SwipeBackActivity {

    private Activity activity;
    private long productId;
    private LayoutInflater inflater;
    private LinearLayout container;
    private TextView categoryTv;
    private TextView optionTv;
    /**
     * categoryIndex indexes both categories and optionGroups, and optionIndex indexes
     * optionGroups.get(categoryIndex). Both start at 0, which is the pair shown once data loads.
     */
    private int categoryIndex = 0;
    private int optionIndex = 0;
    /**
     * Null until the category request succeeds; after filtering, it holds only categories that
     * have a matching entry in optionGroups at the same index.
     */
    private List<GoodsCategory> categories;
    /**
     * One flattened list of sub-options per kept category, in the same order as categories; only
     * buildOptionGroups appends to it.
     */
    private List<List<GoodsOptionItem>> optionGroups;
    private Product product;

    public static void start(Context activity, long productId, Product product) {
        Intent starter = new Intent(activity, IxdaFenManageMoveActivity.class);
        starter.putExtra("extra_product", product);
        starter.putExtra("extra_product_id", productId);
        IntentThrottle.startActivity(activity, starter);
    }

    @Override
    protected boolean shouldInit() {
        this.activity = this;
        this.inflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        this.product = (Product) intent.getSerializableExtra("extra_product");
        this.productId = intent.getLongExtra("extra_product_id", 0l);
        // Created here, before loadData runs, so buildOptionGroups can append to it. It is never
        // cleared, so each group's position depends on it being built once.
        this.optionGroups = new ArrayList<>();
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_spot_goods_manage_move;
    }

    @Override
    protected void initView() {
        super.initView();
        this.container = (LinearLayout) findViewById(R.id.ll_container);
        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // categories is null before loading succeeds and empty if every category was
                // filtered out; in either case a tap on done sends nothing.
                if (CollectionUtils.isEmpty(categories)) {
                    return;
                }
                GoodsCategory category = categories.get(categoryIndex);
                GoodsOptionItem item = optionGroups.get(categoryIndex).get(optionIndex);
                // Joins the category id, the item's parent, the item id and the item name with
                // underscores. For example, category 12 with item parent 40, id 41 and name "A"
                // gives "12_40_41_A".
                String value = category.getCateId() + "_" + item.getItemParent() + "_" + item.getItemId() + "_" + item.getItemName();
                showLoading();
                // Action code 7 is sent here, and finishMove puts the same code on the posted
                // event.
                StoreApi.actionSpotCategoryOwner(activity, 7, value, productId, new ResponseCallback() {
                    @Override
                    protected void onSuccess(Object data) {
                        handleResponse((Response) data);
                    }

                    protected void handleResponse(Response response) {
                        super.onSuccess(response);
                        if (response.getCode() == 0) {
                            // The 500 ms delay keeps the loading view up briefly before finishMove
                            // toasts, posts the event and closes the screen.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    finishMove();
                                }
                            }, 500);
                        } else {
                            hideLoading();
                            ToastUtil.showShortToast(activity, "移动失败");
                        }
                    }

                    // A network failure gets the same failure toast as a nonzero code, and it also
                    // clears the loading view.
                    @Override
                    protected void onError(VolleyError apiError) {
                        super.onError(apiError);
                        hideLoading();
                        ToastUtil.showShortToast(activity, "移动失败");
                    }
                });
            }
        });
        // The category row is added first, so it sits above the sub-option row in the container;
        // both rows stay blank until loadData calls showSelection.
        addCategorySpinner();
        addOptionSpinner();
    }

    private void finishMove() {
        ToastUtil.showShortToast(activity, "移动成功");
        EditIxdaFenProductEvent event = new EditIxdaFenProductEvent(productId);
        event.setEditAction(7);
        EventBus.getDefault().post(event);
        finish();
    }

    /**
     * Inflates the shared single-selection row with a category label. Tapping it lists every kept
     * category name, with categoryIndex preselected and the current name as the dialog title.
     */
    private void addCategorySpinner() {
        View categoryView = inflater.inflate(R.layout.ixdafen_include_single_selection_spinner, null);
        ((TextView) categoryView.findViewById(R.id.category_label_tv)).setText("分类");
        View spinnerView = categoryView.findViewById(R.id.category_spinner);
        categoryTv = (TextView) categoryView.findViewById(R.id.category_tv);
        container.addView(categoryView);
        spinnerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<GoodsCategory> categories = IxdaFenManageMoveActivity.this.categories;
                if (CollectionUtils.isEmpty(categories)) {
                    return;
                }
                final String[] names = new String[categories.size()];
                for (int i = 0; i < categories.size(); i++) {
                    GoodsCategory category = categories.get(i);
                    names[i] = category.getCateName();
                }
                DialogFactory.showSingleChoiceDialog(activity, categories.get(categoryIndex).getCateName(), names, categoryIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        categoryIndex = which;
                        categoryTv.setText(names[which]);
                        // Choosing a category resets the sub-option to the first entry of its
                        // group. Every group is non-empty, because buildOptionGroups removes
                        // categories whose group would be empty.
                        optionIndex = 0;
                        optionTv.setText(optionGroups.get(categoryIndex).get(optionIndex).getItemName());
                    }
                }).show();
            }
        });
    }

    /**
     * Same row layout, labelled for sub-options. Tapping it lists the names in the selected
     * category's group, with the current one preselected.
     */
    private void addOptionSpinner() {
        View categoryView = inflater.inflate(R.layout.ixdafen_include_single_selection_spinner, null);
        ((TextView) categoryView.findViewById(R.id.category_label_tv)).setText("子分类");
        View spinnerView = categoryView.findViewById(R.id.category_spinner);
        optionTv = ((TextView) categoryView.findViewById(R.id.category_tv));
        container.addView(categoryView);
        spinnerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtils.isEmpty(categories)) {
                    return;
                }
                List<GoodsOptionItem> subOptions = optionGroups.get(categoryIndex);
                if (CollectionUtils.isEmpty(subOptions)) {
                    return;
                }
                final String[] subItems = new String[subOptions.size()];
                for (int i = 0; i < subOptions.size(); i++) {
                    GoodsOptionItem subOptionItem = subOptions.get(i);
                    subItems[i] = subOptionItem.getItemName();
                }
                GoodsOptionItem subOptionItem = subOptions.get(optionIndex);
                DialogFactory.showSingleChoiceDialog(activity, subOptionItem.getItemName(), subItems, optionIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        optionIndex = which;
                        optionTv.setText(subItems[which]);
                    }
                }).show();
            }
        });
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        setupBackNavigation();
        toolbar.setTitle("移动");

    }

    @Override
    protected void loadData() {
        super.loadData();

        // Passes the cache_else_network policy through to StoreApi. Only a response where
        // success() is true fills the lists; otherwise both rows stay blank and done does nothing.
        StoreApi.getFullGoodsCategories(this, "cache_else_network", new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((DataResponse<List<GoodsCategory>>) data);
            }

            protected void handleResponse(DataResponse<List<GoodsCategory>> response) {
                if (response.success()) {
                    categories = response.getData();

                    //把当前分类中的过滤掉
                    for (int i = 0; i < categories.size(); i++) {
                        GoodsCategory category = categories.get(i);
                        if (("" + category.getCateId()).equals("" + product.getCategory())) {
                            categories.remove(i);
                            i--;
                        } else if (CollectionUtils.isEmpty(category.getCateOptions())) {
                            categories.remove(i);
                            i--;
                        }
                    }

                    // Has to run after the filtering above, because it removes further categories
                    // while adding exactly one group for each category it keeps.
                    buildOptionGroups(categories);
                    // If every category was filtered out, nothing is shown and both taps and done
                    // return early.
                    if (!categories.isEmpty()) {
                        showSelection(0, 0);
                    }
                }
            }

        });
    }

    /**
     * Writes the names for the given pair of indexes into the two rows. Both indexes must be valid
     * for categories and for that category's group.
     */
    private void showSelection(int categoryIndex, int optionIndex) {
        GoodsCategory category = categories.get(categoryIndex);
        GoodsOptionItem optionItem = optionGroups.get(categoryIndex).get(optionIndex);
        categoryTv.setText(category.getCateName());
        optionTv.setText(optionItem.getItemName());
    }

    /**
     * Walks the categories with an iterator so they can be removed in place. For each category,
     * only options that BooleanUtils.unboxBoolean reports as filterable contribute, and their
     * sub-options are flattened into one list. For example, option A (flag true, subs a1 and a2)
     * plus option B (flag false, sub b1) gives the group [a1, a2].
     */
    private void buildOptionGroups(List<GoodsCategory> categories) {

        for (Iterator<GoodsCategory> iterator = categories.iterator(); iterator.hasNext(); ) {
            GoodsCategory category = iterator.next();
            ArrayList<GoodsOptionItem> subOptionItems = new ArrayList<GoodsOptionItem>();
            List<GoodsOptionItem> options = category.getCateOptions();
            // loadData has already dropped categories whose options are empty, so when called from
            // there this branch is not reached.
            if (CollectionUtils.isEmpty(options)) {
                continue;
            }
            for (int i = 0; i < options.size(); i++) {
                GoodsOptionItem option = options.get(i);
                if (!BooleanUtils.unboxBoolean(option.getFilterableInSidebar())) {
                    continue;
                }
                List<GoodsOptionItem> subOptions = option.getSubOptions();
                if (!CollectionUtils.isEmpty(subOptions)) {
                    subOptionItems.addAll(subOptions);
                }
            }
            // a category with no sub-option to pick is filtered out too
            if (subOptionItems.isEmpty()) {
                iterator.remove();
            } else {
                optionGroups.add(subOptionItems);
            }
        }
    }

}

/*
 * Shows a goods category browser with a row of buy, sell and "my trades" action buttons. findViews
 * wires the category list, the option grid and the action buttons. onContentReady then loads the
 * full category tree from cache or network, drops categories that have no options, binds the first
 * remaining one and fills the list. Tapping a list row marks it selected and calls bindCategory,
 * which rewrites the enter-mall link, the section title and the option grid for that category.
 * Publishing and the trades entry both need a login first, and publishing also needs the auth
 * check for its type to pass.
 */
package com.velnorel.priradex.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.base.widget.ActionButtonContainer;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.priradex.ui.ixdafen.IxdaFenAuthAgreementActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenMainActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenMerchantDetailActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenProductPagerByCategoryActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenPublishActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.goods.bean.entity.GoodsCategory;
import com.zx.datamodels.goods.bean.entity.GoodsOptionItem;
import com.zx.datamodels.user.bean.entity.User;

import app.callback.ResponseCallback;
import app.login.LoginManager;
import app.prefs.UserPrefs;
import app.store.StoreApi;
import app.priradex.common.IxdaFenHelper;
import app.util.BooleanUtils;
import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.ResourceUtil;
import app.util.StatEvents;
import priradex.adapter.CategoryAdapter;
import priradex.adapter.GoodsOptionAdapter;
import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

public class PriradexHomeFragment extends BaseFragment {

    /**
     * Holds the categories left after filtering in onContentReady. Row clicks index into it by
     * list position, so it must hold the same items, in the same order, as categoryAdapter.
     */
    private ListView categoryListView;
    private CategoryAdapter categoryAdapter;
    private List<GoodsCategory> categories;
    private TextView enterCategoryView;
    private TextView categoryNameView;
    /**
     * Grid of sub-options for the currently bound category, filled only by bindCategory through
     * optionAdapter.
     */
    private CustomContainerGridLayout optionContainer;
    private GoodsOptionAdapter optionAdapter;
    private ActionButtonContainer actionButtonContainer;

    public static PriradexHomeFragment newInstance() {
        return new PriradexHomeFragment();
    }

    @Override protected int getLayoutId() {
        return R.layout.priradex_fragment_home_new;
    }

    @Override protected void findViews() {
        super.findViews();
        // The fragment itself is the listener, and onClick opens IxdaFenMainActivity for this
        // view.
        this.rootView.findViewById(R.id.tv_enter_trustee).setOnClickListener(this);

        this.enterCategoryView = (TextView) this.rootView.findViewById(R.id.tv_enter_child_trustee);
        this.categoryNameView = (TextView) this.rootView.findViewById(R.id.tv_category_name);
        this.categoryListView = (ListView) this.rootView.findViewById(R.id.lv_cate_name);
        this.categoryAdapter = new CategoryAdapter(getContext());
        this.categoryListView.setAdapter(this.categoryAdapter);
        this.categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored in the adapter and redrawn before rebinding, so the
                // highlighted row and the bound content change together.
                categoryAdapter.setSelectedPosition(position);
                categoryAdapter.notifyDataSetChanged();
                bindCategory(categories.get(position));
            }
        });

        this.optionContainer = (CustomContainerGridLayout) rootView.findViewById(R.id.cate_options_container);
        this.optionAdapter = new GoodsOptionAdapter(getContext());
        optionContainer.setAdapter(this.optionAdapter);
        // The container is looked up by resource name, not by id. It is shown only when
        // createActionButtons returns at least one button and is set to GONE otherwise.
        this.actionButtonContainer = (ActionButtonContainer) findViewByName("actionBtnContainer");
        List<ActionButtonContainer.ActionButton> buttons = createActionButtons();
        if (!CollectionUtils.isEmpty(buttons)) {
            this.actionButtonContainer.setActions(buttons);
            this.actionButtonContainer.setVisibility(View.VISIBLE);
        } else {
            this.actionButtonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the buttons in display order. Buy passes publish type 10 and sell passes 11 to
     * openPublish. The trades button logs in first and then routes through openMerchantEntry.
     */
    protected List<ActionButtonContainer.ActionButton> createActionButtons() {
        List<ActionButtonContainer.ActionButton> buttons = new ArrayList<>();

        // add buy button
        ActionButtonContainer.ActionButton buyButton = new ActionButtonContainer.ActionButton();
        buyButton.setText("我要求购");
        buyButton.setTextColor(ResourceUtil.getColorResource(getActivity(), "c_666"));
        buyButton.setListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openPublish(10);
            }
        });
        buttons.add(buyButton);

        // add sell button
        ActionButtonContainer.ActionButton sellButton = new ActionButtonContainer.ActionButton();
        sellButton.setText("我要出售");
        sellButton.setTextColor(ResourceUtil.getColorResource(getActivity(), "c_666"));
        sellButton.setListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openPublish(11);
            }
        });
        buttons.add(sellButton);

        // add button for checking trade
        ActionButtonContainer.ActionButton mineButton = new ActionButtonContainer.ActionButton();
        mineButton.setText("我的买卖");
        mineButton.setIcon(R.drawable.ixdafen_rounded_icon);
        mineButton.setTextColor(ResourceUtil.getColorResource(getActivity(), "c_666"));
        mineButton.setListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // When login reports false, the click ends here without opening anything.
                if (!LoginManager.getInstance().login(getActivity())) {
                    return;
                }
                openMerchantEntry();
            }
        });
        buttons.add(mineButton);
        return buttons;
    }

    /**
     * Users with either goods merchant flag, or whose stored buyer state is 2 or 5, go straight to
     * their own merchant detail page, keyed by their user id. Everyone else gets the auth
     * agreement page in its return-to-merchant mode.
     */
    private void openMerchantEntry() {
        User user = UserPrefs.loadUser(getActivity());
        int buyerState = UserPrefs.getInt(getActivity(), "pref_ixdafen_buyer_state");
        if (user.getGoodsMct() || user.getGoodsBuyerMct() || buyerState == 2 || buyerState == 5) {
            IxdaFenMerchantDetailActivity.startByUid(getActivity(), LongUtils.longOrZero(user.getUserId()));
        } else {
            IxdaFenAuthAgreementActivity.startWithType(getActivity(), IxdaFenAuthAgreementActivity.TYPE_RETURN_MERCHANT);
        }
    }

    /**
     * Each gate returns early, so the publish screen opens only after both the login and the auth
     * check for this type pass. The category argument is always 0 here.
     */
    private void openPublish(int type) {
        if (!LoginManager.getInstance().login(getActivity())) {
            return;
        }
        if (!IxdaFenHelper.checkIxdaFenAuth(getActivity(), type)) {
            return;
        }
        IxdaFenPublishActivity.startForCategory(getActivity(), type, 0);
    }

    /**
     * The new click listener captures this category, so each call replaces the previous mall
     * target as well as the label text.
     */
    private void bindCategory(GoodsCategory category) {
        String cateName = category.getCateName();
        String buttonText = "进入" + cateName + "商城 >";
        enterCategoryView.setText(buttonText);
        enterCategoryView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                StatEvents.logEventWithLabel(getContext(), "click_goods_category_290", category.getCateName());
                IxdaFenProductPagerByCategoryActivity.start(
                      getContext(),
                      IntegerUtils.intOrZero(category.getCateId()),
                      category.getCateName()
                );
            }
        });

        String plateTitle = cateName + "版块";
        categoryNameView.setText(plateTitle);
        // The grid is emptied first, so a category with no options shows a blank grid rather than
        // the previous category's items.
        this.optionAdapter.clearItems();
        this.optionAdapter.notifyDataSetChanged();
        if (CollectionUtils.isEmpty(category.getCateOptions())) {
            return ;
        }

        // Every option flagged as filterable in the sidebar clears and refills the grid with its
        // own sub-options. When several options are flagged, only the last one stays shown: with
        // options at positions 1 and 3 flagged, the grid ends with option 3's sub-options.
        for (int i = 0; i < category.getCateOptions().size(); i++) {
            GoodsOptionItem optionItem = category.getCateOptions().get(i);
            boolean filterableInSidebar = BooleanUtils.unboxBoolean(optionItem.getFilterableInSidebar());
            if (filterableInSidebar) {
                this.optionAdapter.clearItems();
                this.optionAdapter.setSelectedItem(optionItem);
                this.optionAdapter.setCategoryId(IntegerUtils.intOrZero(category.getCateId()));
                this.optionAdapter.addItems(optionItem.getSubOptions());
                this.optionAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * After the base setup, requests the full category tree using the cache-else-network strategy.
     * Filtering, the default binding and list filling all happen in the callback.
     */
    @Override protected void onContentReady(boolean needLoadData) {
        super.onContentReady(needLoadData);
        StoreApi.getFullGoodsCategories(getActivity(), "cache_else_network", new ResponseCallback() {
            @Override protected void onSuccess(Object obj) {
                handleResponse((DataResponse) obj);
            }

            protected void handleResponse(DataResponse<List<GoodsCategory>> resp) {
                if (resp.success()) {
                    // The response list is pruned in place, so both this field and the adapter end
                    // up holding only categories that have options.
                    categories = resp.getData();
                    for (int i = 0; i < categories.size(); i++) {
                        // Example: for [A and B with no options, then C], i=0 removes A and drops
                        // back to -1. The next pass checks B at 0 and removes it, and the pass
                        // after that keeps C at 0.
                        if (CollectionUtils.isEmpty(categories.get(i).getCateOptions())) {
                            categories.remove(i);
                            // stay on the same index, the next item has moved into it
                            i--;
                        }
                    }
                    // The first remaining category, if any is left, is bound by default.
                    if (!categories.isEmpty()) {
                        // This binds the header and grid but does not change the adapter's
                        // selected position.
                        bindCategory(categories.get(0));
                    }
                    categoryAdapter.addItems(categories);
                    categoryAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The base handling runs first for every view. Only the enter view id adds navigation here.
     */
    @Override public void onClick(View v) {
        super.onClick(v);
        int vid = v.getId();
        if (vid == R.id.tv_enter_trustee) {
            IxdaFenMainActivity.start(getContext());
        }
    }
}

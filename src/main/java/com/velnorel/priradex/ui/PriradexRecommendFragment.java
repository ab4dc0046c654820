/*
 * Runs a header-plus-tabs screen for one market type, passed in the arguments as "extra_type".
 * Type 1 and TYPE_SPOT (2) get different headers, action buttons and publish flows.
 * shouldLoadContent reads the type and, for type 1 only, registers on EventBus. createHeaderView
 * builds the header from that type, and initData starts the loads that fill it. Recommended
 * merchants are kept in recommendMerchants and shown two at a time until the more button expands
 * them. The become-merchant buttons are shown or hidden depending on whether the signed-in user is
 * already in that list. Login broadcasts and props purchase events reload the data.
 */
package com.velnorel.priradex.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.model.eventBus.BuyPropsSuccessEvent;
import com.velnorel.base.ui.props.PropsDetailActivity;
import com.velnorel.base.widget.ActionButtonContainer;
import com.velnorel.base.widget.MainGroupLinearLayoutManager;
import com.velnorel.base.widget.PagerRecyclerView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.priradex.model.OwnerPlateInfo;
import com.velnorel.priradex.ui.ixdafen.IxdaFenAuthAgreementActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenMerchantDetailActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenPublishActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.goods.bean.entity.GoodsCategory;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.RecommendMerchant;
import com.zx.datamodels.user.bean.entity.User;

import app.callback.ResponseCallback;
import app.list.BaseListFragment;
import app.list.MagicHeaderTabFragment;
import app.login.LoginManager;
import app.prefs.UserPrefs;
import app.store.StoreApi;
import app.store.StoreApi2;
import app.inject.ViewInjector;
import app.priradex.common.IxdaFenHelper;
import app.priradex.common.PriradexHelper;
import app.util.ByteUtils;
import app.util.LongUtils;
import app.util.ResourceUtil;
import app.util.StatEvents;
import ixdafen.adapter.CategoryAdapter;
import priradex.adapter.RecommendMerchantAdapter;
import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PriradexRecommendFragment extends MagicHeaderTabFragment {

    /**
     * Ids set on the three action buttons built in createActionButtons.
     */
    private static final int ACTION_BUY = 100;
    private static final int ACTION_SELL = 101;
    private static final int ACTION_MINE = 102;
    /**
     * Market type that gets the spot header, the spot publish and trades flows and the plate owner
     * line. Type 1 is the other value with its own branches.
     */
    private static final int TYPE_SPOT = 2;
    @ViewInject("spot_goods_cate_RecyclerView") private PagerRecyclerView cateRecyclerView;
    @ViewInject("spot_goods_cate_divider") private View cateDividerView;
    @ViewInject("view_higher_divider") private View higherDividerView;

    /**
     * Set from the arguments in shouldLoadContent and 0 before that. A value of 0 takes the
     * non-spot header branch but matches no publish, trades or reload branch.
     */
    private int type;
    private CategoryAdapter spotCategoryAdapter;
    private RecommendMerchantAdapter merchantAdapter;
    /**
     * True while the merchant grid shows every merchant rather than the first two.
     * refreshMerchantList resets it to false, and onClick flips it.
     */
    private boolean expanded;
    private String plateOwnerText;
    private ViewGroup container;
    @ViewInject("ll_title_plate") private ViewGroup titlePlateLayout;
    @ViewInject("tv_cate_name") private TextView cateNameView;
    @ViewInject("tv_plate_owner") private TextView plateOwnerView;
    @ViewInject("recommend_merchant_layout") private View recommendLayout;
    @ViewInject("become_recommend_merchant_btn") private TextView becomeMerchantButton;

    @ViewInject("more_btn") private View moreButton;
    @ViewInject("more_arrow_view") private ImageView moreArrow;
    @ViewInject("recommend_merchant_container") private CustomContainerGridLayout merchantContainer;
    @ViewInject("become_recommend_merchant_btn_bottom") private TextView becomeMerchantBottomButton;

    @ViewInject("recommend_merchant_label") private TextView recommendLabel;
    /**
     * Used only to delay refreshComplete in onPullRefresh.
     */
    private Handler handler = new Handler();

    /**
     * Backing list for the merchant grid. Item clicks index it by grid position, which lines up
     * because the grid shows either its first two items or all of them, in order.
     */
    private List<RecommendMerchant> recommendMerchants = new ArrayList<>();

    @Override protected Fragment createPage(int pos) {
        return createListPage(pos);
    }

    public static PriradexRecommendFragment newInstance(int type) {
        PriradexRecommendFragment fragment = new PriradexRecommendFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pages 0 to 2 are offer lists and any later page is an order list, matching the four tab
     * titles. For example, page 1 gives the offer list for the buy tab and page 3 gives the order
     * list for the deals tab.
     */
    protected BaseListFragment createListPage(int pageId) {
        if (pageId < 3) {
            return PriradexOfferListFragment2.newInstance(type, pageId);
        }
        return OrderListFragment.newInstance(type, pageId);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void buyPropsSuccess(BuyPropsSuccessEvent event) {
        // The fragment registers for events only when the type is 1, so only that screen reacts. A
        // purchase in props group 1 reloads the recommended merchants from the network.
        if (event.getPropsGroupId() == 1) {
            loadRecommendMerchants("network_only");
        }
    }

    @Override protected boolean isToolbarHidden() {
        return true;
    }

    @Override protected boolean shouldLoadContent() {
        // The type is read here, before createHeaderView and initData use it. The isRegistered
        // check stops repeat calls from registering the same instance twice.
        if (getArguments() != null) {
            type = getArguments().getInt("extra_type");
        }
        if (type == 1 && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.shouldLoadContent();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registered, which covers the types that never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Order must match the page ids in createListPage: 0 all, 1 buy, 2 sell, 3 deals.
     */
    @Override protected java.util.List<String> getTabTitles() {
        List<String> titles = new ArrayList<>();
        titles.add("全部");
        titles.add("求购");
        titles.add("出售");
        titles.add("成交");
        return titles;
    }

    @Override
    protected ViewGroup createHeaderView() {
        // Inflated without a parent. injectViews fills the @ViewInject fields from this view, so
        // those fields are null until this method has run.
        container = (ViewGroup) LayoutInflater.from(getActivity())
              .inflate(R.layout.priradex_include_recommend_layout, null);
        ViewInjector.injectViews(this, container);
        // Both branches hide the category row. The spot branch still sets up its adapter and loads
        // categories, hides the recommend block and shows the plate title. The other branch shows
        // the recommend block and the higher divider instead.
        if (type == TYPE_SPOT) {
            recommendLabel.setText("推荐现货商");
            cateRecyclerView.setVisibility(View.GONE);
            cateDividerView.setVisibility(View.GONE);
            cateRecyclerView.setFocusable(false);
            cateRecyclerView.setHasFixedSize(true);
            spotCategoryAdapter = new CategoryAdapter(getActivity());
            MainGroupLinearLayoutManager layoutManager = new MainGroupLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            cateRecyclerView.setLayoutManager(layoutManager);
            cateRecyclerView.setAdapter(spotCategoryAdapter);
            loadSpotCategories();

            recommendLayout.setVisibility(View.GONE);
            cateNameView.setText("现货商城");

            titlePlateLayout.setVisibility(View.VISIBLE);
            higherDividerView.setVisibility(View.GONE);
        } else {
            recommendLabel.setText("推荐包托商");

            recommendLayout.setVisibility(View.VISIBLE);
            cateRecyclerView.setVisibility(View.GONE);
            cateDividerView.setVisibility(View.GONE);

            titlePlateLayout.setVisibility(View.GONE);
            higherDividerView.setVisibility(View.VISIBLE);

        }

        // onClick tells these three apart by comparing view references.
        moreButton.setOnClickListener(this);
        becomeMerchantButton.setOnClickListener(this);
        becomeMerchantBottomButton.setOnClickListener(this);

        merchantContainer.setOnItemClickListener(new CustomContainerGridLayout.OnItemClickListener() {
            @Override public void onItemClick(int pos) {
                // Opens the merchant detail page for the user id of the tapped recommended
                // merchant.
                PriradexMerchantDetailActivity.start(
                      getActivity(),
                      LongUtils.longOrZero(
                            recommendMerchants.get(pos).getUserId()
                      )
                );
            }
        });
        merchantAdapter = new RecommendMerchantAdapter(getActivity());
        merchantContainer.setAdapter(merchantAdapter);
        return container;
    }

    /**
     * Loads the full category tree from cache or network and hands it to the spot category
     * adapter. A failed response leaves the adapter as it was.
     */
    private void loadSpotCategories() {
        StoreApi.getFullGoodsCategories(getActivity(), "cache_else_network", new ResponseCallback() {
            @Override protected void onSuccess(Object obj) {
                handleResponse((DataResponse<List<GoodsCategory>>) obj);
            }

            protected void handleResponse(DataResponse<List<GoodsCategory>> resp) {
                if (resp.success()) {
                    List<GoodsCategory> goodsCategories = resp.getData();
                    spotCategoryAdapter.setCategories(goodsCategories);
                    spotCategoryAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        String action = intent.getAction();
        // Login success is the only action added in registerActions. It refreshes the merchant
        // info for every type, and the recommended merchants only for type 1.
        if ("action_login_success".equals(action)) {
            // reload recommend merchants
            if (type == 1) {
                loadRecommendMerchants("network_only");
            }

            // reload current merchant
            loadMerchantInfo();
        }
    }

    @Override protected void registerActions(IntentFilter filter) {
        filter.addAction("action_login_success");
    }

    /**
     * For type 1, the refresh started here is ended by refreshComplete in the onFinish of
     * loadRecommendMerchants. Merchant info is loaded for every type, and plate owners only for
     * the spot type.
     */
    @Override protected void initData() {
        if (type == 1) {
            startRefreshing();
            loadRecommendMerchants("cache_then_network_2");
        }

        loadMerchantInfo();

        if (type == TYPE_SPOT) {
            loadPlateOwners();
        }
    }


    private void loadPlateOwners() {
        StoreApi.getGlobalOwnerPlates(getActivity(), new ResponseCallback() {
            @Override protected void onSuccess(Object obj) {
                handleResponse((DataResponse<List<OwnerPlateInfo>>) obj);
            }

            protected void handleResponse(DataResponse<List<OwnerPlateInfo>> resp) {
                super.onSuccess(resp);
                int code = resp.getCode();
                // Only code 0 updates the label, and an empty or null list leaves it blank.
                // Example: owners named A and B give "总版主: A，B", because the separator is skipped
                // after the last name.
                if (code == 0) {
                    plateOwnerText = "";
                    List<OwnerPlateInfo> ownerPlateInfos = resp.getData();
                    if (!CollectionUtils.isEmpty(ownerPlateInfos)) {
                        plateOwnerText = "总版主: ";
                        for (int i = 0; i < ownerPlateInfos.size(); i++) {
                            String separator = (i == ownerPlateInfos.size() - 1 ? "" : "，");
                            plateOwnerText = plateOwnerText + ownerPlateInfos.get(i).getMerchantName() + separator;
                        }
                    }
                    plateOwnerView.setText(plateOwnerText);
                }
            }
        });
    }


    /**
     * Pulls the current user's merchant record from the network and caches its id, mobile number
     * and four state values in prefs. A failed response or a null merchant leaves prefs unchanged.
     */
    private void loadMerchantInfo() {
        long userId = UserPrefs.getUserId(getActivity());
        StoreApi2.pullMerchantByUserId(getActivity(), userId,
                "network_only", new ResponseCallback() {
                    @Override protected void onSuccess(Object obj) {
                        handleResponse((DataResponse<Merchant>) obj);
                    }

                    protected void handleResponse(DataResponse<Merchant> resp) {
                        if (resp.success()) {
                            Merchant merchant = resp.getData();
                            if (merchant != null) {
                                UserPrefs.saveMerchantInfo(getActivity(),
                                        LongUtils.longOrZero(merchant.getMerchantId()),
                                        merchant.getMerchantMobile(),
                                        ByteUtils.unboxByte(merchant.getHostStockState()),
                                        ByteUtils.unboxByte(merchant.getHostStockMarginsState()),
                                        ByteUtils.unboxByte(merchant.getIxdaFenState()),
                                        ByteUtils.unboxByte(merchant.getSgBuyerState()));
                                // The merchant name is stored only when the mobile number is
                                // non-empty.
                                if (!TextUtils.isEmpty(merchant.getMerchantMobile())) {
                                    UserPrefs.setString(getActivity(),
                                            "pref_merchant_name", merchant.getMerchantName());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * On success, replaces recommendMerchants with the response data, leaving it empty when the
     * data is empty or null. It then sets the top become-merchant button and redraws the grid.
     * onFinish calls refreshComplete, which ends the refresh started by initData or by
     * pull-to-refresh.
     */
    private void loadRecommendMerchants(String cacheStrategy) {
        StoreApi2.pullRecommendMerchants(getActivity(), type, cacheStrategy, new ResponseCallback() {
            @Override protected void onSuccess(Object obj) {
                handleResponse((DataResponse<List<RecommendMerchant>>) obj);
            }

            protected void handleResponse(DataResponse<List<RecommendMerchant>> resp) {
                if (resp.success()) {
                    List<RecommendMerchant> data = resp.getData();
                    recommendMerchants.clear();

                    if (!CollectionUtils.isEmpty(data)) {
                        recommendMerchants.addAll(data);
                    }

                    // decide become recommend merchant button display or not
                    if (UserPrefs.isLoggedIn(getActivity())) {
                        boolean containsSelf = false;
                        for (int i = 0; i < recommendMerchants.size(); i++) {
                            if (UserPrefs.isCurrentUser(getActivity(),
                                    LongUtils.longOrZero(recommendMerchants.get(i).getUserId()))) {
                                containsSelf = true;
                                break;
                            }
                        }
                        if (containsSelf) {
                            becomeMerchantButton.setVisibility(View.GONE);
                        } else {
                            becomeMerchantButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        becomeMerchantButton.setVisibility(View.VISIBLE);
                    }

                    refreshMerchantList();
                }
            }

            @Override protected void onFinish() {
                refreshComplete();
            }
        });
    }

    private void refreshMerchantList() {
        // With more than two merchants, the grid collapses to the first two, the more button shows
        // with its arrow at 180 degrees, and expanded is reset. Otherwise every merchant is shown
        // and the more button is hidden. Example: 5 merchants show 2 plus the more button, while 2
        // merchants show both with no more button. The bottom button is hidden in both cases.
        if (recommendMerchants.size() > 2) {
            moreButton.setVisibility(View.VISIBLE);
            ViewCompat.setRotation(moreArrow, 180);
            expanded = false;

            merchantAdapter.clearItems();
            merchantAdapter.setItems(recommendMerchants.subList(0, 2));
            merchantAdapter.notifyDataSetChanged();

            // hide pull button if more folding button exists
            becomeMerchantBottomButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.GONE);
            merchantAdapter.clearItems();
            merchantAdapter.setItems(recommendMerchants);
            merchantAdapter.notifyDataSetChanged();

            // hide pull button
            becomeMerchantBottomButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPullRefresh() {
        // Type 1 reloads from the network, and that request's onFinish ends the refresh. Other
        // types have nothing to reload here, so the refresh is ended after 1000 ms.
        if (type == 1) {
            loadRecommendMerchants("network_only");
        } else {
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    refreshComplete();
                }
            }, 1000);
        }
    }

    @Override protected java.util.List<ActionButtonContainer.ActionButton> createActionButtons() {
        super.createActionButtons();
        // The returned list is built fresh here. Buy and sell pass offer types 10 and 11, together
        // with the current type, to openPublishByType.
        List<ActionButtonContainer.ActionButton> buttons = new ArrayList<>();
        ActionButtonContainer.ActionButton buyButton = new ActionButtonContainer.ActionButton();
        buyButton.setText("我要求购");
        buyButton.setTextColor(ResourceUtil.getColorResource(getActivity(), "c_666"));
        buyButton.setId(ACTION_BUY);
        buyButton.setListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openPublishByType(type, 10);
            }
        });
        buttons.add(buyButton);

        ActionButtonContainer.ActionButton sellButton = new ActionButtonContainer.ActionButton();
        sellButton.setText("我要出售");
        sellButton.setTextColor(ResourceUtil.getColorResource(getActivity(), "c_666"));
        sellButton.setId(ACTION_SELL);
        sellButton.setListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openPublishByType(type, 11);
            }
        });
        buttons.add(sellButton);
        ActionButtonContainer.ActionButton mineButton = new ActionButtonContainer.ActionButton();
        mineButton.setText("我的买卖");
        // Only type 1 and the spot type get an icon and a click action on the trades button. For
        // any other type, the button shows without an icon and its click does nothing.
        if (type == TYPE_SPOT) {
            mineButton.setIcon(R.drawable.ixdafen_rounded_icon);
        } else if (type == 1) {
            mineButton.setIcon(R.drawable.priradex_rounded_icon);
        }
        mineButton.setTextColor(ResourceUtil.getColorResource(getActivity(), "c_666"));
        mineButton.setId(ACTION_MINE);
        mineButton.setListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (type == TYPE_SPOT) {
                    if (!LoginManager.getInstance().login(getActivity())) {
                        return ;
                    }
                    openSpotBuyerEntry();
                } else if (type == 1) {
                    if (!LoginManager.getInstance().login(getActivity())) {
                        return ;
                    }
                    openPriradexBuyerEntry();
                }
            }
        });
        buttons.add(mineButton);
        return buttons;
    }

    /**
     * Spot users with either goods merchant flag, or with a stored spot buyer state of 2 or 5, go
     * to their own merchant detail page. Others get the agreement page in its return-to-merchant
     * mode.
     */
    private void openSpotBuyerEntry() {
        User user = UserPrefs.loadUser(getActivity());
        int buyerState = UserPrefs.getInt(getActivity(), "pref_ixdafen_buyer_state");
        if (user.getGoodsMct() || user.getGoodsBuyerMct() || buyerState == 2 || buyerState == 5) {
            IxdaFenMerchantDetailActivity.startByUid(getActivity(), LongUtils.longOrZero(user.getUserId()));
        } else {
            IxdaFenAuthAgreementActivity.startWithType(getActivity(), IxdaFenAuthAgreementActivity.TYPE_RETURN_MERCHANT);
        }
    }

    /**
     * Same rule as the spot entry, but using the priradex flags and state key. Anyone not
     * qualified gets the agreement page with type 2.
     */
    private void openPriradexBuyerEntry() {
        User user = UserPrefs.loadUser(getActivity());
        int buyerState = UserPrefs.getInt(getActivity(), "pref_priradex_state");
        if (user.getHsMct() || user.getBuyerMct() || buyerState == 2 || buyerState == 5) {
            PriradexMerchantDetailActivity.start(getActivity(), LongUtils.longOrZero(user.getUserId()));
        } else {
            PriradexAuthAgreementActivity.launchWithType(getActivity(), PriradexAuthAgreementActivity.TYPE_MERCHANT);
        }
    }

    /**
     * The flow is chosen by the parameter, which callers pass from the field. Each flow needs a
     * login and its own auth check for the offer type. Type 1 then opens stock selection, and the
     * spot type opens the publish screen with category 0. Other types do nothing.
     */
    private void openPublishByType(int type, int offerType) {
        if (type == 1) {
            if (!LoginManager.getInstance().login(getActivity())) {
                return ;
            }
            if (!PriradexHelper.checkPriradexAuth(getActivity(), offerType)) {
                return;
            }
            PriradexChooseStockActivity.launch(getActivity(), offerType);
        } else if (type == TYPE_SPOT) {
            if (!LoginManager.getInstance().login(getActivity())) {
                return;
            }
            if (!IxdaFenHelper.checkIxdaFenAuth(getActivity(), offerType)) {
                return;
            }
            IxdaFenPublishActivity.startForCategory(getActivity(), offerType, 0);
        }
    }

    @Override public void onClick(View v) {
        // The more button is visible only with more than two merchants, so subList(0, 2) always
        // has enough items. Each tap swaps between the first two and the full list while the arrow
        // animates over 300 ms.
        if (v == moreButton) {
            if (expanded) {
                ViewCompat.animate(moreArrow).rotation(180).setDuration(300).start();
                merchantAdapter.clearItems();
                merchantAdapter.setItems(recommendMerchants.subList(0, 2));
                merchantAdapter.notifyDataSetChanged();

                // hide pull button
                becomeMerchantBottomButton.setVisibility(View.GONE);
            } else {
                ViewCompat.animate(moreArrow).rotation(0).setDuration(300).start();
                merchantAdapter.clearItems();
                merchantAdapter.setItems(recommendMerchants);
                merchantAdapter.notifyDataSetChanged();

                // show pull button if needed
                int visibility = becomeMerchantButton.getVisibility();
                becomeMerchantBottomButton.setVisibility(visibility);
            }
            // The flag is flipped after the grid is redrawn, so the check above always sees the
            // state before this tap.
            expanded = !expanded;
        } else if (v == becomeMerchantButton) {
            // Both become-merchant buttons share the same gate: login, then the priradex auth
            // check with offer type 11, then the props detail page. Only the logged event label
            // differs between the top and bottom buttons.
            if (!LoginManager.getInstance().login(getActivity())) {
                return;
            }
            if (!PriradexHelper.checkPriradexAuth(getActivity(), 11)) {
                return;
            }
            StatEvents.logEventWithLabel(getActivity(), "click_recommend_merchant_275", "上面");
            PropsDetailActivity.start(getActivity(), 1L, 150, UserPrefs.getUserId(getActivity()));
        } else if (v == becomeMerchantBottomButton) {
            if (!LoginManager.getInstance().login(getActivity())) {
                return;
            }
            if (!PriradexHelper.checkPriradexAuth(getActivity(), 11)) {
                return;
            }
            // The bottom button uses its own label so its clicks are counted apart from the top
            // button's.
            StatEvents.logEventWithLabel(getActivity(), "click_recommend_merchant_275", "下面");
            PropsDetailActivity.start(getActivity(), 1L, 150, UserPrefs.getUserId(getActivity()));
        }
    }
}

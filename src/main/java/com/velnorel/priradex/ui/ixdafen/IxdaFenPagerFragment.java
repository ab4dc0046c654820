/*
 * A tabbed list of product listings, set up from its arguments either by one product meta or by a
 * category id path. shouldLoadContent reads the arguments and the screen width and registers for
 * EventBus events. findViews sizes the right-hand filter drawer from that width and locks it
 * closed. initData loads the top category asynchronously and puts the filter menu fragment into
 * the drawer. Until that load finishes, toggleFilterDrawer does nothing. Each tab page is a list
 * fragment built from the meta if one is set, otherwise from the category ids, and the action
 * buttons lead to publishing or to the merchant pages.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.widget.ActionButtonContainer;
import com.velnorel.priradex.model.eventBus.ChooseIxdaFenCategoryEvent;
import com.velnorel.priradex.model.eventBus.SearchProductChangeEvent;
import com.zx.datamodels.goods.bean.entity.GoodsCategory;
import com.zx.datamodels.store.entity.ProductMeta;
import com.zx.datamodels.user.bean.entity.User;

import app.list.LazyLoadFragment;
import app.list.TabFragment;
import app.login.LoginManager;
import app.prefs.UserPrefs;
import app.inject.ViewInjector;
import app.util.LongUtils;
import app.util.StatEvents;
import app.priradex.common.GoodsCategoryLoader;
import app.priradex.common.IxdaFenHelper;
import app.priradex.common.OnChartControlListener;
import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IxdaFenPagerFragment extends TabFragment {

    public static final int TYPE_SEARCH = 1;
    public static final int TYPE_SINGLE_PRODUCT = 2;
    public static final int TYPE_FIRST_CATEGORY = 3;

    private int type;

    private ProductMeta productMeta;

    /**
     * Each id stays 0 when its argument key was never put, because Bundle.getLong returns 0 for a
     * missing key.
     */
    private long categoryId, childId, parentId;
    /**
     * Stays null until the GoodsCategoryLoader callback in initData fires, and toggleFilterDrawer
     * checks it to know the menu fragment exists.
     */
    private GoodsCategory category;

    @ViewInject("drawerLayout")
    private DrawerLayout drawerLayout;

    @ViewInject("right_menu_layout")
    private View rightMenuLayout;

    private IxdaFenRightMenuFragment rightMenuFragment;

    /**
     * Captured in shouldLoadContent and read by findViews to size the drawer, so it must be set
     * before the views are set up.
     */
    private int screenWidth;

    /**
     * 商品现货列表
     */
    public static IxdaFenPagerFragment newInstanceWithMeta(int type, ProductMeta meta) {
        IxdaFenPagerFragment fragment = new IxdaFenPagerFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        args.putSerializable("extra_meta", meta);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 分类列表
     */
    public static IxdaFenPagerFragment newInstanceWithCategory(long categoryId) {
        IxdaFenPagerFragment fragment = new IxdaFenPagerFragment();
        Bundle args = new Bundle();
        args.putLong("extra_category_id", categoryId);
        args.putInt("extra_type", TYPE_FIRST_CATEGORY);
        fragment.setArguments(args);
        return fragment;
    }

    public static IxdaFenPagerFragment newInstanceWithCategoryPath(long categoryId,
                                                                     long parentId, long childId) {
        IxdaFenPagerFragment fragment = new IxdaFenPagerFragment();
        Bundle args = new Bundle();
        args.putLong("extra_category_id", categoryId);
        args.putLong("extra_parent_id", parentId);
        args.putLong("extra_child_id", childId);
        args.putInt("extra_type", TYPE_FIRST_CATEGORY);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean hasChildId() {
        // Zero means there is no child id, matching what getLong returns when the key is absent.
        return childId != 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_product_pager_fragment;
    }

    @Override
    protected boolean shouldLoadContent() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        if (getArguments() != null) {
            type = getArguments().getInt("extra_type");

            categoryId = getArguments().getLong("extra_category_id");
            childId = getArguments().getLong("extra_child_id");
            parentId = getArguments().getLong("extra_parent_id");

            productMeta = (ProductMeta) getArguments().getSerializable("extra_meta");
            if (productMeta != null) {
                // A meta overrides any category id argument: its level-one category becomes
                // categoryId, which initData then uses to load the filter category.
                categoryId = LongUtils.longOrZero(productMeta.getCateLevel1());
            }
        }

        // Registered here rather than in a constructor. onDestroy therefore checks isRegistered
        // before unregistering, in case this method never ran.
        EventBus.getDefault().register(this);

        return super.shouldLoadContent();
    }

    @Override
    protected void findViews() {
        super.findViews();

        ViewInjector.injectViews(this, rootView);

        // Locked closed so a swipe cannot open an empty drawer. toggleFilterDrawer unlocks it only
        // when it opens the drawer on purpose.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ViewGroup.LayoutParams p = rightMenuLayout.getLayoutParams();
        // Multiplying before dividing keeps integer precision; for example, 1080 px wide gives
        // 1080 * 8 / 9 = 960 px for the menu.
        p.width = screenWidth * 8 / 9;
        rightMenuLayout.setLayoutParams(p);

    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Pending filter choices are cleared each time the drawer closes. The drawer can
                // only open through toggleFilterDrawer after the menu fragment was created, so
                // rightMenuFragment is set by then.
                rightMenuFragment.resetFilters();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

    }

    @Override
    protected void initData() {

        // The callback may arrive after the fragment's state was saved, which is why the
        // transaction uses commitAllowingStateLoss instead of commit, which would throw in that
        // case.
        GoodsCategoryLoader.loadCategory(getActivity(), categoryId, new GoodsCategoryLoader.CategoryCallback() {
            @Override
            public void onCategory(GoodsCategory topCategory) {
                category = topCategory;
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                rightMenuFragment = IxdaFenRightMenuFragment.newInstance(category);
                transaction.replace(R.id.right_menu_layout, rightMenuFragment);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected LazyLoadFragment createPage(int index) {

        // A meta takes precedence over the category path. The index is the tab position, matching
        // the three titles from getTabTitles.
        if (productMeta != null) {
            return IxdaFenProductListFragment.newInstanceWithMeta(index, type, productMeta);
        } else {
            return IxdaFenProductListFragment.newInstanceWithParents(index, categoryId, parentId, childId);
        }
    }

    @Override
    protected List<String> getTabTitles() {
        List<String> list = new ArrayList<>();
        list.add("全部");
        list.add("求购");
        list.add("出售");
        return list;
    }

    @Override
    protected List<ActionButtonContainer.ActionButton> createActionButtons() {

        if (productMeta != null) {
            return IxdaFenHelper.createActionButtons(getActivity(), new OnChartControlListener() {
                @Override
                public void onTypeSelected(int type) {
                    // This type is the publishing type the user picked from the buttons, and it
                    // shadows the fragment's own type field.
                    IxdaFenPublishActivity.startWithMeta(getActivity(), type, productMeta);
                }
            });
        } else if (type == TYPE_FIRST_CATEGORY) {
            return IxdaFenHelper.createActionButtonsWithListener(getActivity(), new OnChartControlListener() {
                @Override
                public void onTypeSelected(int type) {
                    // The category id is narrowed from long to int for the publish screen.
                    IxdaFenPublishActivity.startForCategory(getActivity(), type, (int) categoryId);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginManager.getInstance().login(getActivity())) {
                        // Runs only when LoginManager.login returns true. Otherwise the merchant
                        // flow is not entered.
                        navigateToMerchant();
                    }
                }
            });
        }

        return IxdaFenHelper.createActionButtons(getActivity(), null);
    }

    private void navigateToMerchant() {

        User user = UserPrefs.loadUser(getActivity());
        int state = UserPrefs.getInt(getActivity(), "pref_ixdafen_buyer_state");

        // A user with either merchant flag, or with a stored buyer state of 2 or 5, goes straight
        // to their own merchant page. Everyone else is sent to the agreement screen first.
        if (user.getGoodsMct() || user.getGoodsBuyerMct()
                || state == 2 || state == 5) {
            IxdaFenMerchantDetailActivity.startByUid(getActivity(), LongUtils.longOrZero(user.getUserId()));
        } else {
            IxdaFenAuthAgreementActivity.startWithType(getActivity(), IxdaFenAuthAgreementActivity.TYPE_RETURN_MERCHANT);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchKeywordChanged(SearchProductChangeEvent ev) {
        // Only the search type follows keyword changes. Pages that already exist keep their data,
        // and the new meta reaches pages that createPage builds afterward.
        if (ev != null && this.type == TYPE_SEARCH) {
            this.productMeta = ev.getProductMeta();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void filter(ChooseIxdaFenCategoryEvent ev) {
        // Choosing a category in the filter menu closes the drawer if it is open, which also
        // triggers resetFilters through the drawer listener.
        if (drawerLayout.isDrawerOpen(rightMenuLayout)) {
            drawerLayout.closeDrawer(rightMenuLayout);
        }
    }

    public void toggleFilterDrawer() {

        // Returns without doing anything until initData has loaded the category and installed the
        // menu fragment.
        if (category == null) {
            return;
        }

        if (drawerLayout.isDrawerOpen(rightMenuLayout)) {
            drawerLayout.closeDrawer(rightMenuLayout);
        } else {

            // Stays empty for any type other than the three constants, and the stat event is still
            // logged with that empty label.
            String pageName = "";
            switch (this.type) {
                case TYPE_SEARCH:
                    pageName = "搜索页";
                    break;
                case TYPE_SINGLE_PRODUCT:
                    pageName = "单商品页";
                    break;
                case TYPE_FIRST_CATEGORY:
                    pageName = "一级分类页";
                    break;
            }

            StatEvents.logEventWithLabel(getActivity(), "CLICK_GOODS_COMPARE_FILTER_290", pageName);

            drawerLayout.openDrawer(rightMenuLayout);
            // Unlocked after opening so the user can swipe it shut. It is not locked again
            // afterward.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Returns true only when an open drawer was closed, so a caller such as a back handler can
     * tell whether the action was used up.
     */
    public boolean closeFilterDrawer() {
        if (drawerLayout.isDrawerOpen(rightMenuLayout)) {
            drawerLayout.closeDrawer(rightMenuLayout);
            return true;
        }

        return false;
    }
}

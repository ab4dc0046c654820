/*
 * Category browser for the goods encyclopedia. A tab pager's first page is a synthetic "推荐"
 * recommendation tab, each other page lists one server-supplied goods category, and a right-side
 * drawer holds BaikeFilterFragment for sub-category filtering. The pager has no pages until
 * loadCategories succeeds. That call rebuilds the categories list and a same-sized array of soft
 * references. The adapter, toolbar title taps, page changes and applyCategoryFilter all reach the
 * live page fragments through that array. onPageScrolled detects page changes: it toggles the
 * filter menu and the drawer lock, refills the drawer and refreshes the page shown.
 */
package com.velnorel.youbiquan.ui.baike;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.api2.ApiRequests;
import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import app.search.BaikeSearchFragment;
import app.util.IntegerUtils;
import app.util.IntentThrottle;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.ui.SearchDialogActivity;
import com.velnorel.base.widget.CustomViewPager;
import com.velnorel.base.widget.toolbar.CustomToolbar;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.widget.PagerTabView;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.goods.bean.entity.GoodsCategory;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 邮币百科
 */
public class BaikeActivity extends BaseActivity {

    @ViewInject(R.id.searchBtn)
    private View searchButton;

    @ViewInject(R.id.pagerTabView)
    private PagerTabView pagerTabView;

    @ViewInject(R.id.viewpager)
    private CustomViewPager viewPager;

    @ViewInject(R.id.drawerLayout)
    private DrawerLayout drawerLayout;

    @ViewInject(R.id.right_menu_layout)
    private View rightMenuLayout;
    private BaikeFilterFragment rightMenuFragment;
    /**
     * Read in shouldInit before initView, which sizes the drawer from it.
     */
    private int screenWidth;

    /**
     * One slot per category, indexed by pager position. It stays null until categories load, which
     * keeps the adapter's count at 0. A soft reference lets an unused page fragment be collected,
     * in which case getItem builds a new one.
     */
    private SoftReference<Fragment>[] fragmentRefs;
    private BaikeCategoryAdapter pagerAdapter;

    /**
     * Last settled pager position; BaikeListFragment compares its own position against it to
     * decide whether to load when first shown.
     */
    private int currentPage;
    private ArrayList<GoodsCategory> categories;

    public BaikeActivity() {
        categories = new ArrayList<GoodsCategory>();
    }

    public static void start(Context context) {
        start(context, false);
    }

    /**
     * isTop adds FLAG_ACTIVITY_NEW_TASK, which Android needs when starting an activity from a
     * context that is not an activity.
     */
    public static void start(Context context, boolean isTop) {
        Intent intent = new Intent(context, BaikeActivity.class);
        if (isTop) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentThrottle.startActivity(context, intent);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_baike;
    }

    @Override
    protected boolean shouldInit() {
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        return true;
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitleWithTapCallback("邮币百科", new CustomToolbar.TitleTapListener() {
            @Override
            public void onSingleTap() {
                // A single tap on the title calls onTabReselected on the current page, if its
                // fragment is still alive and implements TabFragmentCallback. For a
                // BaikeListFragment that means ListViewUtils.scrollToTop with false. A double tap
                // below calls onTabSelected, which passes true.
                if (fragmentRefs != null && fragmentRefs[viewPager.getCurrentItem()] != null && fragmentRefs[viewPager.getCurrentItem()].get() instanceof MainActivity.TabFragmentCallback) {
                    MainActivity.TabFragmentCallback callback = (MainActivity.TabFragmentCallback) (fragmentRefs[viewPager.getCurrentItem()].get());
                    if (callback != null) {
                        callback.onTabReselected();
                    }
                }
            }

            @Override
            public void onDoubleTap() {
                if (fragmentRefs != null && fragmentRefs[viewPager.getCurrentItem()] != null && fragmentRefs[viewPager.getCurrentItem()].get() instanceof MainActivity.TabFragmentCallback) {
                    MainActivity.TabFragmentCallback callback = (MainActivity.TabFragmentCallback) (fragmentRefs[viewPager.getCurrentItem()].get());
                    if (callback != null) {
                        callback.onTabSelected();
                    }
                }
            }
        });
        setupBackNavigation();
        // Menu item id 1 is the filter toggle; it starts hidden because page 0, the recommendation
        // tab, has no filter.
        toolbar.addMenuItem(0, 1, 1, "筛选");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    if (drawerLayout.isDrawerOpen(rightMenuLayout)) {
                        drawerLayout.closeDrawer(rightMenuLayout);
                    } else {
                        // Opening also unlocks the drawer, since the drawer may have been locked
                        // closed.
                        drawerLayout.openDrawer(rightMenuLayout);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                }
                return false;
            }
        });
        toolbar.getMenu().findItem(1).setVisible(false);
    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);
        // Locked closed so the drawer cannot be swiped open on the recommendation page.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ViewGroup.LayoutParams rightMenuParams = rightMenuLayout.getLayoutParams();
        // The drawer width is 8/9 of the screen; for example, 1080 px gives 960.
        rightMenuParams.width = screenWidth * 8 / 9;
        rightMenuLayout.setLayoutParams(rightMenuParams);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        rightMenuFragment = BaikeFilterFragment.newInstance();
        transaction.replace(R.id.right_menu_layout, rightMenuFragment);
        transaction.commitAllowingStateLoss();
        // The adapter is attached before any data arrives, so the pager starts with no pages.
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new BaikeCategoryAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerTabView.setViewPager(viewPager);
    }

    @Override
    protected void initListeners() {
        searchButton.setOnClickListener(this);
        viewPager.addPageChangeListener(new CustomViewPager.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of 0 means the pager has settled on a page. Comparing with currentPage
                // makes the work below run once per page change rather than on every scroll
                // callback.
                if (positionOffset == 0 && currentPage != position) {
                    LogUtils.log("onPageScrolled-0: " + position);
                    currentPage = position;
                    // Page 0 hides the filter item and locks the drawer closed; any other page
                    // shows the item and unlocks the drawer.
                    if (currentPage == 0) {
                        toolbar.getMenu().findItem(1).setVisible(false);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        toolbar.getMenu().findItem(1).setVisible(true);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                    // Refills the drawer with the new page's sub-categories before refreshing the
                    // page.
                    showChildCategories(currentPage);
                    if (fragmentRefs[currentPage] != null) {
                        Fragment fragment = fragmentRefs[currentPage].get();
                        if (fragment != null) {
                            // The recommendation page refreshes on every visit. A list page loads
                            // on its first visit and later reloads only when a network connection
                            // is available.
                            if (fragment instanceof RecommendBaikeFragment) {
                                ((RecommendBaikeFragment) fragment).refresh();
                            } else if (fragment instanceof BaikeListFragment) {
                                ((BaikeListFragment) fragment).reloadIfLoaded();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void loadData() {
        // The loading view stays up until the category request's onFinish.
        showLoading();
        loadCategories();
    }

    private void loadCategories() {
        ApiRequests.fetchGoodsCategories(BaikeActivity.this, "network_else_cache", new ResponseCallback() {
            @Override
            protected void onSuccess(Object responseInfo) {
                handleResponse((DataResponse<List<GoodsCategory>>) responseInfo);
            }

            protected void handleResponse(DataResponse<List<GoodsCategory>> response) {
                if (response.success()) {
                    List<GoodsCategory> tmpCategories = response.getData();
                    // A failed response or null data leaves the previous categories and pages
                    // untouched.
                    if (tmpCategories != null) {
                        // The synthetic "推荐" entry with id 0 always takes position 0, shifting the
                        // server categories up by one. For example, five server categories yield
                        // six tabs, with server item 0 at position 1.
                        GoodsCategory all = new GoodsCategory();
                        all.setCateName("推荐");
                        all.setCateId(0);
                        categories.clear();
                        categories.add(all);
                        categories.addAll(tmpCategories);
                        // A new array drops every cached page reference. Because getItemPosition
                        // returns POSITION_NONE, notifyDataSetChanged then makes the pager rebuild
                        // every page through getItem.
                        fragmentRefs = new SoftReference[categories.size()];
                        pagerTabView.populateTabs(currentPage);
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    public void applyCategoryFilter(int cateId, String cateLocate) {
        // The drawer closes even when the current page is not a list page; in that case the filter
        // is not applied.
        drawerLayout.closeDrawer(rightMenuLayout);
        if (fragmentRefs != null && fragmentRefs[viewPager.getCurrentItem()] != null && fragmentRefs[viewPager.getCurrentItem()].get() instanceof BaikeListFragment) {
            BaikeListFragment listFragment = (BaikeListFragment) fragmentRefs[viewPager.getCurrentItem()].get();
            // Only stores the filter values and calls scrollToTop, which ends the list's refresh
            // state; this method sends no request itself.
            listFragment.setSelectedCateId(cateId);
            listFragment.setSelectedCateLocate(cateLocate);
            listFragment.scrollToTop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchBtn:
                SearchDialogActivity.start(activity, BaikeSearchFragment.newInstance(), getString(R.string.search_baike_hint));
                break;
        }
    }

    private void showChildCategories(int position) {
        // Guards against positions beyond the loaded list. A category without children leaves the
        // drawer's earlier data in place.
        if (categories.size() > position && rightMenuFragment != null) {
            List<GoodsCategory> subCategories = categories.get(position).getChildCategories();
            if (!CollectionUtils.isEmpty(subCategories)) {
                rightMenuFragment.setData(IntegerUtils.intOrZero(categories.get(position).getCateId()), subCategories);
            }
        }
    }

    private class BaikeCategoryAdapter extends FragmentStatePagerAdapter {

        public BaikeCategoryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (fragmentRefs == null) {
                // Returns null before categories load, when getCount also reports 0.
                return fragment;
            }
            // Reuses the fragment behind a live soft reference; otherwise it builds one and stores
            // a new reference in the same slot. Position 0 is always RecommendBaikeFragment, and
            // every other position is a BaikeListFragment for that category's id.
            if (fragmentRefs[position] != null && fragmentRefs[position].get() != null) {
                fragment = fragmentRefs[position].get();
            } else {
                if (position == 0) {
                    fragment = RecommendBaikeFragment.newInstance(position);
                    fragmentRefs[position] = new SoftReference<Fragment>(fragment);
                } else {
                    fragment = BaikeListFragment.newInstance(position, IntegerUtils.intOrZero(categories.get(position).getCateId()));
                    fragmentRefs[position] = new SoftReference<Fragment>(fragment);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentRefs == null ? 0 : fragmentRefs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getCateName();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as changed, so each data change recreates all pages.
            return POSITION_NONE;
        }
    }
}

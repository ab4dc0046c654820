/*
 * Shows a swipeable set of market quote pages, one per entry in marketModels, plus a slide-down
 * panel for choosing which markets appear. initData loads the market list through ApiEndpoints.
 * refreshMarketTabs filters that list against the saved id string and reallocates fragmentCache,
 * whose length is the adapter's page count. Sticky CollectionsMainSelectedChangedEvent posts
 * either rebuild the tabs or jump to a market's page; this fragment posts one itself on login or
 * logout. Toolbar taps, a tab-click broadcast and page swipes are forwarded to the current page
 * fragment held in fragmentCache. The editing and animating flags keep the panel's show and hide
 * animations from overlapping.
 */
package com.velnorel.youbiquan.ui.market;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.model.BisMarketModel;
import com.velnorel.base.model.eventBus.CollectionsMainSelectedChangedEvent;
import com.velnorel.base.ui.SearchDialogActivity;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.base.widget.CustomViewPager;
import com.velnorel.base.widget.PageAlertView;
import com.velnorel.base.widget.toolbar.CustomToolbar;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.widget.ExpandingPagerTabView;
import com.velnorel.youbiquan.widget.TitlePromptView;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.Market;

import api.ApiEndpoints;
import app.market.filter.MarketFilter;
import app.prefs.CommonPrefs;
import app.prefs.UserPrefs;
import app.search.MarketSearchFragment;
import app.support.PromptBroadcastController;
import app.list.Refreshable;
import app.util.ActionCallback;
import app.util.IntegerUtils;
import app.util.StatEvents;
import app.util.ToastUtil;

import app.inject.ViewInjector;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文交所报价主页面
 */
public class CollectionsMainFragment extends BaseFragment implements Refreshable {

    /**
     * True only from the end of the slide-in animation until the end of the slide-out animation,
     * so it is still false while the panel is moving in.
     */
    public boolean isEditing() {
        return editing;
    }

    /**
     * Null until showEditPanel first runs; after that the same instance is reused and only its
     * selected market id is updated.
     */
    public EditMarketsFragment getFragmentEditMarkets() {
        return editFragment;
    }

    @ViewInject(R.id.viewpager)
    private CustomViewPager viewPager;

    @ViewInject(R.id.pagerTabView)
    private ExpandingPagerTabView pagerTabView;

    @ViewInject(R.id.more_arrow_layout)
    private View moreArrowLayout;

    @ViewInject(R.id.edit_market_container)
    private FrameLayout editMarketContainer;

    @ViewInject(R.id.main_alertView)
    private PageAlertView alertView;

    @ViewInject(R.id.titlePromptView)
    private TitlePromptView titlePromptView;
    private PromptBroadcastController promptController;

    /**
     * One soft-reference slot per page, reallocated empty by refreshMarketTabs; null means the
     * adapter reports zero pages. A slot may hold a cleared reference, so readers check both the
     * slot and get().
     */
    private SoftReference<Fragment>[] fragmentCache;
    private MarketPagerAdapter pagerAdapter;

    /**
     * Last page the swipe listener settled on; it decides which fragment gets the secondary and
     * primary actions and which market the edit panel preselects.
     */
    private int currentPosition;
    private boolean editing;
    private boolean animating;
    private EditMarketsFragment editFragment;
    /**
     * Market id from the last selection event, with 0 meaning none; refreshMarketTabs consumes it
     * and resets it to 0.
     */
    private int selectedMarketId;
    /**
     * Main-thread handler whose pending posts are all dropped in onDestroy.
     */
    private Handler handler = new Handler();

    /**
     * Full list from the server; marketModels holds the filtered, ordered entries that actually
     * become pages.
     */
    private ArrayList<Market> markets = new ArrayList<>();
    private ArrayList<BisMarketModel> marketModels = new ArrayList<>();

    public static CollectionsMainFragment newInstance() {
        return new CollectionsMainFragment();
    }

    /**
     * Sticky delivery on the main thread means an event posted before registration still arrives
     * once onContentReady registers; removing it at the end makes each event handled only once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void marketSelectedChanged(final CollectionsMainSelectedChangedEvent event) {
        selectedMarketId = event.getSelectedMarketId();
        // Any open edit panel slides out before the pages change.
        if (editing) {
            refresh();
        }

        // The tab work runs on a later main-thread pass and reads selectedMarketId at that time,
        // so a refreshMarketTabs call in between (which resets it to 0) changes the branch taken.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With id 0, an order change rebuilds the tabs and refreshMarketTabs lands on tab
                // 0; without one, the pager jumps straight to page 0.
                if (selectedMarketId == 0) {
                    if (event.isOrderChanged()) {
                        refreshMarketTabs();
                    } else {
                        viewPager.setCurrentItem(0, false);
                    }
                } else if (!CollectionUtils.isEmpty(marketModels)) {
                    if (event.isOrderChanged()) {
                        refreshMarketTabs();
                    } else {
                        setCurrentViewPager(selectedMarketId);
                    }
                }
            }
        });

        EventBus.getDefault().removeStickyEvent(event);
    }

    public int getCurrentPage() {
        return viewPager == null ? -1 : viewPager.getCurrentItem();
    }

    /**
     * Linear scan for the first page whose market id equals marketId; no match, or a pager not yet
     * injected, leaves the page unchanged.
     */
    public void setCurrentViewPager(int marketId) {
        if (viewPager != null) {
            for (int i = 0; i < marketModels.size(); i++) {
                int id = IntegerUtils.intOrZero(marketModels.get(i).getMarketPriceHD().getMarketInfo().getMarketId());
                if (marketId == id) {
                    viewPager.setCurrentItem(i, false);
                    return;
                }
            }
        }
    }

    public void refreshMarketTabs() {
        String marketIds;
        // Logged-in users and guests keep their chosen market ids in separate preference stores
        // under the same key.
        if (UserPrefs.isLoggedIn(getActivity())) {
            marketIds = UserPrefs.getString(getActivity(), "pref_market_ids");
        } else {
            marketIds = CommonPrefs.getString(getActivity(), "pref_market_ids");
        }

        List<BisMarketModel> models = MarketFilter.withDefaultMarketOption(getActivity(), markets, marketIds);
        marketModels.clear();
        marketModels.addAll(models);

        // An empty result leaves zero pages and shows the alert, whose click handler opens the
        // edit panel.
        if (CollectionUtils.isEmpty(marketModels)) {
            alertView.showAlert("点击添加文交所", R.drawable.app_alert_common);
        } else {
            alertView.hide();
        }

        // A fresh all-null array sets the new page count and drops fragments built for the old
        // order; together with getItemPosition returning POSITION_NONE, notifyDataSetChanged then
        // rebuilds every page.
        fragmentCache = new SoftReference[marketModels.size()];

        // Example: selectedMarketId 12 found at index 3 selects tab 3; if no model has id 12, tab
        // 0 is selected instead.
        if (selectedMarketId != 0) {
            boolean found = false;
            for (int i = 0; i < marketModels.size(); i++) {
                int id = IntegerUtils.intOrZero(marketModels.get(i).getMarketPriceHD().getMarketInfo().getMarketId());
                if (selectedMarketId == id) {
                    pagerTabView.setCurrentTab(i);
                    pagerAdapter.notifyDataSetChanged();
                    found = true;
                    break;
                }
            }
            if (!found) {
                pagerTabView.setCurrentTab(0);
                pagerAdapter.notifyDataSetChanged();
            }
        } else {
            pagerTabView.setCurrentTab(0);
            pagerAdapter.notifyDataSetChanged();
        }

        // Cleared so a pending selection applies only to the first rebuild after it was set.
        selectedMarketId = 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collections_main;
    }

    @Override
    protected void onContentReady(boolean isViewCreated) {
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void findViews() {
        ViewInjector.injectViews(this, rootView);
        // Keeps one neighbouring page alive on each side of the current one.
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new MarketPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Bound after the adapter is set so the tab view reads the adapter's titles.
        pagerTabView.getPagerTabView().setViewPager(viewPager);

        promptController = new PromptBroadcastController(getActivity(), titlePromptView);
        // These receivers outlive the view; they are unregistered in onDestroy, not onDestroyView.
        promptController.registerReceivers();
    }

    @Override
    protected void initData() {
        loadMarketList();
    }

    @Override
    protected void bindListeners() {
        // Handled by onClick below.
        moreArrowLayout.setOnClickListener(this);
        alertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alert opens the edit panel only once markets are loaded and the panel is not
                // already open.
                if (!CollectionUtils.isEmpty(markets)) {
                    if (!editing) {
                        showEditPanel();
                    }
                }
            }
        });
        viewPager.addPageChangeListener(new CustomViewPager.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of 0 means the pager has settled exactly on a page; requiring a
                // changed position makes each settle notify once. The old page gets
                // onSecondaryAction before currentPosition moves, then the new page gets
                // onPrimaryAction.
                if (positionOffset == 0 && currentPosition != position) {
                    LogUtils.log("onPageScrolled-0: " + position);
                    // The length check matters because refreshMarketTabs may have shrunk the array
                    // below the stored position.
                    if (fragmentCache != null && fragmentCache.length > currentPosition
                            && fragmentCache[currentPosition] != null) {
                        Fragment fragment = fragmentCache[currentPosition].get();
                        if (fragment != null) {
                            ((ActionCallback) fragment).onSecondaryAction();
                        }
                    }

                    currentPosition = position;

                    if (fragmentCache != null && fragmentCache.length > currentPosition
                            && fragmentCache[currentPosition] != null) {
                        Fragment fragment = fragmentCache[currentPosition].get();
                        if (fragment != null) {
                            ((ActionCallback) fragment).onPrimaryAction();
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
    protected void initLayout() {
        // Single tap forwards onTabReselected and double tap forwards onTabSelected, the same
        // mapping as the tab-click broadcast.
        toolbar.setTitleWithTapCallback("  行情", new CustomToolbar.TitleTapListener() {
            @Override
            public void onSingleTap() {
                // The fragment is used only if the cache exists, the current index is in range,
                // the slot is set and the referent implements the callback; instanceof is false
                // for a cleared reference.
                if ((fragmentCache != null
                        && fragmentCache.length > viewPager.getCurrentItem()
                        && fragmentCache[viewPager.getCurrentItem()] != null)
                        && fragmentCache[viewPager.getCurrentItem()].get() instanceof
                        MainActivity.TabFragmentCallback) {
                    MainActivity.TabFragmentCallback callback = (MainActivity.TabFragmentCallback)
                            fragmentCache[viewPager.getCurrentItem()].get();
                    if (callback != null) {
                        callback.onTabReselected();
                    }
                }
            }

            @Override
            public void onDoubleTap() {
                if ((fragmentCache != null
                        && fragmentCache.length > viewPager.getCurrentItem()
                        && fragmentCache[viewPager.getCurrentItem()] != null)
                        && fragmentCache[viewPager.getCurrentItem()].get() instanceof
                        MainActivity.TabFragmentCallback) {
                    MainActivity.TabFragmentCallback callback = (MainActivity.TabFragmentCallback)
                            fragmentCache[viewPager.getCurrentItem()].get();
                    if (callback != null) {
                        callback.onTabSelected();
                    }
                }
            }
        });

        toolbar.inflateMenu(R.menu.menu_market);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // While the edit panel is open, the search item closes it instead of opening
                // search.
                if (item.getItemId() == R.id.menu_market_search) {
                    if (editing) {
                        refresh();
                    } else {
                        StatEvents.logEventWithLabel(getActivity(), "click_search_stock_btn_210", "行情");
                        SearchDialogActivity.start(getActivity(), MarketSearchFragment.newInstanceByType(4),
                                getString(R.string.search_collections_hint));
                    }
                }

                // Returning false reports the click as not consumed.
                return false;
            }
        });

        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting a finger anywhere on the toolbar while editing closes the panel;
                // returning false still lets the toolbar handle the touch, including title taps
                // and menu clicks.
                if (MotionEvent.ACTION_UP == event.getAction() && editing) {
                    refresh();
                }

                return false;
            }
        });
    }

    private void loadMarketList() {
        // The cache policy string is passed through unchanged to ApiEndpoints.
        ApiEndpoints.pullMarkets(getActivity(), "cache_else_network", new
                ResponseCallback() {
                    @Override
                    protected void onSuccess(Object object) {
                        handleResponse((DataResponse) object);
                    }

                    protected void handleResponse(DataResponse<List<Market>> data) {
                        // A failed response shows its message and keeps the previous markets and
                        // tabs; a successful one with null data also changes nothing.
                        if (!data.success()) {
                            ToastUtil.showShortToast(getActivity(), data.getMsg());
                        } else {
                            List<Market> newMarkets = data.getData();
                            if (newMarkets != null) {
                                markets.clear();
                                markets.addAll(newMarkets);
                                refreshMarketTabs();
                            }
                        }
                    }
                });
    }

    @Override
    protected void registerActions(IntentFilter intentFilter) {
        // Paired with onBroadcastReceived, which switches on exactly these three actions.
        intentFilter.addAction("action_tab_current_click");
        intentFilter.addAction("action_login_success");
        intentFilter.addAction("action_logout");
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_tab_current_click":
                // Only clicks tagged "market" reach this fragment's pages; isDouble picks
                // onTabSelected over onTabReselected.
                String tag = intent.getStringExtra("tag");
                boolean isDouble = intent.getBooleanExtra("is_double", false);
                if ("market".equals(tag) && fragmentCache != null
                        && fragmentCache.length > viewPager.getCurrentItem() && fragmentCache
                        [viewPager.getCurrentItem()] != null && fragmentCache[viewPager
                        .getCurrentItem()].get() instanceof MainActivity.TabFragmentCallback) {
                    MainActivity.TabFragmentCallback callback
                            = (MainActivity.TabFragmentCallback)
                            fragmentCache[viewPager.getCurrentItem()].get();

                    if (callback != null) {
                        if (isDouble) {
                            callback.onTabSelected();
                        } else {
                            callback.onTabReselected();
                        }
                    }
                }

                break;
            case "action_login_success":
            case "action_logout":
                // Login state decides which preference store refreshMarketTabs reads, so an
                // order-changed event with id 0 rebuilds the tabs from the new store and returns
                // to the first page.
                EventBus.getDefault().postSticky(new CollectionsMainSelectedChangedEvent(true, 0));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Reset so a later view can start panel animations again even if one was cut off mid-way.
        animating = false;
    }

    @Override
    public void onDestroy() {
        if (promptController != null) {
            promptController.unregisterReceivers();
        }

        // Drops any posted selection runnable so it cannot touch the pager after the fragment is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Closes the edit panel: a 300 ms slide-out, then the container is hidden, its child fragment
     * removed and both flags cleared. Calls during an animation are ignored.
     */
    @Override
    public void refresh() {
        if (!animating) {
            Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.app_slide_out_top);
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE keeps the container's layout space.
                    editMarketContainer.setVisibility(View.INVISIBLE);
                    // remove fragment
                    Fragment f = getChildFragmentManager().findFragmentById(R.id.edit_market_container);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    if (f != null) {
                        transaction.remove(f);
                        transaction.commit();
                    }

                    editing = false;
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            outAnimation.setDuration(300);
            editMarketContainer.startAnimation(outAnimation);
            animating = true;
        }
    }

    private void showEditPanel() {
        if (!animating) {
            // Any fragment already in the container is removed before editFragment is added again.
            Fragment f = getChildFragmentManager().findFragmentById(R.id.edit_market_container);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (f != null) {
                transaction.remove(f);
                transaction.commit();
            }

            int current;
            // Falls back to -1 when the lookup throws; for example, with marketModels empty,
            // get(currentPosition) throws and -1 is passed.
            try {
                current = IntegerUtils.intOrZero(marketModels.get(currentPosition).getMarketPriceHD().getMarketInfo().getMarketId());
            } catch (Exception e) {
                current = -1;
            }

            // The first call builds the panel from the full market list; later calls reuse it and
            // only change its preselected market.
            if (editFragment == null) {
                editFragment = EditMarketsFragment.newInstance(markets, current);
            } else {
                editFragment.setSelectedMarketId(current);
            }

            // A new transaction is needed because the removal above was already committed.
            transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.edit_market_container, editFragment);
            transaction.commit();

            Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.app_slide_in_top);
            inAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    editMarketContainer.setVisibility(View.VISIBLE);
                    // editing becomes true only after the slide-in finishes.
                    editing = true;
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            inAnimation.setDuration(300);
            editMarketContainer.startAnimation(inAnimation);
            // Set after startAnimation so later calls are ignored until onAnimationEnd clears it.
            animating = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_arrow_layout:
                // The edit panel is offered only once the market list has loaded.
                if (!CollectionUtils.isEmpty(markets)) {
                    StatEvents.logEventWithLabel(getActivity(), "click_edit_market_210", "行情");
                    showEditPanel();
                }
                break;
        }
    }

    /**
     * Page count comes from fragmentCache's length, while page content comes from marketModels, so
     * both must be rebuilt together in refreshMarketTabs.
     */
    private class MarketPagerAdapter extends FragmentStatePagerAdapter {
        public MarketPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment restored from saved state rather than one from
            // getItem; storing it in an empty or cleared slot keeps callbacks reaching the page
            // actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            if (fragmentCache[position] == null ||
                    fragmentCache[position].get() == null) {
                fragmentCache[position] = new SoftReference<>(fragment);
            }

            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            // With a null cache getCount is 0, so this branch returns null only if the pager asks
            // for a page anyway.
            if (fragmentCache == null) {
                fragment = null;
            } else if (fragmentCache[position] == null || fragmentCache[position].get() == null) {
                // Page 0 is always MarketPriceFragment, whatever model sits at index 0; every
                // other page gets a list fragment for its model's market id.
                if (position == 0) {
                    fragment = MarketPriceFragment.newInstance();
                    fragmentCache[position] = new SoftReference<Fragment>(fragment);
                } else {
                    int marketId = IntegerUtils.intOrZero(marketModels.get(position).getMarketPriceHD().getMarketInfo().getMarketId());
                    fragment = CollectionListFragment2.newInstance(position, marketId);
                    fragmentCache[position] = new SoftReference<Fragment>(fragment);
                }
            } else {
                // Reuses the fragment still reachable through the soft reference.
                fragment = fragmentCache[position].get();
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentCache == null ? 0 : fragmentCache.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";

            // Any missing link in the chain, or an index past the end, yields an empty title.
            try {
                title = marketModels.get(position).getMarketPriceHD()
                        .getMarketInfo().getShortName();
            } catch (Exception e) {
            }

            return title;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages, so a
            // reordered list never shows a fragment from the old order.
            return POSITION_NONE;
        }
    }
}

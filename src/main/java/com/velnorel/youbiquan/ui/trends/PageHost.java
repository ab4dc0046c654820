/*
 * Hosts three swipeable pages titled "所有", "话题" and "关注" in a ViewPager, with a scrollable
 * NavigationTabBar in the toolbar that both follows and drives the pager. TrendsPagerAdapter
 * creates or reuses one fragment per position and records each in the soft-reference cache
 * pageFragments. The page-change listener and the broadcast handler read that cache to notify the
 * page being left, the page being entered, or the page whose tab was tapped again. Moving to index
 * 2, by swipe or by tab tap, first goes through LoginManager, and the pager is pushed back when
 * login is not already in place. A PromptBroadcastController is registered in findViews and
 * unregistered in onDestroy.
 */
package com.velnorel.youbiquan.ui.trends;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.ui.common.SendActivity;
import com.velnorel.youbiquan.widget.NavigationTabBar;
import com.velnorel.youbiquan.widget.TitlePromptView;
import com.zx.datamodels.content.constants.ContentTypeDef;

import app.login.LoginManager;
import app.support.PromptBroadcastController;
import app.util.ActionCallback;

import app.inject.ViewInjector;

import java.lang.ref.SoftReference;

/**
 * 动态类型切换界面容器
 */
public class PageHost extends BaseFragment {

    /**
     * Filled by ViewInjector.injectViews in findViews; while it is still null, getCurrentPage
     * reports -1.
     */
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;

    @ViewInject(R.id.titlePromptView)
    private TitlePromptView titlePromptView;
    /**
     * Created and registered in findViews; onDestroy unregisters it when it exists.
     */
    private PromptBroadcastController titlePresenter;

    /**
     * Built in initLayout and added to the toolbar as a custom view; it wraps tabStrip so the tabs
     * can scroll sideways.
     */
    private HorizontalScrollView tabScroll;  // tab水平滚动头
    private NavigationTabBar tabStrip;    // tab绘制-交互

    /**
     * Page last settled on in onPageScrolled, starting at 0 to match the tab bar's initial index;
     * each new settled position is compared with it to decide whether to notify fragments.
     */
    private int currentPage;
    /**
     * Indexed by page position 0 to 2, and getCount returns its length, so this array size sets
     * the page count. Soft references let memory pressure clear pages, and getItem and
     * instantiateItem refill the empty or cleared slots.
     */
    private SoftReference<Fragment>[] pageFragments = new SoftReference[3]; // 保存内存中的缓存界面
    /**
     * Passed to NavigationTabBar in initLayout; its positions must match the fragment types
     * getItem picks for the same index.
     */
    private String[] pageTitles = new String[3]; // 界面标题
    private int[] pageParams = new int[3]; // 界面私有参数

    public static PageHost newInstance() {
        PageHost fragment = new PageHost();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trends_main;
    }

    /**
     * 获取当前页码
     */
    public int getCurrentPage() {
        return viewPager == null ? -1 : viewPager.getCurrentItem();
    }

    @Override
    protected boolean shouldLoadContent() {
// 顺序相关
        pageTitles[0] = "所有";
        pageTitles[1] = "话题";
        pageTitles[2] = "关注";

// 动态界面加载参数相关
        pageParams[0] = 0;
        // Only index 1 is read, by getItem, as the extra argument to
        // TrendsListFragment2.newInstance; the zeros at 0 and 2 are never used.
        pageParams[1] = ContentTypeDef.USER_TOPIC;
        pageParams[2] = 0;
        return true;
    }

    @Override
    protected void findViews() {
        // Must run first, because the presenter and the adapter below use the injected
        // titlePromptView and viewPager.
        ViewInjector.injectViews(this, rootView);

        titlePresenter = new PromptBroadcastController(getActivity(), titlePromptView);
        titlePresenter.registerReceivers();

        // 设置适配器
        viewPager.setAdapter(new TrendsPagerAdapter(getChildFragmentManager()));

    }

    @Override
    protected void bindListeners() {
        // 设置监听器
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
                // Acts only when scrolling has come to rest exactly on a page (offset 0) that
                // differs from currentPage, so each settled switch is handled once. Example: a
                // swipe from 0 to 1 reports many offsets between 0 and 1 and then position 1 with
                // offset 0, and only that last call gets through.
                if (positionOffset == 0 && currentPage != position) {
                    LogUtils.log("onPageScrolled-0: " + position);

                    // 如果选择了关注 还没登录,不许切换
                    if(position == 2) {
                        // 请求登录
                        if (LoginManager.getInstance().loginWithListener(getActivity(), new LoginManager.LoginListener() {
                            @Override
                            public void onLoginSuccess(boolean success) {
                                // Called back once login finishes, and moves both the pager and
                                // the tabs to the requested page.
                                viewPager.setCurrentItem(position);
                                tabStrip.setCurrentIndex(position);
                            }
                        })) {
                            // A true return is taken to mean the user is already logged in, so the
                            // swipe stands and only the tab bar is synced.
                            tabStrip.setCurrentIndex(position);
                        } else {
                            // 说明没有登录
                            viewPager.setCurrentItem(currentPage);
                            // currentPage still holds the page before the swipe at this point, so
                            // the pager and the tabs go back there.
                            tabStrip.setCurrentIndex(currentPage);
                            LogUtils.log("select -" + currentPage);
                        }
                    } else {
                        tabStrip.setCurrentIndex(position);
                        LogUtils.log("select -" + position);
                    }
                    // 刷新界面回调
                    // The soft reference may be unset or already cleared, so both levels are
                    // null-checked.
                    if (pageFragments != null && pageFragments.length > currentPage && pageFragments[currentPage] != null) {
                        // The page being left receives onSecondaryAction and, after currentPage is
                        // updated, the entered page receives onPrimaryAction; the cast requires
                        // every cached page to implement ActionCallback.
                        Fragment fragment = pageFragments[currentPage].get();
                        if (fragment != null) {
                            ((ActionCallback) fragment).onSecondaryAction();
                        }
                    }

                    // Updated between the two notifications so that the second block addresses the
                    // newly settled page.
                    currentPage = position;
                    if (pageFragments != null && pageFragments.length > currentPage && pageFragments[currentPage] != null) {
                        Fragment fragment = pageFragments[currentPage].get();
                        if (fragment != null) {
                            ((ActionCallback) fragment).onPrimaryAction();
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when a page is selected by code or by a fling, as well
                // as when a swipe settles.
                tabStrip.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabStrip.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so it runs only on the first draw, when the tab bar has been
                // laid out and can show index 0.
                tabStrip.getViewTreeObserver().removeOnPreDrawListener(this);
                tabStrip.setCurrentIndex(0);
                return true;
            }
        });

    }

    @Override
    protected void registerActions(IntentFilter intentFilter) {
        // The only action handled in onBroadcastReceived.
        intentFilter.addAction("action_tab_current_click");
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {

        if ("action_tab_current_click".equals(intent.getAction())) {
            String tag = intent.getStringExtra("tag");
            // true leads to callback.onTabSelected, and false or a missing extra leads to
            // onTabReselected.
            boolean hasNoticed = intent.getBooleanExtra("is_double", false);

            if ("trends".equals(tag)) {
                // Uses the pager's current item rather than currentPage, and returns when that
                // slot has never been cached.
                if (pageFragments == null || pageFragments[viewPager.getCurrentItem()] == null) return;
                Fragment bisHome = pageFragments[viewPager.getCurrentItem()].get();
                // instanceof is false for a cleared reference as well, so only live pages that
                // implement the callback are notified.
                if (bisHome instanceof MainActivity.TabFragmentCallback) {
                    MainActivity.TabFragmentCallback callback = (MainActivity.TabFragmentCallback) bisHome;
                    if (callback != null) {
                        if (hasNoticed) {
                            callback.onTabSelected();
                        } else {
                            callback.onTabReselected();
                        }
                    }
                }
            }
        }


    }

    @Override
    protected void initLayout() {

// 设置tab水平滚动头
        tabScroll = new HorizontalScrollView(getActivity());
        tabScroll.setHorizontalScrollBarEnabled(false);
        tabScroll.setVerticalScrollBarEnabled(false);
        tabScroll.setHorizontalFadingEdgeEnabled(false);
        tabScroll.setVerticalFadingEdgeEnabled(false);
        tabScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The tab bar is given the title array and the scroll view that will hold it.
        tabStrip = new NavigationTabBar(getActivity(), pageTitles, tabScroll);

        tabScroll.addView(tabStrip);
        toolbar.addCustomView(tabScroll);

        // 设置点击响应
        tabStrip.setCheckListener(new NavigationTabBar.OnTabSelectListener() {
            @Override
            public void onTabSelected(final int index) {

                // 如果选择了关注 还没登录,不许切换
                if(index == 2) {
                    // 请求登录
                    if (LoginManager.getInstance().loginWithListener(getActivity(), new LoginManager.LoginListener() {
                        @Override
                        public void onLoginSuccess(boolean success) {
                            // After a login started from a tab tap, the pager jumps to the tapped
                            // page; the pager listener then resyncs the tabs.
                            viewPager.setCurrentItem(index);
                        }
                    })) {
                        // Already logged in: animated switch. When the scroll settles,
                        // onPageScrolled runs its own login check for index 2 as well.
                        viewPager.setCurrentItem(index, true);
                    } else {
                        // 说明没有登录
                        tabStrip.setCurrentIndex(viewPager.getCurrentItem());
                    }
                } else {
                    // Pages 0 and 1 need no login.
                    viewPager.setCurrentItem(index, true);
                }

            }
        });

        // 初始化toolbar
        toolbar.inflateMenu(R.menu.menu_trends_main);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the post item reacts, opening SendActivity for FEED content; returning
                // false leaves the click unconsumed.
                if (item.getItemId() == R.id.menu_post_trends) {
                    SendActivity.start(getActivity(), ContentTypeDef.FEED);
                }
                return false;
            }
        });
    }

    /**
     * 适配器
     */
    private class TrendsPagerAdapter extends FragmentPagerAdapter {

        public TrendsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem can return a fragment the FragmentManager already holds,
            // without calling getItem; recording it when the slot is empty or cleared keeps the
            // cache pointing at the fragment actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (pageFragments[position] == null || pageFragments[position].get() == null) {
                pageFragments[position] = new SoftReference<Fragment>(fragment);
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached fragment when its reference is still live; otherwise position 0
            // gets TrendsPagerFragment, position 2 gets TrendsListFragment, and any other position
            // (here 1) gets TrendsListFragment2 with its pageParams value. Each new fragment is
            // cached.
            Fragment fragment;
            if (pageFragments == null) {
                fragment = null;
            } else {
                if (pageFragments[position] != null && pageFragments[position].get() != null) {
                    fragment = pageFragments[position].get();
                } else {
                    if (position == 0) {
                        fragment = TrendsPagerFragment.newInstance(position);
                        pageFragments[position] = new SoftReference<Fragment>(fragment);
                    } else if (position == 2) {
                        fragment = TrendsListFragment.newInstance(position);
                        pageFragments[position] = new SoftReference<Fragment>(fragment);
                    } else {
                        fragment = TrendsListFragment2.newInstance(position, pageParams[position]);
                        pageFragments[position] = new SoftReference<Fragment>(fragment);
                    }
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Always 3, the fixed length of pageFragments.
            return pageFragments.length;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when findViews never ran, so the unregister is guarded.
        if (titlePresenter != null) {
            titlePresenter.unregisterReceivers();
        }
    }
}

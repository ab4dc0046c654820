/*
 * Tabbed news screen whose tabs come from the "blogType" dictionary, with a "推荐" entry of key "0"
 * put first. loadData shows a loading view and queries the dictionary; on success dictList and an
 * fragmentRefs array of the same size are rebuilt, and the tabs and adapter are redrawn. The
 * adapter creates an InformationListFragment per tab on demand and holds it only through a soft
 * reference. When a swipe settles on a new page, that page's fragment is refreshed. The more-arrow
 * slides a TopicCategoryFragment overlay in, and the animating flag lets only one slide run at a
 * time.
 */
package com.velnorel.youbiquan.ui.information;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.callback.ResponseCallback;
import app.util.ToastUtil;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.model.BisDictModel;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.CustomViewPager;
import com.velnorel.base.widget.toolbar.CustomToolbar;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.widget.PagerTabView;
import com.zx.datamodels.common.response.DataResponse;

import app.inject.ViewInjector;

import api.ApiEndpoints;

import app.util.IntentThrottle;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表页
 */
public class InformationsMainActivity extends SwipeBackActivity {

    @ViewInject(R.id.pagerTabView)
    private PagerTabView pagerTabView;

    @ViewInject(R.id.more_arrow_layout)
    private View moreArrowLayout;

    @ViewInject(R.id.topic_category_layout)
    private View     topicCategoryLayout;

    @ViewInject(R.id.viewpager)
    private CustomViewPager viewPager;

    /**
     * Has one slot per dictList entry and is recreated with it. It is null until the first
     * successful load, which the adapter and the title taps treat as "no tabs". A cleared soft
     * reference makes the adapter build a fresh fragment for that slot.
     */
    private SoftReference<Fragment>[] fragmentRefs;

    private InformationsPagerAdapter pagerAdapter;
    /**
     * The page the pager last settled on. It starts from the extra_default_page extra, picks the
     * tab highlighted after loading, and picks the category marked in the overlay.
     */
    private int                      currentPageIndex;
    /**
     * True only from the end of the slide-in to the end of the slide-out; back and navigation
     * presses use it to close the overlay first.
     */
    private boolean                  topicCategoryShown;
    /**
     * Set when a slide starts and cleared in its onAnimationEnd; show and hide ignore calls while
     * it is true.
     */
    private boolean                  animating;
    /**
     * Created once and reused on later openings, receiving fresh data through updateDictList.
     */
    private TopicCategoryFragment    topicCategoryFragment;
    
    /**
     * Holds the tab source in tab order; after a successful load, index 0 is always the added "推荐"
     * entry.
     */
    private ArrayList<BisDictModel> dictList = new ArrayList<>();

    public static void launch(Context context) {
        launch(context, false, 0);

    }

    public static void launch(Context context, int adPage) {
        launch(context, false, adPage);

    }

    public static void launch(Context context, boolean newTask) {
        launch(context, newTask, 0);
    }

    /**
     * All overloads end here. defaultPage is the tab index selected once tabs load, and newTask
     * replaces the intent's flags with FLAG_ACTIVITY_NEW_TASK.
     */
    public static void launch(Context context, boolean newTask, int defaultPage) {
        Intent intent = new Intent(context, InformationsMainActivity.class);
        intent.putExtra("extra_default_page", defaultPage);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open category overlay instead of leaving the screen.
        if (topicCategoryFragment != null && topicCategoryShown) {
            hideTopicCategory();
        } else {
            super.onBackPressed();
        }
    }

    public int getCurrentPage() {
        // Returns -1 when view injection has not run yet.
        return viewPager == null ? -1 : viewPager.getCurrentItem();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_informations_main;
    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);

        // The default page is stored before any tabs exist and is applied when loadBlogTypes calls
        // populateTabs.
        currentPageIndex = getIntent().getIntExtra("extra_default_page", 0);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new InformationsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerTabView.setViewPager(viewPager);
    }

    @Override
    protected void loadData() {
        showLoading();
        loadBlogTypes();
    }

    @Override
    protected void initListeners() {
        moreArrowLayout.setOnClickListener(this);
        viewPager.addPageChangeListener(new CustomViewPager.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
                // An offset of exactly 0 means the pager is at rest on position, so the refresh
                // fires once per settled change rather than during the drag. For example, a swipe
                // from tab 0 to tab 1 reports fractional offsets, then position 1 with 0.0.
                // currentPageIndex then goes from 0 to 1, and tab 1's fragment, if it is still
                // held, is refreshed.
                if (positionOffset == 0.0f) {
                    if (currentPageIndex != position) {
                        LogUtils.log("onPageScrolled-0: " + position);
                        currentPageIndex = position;

                        // 刷新新的页面
                        if (fragmentRefs[currentPageIndex] != null) {
                            Fragment fragment = fragmentRefs[currentPageIndex].get();
                            if (fragment != null) {
                                InformationListFragment newsListFragment =
                                    (InformationListFragment) fragment;
                                // The cast holds because getItem only ever creates
                                // InformationListFragment instances.
                                newsListFragment.refresh();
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
    protected void initToolbar() {
        // Both taps forward to the current tab's fragment when it implements
        // MainActivity.TabFragmentCallback: a single tap calls onTabReselected and a double tap
        // calls onTabSelected. Nothing happens before tabs load or when that fragment's soft
        // reference has been cleared.
        toolbar.setTitleWithTapCallback("资讯", new CustomToolbar.TitleTapListener() {
            @Override
            public void onSingleTap() {
                if (fragmentRefs != null
                    && fragmentRefs[viewPager.getCurrentItem()] != null
                    && fragmentRefs[viewPager.getCurrentItem()].get() instanceof MainActivity.TabFragmentCallback) {
                    MainActivity.TabFragmentCallback callback =
                        (MainActivity.TabFragmentCallback) fragmentRefs[viewPager.getCurrentItem()].get();
                    if (callback != null) {
                        callback.onTabReselected();
                    }
                }
            }

            @Override
            public void onDoubleTap() {
                if (fragmentRefs != null
                    && fragmentRefs[viewPager.getCurrentItem()] != null
                    && fragmentRefs[viewPager.getCurrentItem()].get() instanceof MainActivity.TabFragmentCallback) {
                    MainActivity.TabFragmentCallback callback =
                        (MainActivity.TabFragmentCallback) fragmentRefs[viewPager.getCurrentItem()].get();
                    if (callback != null) {
                        callback.onTabSelected();
                    }
                }

            }
        });

        toolbar.setNavigationIcon(R.drawable.app_titlebar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: close the overlay first, otherwise finish.
                if (topicCategoryShown) {
                    hideTopicCategory();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * On a failed response the server message is shown as a toast and the existing tabs stay; null
     * data also leaves them unchanged. onFinish hides the loading view shown in loadData.
     */
    private void loadBlogTypes() {
        ApiEndpoints.queryDictionary(activity,
                                     "blogType",
                                     "network_else_cache",
                                     new ResponseCallback<DataResponse<List<BisDictModel>>>() {
                                         @Override
                                         protected void onSuccess(DataResponse<List<BisDictModel>> dataResponse) {
                                             handleResponse(dataResponse);
                                         }

                                         protected void handleResponse(DataResponse<List<BisDictModel>> dataResponse) {
                                             if (!dataResponse.success()) {
                                                 ToastUtil.showShortToast(activity,
                                                                          dataResponse.getMsg());
                                                 return;
                                             }
                                             List<BisDictModel> models = dataResponse.getData();
                                             if (models != null) {
                                                 dictList.clear();

                                                 // 添加推荐添加
                                                 BisDictModel firstDict = new BisDictModel();
                                                 firstDict.setDictKeyValue("0");
                                                 firstDict.setDictKeyDesc("推荐");
                                                 dictList.add(firstDict);

                                                 // Server entries follow the added one, so five
                                                 // categories give six tabs, and index 1 holds the
                                                 // first server entry.
                                                 dictList.addAll(models);

                                                 // A new array drops the references to the old tab
                                                 // set's fragments, so getItem builds fresh ones for
                                                 // the new categories.
                                                 fragmentRefs = new SoftReference[dictList.size()];

                                                 // Highlights currentPageIndex, which on the first
                                                 // load is the requested default page.
                                                 pagerTabView.populateTabs(currentPageIndex);
                                                 pagerAdapter.notifyDataSetChanged();
                                             }

                                         }

                                         @Override
                                         protected void onFinish() {
                                             hideLoading();
                                         }
                                     });
    }

    /**
     * Slides the overlay out over 300 ms. At the end the container is hidden, any fragment it
     * holds is removed and both flags are cleared. It is public so that TopicCategoryFragment's
     * arrow can call it.
     */
    public void hideTopicCategory() {
        if (!animating) {
            Animation animation =
                AnimationUtils.loadAnimation(activity, R.anim.app_slide_out_top);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    topicCategoryLayout.setVisibility(View.INVISIBLE);
                    Fragment fragment =
                        getSupportFragmentManager().findFragmentById(R.id.topic_category_layout);
                    FragmentTransaction ft =
                        getSupportFragmentManager().beginTransaction();
                    if (fragment != null) {
                        ft.remove(fragment);
                        ft.commit();
                    }
                    topicCategoryShown = false;
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animation.setDuration(300);
            topicCategoryLayout.startAnimation(animation);
            animating = true;
        }
    }

    /**
     * Opens the overlay. It clears any fragment left in the container, adds the reused
     * TopicCategoryFragment with current data, then slides the container in over 300 ms.
     */
    private void showTopicCategory() {
        if (!animating) {
            // NOTE: 注意在动画开始前添加碎片
            Fragment fragment =
                getSupportFragmentManager().findFragmentById(R.id.topic_category_layout);
            // Removes a leftover fragment first, so the add below does not put a second fragment
            // into the same container.
            if (fragment != null) {
                FragmentTransaction ft =
                    getSupportFragmentManager().beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }

            // The overlay marks a category by its dictionary key, not by tab position. The value
            // stays -1 when the key is not numeric or currentPageIndex is outside dictList, and -1
            // is then passed on as the selected key.
            int currentIndex = -1;
            try {
                currentIndex = Integer.parseInt(dictList.get(currentPageIndex).getDictKeyValue());
            } catch (Exception e) {

            }

            if (topicCategoryFragment == null) {
                topicCategoryFragment =
                    TopicCategoryFragment.newInstance(dictList,
                                                      currentIndex);
                // 话题分类已经被改变
                topicCategoryFragment.setOnChooseTopicCategoryListener(new TopicCategoryFragment.OnChooseTopicCategoryListener() {
                    // The value is the tapped tag's list index, which is also its tab index,
                    // because the overlay copies dictList in the same order.
                    @Override
                    public void onCategoryChosen(int categoryId) {
                        pagerTabView.populateTabs(categoryId);
                        // Because getItemPosition returns POSITION_NONE, this rebuilds every page.
                        pagerAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                topicCategoryFragment.updateDictList(dictList, currentIndex);
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.topic_category_layout, topicCategoryFragment);
            ft.commit();

            Animation animation =
                AnimationUtils.loadAnimation(activity, R.anim.app_slide_in_top);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    topicCategoryLayout.setVisibility(View.VISIBLE);
                    // The flag is set only once the slide-in ends, so back presses during the
                    // animation still take the normal path.
                    topicCategoryShown = true;
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animation.setDuration(300);
            topicCategoryLayout.startAnimation(animation);
            animating = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_arrow_layout:
                // The arrow does nothing until categories have loaded.
                if (!CollectionUtils.isEmpty(dictList)) {
                    showTopicCategory();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Pages are InformationListFragment instances indexed like dictList. The count follows
     * fragmentRefs, so the pager stays empty until loadBlogTypes succeeds.
     */
    private class InformationsPagerAdapter extends FragmentStatePagerAdapter {

        public InformationsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // With no array, getCount is 0, so the pager asks for no pages in this state.
            if (fragmentRefs == null) {
                // no-op
            } else if (fragmentRefs[position] == null || fragmentRefs[position].get() == null) {
                // Each tab's fragment receives its position and its category key. A reference
                // cleared by the garbage collector leads to a new fragment being created here.
                fragment =
                    InformationListFragment.newInstance(position,
                                                        dictList.get(position).getDictKeyValue());
                fragmentRefs[position] = new SoftReference<>(fragment);
            } else {
                fragment = fragmentRefs[position].get();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentRefs == null ? 0 : fragmentRefs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return dictList.get(position).getDictKeyDesc();
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged discard and recreate all pages, which
            // is what lets a reloaded or reselected tab set show.
            return POSITION_NONE;
        }
    }

}

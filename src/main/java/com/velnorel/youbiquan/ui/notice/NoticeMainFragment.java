/*
 * Hosts a pager with one NoticeListFragment per displayed exchange. It also has four filter
 * buttons that set curType, and a slide-in panel that holds MarketEditFragment. loadExchanges
 * fetches every exchange, narrows the list with the stored exchange ids through ExchangeFilter,
 * allocates fragmentCache to match and rebuilds the tabs. The cache length is the adapter's page
 * count. Child pages read curType and getCurrentPage from this fragment when they load.
 * Exchange-order broadcasts rebuild the tabs at once. Login and logout only set needsRefresh, and
 * onResume then closes the panel and rebuilds the tabs.
 */
package com.velnorel.youbiquan.ui.notice;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import api.ApiEndpoints;

import app.callback.ResponseCallback;
import app.market.filter.ExchangeFilter;
import app.prefs.CommonPrefs;
import app.prefs.UserPrefs;
import app.util.IntegerUtils;
import app.util.StatEvents;
import app.util.ToastUtil;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.model.BisExchangeModel;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.base.widget.CustomViewPager;
import com.velnorel.base.widget.toolbar.CustomToolbar;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.ui.market.MarketEditFragment;
import app.list.Refreshable;
import com.velnorel.youbiquan.widget.PagerTabView;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.Exchange;

import app.inject.ViewInjector;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class NoticeMainFragment extends BaseFragment implements Refreshable{

    /**
     * Every exchange from the last successful fetch; refreshExchanges filters it again, and the
     * edit panel receives it.
     */
    private ArrayList<Exchange> exchanges = new ArrayList<>();
    /**
     * Exchanges shown as tabs; the index in this list equals the pager position.
     */
    private ArrayList<BisExchangeModel> exchangeModels = new ArrayList<>();

    @ViewInject(R.id.viewpager)
    private CustomViewPager viewPager;
    @ViewInject(R.id.pagerTabView)
    private PagerTabView pagerTabView;
    @ViewInject(R.id.more_arrow_layout)
    private View moreArrowLayout;
    @ViewInject(R.id.edit_market_container)
    private FrameLayout editMarketContainer;

    private NoticePagerAdapter pagerAdapter;
    /**
     * Soft references indexed by pager position. The array stays null until the first load, so the
     * adapter count is 0 until then. Each tab rebuild replaces the array, and a collected entry
     * makes getItem create a new page.
     */
    private SoftReference<Fragment> fragmentCache[];
    /**
     * Changed only by onPageScrolled once a scroll settles; used for tab selection in
     * loadExchanges and for the edit panel's selected exchange.
     */
    private int currentPosition;

    /**
     * Becomes true at the end of the slide-in and false at the end of the slide-out.
     */
    private boolean editPanelShown;
    /**
     * True while either slide runs; refresh and showEditPanel ignore calls during that time.
     */
    private boolean animating;
    private MarketEditFragment editFragment;
    /**
     * Exchange to select on the next refreshExchanges; 0 means none, and the value is cleared
     * after each use.
     */
    private int pendingExchangeId;
    /**
     * Set on login or logout so that onResume rebuilds the tabs.
     */
    private boolean needsRefresh;
    public static final int TYPE_ALL = 100;   // 全部
    public static final int TYPE_SUBSCRIBE= 101;   // 认购
    public static final int TYPE_TRUSTEE = 102; // 托管
    public static final int TYPE_OTHER = 103;
    private int curType = TYPE_ALL;
    public boolean isEditPanelShown() {
        return editPanelShown;
    }

    public int getCurType() {
        return curType;
    }

    public MarketEditFragment getFragmentEditExchange() {
        return editFragment;
    }

    public static NoticeMainFragment newInstance() {
        return new NoticeMainFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh() plays the slide-out that closes the edit panel. refreshExchanges then rebuilds
        // the tabs from the cached exchanges, using the id list for the current login state.
        if(needsRefresh){
            refresh();
            refreshExchanges();
        }
    }

    public void setCurrentViewPager(int exchangeId) {
        if (this.viewPager != null) {
            // Linear search; the counter advances only when there is no match. If nothing matches,
            // the page does not change. Example: ids [5, 9, 12] and exchangeId 9 switch to item 1
            // without a scroll animation.
            for (int i = 0; i < this.exchangeModels.size();) {
                if (exchangeId == IntegerUtils.intOrZero(this.exchangeModels.get(i).getExchange().getExchangeId())) {
                    this.viewPager.setCurrentItem(i, false);
                    return;
                }else {
                    i++;
                }
            }
        }
    }

    private void refreshExchanges() {
        needsRefresh = false;
        // Logged-in users read their id list from UserPrefs, others from CommonPrefs. No server
        // fetch happens here.
        String exchangeIds = UserPrefs.isLoggedIn(getActivity()) ? UserPrefs.getString(getActivity(), "pref_exchange_ids") :
                CommonPrefs.getString(getActivity(), "pref_exchange_ids");
        List<BisExchangeModel> validExchanges = ExchangeFilter.withDefaultExchangeOptions(getActivity(), this.exchanges, exchangeIds);

        // If the filter returns null, the old tabs and cache are kept.
        if (validExchanges != null) {
            this.exchangeModels.clear();
            this.exchangeModels.addAll(validExchanges);
            // A new empty cache forces getItem to build fresh pages for the new list.
            this.fragmentCache = new SoftReference[validExchanges.size()];
        }

        // When the pending id matches a displayed exchange, tabs are rebuilt with that tab
        // selected. If it matches none, tabs are rebuilt with the first tab selected. The pending
        // id is cleared either way.
        if (this.pendingExchangeId != 0) {
            // Example: pending id 12 and tab ids [5, 9, 12] give selected = 2.
            int selected = 0;
            for (int i = 0; i < this.exchangeModels.size(); i++) {
                if (this.pendingExchangeId == IntegerUtils.intOrZero(this.exchangeModels.get(i).getExchange().getExchangeId())) {
                    selected = i;
                    break;
                }
            }
            this.pagerTabView.populateTabs(selected);
            // getItemPosition returns POSITION_NONE, so this call discards every old page.
            this.pagerAdapter.notifyDataSetChanged();
        } else {
            this.pagerTabView.populateTabs(0);
            this.pagerAdapter.notifyDataSetChanged();
        }

        this.pendingExchangeId = 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notices_main;
    }

    @Override
    protected void findViews() {
        ViewInjector.injectViews(this, this.rootView);
        bindViews();
        initToolbar();
        // Keeps three pages on each side of the current one in memory.
        this.viewPager.setOffscreenPageLimit(3);
        // Child manager, so the page fragments belong to this fragment.
        this.pagerAdapter = new NoticePagerAdapter(getChildFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.pagerTabView.setViewPager(this.viewPager);
    }

    @Override
    protected void initData() {
        loadExchanges();
    }

    private void bindViews() {
        // The filter views are looked up by id here rather than injected. updateFilterHighlight
        // runs only after all four backgrounds are found.
        this.allFilterBg = rootView.findViewById(R.id.notice_filter_all_bg);
        this.subscribeFilterBg = rootView.findViewById(R.id.notice_filter_shengou_bg);
        this.trusteeFilterBg = rootView.findViewById(R.id.notice_filter_tuoguan_bg);
        this.otherFilterBg = rootView.findViewById(R.id.notice_filter_tongzhi_bg);

        this.allFilterBtn = rootView.findViewById(R.id.notice_filter_all_btn);
        this.subscribeFilterBtn = rootView.findViewById(R.id.notice_filter_shengou_btn);
        this.trusteeFilterBtn = rootView.findViewById(R.id.notice_filter_tuoguan_btn);
        this.otherFilterBtn = rootView.findViewById(R.id.notice_filter_other_btn);
        updateFilterHighlight();
    }

    private void loadExchanges() {

        // Cached exchanges are used when present, otherwise they come from the network.
        ApiEndpoints.pullExchanges(getActivity(), "cache_else_network", new ResponseCallback<DataResponse<List<Exchange>>>() {
            @Override
            protected void onSuccess(DataResponse<List<Exchange>> response) {
                // On failure the message is shown and the existing tabs stay.
                if (!response.success()) {
                    ToastUtil.showShortToast(getActivity(), response.getMsg());
                    return;
                }

                // Returns if the fragment was detached while the request ran.
                if(getActivity() == null){
                    return;
                }

                List<Exchange> serverExchanges = response.getData();
                if (serverExchanges != null) {
                    NoticeMainFragment.this.exchanges.clear();
                    NoticeMainFragment.this.exchanges.addAll(serverExchanges); // 服务器端的所有交易所

                    String exchangeIds = UserPrefs.isLoggedIn(getActivity()) ? UserPrefs.getString(getActivity(), "pref_exchange_ids") :
                            CommonPrefs.getString(getActivity(), "pref_exchange_ids");
                    // 筛选出要展示的交易所
                    List<BisExchangeModel> exchanges = ExchangeFilter.withDefaultExchangeOptions(getActivity(),
                            serverExchanges, exchangeIds);
                    if (exchanges != null) {
                        NoticeMainFragment.this.exchangeModels.clear();
                        NoticeMainFragment.this.exchangeModels.addAll(exchanges);
                    }

                    // Sized from exchangeModels, so when the filter returns null the cache matches
                    // the previous model list.
                    fragmentCache = new SoftReference[exchangeModels.size()];

                    // The tab at currentPosition is selected; that is 0 on the first load.
                    pagerTabView.populateTabs(currentPosition);
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public int getCurrentPage() {
        // Returns -1 before injection, which never equals a page's curPage.
        return viewPager == null ? -1 : viewPager.getCurrentItem();
    }

    @Override
    protected void registerActions(IntentFilter actionFilter) {
        actionFilter.addAction("action_exchange_order_change");
        actionFilter.addAction("action_login_success");
        actionFilter.addAction("action_logout");
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_exchange_order_change": {
                String exchangeIds = intent.getStringExtra("tag_exchange_ids");
                int exchangeId = intent.getIntExtra("tag_exchange_selected_exchange", -1);
                // An event with only a selected id just moves the pager. Otherwise the id is
                // stored, even -1, and the tabs are rebuilt only when the id string is non-empty.
                if (exchangeIds == null && exchangeId != -1) {
                    setCurrentViewPager(exchangeId);
                    return;
                }
                this.pendingExchangeId = exchangeId;

                if (!TextUtils.isEmpty(exchangeIds))
                    refreshExchanges();
                break;
            }

            case "action_login_success":
            case "action_logout":
                // Rebuild waits for onResume.
                this.pendingExchangeId = 0;
                this.needsRefresh = true;
                break;
        }
    }

    @Override
    protected void bindListeners() {
        allFilterBtn.setOnClickListener(this);
        otherFilterBtn.setOnClickListener(this);
        subscribeFilterBtn.setOnClickListener(this);
        trusteeFilterBtn.setOnClickListener(this);

        moreArrowLayout.setOnClickListener(this);
        this.viewPager.addPageChangeListener(new CustomViewPager.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of exactly 0 at a new position means scrolling settled there. That
                // page gets refreshIfNeeded. Pages exist only after fragmentCache is allocated, so
                // the array is non-null here. A null or collected entry is skipped.
                if (positionOffset == 0.0F && currentPosition != position){
                    LogUtils.log("onPageScrolled-0: " + position);
                    currentPosition = position;
                    Fragment item = fragmentCache[NoticeMainFragment.this.currentPosition] == null ? null : fragmentCache[NoticeMainFragment.this.currentPosition].get();
                    if(item != null){
                        ((NoticeListFragment)item).refreshIfNeeded();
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
        this.toolbar.setTitleWithTapCallback("公告", new CustomToolbar.TitleTapListener() {
            @Override
            public void onSingleTap() {
                // Each check guards a step: the array may be null, the slot may be empty, and
                // instanceof is false for a collected referent. get() is called again below, so
                // its result is null-checked.
                if (fragmentCache != null && fragmentCache[viewPager.getCurrentItem()] != null && (fragmentCache[viewPager.getCurrentItem()].get() instanceof MainActivity.TabFragmentCallback)) {
                    MainActivity.TabFragmentCallback fragment = (MainActivity.TabFragmentCallback) fragmentCache[viewPager.getCurrentItem()].get();
                    if (fragment != null) {
                        fragment.onTabReselected();
                    }
                }
            }

            @Override
            public void onDoubleTap() {
                if (fragmentCache != null && fragmentCache[viewPager.getCurrentItem()] != null && (fragmentCache[viewPager.getCurrentItem()].get() instanceof MainActivity.TabFragmentCallback)) {
                    MainActivity.TabFragmentCallback fragment = (MainActivity.TabFragmentCallback) fragmentCache[viewPager.getCurrentItem()].get();
                    if (fragment != null) {
                        fragment.onTabSelected();
                    }
                }
            }
        });
        this.toolbar.setNavigationIcon(R.drawable.app_titlebar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the edit panel is open, the back arrow closes it instead of finishing the
                // activity.
                if (editPanelShown) {
                    NoticeMainFragment.this.refresh();
                } else {
                    getActivity().finish();
                }
            }
        });

        this.toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.log("onTouch");
                // Returning false leaves the touch unconsumed, so toolbar handling continues.
                return false;
            }
        });
    }

    @Override
    public void refresh() {
        // Slides the edit container out over 300 ms. When the slide ends, the container is hidden
        // and whatever fragment it holds is removed. editFragment stays in its field and is reused
        // by showEditPanel.
        if (this.animating) return;
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.app_slide_out_top);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                editMarketContainer.setVisibility(View.INVISIBLE);
                Fragment fragment = getChildFragmentManager().findFragmentById(R.id.edit_market_container);
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                if (fragment != null) {
                    ft.remove(fragment);
                    ft.commit();
                }
                editPanelShown = false;
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        animation.setDuration(300);
        this.editMarketContainer.startAnimation(animation);
        // Set after starting, so the flag stays true until onAnimationEnd clears it.
        this.animating = true;
    }

    private void showEditPanel() {
        if(this.animating){
            return;
        }
        // The old panel fragment is removed and editFragment is added in the same transaction.
        Fragment fragment = this.getChildFragmentManager().findFragmentById(R.id.edit_market_container);
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        if (fragment != null) {
            transaction.remove(fragment);
        }

        int exchangeId = -1;
        // Any exception, such as an index past the end of exchangeModels, leaves -1.
        try {
            exchangeId = this.exchangeModels.get(this.currentPosition).getExchange().getExchangeId();
        } catch (Exception e) {
        }

        // Built once with the full exchange list; later openings only change the selected
        // exchange.
        if (this.editFragment == null) {
            this.editFragment = MarketEditFragment.newInstance(this.exchanges, exchangeId);
        } else
            this.editFragment.setSelectedExchangeId(exchangeId);

        transaction.add(R.id.edit_market_container, this.editFragment);
        transaction.commit();

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.app_slide_in_top);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The container becomes visible only when the slide-in ends.
                editMarketContainer.setVisibility(View.VISIBLE);
                editPanelShown = true;
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        animation.setDuration(300);
        this.editMarketContainer.startAnimation(animation);
        animating = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.more_arrow_layout:
                // Opens the panel only after exchanges have loaded.
                if (!CollectionUtils.isEmpty(this.exchanges)) {
                    StatEvents.logEventWithLabel(getActivity(), "click_edit_market_210", "公告");
                    showEditPanel();
                }
                break;
            case R.id.notice_filter_all_btn:
                selectFilter(TYPE_ALL);
                break;
            case R.id.notice_filter_shengou_btn:
                selectFilter(TYPE_SUBSCRIBE);
                break;
            case R.id.notice_filter_tuoguan_btn:
                selectFilter(TYPE_TRUSTEE);
                break;
            case R.id.notice_filter_other_btn:
                selectFilter(TYPE_OTHER);
                break;
        }
    }

    private View subscribeFilterBg; // 认购
    private View trusteeFilterBg;   // 托管
    private View otherFilterBg;
    private View allFilterBg;
    private View subscribeFilterBtn; // 认购
    private View trusteeFilterBtn;   // 托管
    private View otherFilterBtn;
    private View allFilterBtn;

    public void updateFilterHighlight() {
        // All four backgrounds are reset to white, then only the one matching curType is
        // highlighted; an unknown type leaves all of them white.
        allFilterBg.setBackgroundColor(getResources().getColor(R.color.white));
        otherFilterBg.setBackgroundColor(getResources().getColor(R.color.white));
        subscribeFilterBg.setBackgroundColor(getResources().getColor(R.color.white));
        trusteeFilterBg.setBackgroundColor(getResources().getColor(R.color.white));
        switch(curType){
            case TYPE_ALL:
                allFilterBg.setBackgroundColor(getResources().getColor(R.color.orange_selected));
                break;
            case TYPE_OTHER:
                otherFilterBg.setBackgroundColor(getResources().getColor(R.color.orange_selected));
                break;
            case TYPE_SUBSCRIBE:
                subscribeFilterBg.setBackgroundColor(getResources().getColor(R.color.orange_selected));
                break;
            case TYPE_TRUSTEE:
                trusteeFilterBg.setBackgroundColor(getResources().getColor(R.color.orange_selected));
                break;
        }
    }

    private void selectFilter(int type) {
        // Only the current page reloads, with network_only, and it does so even if the same filter
        // is tapped again. Other pages pick up the new type from their own next request.
        curType = type;
        updateFilterHighlight();
        if(fragmentCache != null){
            Fragment fragment = fragmentCache[viewPager.getCurrentItem()] == null ? null : fragmentCache[viewPager.getCurrentItem()].get();
            if(fragment != null){
                ((NoticeListFragment)fragment).reloadFromNetwork();
            }
        }
    }

    /**
     * The page count comes from fragmentCache and the titles come from exchangeModels. The two
     * must have the same size, or getPageTitle and getItem go out of bounds.
     */
    private class NoticePagerAdapter extends FragmentStatePagerAdapter {

        public NoticePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Treats every page as removed, so after each tab rebuild all pages are requested
            // again through getItem.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return NoticeMainFragment.this.exchangeModels.get(position).getExchange().getShortName();
        }

        @Override
        public Fragment getItem(int position) {
            // Null only while the count is 0, so no page is requested.
            if (fragmentCache == null) return null;

            Fragment fragment = null;
            // A live cached instance is reused. Otherwise a new page is created with its position
            // as curPage and stored softly.
            if (fragmentCache[position] == null || fragmentCache[position].get() == null) {
                fragment = NoticeListFragment.newInstance(position, NoticeMainFragment.this.exchangeModels.get(position)
                        .getExchange().getExchangeId());
                fragmentCache[position] = new SoftReference<Fragment>(fragment);
            } else {
                fragment = fragmentCache[position].get();
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentCache == null ? 0 : fragmentCache.length;
        }
    }


}

package com.velnorel.youbiquan.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api2.ApiRequests;
import app.blog.BlogListAdapter;
import app.callback.ResponseCallback;
import app.dialog.BottomButtonDialog;
import app.login.LoginManager;
import app.prefs.CommonPrefs;
import app.prefs.TipPrefs;
import app.prefs.UserPrefs;
import app.search.GlobalSearchFragment;
import app.support.DeepLinkRouter;
import app.support.DividerFactory;
import app.support.PromptBroadcastController;
import app.termview.TermLayoutFactory;
import app.util.DisplayOptionsFactory;
import app.util.IntegerUtils;
import app.util.ListViewUtils;
import app.util.RefreshTimer;
import app.util.StatEvents;

import api.ApiEndpoints;

import com.android.volley.VolleyError;
import com.android.volley.Request;

import cc.fentefen.youbiquan.R;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.velnorel.base.ui.SearchDialogActivity;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.base.widget.PageAlertView;
import com.velnorel.base.widget.TipsView;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.base.widget.pullToRefresh.base.RefreshableListView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.common.utils.NetworkUtils;
import com.velnorel.common.utils.StringUtils;
import com.velnorel.youbiquan.app.CustomApplication;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.ui.im.ImActivity;
import com.velnorel.youbiquan.ui.main.widget.MainTermBannerView;
import com.velnorel.youbiquan.ui.main.widget.MainTermBarView;
import com.velnorel.youbiquan.ui.user.MineActivity;
import com.velnorel.youbiquan.widget.AutoScrollViewPager;
import com.velnorel.youbiquan.widget.TitlePromptView;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.bean.entity.Term;
import com.zx.datamodels.content.bean.entity.TermItem;
import com.zx.datamodels.content.constants.TermItemTypeDef;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import priradex.cache.TermItemCache;

public class MainFragment extends BaseFragment {
    private List<Term> terms;
    private BlogListAdapter termAdapter;

    private PageAlertView alertView;
    private PullRefreshListView listView;
    private LinearLayout contentLayout;
    private View searchInput;

    private List<MainTermBannerView> bannerViews;

    private RoundedImageView userHeadImage;
    private int spotSpacing;
    private int dishSpacing;
    private View userLayout;
    private View messageLayout;
    private TextView messageBadge;
    private TitlePromptView promptView;
    private PromptBroadcastController tipsPresenter;
    private MyMainDashboardView dashboardView;
    private long lastRefreshTime;

    private Map<String, RefreshTimer> refreshTasks = new HashMap<>();
    private Map<String, List<View>> termViews = new HashMap<>();
    private View kefuIcon;
    private View kefuButton;
    private BottomButtonDialog customerServiceDialog;
    private List<TermItem> customerServiceItems;
    private int electronicDishHeight;
    private int electronicDishOffset;
    private int ixdaFenHeight;
    private int ixdaFenOffset;
    private int scrollTop;
    private int groupUnreadCount;
    private int privateUnreadCount;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void onContentReady(boolean isFirstInit) {
        super.onContentReady(isFirstInit);
        if (scrollTop != 0 && Build.VERSION.SDK_INT >= 21) {
            listView.setSelectionFromTop(1, scrollTop);
        }
        startRefreshTasks();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!CollectionUtils.isEmpty(bannerViews)) {
            for (int i = 0; i < bannerViews.size(); i++) {
                MainTermBannerView view = bannerViews.get(i);
                if (view != null) {
                    AutoScrollViewPager viewPager = view.getViewPager();
                    if (viewPager != null) {
                        viewPager.stopAutoScroll();
                    }
                }
            }
        }
        stopRefreshTasks();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!CollectionUtils.isEmpty(bannerViews)) {
            for (int i = 0; i < bannerViews.size(); i++) {
                MainTermBannerView view = bannerViews.get(i);
                if (view != null) {
                    AutoScrollViewPager viewPager = view.getViewPager();
                    if (viewPager != null) {
                        viewPager.startAutoScroll();
                    }
                }
            }
        }
        int sec = CommonPrefs.getInt(getActivity(), "home_page_refresh_interval");
        if (sec == 0) {
            sec = 1;
        }
        long currentTime = System.currentTimeMillis();
        if (lastRefreshTime != 0 && currentTime - lastRefreshTime > sec * 3600000L) {
            loadTerms("network_only");
        } else {
            showTipIfReady(getNeedShowTipType());
            startRefreshTasks();
        }
    }

    @Override
    public void onDestroyView() {
        scrollTop = contentLayout.getTop();
        super.onDestroyView();
        stopRefreshTasks();
    }

    private void stopRefreshTasks() {
        for (Map.Entry<String, RefreshTimer> entry : refreshTasks.entrySet()) {
            entry.getValue().stopRefresh();
        }
    }

    private void startRefreshTasks() {
        for (Map.Entry<String, RefreshTimer> entry : refreshTasks.entrySet()) {
            entry.getValue().scheduleRefresh(true);
        }
    }

    private String getNeedShowTipType() {
        return TipPrefs.isTipShown(getActivity(), "tip_pref_customer_service")
                ? "tip_pref_customer_service" : TipPrefs.isTipShown(getActivity(), "tip_pref_new_account") ?
                "tip_pref_new_account" : TipPrefs.isTipShown(getActivity(), "tip_pref_priradex") ? "tip_pref_priradex" : "";
    }

    private void showTip(final String type, View targetView) {
        final TipsView tipsView = ((MainActivity) getActivity()).getTipsView();
        boolean shown = tipsView.showTips(getActivity(), type, targetView, new TipsView.DismissListener() {
            @Override
            public void onDismiss() {
                showTipIfReady(getNeedShowTipType());
            }
        });
        if (shown) {
            TipPrefs.dismissTip(getActivity(), type);
        }
    }

    private void showTipIfReady(final String type) {
        if (StringUtils.isEmpty(type)) {
            return;
        }
        switch (type) {
            case "tip_pref_customer_service":
                if (kefuIcon.getWidth() != 0) {
                    showTip(type, kefuIcon);
                } else {
                    kefuIcon.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            kefuIcon.getViewTreeObserver().removeOnPreDrawListener(this);
                            showTip(type, kefuIcon);
                            return true;
                        }
                    });
                }
                break;
            case "tip_pref_new_account":
                if (dashboardView == null) {
                    return;
                }
                final View accountView = dashboardView.findMenuItemView(10, "开户");
                if (accountView == null) {
                    return;
                }
                if (accountView.getWidth() != 0) {
                    showTip(type, accountView);
                } else {
                    accountView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            accountView.getViewTreeObserver().removeOnPreDrawListener(this);
                            showTip(type, accountView);
                            return true;
                        }
                    });
                }
                break;
            case "tip_pref_priradex":
                if (dashboardView == null) {
                    return;
                }
                final View view = dashboardView.findMenuItemView(150, null);
                if (view == null) {
                    return;
                }
                if (view.getWidth() != 0) {
                    showTip(type, view);
                } else {
                    view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            view.getViewTreeObserver().removeOnPreDrawListener(this);
                            showTip(type, view);
                            return true;
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        showLoadingView();
        loadTerms("cache_then_network_2");
        setMessageBadge(groupUnreadCount + privateUnreadCount);
    }

    private void loadTerms(String mode) {
        ApiRequests.fetchTerms(getActivity(), mode, new ResponseCallback<DataResponse<List<Term>>>() {
            @Override
            protected void onSuccess(DataResponse<List<Term>> result) {
                if (result.success() && getActivity() != null) {
                    alertView.hide();
                    terms = result.getData();
                    contentLayout.removeAllViews();
                    stopRefreshTasks();
                    refreshTasks.clear();
                    termViews.clear();
                    if (bannerViews != null) {
                        for (MainTermBannerView banner : bannerViews) {
                            if (banner != null && banner.getViewPager() != null) {
                                banner.getViewPager().stopAutoScroll();
                            }
                        }
                        bannerViews.clear();
                    }
                    if (!CollectionUtils.isEmpty(terms)) {
                        for (int i = 0; i < terms.size(); i++) {
                            final Term term = terms.get(i);
                            addTermView(term, false);
                            if (refreshTasks.get(term.getTermType()) != null) {
                                refreshTasks.get(term.getTermType()).stopRefresh();
                                refreshTasks.remove(term.getTermType());
                            }
                            if (!TextUtils.isEmpty(term.getUpdateUrl())
                                    && IntegerUtils.intOrZero(term.getUpdateInterval()) / 1000 > 0) {
                                final RefreshTimer timer = new RefreshTimer(IntegerUtils.intOrZero(term.getUpdateInterval()) / 1000);
                                timer.setListener(new RefreshTimer.RefreshListener() {
                                    Request request;
                                    boolean hasUpdateInterval;

                                    @Override
                                    public void onRefresh() {
                                        String url = term.getUpdateUrl();
                                        if (url.startsWith("/")) {
                                            url = url.substring(1);
                                        }
                                        Context context = getActivity();
                                        if (context == null) {
                                            context = CustomApplication.getInstance();
                                        }
                                        request = ApiEndpoints.pullTerm(context, url, IntegerUtils.intOrZero(term.getTermId()),
                                                new ResponseCallback<DataResponse<Term>>() {
                                                    @Override
                                                    protected void onSuccess(DataResponse<Term> result) {
                                                        if (result.success() && result.getData() != null) {
                                                            addTermView(result.getData(), true);
                                                            hasUpdateInterval = result.getData() != null
                                                                    && IntegerUtils.intOrZero(result.getData().getUpdateInterval()) / 1000 > 0;
                                                        }
                                                    }

                                                    @Override
                                                    protected void onFinish() {
                                                        super.onFinish();
                                                        timer.restartRefresh(hasUpdateInterval);
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onRefreshStopped() {
                                        if (request != null) {
                                            request.cancel();
                                        }
                                    }
                                });
                                refreshTasks.put(term.getTermType(), timer);
                                timer.startRefresh(true);
                            }
                        }
                    }
                    lastRefreshTime = System.currentTimeMillis();
                }
            }

            @Override
            protected void onError(VolleyError error) {
                if (terms == null) {
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        alertView.showServerError();
                    } else {
                        alertView.showNetworkError();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoadingView();
                listView.finishLoadMore();
            }
        });
    }

    private void addTermView(Term term, boolean isRefreshing) {
        if (term == null || term.getTermItems() == null) {
            return;
        }
        List<TermItem> items = term.getTermItems();
        int start = contentLayout.getChildCount();
        // 首页广告栏
        if (TermItemTypeDef.ADVERTISEMENT.getValue().equals(term.getTermType())) {
            if (!isRefreshing) {
                if (bannerViews == null) {
                    bannerViews = new ArrayList<>();
                }
                MainTermBannerView termBannerView = new MainTermBannerView(getActivity());
                termBannerView.setTermItems(items);
                bannerViews.add(termBannerView);
                contentLayout.addView(termBannerView);
            }
        }
        else if (TermItemTypeDef.DASHBOARD.getValue().equals(term.getTermType())) {
        }
        else if (TermItemTypeDef.DASHBOARD_ELECTRONIC_DISH.getValue().equals(term.getTermType())) {
            final MyMainDashboardView view = new MyMainDashboardView(getActivity());
            if (electronicDishHeight != 0) {
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, electronicDishHeight + electronicDishOffset));
                (view).getViewPager().setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, electronicDishHeight));
            }
            MainTermBarView titleView = new MainTermBarView(getActivity());
            titleView.setVerticalPadding(DensityUtils.dpToPx(getActivity(), 8), 2);
            titleView.setTitleBackgroundColor(Color.WHITE);
            titleView.setTermWithDivider(term, false);
            contentLayout.addView(titleView);
            contentLayout.addView(view);
            contentLayout.addView(DividerFactory.createDivider(getActivity()));
            view.setOnMeasureListener(new MyMainDashboardView.OnMeasureListener() {
                @Override
                public void onMeasured(int size, int height) {
                    electronicDishHeight = size;
                    electronicDishOffset = height;
                    view.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, electronicDishHeight + electronicDishOffset));
                    (view).getViewPager().setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, electronicDishHeight));
                }
            });
            view.setTerms(term.getTermItems());
        }
        // 现货
        else if (TermItemTypeDef.DASHBOARD_SPOT_GOODS.getValue().equals(term.getTermType())) {
            final MyMainDashboardView view = new MyMainDashboardView(getActivity());
            if (ixdaFenHeight != 0) {
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ixdaFenHeight + ixdaFenOffset));
                (view).getViewPager().setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ixdaFenHeight));
            }
            MainTermBarView titleView = new MainTermBarView(getActivity());
            titleView.setVerticalPadding(DensityUtils.dpToPx(getActivity(), 8), 2);
            titleView.setTitleBackgroundColor(Color.WHITE);
            titleView.setTermWithDivider(term, false);
            contentLayout.addView(titleView);
            contentLayout.addView(view);
            view.setOnMeasureListener(new MyMainDashboardView.OnMeasureListener() {
                @Override
                public void onMeasured(int size, int height) {
                    ixdaFenHeight = size;
                    ixdaFenOffset = height;
                    view.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ixdaFenHeight + ixdaFenOffset));
                    (view).getViewPager().setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ixdaFenHeight));
                }
            });
            view.setTerms(term.getTermItems());
        }
        else if (TermItemTypeDef.GROUP.getValue().equals(term.getTermType())) {
            View existingView = contentLayout.findViewWithTag(term.getTermType());
            LinearLayout finView = TermLayoutFactory.createHorizontalList(getActivity(), term);
            if (finView != null) {
                finView.setTag(term.getTermType());
                if (existingView != null) {
                    int position = contentLayout.indexOfChild(existingView);
                    contentLayout.removeView(existingView);
                    contentLayout.addView(finView, position);
                } else {
                    contentLayout.addView(finView);
                }
            }
        }
        else if (TermItemTypeDef.TOPIC.getValue().equals(term.getTermType())) {
            View existingView = contentLayout.findViewWithTag(term.getTermType());
            LinearLayout finView = TermLayoutFactory.createInformationList(getActivity(), term);
            if (finView != null) {
                finView.setTag(term.getTermType());
                if (existingView != null) {
                    int position = contentLayout.indexOfChild(existingView);
                    contentLayout.removeView(existingView);
                    contentLayout.addView(finView, position);
                } else {
                    contentLayout.addView(finView);
                }
            }
        }
        else if (TermItemTypeDef.PRIRADEX.getValue().equals(term.getTermType())) {
        }
        else if (TermItemTypeDef.CUSTOMER_SERVICE.getValue().equals(term.getTermType())) {
            if (!isRefreshing) {
                customerServiceItems = term.getTermItems();
                TermItemCache.getInstance().setTermItems(customerServiceItems);
                if (!CollectionUtils.isEmpty(customerServiceItems)) {
                    kefuButton.setVisibility(View.VISIBLE);
                } else {
                    kefuButton.setVisibility(View.GONE);
                }
            }
        }
        else if (TermItemTypeDef.BAO_TUOGUAN.getValue().equals(term.getTermType())) {
        }
        // 现货精选
        else if (TermItemTypeDef.SPOT_GOODS.getValue().equals(term.getTermType())) {
        }
        // 行情价格
        else if (TermItemTypeDef.MARKET_PRICE.getValue().equals(term.getTermType())) {
        }
        else if (TermItemTypeDef.COIN.getValue().equals(term.getTermType())) {
            contentLayout.addView(TermLayoutFactory.createSpacer(getContext()));
            addTermBar(term,
                    TermLayoutFactory.createRecommendContainer(getActivity(), term), false);
        }
        else if (TermItemTypeDef.STAMP.getValue().equals(term.getTermType())) {
            addTermBar(term,
                    TermLayoutFactory.createRecommendContainer(getActivity(), term), true);
        }
        else if (TermItemTypeDef.COVER.getValue().equals(term.getTermType())) {
            addTermBar(term,
                    TermLayoutFactory.createRecommendContainer(getActivity(), term), true);
        }
        // 综合
        else if (TermItemTypeDef.OTHER.getValue().equals(term.getTermType())) {
            addTermBar(term,
                    TermLayoutFactory.createRecommendContainer(getActivity(), term), true);
        }
        // 热门商户
        else if (TermItemTypeDef.HOT_MERCHANTS.getValue().equals(term.getTermType())) {
            addTermBar(term,
                    TermLayoutFactory.createDashboardRow(getActivity(), term), true);
        }
        trackTermViews(term.getTermType(), start, isRefreshing);
    }

    private void trackTermViews(String type, int start, boolean isRefreshing) {
        int end = contentLayout.getChildCount();
        if (end <= start) {
            return;
        }
        List<View> added = new ArrayList<>();
        for (int i = start; i < end; i++) {
            added.add(contentLayout.getChildAt(i));
        }
        List<View> old = termViews.put(type, added);
        if (isRefreshing && old != null) {
            int position = -1;
            for (View v : old) {
                int index = contentLayout.indexOfChild(v);
                if (index >= 0) {
                    if (position < 0) {
                        position = index;
                    }
                    contentLayout.removeView(v);
                }
            }
            if (position >= 0) {
                for (int i = 0; i < added.size(); i++) {
                    contentLayout.removeView(added.get(i));
                    contentLayout.addView(added.get(i), position + i);
                }
            }
        }
    }


    private void addTermBar(Term term, View contentView, boolean hasDivider) {
        if (hasDivider) {
            contentLayout.addView(TermLayoutFactory.createDivider(getContext()));
        }
        MainTermBarView titleView = new MainTermBarView(getActivity());
        titleView.setTitleBackgroundColor(Color.WHITE);
        titleView.setTermWithDivider(term, true);
        contentLayout.addView(titleView);
        contentLayout.addView(contentView);
    }

    private Term createTerm(List<TermItem> items, TermItemTypeDef def) {
        Term term = new Term();
        term.setTermItems(items);
        term.setTermType(def.getValue());
        term.setTitle(def.getName());
        return term;
    }

    @Override
    protected void registerActions(IntentFilter filter) {
        filter.addAction("action_tab_current_click");
        filter.addAction("action_connect_im_success");
        filter.addAction("action_login_success");
        filter.addAction("action_logout");
        filter.addAction("action_userinfo_changed");
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        if ("action_tab_current_click".equals(intent.getAction())) {
            String tag = intent.getStringExtra("tag");
            boolean double_event = intent.getBooleanExtra("is_double", false);
            if ("main".equals(tag)) {
                if (double_event) {
                    // 双击tab置顶操作
                    smoothScrollToTop();
                } else {
                    //点击tab滚动到顶部
                    scrollToTop();
                }
            }
        }
        else if ("action_connect_im_success".equals(intent.getAction())) {
            if (RongIM.getInstance() != null) {
                groupUnreadCount = 0;
                privateUnreadCount = 0;
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
                    @Override
                    public void onMessageIncreased(int i) {
                        groupUnreadCount = i;
                        setMessageBadge(groupUnreadCount + privateUnreadCount);
                    }
                }, Conversation.ConversationType.GROUP);
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
                    @Override
                    public void onMessageIncreased(int i) {
                        privateUnreadCount = i;
                        setMessageBadge(groupUnreadCount + privateUnreadCount);
                    }
                }, Conversation.ConversationType.PRIVATE);
            }
        }
        else if ("action_login_success".equals(intent.getAction())
                || "action_logout".equals(intent.getAction())) {
            refreshAvatar();
        }
        else if ("action_userinfo_changed".equals(intent.getAction())) {
            String avatar = UserPrefs.getString(getActivity(), "pref_avatar");
            ImageLoader.getInstance().displayImage(avatar, userHeadImage,
                    DisplayOptionsFactory.genericAvatarOptions(getActivity()));
        }
    }

    private void refreshAvatar() {
        if (userHeadImage != null) {
            if (UserPrefs.isLoggedIn(getActivity())) {
                final int navHeight = DensityUtils.dpToPx(getActivity(), 35);
                userHeadImage.setBorderWidth((float) DensityUtils.dpToPx(getActivity(), 1));
                RelativeLayout.LayoutParams ivLp = (RelativeLayout.LayoutParams) userHeadImage.getLayoutParams();
                ivLp.width = navHeight;
                ivLp.height = navHeight;
                userHeadImage.setLayoutParams(ivLp);
                String avatar = UserPrefs.getString(getActivity(), "pref_avatar");
                ImageLoader.getInstance().displayImage(avatar, userHeadImage,
                        DisplayOptionsFactory.genericAvatarOptions(getActivity()));
            } else {
                final int navHeight = DensityUtils.dpToPx(getActivity(), 23);
                userHeadImage.setBorderWidth(0f);
                RelativeLayout.LayoutParams ivLp = (RelativeLayout.LayoutParams) userHeadImage.getLayoutParams();
                ivLp.width = navHeight;
                ivLp.height = navHeight;
                userHeadImage.setLayoutParams(ivLp);
                setMessageBadge(0);
                userHeadImage.setImageResource(R.drawable.titlebar_mine);
            }
        }
    }

    @Override
    protected void findViews() {
        alertView = (PageAlertView) rootView.findViewById(R.id.alert);
        listView = (PullRefreshListView) rootView.findViewById(R.id.listView);
        listView.setClipToPadding(false);
        listView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.tabbar_height));
        listView.setOnUpdateTask(new RefreshableListView.OnPullUpUpdateListener() {
            @Override
            public void onRefreshFinished() {
            }

            @Override
            public void onRefresh() {
                loadTerms("network_else_cache");
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    startRefreshTasks();
                } else {
                    stopRefreshTasks();
                }
                return false;
            }
        });

        initHeader();

        promptView = (TitlePromptView) rootView.findViewById(R.id.titlePromptView);
        tipsPresenter = new PromptBroadcastController(getActivity(), promptView);
        tipsPresenter.registerReceivers();
        termAdapter = new BlogListAdapter(getActivity(), 1);
        listView.setAdapter(termAdapter);
    }

    private void initHeader() {
        contentLayout = new LinearLayout(getActivity());
        contentLayout.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(getResources().getColor(R.color.page_bg));

        listView.addHeaderView(contentLayout);
    }

    @Override
    protected void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View titleRoot = inflater.inflate(R.layout.titlebar_main_view, toolbar, false);

        userLayout = titleRoot.findViewById(R.id.user_layout);
        userHeadImage = (RoundedImageView) titleRoot.findViewById(R.id.user_head_img);
        messageLayout = titleRoot.findViewById(R.id.message_layout);
        messageBadge = (TextView) titleRoot.findViewById(R.id.message_badge);
        searchInput = titleRoot.findViewById(R.id.dialog_search_input);
        kefuButton = titleRoot.findViewById(R.id.kefu_btn);
        kefuIcon = titleRoot.findViewById(R.id.kefu_iv);
        userLayout.setOnClickListener(this);
        searchInput.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        kefuButton.setOnClickListener(this);
        toolbar.addCustomView(titleRoot);
        refreshAvatar();
    }

    private void showCustomerServiceDialog() {
        if (!CollectionUtils.isEmpty(customerServiceItems)) {
            ArrayList<SlideFromBottomDialogButtonModel> data = new ArrayList<>();
            UMShareAPI shareAPI = UMShareAPI.get(getActivity());
            Iterator<TermItem> iterator = customerServiceItems.iterator();
            while (iterator.hasNext()) {
                TermItem item = iterator.next();
                // items that need QQ are dropped when QQ is not installed
                if (IntegerUtils.intOrZero(item.getObjType()) == 210
                        && !shareAPI.isInstall(getActivity(), SHARE_MEDIA.QQ)) {
                    iterator.remove();
                } else {
                    SlideFromBottomDialogButtonModel model = new SlideFromBottomDialogButtonModel();
                    model.setText(item.getItemName());
                    model.setColorId(R.color.blue);
                    data.add(model);
                }
            }
            customerServiceDialog = new BottomButtonDialog(getActivity(), data);
            customerServiceDialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {
                @Override
                public void onClickPb(int index) {
                    TermItem item = customerServiceItems.get(index);
                    StatEvents.logEventWithLabel(getActivity(), "click_main_customer_service_item_240", item.getObjId());
                    DeepLinkRouter.dispatchSimple(getActivity(), IntegerUtils.intOrZero(item.getObjType()), item.getObjId());
                    customerServiceDialog.dismiss();
                }
            });
            customerServiceDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == kefuButton) {
            StatEvents.logEvent(getActivity(), "click_main_customer_service_btn_240");
            showCustomerServiceDialog();
        } else if (v == searchInput) {
            StatEvents.logEvent(getActivity(), "click_main_search_240");
            SearchDialogActivity.startWithKeyboard(getActivity(), GlobalSearchFragment.newInstance(),
                    getString(R.string.search_global), false);
        } else if (v == userLayout) {
            if (LoginManager.getInstance().loginWithListener(getActivity(), new LoginManager.LoginListener() {
                @Override
                public void onLoginSuccess(boolean isLoginDialog) {
                    MineActivity.start(getActivity());
                }
            })) {
                MineActivity.start(getActivity());
            }
        } else if (v == messageLayout) {
            if (LoginManager.getInstance().login(getActivity())) {
                ImActivity.start(getActivity());
            }
        }
    }

    public void setMessageBadge(int unreadMsgCount) {
        if (messageBadge != null) {
            ViewGroup.LayoutParams lp = messageBadge.getLayoutParams();
            if (unreadMsgCount / 10 > 0) {
                if (lp != null) {
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    messageBadge.setLayoutParams(lp);
                }
                messageBadge.setBackgroundResource(R.drawable.app_red_badge_bg_circle);
                messageBadge.setPadding(DensityUtils.dpToPx(getActivity(), 4), 0, DensityUtils.dpToPx(getActivity(), 4), 0);
            } else {
                if (lp != null) {
                    lp.width = DensityUtils.dpToPx(getActivity(), 16);
                    lp.height = DensityUtils.dpToPx(getActivity(), 16);
                    messageBadge.setLayoutParams(lp);
                }
                messageBadge.setBackgroundResource(R.drawable.app_red_circle_bg);
                messageBadge.setPadding(0, 0, 0, 0);
            }

            if (unreadMsgCount <= 0) {
                messageBadge.setVisibility(View.GONE);
            } else {
                messageBadge.setVisibility(View.VISIBLE);
                if (unreadMsgCount < 100) {
                    messageBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                    messageBadge.setText(String.valueOf(unreadMsgCount));
                } else {
                    messageBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                    messageBadge.setText("99+");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tipsPresenter != null) {
            tipsPresenter.unregisterReceivers();
        }
    }

    public void scrollToTop() {
        ListViewUtils.scrollToTop(listView, false);

    }

    public void smoothScrollToTop() {
        ListViewUtils.scrollToTop(listView, true);
    }
}

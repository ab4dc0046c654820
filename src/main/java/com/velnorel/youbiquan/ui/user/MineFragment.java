/*
 * Builds the user's own screen: a header with wallpaper, avatar, name, level and counts, a grid of
 * menu entries, and a sign-in button. On every resume it draws the user cached in UserPrefs. It
 * then refetches user and merchant info from the network when no user is cached or the last update
 * is more than two minutes old, and redraws through updateUserView when the response is saved.
 * Broadcasts for user changes, logout and follow counts keep the user and signinable fields and
 * the views in step. When a wallpaper image loads, a band from its bottom is scaled, cropped and
 * blurred on a worker thread, then posted back as the bottom layout's background. wallpaperBitmap
 * and homePicUrl let later redraws reuse that blur while the picture URL stays the same.
 */
package com.velnorel.youbiquan.ui.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.base.ui.SearchDialogActivity;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.base.ui.login.LoginActivity;
import com.velnorel.base.widget.OverScrollView;
import com.velnorel.base.widget.PersonHeadImageView;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.priradex.ui.PriradexAuthAgreementActivity;
import com.velnorel.priradex.ui.PriradexMerchantDetailActivity;
import com.velnorel.priradex.ui.ixdafen.ManageAddressActivity;
import com.velnorel.priradex.ui.ixdafen.ManagePaymentActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenAuthAgreementActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenMerchantDetailActivity;
import com.velnorel.youbiquan.ui.group.MyGroupMainActivity;
import com.velnorel.youbiquan.ui.market.EarlyWarningListActivity;
import com.velnorel.youbiquan.ui.market.ElectiveCollectionsActivity;
import com.velnorel.youbiquan.ui.setting.SettingActivity;
import com.velnorel.youbiquan.ui.user.widget.UserLevelView;
import com.velnorel.youbiquan.widget.MineMenuGridLayout;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.user.bean.BizUser;
import com.zx.datamodels.user.bean.entity.User;

import api.ApiEndpoints;

import app.login.LoginManager;
import app.prefs.UserPrefs;
import app.search.UserSearchFragment;
import app.store.StoreApi2;
import app.util.ByteUtils;
import app.util.DisplayOptionsFactory;
import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.StatEvents;
import app.util.ViewHelper;

import app.inject.ViewInjector;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.FailReason;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import blur.BlurUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 我的
 */
public class MineFragment extends BaseFragment {

    /**
     * Takes no arguments and sets no bundle; everything the fragment shows comes from UserPrefs,
     * the network and the layout.
     */
    public static MineFragment newInstance() {
        return new MineFragment();
    }

    /**
     * URL last handed to the image loader. updateUserView compares it with the user's current home
     * picture to decide between the cached blur and a fresh load.
     */
    private String homePicUrl;
    /**
     * Blurred crop of the wallpaper's bottom band. It is written only by blurWallpaper's worker
     * thread and reused as the bottom layout background while homePicUrl matches.
     */
    private Bitmap wallpaperBitmap;
    /**
     * Unblurred image from the last load, or null if that load failed or there has been none.
     */
    private Bitmap originalWallpaper;

    @ViewInject(R.id.mScrollView)
    private OverScrollView scrollView;

    @ViewInject(R.id.user_info_layout)
    private RelativeLayout userInfoLayout;

    @ViewInject(R.id.avatar_iv)
    private PersonHeadImageView avatarView;

    @ViewInject(R.id.wallpaper_iv)
    private ImageView wallpaperView;

    @ViewInject(R.id.uname_tv)
    private TextView unameView;

    @ViewInject(R.id.user_level_view)
    private UserLevelView userLevelView;

    @ViewInject(R.id.user_bottom_layout)
    private FrameLayout bottomLayout;

    @ViewInject(R.id.following_count_tv)
    private TextView followingCountView;

    @ViewInject(R.id.following_layout)
    private RelativeLayout followingLayout;

    @ViewInject(R.id.fans_count_tv)
    private TextView fansCountView;

    @ViewInject(R.id.fans_layout)
    private RelativeLayout fansLayout;

    @ViewInject(R.id.gold_tv)
    private TextView goldView;

    @ViewInject(R.id.gold_layout)
    private View goldLayout;

    @ViewInject(R.id.sign_in_btn)
    private TextView signInButton;

    @ViewInject(R.id.menu_container)
    private MineMenuGridLayout menuContainer;

    /**
     * Filled once by initMenu in the order of the add calls, then handed to the grid together with
     * 3.
     */
    private List<MineMenuGridLayout.MenuItem> menuItems = new ArrayList<>();

    /**
     * Last known user, loaded from prefs or the network. It is null before the first load and
     * after the logout broadcast, and updateSignInButton needs it non-null to show the signed-in
     * state.
     */
    private User user;

    /**
     * Starts true. It is then set from the pref in loadUserInfo, from the server's signInable flag
     * (null counts as false), and to false after a successful sign-in; logout resets it to true.
     */
    private boolean signinable = true;

    /**
     * Screen width in pixels. findViews uses it to size the header, so it must already be set by
     * shouldLoadContent; otherwise the header would be 0 px tall.
     */
    private int screenWidth;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected boolean shouldLoadContent() {
        // Stores the width as a side effect; the method itself returns true in every case.
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        return true;
    }

    @Override
    protected void findViews() {
        // Must come first: every @ViewInject field is null until this call fills it from rootView,
        // and the lines below use them.
        ViewInjector.injectViews(this, rootView);
        scrollView.setIsOverStart(false);
        // One-shot listener that waits for the scroll view's measured height. It then makes the
        // content 5 px taller than the viewport, so the content can always scroll even when it is
        // short.
        scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed on the first call, so the minimum height is set once and does not
                // trigger again on later draws.
                scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup childView = (ViewGroup)scrollView.getChildAt(0);
                if (childView != null) {
                    childView.setMinimumHeight(scrollView.getHeight() + 5);
                }
                return true;
            }
        });
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)userInfoLayout.getLayoutParams();
        // Header height is a fixed fraction of the screen width. For example, a 720 px wide screen
        // gives (int)(720 × 0.7407407) = 533 px.
        layoutParams.height = (int)(screenWidth * 0.7407407F);
        userInfoLayout.setLayoutParams(layoutParams);

        // 功能菜单
        initMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a login or logout made in another screen is shown on return. A
        // logged-in user is drawn from cache and possibly refreshed; otherwise the logged-out
        // header is drawn.
        if (UserPrefs.isLoggedIn(getActivity())) {
            loadUserInfo();
        } else {
            updateUserView(null);
        }
        onResumeExtra();
    }

    private void onResumeExtra() {}

    private void initMenu() {
        // One listener serves all nine entries. It switches on the view's tag, which must be the
        // MENU_* key given to that entry's MenuItem; a tag matching no case does nothing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = (String)view.getTag();
                switch (tag) {
                    case MENU_SPOT_GOODS:
                        StatEvents.logEventWithLabel(getActivity(), "click_mine_menu_240", "现货");
                        // The target screen is opened in two places: directly when
                        // loginWithListener returns true, and from onLoginSuccess when the
                        // listener is called. The four entries below follow the same pattern.
                        if (LoginManager.getInstance().loginWithListener(getActivity(), new LoginManager.LoginListener() {
                            @Override
                            public void onLoginSuccess(boolean isJustFinishLoign) {
                                goIxdaFen();
                            }
                        })) {
                            goIxdaFen();
                        }
                        break;
                    case MENU_PRIRADEX:
                        StatEvents.logEventWithLabel(getActivity(), "click_mine_menu_240", "包托管");
                        if (LoginManager.getInstance().loginWithListener(getActivity(), new LoginManager.LoginListener() {
                            @Override
                            public void onLoginSuccess(boolean isJustFinishLoign) {
                                goPriradex();
                            }
                        })) {
                            goPriradex();
                        }
                        break;
                    case MENU_ELECTIVE:
                        StatEvents.logEventWithLabel(getActivity(), "click_mine_menu_240", "自选");
                        if (LoginManager.getInstance().loginWithListener(getActivity(), new LoginManager.LoginListener() {
                            @Override
                            public void onLoginSuccess(boolean isJustFinishLoign) {
                                ElectiveCollectionsActivity.start(getActivity(), UserPrefs.getUserId(getActivity()));
                            }
                        })) {
                            ElectiveCollectionsActivity.start(getActivity(), UserPrefs.getUserId(getActivity()));
                        }
                        break;
                    case MENU_GROUP:
                        StatEvents.logEventWithLabel(getActivity(), "click_mine_menu_240", "圈子");
                        if (LoginManager.getInstance().loginWithListener(getActivity(), new LoginManager.LoginListener() {
                            @Override
                            public void onLoginSuccess(boolean isJustFinishLoign) {
                                MyGroupMainActivity.start(getActivity());
                            }
                        })) {
                            MyGroupMainActivity.start(getActivity());
                        }
                        break;
                    case MENU_EARLY_WARNING:
                        StatEvents.logEventWithLabel(getActivity(), "click_mine_menu_240", "我的预警");
                        if (LoginManager.getInstance().loginWithListener(getActivity(), new LoginManager.LoginListener() {
                            @Override
                            public void onLoginSuccess(boolean isJustFinishLoign) {
                                EarlyWarningListActivity.start(getActivity(), UserPrefs.getUserId(getActivity()));
                            }
                        })) {
                            EarlyWarningListActivity.start(getActivity(), UserPrefs.getUserId(getActivity()));
                        }
                        break;
                    case MENU_PROFILES:
                            StatEvents.logEventWithLabel(getActivity(), "click_mine_menu_240", "我的资料");
                            // Unlike the entries above, no listener is passed, so the profile
                            // screen opens only when login returns true at this point.
                            if (LoginManager.getInstance().login(getActivity())) {
                                ProfilesDetailActivity.start(getActivity(), UserPrefs.getUserId(getActivity()));
                            }
                        break;
                    case MENU_ADDRESS_MANAGER:
                            StatEvents.logEventWithLabel(getActivity(), "click_mine_menu_240", "我的收货地址");
                            // This entry, the bank cards entry and the settings entry open without
                            // any login check.
                            ManageAddressActivity.launch(getActivity(), ManageAddressActivity.TYPE_MANAGE);
                        break;
                    case MENU_BANK_CARDS:
                        StatEvents.logEventWithLabel(getActivity(), "click_mine_menu_240", "支付方式管理");
                        ManagePaymentActivity.launch(getActivity(), ManagePaymentActivity.TYPE_MANAGE);
                        break;
                    case MENU_SETTING:
                            StatEvents.logEventWithLabel(getActivity(), "click_mine_menu_240", "设置");
                            SettingActivity.start(getActivity());
                        break;
                }
            }
        };

        // Each key here is also the tag the click listener switches on. The list is filled in the
        // order of the add calls below, which differs from the order the items are built in.
        MineMenuGridLayout.MenuItem ixdaFenItem = new MineMenuGridLayout.MenuItem(MENU_SPOT_GOODS, "现货", R.drawable.ixdafen_mine_icon, clickListener);
        MineMenuGridLayout.MenuItem priradexItem = new MineMenuGridLayout.MenuItem(MENU_PRIRADEX, "包托管", R.drawable.mine_priradex_icon, clickListener);
        MineMenuGridLayout.MenuItem electiveItem = new MineMenuGridLayout.MenuItem(MENU_ELECTIVE, "自选", R.drawable.mine_elective_collections, clickListener);
        MineMenuGridLayout.MenuItem bankItem = new MineMenuGridLayout.MenuItem(MENU_BANK_CARDS, "支付方式管理", R.drawable.ixdafen_mine_bank_card_icon, clickListener);
        MineMenuGridLayout.MenuItem addressItem = new MineMenuGridLayout.MenuItem(MENU_ADDRESS_MANAGER, "我的收货地址", R.drawable.ixdafen_mine_address_icon, clickListener);
        MineMenuGridLayout.MenuItem groupItem = new MineMenuGridLayout.MenuItem(MENU_GROUP, "圈子", R.drawable.mine_group_icon, clickListener);
        MineMenuGridLayout.MenuItem settingItem = new MineMenuGridLayout.MenuItem(MENU_SETTING, "设置", R.drawable.mine_setting_icon, clickListener);
        MineMenuGridLayout.MenuItem profilesItem = new MineMenuGridLayout.MenuItem(MENU_PROFILES, "我的资料", R.drawable.mine_profiles_icon, clickListener);
        MineMenuGridLayout.MenuItem warningItem = new MineMenuGridLayout.MenuItem(MENU_EARLY_WARNING, "我的预警", R.drawable.mine_warning_icon, clickListener);
        menuItems.add(ixdaFenItem);
        menuItems.add(priradexItem);
        menuItems.add(electiveItem);
        menuItems.add(bankItem);
        menuItems.add(addressItem);
        menuItems.add(groupItem);
        menuItems.add(settingItem);
        menuItems.add(profilesItem);
        menuItems.add(warningItem);
        // menuItems is not cleared first, so each call to initMenu appends another nine items
        // before laying out.
        menuContainer.layoutMenuItems(menuItems, 3);
    }

    /**
     * Reads the saved user and a buyer state cached in prefs. Either merchant flag, or a state of
     * 2 or 5, opens the merchant detail screen; anything else opens the agreement screen. For
     * example, both flags false with state 5 goes to detail, and state 0 goes to the agreement.
     */
    private void goIxdaFen() {
        User user = UserPrefs.loadUser(getActivity());
        int ixdafenBuyerState = UserPrefs.getInt(getActivity(), "pref_ixdafen_buyer_state");
        if (user.getGoodsMct() || user.getGoodsBuyerMct() || ixdafenBuyerState == 2 || ixdafenBuyerState == 5) {
            IxdaFenMerchantDetailActivity.startByUid(getActivity(), LongUtils.longOrZero(user.getUserId()));
        } else {
            IxdaFenAuthAgreementActivity.startWithType(getActivity(), IxdaFenAuthAgreementActivity.TYPE_RETURN_MERCHANT);
        }
    }

    /**
     * Reached only from the login paths of the menu listener, so a saved user is expected in prefs
     * when user is dereferenced.
     */
    private void goPriradex() {
        User user = UserPrefs.loadUser(getActivity());
        int priradexState = UserPrefs.getInt(getActivity(), "pref_priradex_state");
        // Same rule as goIxdaFen, using the priradex flags and the cached priradex state.
        if (user.getHsMct() || user.getBuyerMct() || priradexState == 2 || priradexState == 5) {
            PriradexMerchantDetailActivity.start(getActivity(), LongUtils.longOrZero(user.getUserId()));
        } else {
            PriradexAuthAgreementActivity.launchWithType(getActivity(), PriradexAuthAgreementActivity.TYPE_MERCHANT);
        }
    }

    @Override
    protected void initLayout() {
        // 标题栏
        toolbar.setNavigationIcon(R.drawable.app_titlebar_back_with_bg);
        // The back icon finishes the whole hosting activity rather than leaving only this
        // fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // Only menu_my_search is acted on. Returning false reports every menu click as not
        // consumed.
        toolbar.inflateMenu(R.menu.menu_mine);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_my_search) {
                    StatEvents.logEventWithLabel(getActivity(), "click_search_user_btn_210", "我的");
                    SearchDialogActivity.start(getActivity(), UserSearchFragment.newInstance(1), getString(R.string.search_user_hint));
                }
                return false;
            }
        });
    }

    @Override
    protected void bindListeners() {
        // All four views route to this fragment's onClick, which tells them apart by view id.
        followingLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        goldLayout.setOnClickListener(this);
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        // A user-info change triggers a network refresh. Logout only resets the fields, and the
        // logged-out header is drawn by updateUserView(null) on the next onResume.
        String action = intent.getAction();
        switch (action) {
            case "action_userinfo_changed":
                fetchUserInfo();
                break;
            case "action_logout":
                user = null;
                signinable = true;
                break;
            case "action_follow_count_changed":
                // The count is read from prefs rather than refetched. The null check covers a
                // broadcast arriving before the views are injected.
                int userFollowNum = UserPrefs.getInt(getActivity(), "pref_user_follow_num");
                if (followingCountView != null) {
                    followingCountView.setText(String.valueOf(userFollowNum));
                }
                break;
        }
    }

    @Override
    protected void registerActions(IntentFilter filter) {
        // These actions must match the cases in onBroadcastReceived; an action registered here
        // with no case there is received and ignored.
        filter.addAction("action_userinfo_changed");
        filter.addAction("action_logout");
        filter.addAction("action_follow_count_changed");
    }

    private void loadUserInfo() {
        // Freshness check: 1000 × 60 × 2 = 120000 ms. A cache written 90 s ago is only redrawn,
        // while one written 150 s ago also triggers both fetches.
        long userInfoUpdateTime = UserPrefs.getLong(getActivity(), "user_info_update_time");
        // The cached user is drawn first, so the header is filled before any network reply
        // arrives.
        user = UserPrefs.loadUser(getActivity());
        signinable = UserPrefs.getBoolean(getActivity(), "pref_signinable", true);
        updateUserView(user);
        // 超过两分钟，重新获取客户信息
        if (user == null || System.currentTimeMillis() - userInfoUpdateTime > 1000 * 60 * 2) {
            fetchUserInfo();
            fetchMerchantInfo();
        }
    }

    private void fetchMerchantInfo() {
        // Merchant state is cached in prefs. goIxdaFen and goPriradex read the buyer and
        // priradex states from there.
        long uid = UserPrefs.getUserId(getActivity());
        // Both callbacks run after the request returns, and a reply may arrive after
        // updateUserView has already drawn from cache.
        StoreApi2.pullMerchantByUserId(getActivity(), uid, "network_only", new ResponseCallback<DataResponse<Merchant>>() {
            @Override
            protected void onSuccess(DataResponse<Merchant> response) {
                handleMerchantResponse(response);
            }

            protected void handleMerchantResponse(DataResponse<Merchant> response) {
                // Nothing is saved when the request fails or the data is null, so prefs keep the
                // previous merchant values.
                if (response.success()) {
                    Merchant merchant = response.getData();
                    if (merchant != null) {
                        UserPrefs.saveMerchantInfo(getActivity(), LongUtils.longOrZero(merchant.getMerchantId()), merchant.getMerchantMobile(),
                                ByteUtils.unboxByte(merchant.getHostStockState()), ByteUtils.unboxByte(merchant.getHostStockMarginsState()),
                                ByteUtils.unboxByte(merchant.getIxdaFenState()), ByteUtils.unboxByte(merchant.getSgBuyerState()));
                        // 如果绑定手机号更新商户名称
                        if (!TextUtils.isEmpty(merchant.getMerchantMobile())) {
                            UserPrefs.setString(getActivity(), "pref_merchant_name", merchant.getMerchantName());
                        }
                    }
                }
            }
        });
    }

    private void fetchUserInfo() {
        long uid = UserPrefs.getUserId(getActivity());
        // Called from loadUserInfo and from the user-info broadcast. Each call starts a new
        // request, and the last reply to arrive wins.
        ApiEndpoints.getUserInfo(getActivity(), uid, "network_only", new ResponseCallback<DataResponse<BizUser>>() {
            @Override
            protected void onSuccess(DataResponse<BizUser> response) {
                handleUserInfoResponse(response);
            }

            // Errors are swallowed, so the user drawn from cache stays on screen.
            @Override
            protected void onError(VolleyError error) {
            }

            protected void handleUserInfoResponse(DataResponse<BizUser> response) {
                if (response.success()) {
                    BizUser bizUser = response.getData();
                    user = bizUser.getUser();
                    // A missing flag is treated as already signed in. For example, a null
                    // signInable stores false, and the button turns grey and unclickable.
                    if (bizUser.getSignInable() != null) {
                        signinable = bizUser.getSignInable();
                    } else {
                        signinable = false;
                    }
                    UserPrefs.setBoolean(getActivity(), "pref_signinable", signinable);
                    UserPrefs.setString(getActivity(), "pref_exchange_ids", bizUser.getExchangeFollows());
                    UserPrefs.setString(getActivity(), "pref_market_ids", bizUser.getMarketFollows());
                    // The saved user is what the next onResume, goIxdaFen and goPriradex read back
                    // from prefs.
                    UserPrefs.saveUser(getActivity(), user);
                    updateUserView(user);
                }
            }
        });
    }

    private void updateUserView(User user) {
        // Skips all drawing when the fragment is detached, since network replies can arrive after
        // it has left its activity.
        if (getActivity() != null) {
            // Needs both a login and a non-null user. Being logged in with no user loaded still
            // draws the logged-out layout.
            if (UserPrefs.isLoggedIn(getActivity()) && user != null) {
                // 1.用户主页背景图片
                if (!TextUtils.isEmpty(homePicUrl) && homePicUrl.equals(user.getHomePic()) && wallpaperBitmap != null) {
                    // 图片地址没变化且有图片的内存缓存，使用内存缓存
                    if (originalWallpaper != null) {
                        // Reaching here with originalWallpaper null means the last load failed, so
                        // the default drawable is shown. That matches the picture that was blurred
                        // for the bottom strip.
                        wallpaperView.setImageBitmap(originalWallpaper);
                    } else {
                        wallpaperView.setImageResource(R.drawable.app_profiles_wallpaper_default);
                    }
                    // 设置底部Layout背景图片
                    bottomLayout.setBackgroundDrawable(new BitmapDrawable(wallpaperBitmap));
                } else {
                    // 图片地址变化、内存缓存的图片没有，重新加载
                    homePicUrl = user.getHomePic();
                    // homePicUrl is set before the load finishes. Until blurWallpaper stores
                    // wallpaperBitmap, later redraws with the same URL take this branch again and
                    // reload.
                    ImageLoader.getInstance().displayImage(homePicUrl, wallpaperView, DisplayOptionsFactory.profilesWallpaperOptions(getActivity()), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            LogUtils.log("load_img_success");
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            LogUtils.log("load_img_fail");
                            // On failure the default wallpaper is blurred for the bottom strip.
                            // originalWallpaper is cleared so the cache shows the default picture.
                            originalWallpaper = null;
                            // Loads the bundled default wallpaper as a Bitmap, so it goes through
                            // the same crop and blur path as a downloaded image.
                            setWallpaper(BitmapFactory.decodeResource(getResources(), R.drawable.app_profiles_wallpaper_default));
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            LogUtils.log("load_img_complete");
                            // A null image is handled like a failure: the default wallpaper is
                            // blurred and originalWallpaper is cleared.
                            if (loadedImage != null) {
                                originalWallpaper = loadedImage;
                                setWallpaper(loadedImage);
                            } else {
                                originalWallpaper = null;
                                setWallpaper(BitmapFactory.decodeResource(getResources(), R.drawable.app_profiles_wallpaper_default));
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            // No wallpaper is set on cancel, so the bottom layout keeps whatever
                            // background it had.
                            LogUtils.log("load_img_cancel");
                        }
                    });
                }
                // 2.用户头像
                avatarView.loadImage(ViewHelper.toAvatarUrl(user.getAvatar()), (user.getLevel() == 1));
                // 3.用户昵称
                unameView.setText(user.getUserName());
                // Logged-in style: white text, no background, and equal 5 dp padding, replacing
                // the pill style the logged-out branch sets.
                unameView.setTextColor(getResources().getColor(R.color.white));
                unameView.setBackgroundDrawable(null);
                unameView.setPadding(DensityUtils.dpToPx(getActivity(), 5.0f),
                        DensityUtils.dpToPx(getActivity(), 5.0f),
                        DensityUtils.dpToPx(getActivity(), 5.0f),
                        DensityUtils.dpToPx(getActivity(), 5.0f));
                // 4.用户级别(Lv)
                userLevelView.setVisibility(View.VISIBLE);
                userLevelView.setGrade(user.getGrade());
                // 5.用户的关注数量
                followingCountView.setText(IntegerUtils.formatIntegerOrZero(user.getUserfollownum()));
                // 6.粉丝数量
                fansCountView.setText(IntegerUtils.formatIntegerOrZero(user.getFansnum()));
                // 7.金币数量
                goldView.setText(IntegerUtils.formatIntegerOrZero(user.getCoin()));
                // 8.底部Layout显示
                bottomLayout.setVisibility(View.VISIBLE);
                // 9.点击用户资料
                View.OnClickListener profilesClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the profile for the user id stored in prefs, not the id of the
                        // user object passed in.
                        UserProfilesActivity.startWithFlags(getActivity(), UserPrefs.getUserId(getActivity()), false);
                    }
                };
                // Avatar and name share one listener, so both open the same profile screen.
                avatarView.setOnClickListener(profilesClickListener);
                unameView.setOnClickListener(profilesClickListener);
            } else {
                // 1.用户主页背景图片
                ImageLoader.getInstance().displayImage("", wallpaperView, DisplayOptionsFactory.profilesWallpaperOptions(getActivity()));
                // 2.用户头像
                avatarView.setImageResource(R.drawable.app_generic_avatar_default, false);
                // 3.用户昵称
                unameView.setText("未登录");
                // Logged-out style turns the name into a login button: a background shape, white
                // text at alpha 0xb2 (178 of 255, about 70%), and wider 12 dp horizontal padding.
                unameView.setBackgroundResource(R.drawable.shape_mine_login_btn);
                unameView.setTextColor(0xb2ffffff);
                unameView.setPadding(DensityUtils.dpToPx(getActivity(), 12.0f),
                        DensityUtils.dpToPx(getActivity(), 5.0f),
                        DensityUtils.dpToPx(getActivity(), 12.0f),
                        DensityUtils.dpToPx(getActivity(), 5.0f));
                // 5.用户级别(Lv)
                userLevelView.setVisibility(View.GONE);
                // 6.底部Layout显示
                bottomLayout.setVisibility(View.GONE);
                // Only the view's background is cleared. wallpaperBitmap and homePicUrl are kept,
                // so logging back in with the same picture URL reuses the old blur.
                bottomLayout.setBackgroundDrawable(null);
                // 7.点击用户图像
                View.OnClickListener mLoginBtnClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity.start(getActivity());
                    }
                };
                avatarView.setOnClickListener(mLoginBtnClick);
                unameView.setOnClickListener(mLoginBtnClick);
            }
            // Runs in both branches, so the button always matches the current login and signinable
            // values.
            updateSignInButton();
        }
    }

    private void updateSignInButton() {
        // Grey and unclickable only when logged in, with a user loaded and signinable false. Every
        // other case shows the orange, clickable state; for example, a logged-out screen stays
        // orange even if the pref holds false.
        if (UserPrefs.isLoggedIn(getActivity()) && user != null && false == signinable) {
            signInButton.setText("已签到");
            signInButton.setTextColor(getResources().getColor(R.color.c_999));
            signInButton.setBackgroundResource(R.drawable.shape_sign_in_gray_frame_bg);
            signInButton.setClickable(false);
        } else {
            signInButton.setText("未签到");
            signInButton.setTextColor(getResources().getColor(R.color.orange));
            signInButton.setBackgroundResource(R.drawable.shape_sign_in_orange_frame_bg);
            signInButton.setClickable(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.following_layout:
                // Uses the user id stored in prefs, the same as the profile listener.
                FollowingListActivity.start(getActivity(), UserPrefs.getUserId(getActivity()));
                break;
            case R.id.fans_layout:
                FansListActivity.start(getActivity(), UserPrefs.getUserId(getActivity()));
                break;
            case R.id.gold_layout:
                StatEvents.logEvent(getActivity(), "click_gold_introduce_275");
                // Opens a fixed article page in CommonBrowserActivity, after logging a stat event.
                CommonBrowserActivity.start(getActivity(), CommonBrowserActivity.TYPE_NORMAL, "", String.format("https://www.app.example/frontend/static/article/%d", 241));
                break;
            case R.id.sign_in_btn:
                // doSignIn runs only when login returns true at the moment of the click.
                if (LoginManager.getInstance().login(getActivity())) {
                    doSignIn();
                }
                break;
        }
    }

    private void doSignIn() {
        // The dialog is shown before the request. Each outcome then replaces or closes it: a
        // success message, the server's error message, or a dismiss on a network error.
        loadingDialog.showLoading("签到中..");
        ApiEndpoints.signIn(getActivity(), new ResponseCallback<Response>() {
            @Override
            protected void onSuccess(Response response) {
                handleSignInResponse(response);
            }

            protected void handleSignInResponse(Response response) {
                if (response.success()) {
                    loadingDialog.showSuccess("签到成功");
                    // Updates the field, the button and the pref together, so a later loadUserInfo
                    // that reads pref_signinable keeps the grey state until the server says
                    // otherwise.
                    signinable = false;
                    updateSignInButton();
                    UserPrefs.setBoolean(getActivity(), "pref_signinable", false);
                } else {
                    loadingDialog.showError(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                loadingDialog.dismiss();
            }
        });
    }

    private void setWallpaper(Bitmap wallpaperBitmap) {
        // A width of 0 means the layout has not been measured yet, for example right after it
        // turns VISIBLE. The blur is then deferred to the first pre-draw, when the crop size is
        // known.
        if (bottomLayout.getWidth() == 0) {
            bottomLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed on the first call, so each deferred wallpaper is blurred only once.
                    bottomLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    blurWallpaper(wallpaperBitmap);
                    return true;
                }
            });
        } else {
            blurWallpaper(wallpaperBitmap);
        }
    }

    private void blurWallpaper(final Bitmap wallpaperBitmap) {
        // Each call starts its own thread for the scaling and blur. The result is published
        // through the wallpaperBitmap field and applied by a runnable posted to the main looper.
        new Thread() {
            @Override
            public void run() {
                int dw = wallpaperView.getWidth();
                int dh = wallpaperView.getHeight();

                int bottomLayoutWidth = bottomLayout.getWidth();
                int bottomLayoutHeight = bottomLayout.getHeight();

                int width = wallpaperBitmap.getWidth();
                int height = wallpaperBitmap.getHeight();

                // Center-crop scale: the larger ratio makes the scaled image cover the wallpaper
                // view in both directions. For a 1080×800 view and a 540×540 image, sx = 2.0 and
                // sy ≈ 1.48, so scale = 2.0 and the result is 1080×1080.
                float sx = (float)dw / width;
                float sy = (float)dh / height;
                float scale = sx > sy ? sx : sy;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                Bitmap rstBmp = Bitmap.createBitmap(wallpaperBitmap, 0, 0, width, height, matrix, true);

                width = rstBmp.getWidth();
                height = rstBmp.getHeight();

                // Half of the overflow on each axis, as in a centered crop. Continuing the
                // example, tx = 0 and ty = (1080 − 800) / 2 = 140.
                float tx = Math.abs(dw - width) / 2.0f;
                float ty = Math.abs(dh - height) / 2.0f;
                // The crop width is capped at the scaled image's width, so the crop never runs
                // past its right edge.
                bottomLayoutWidth = bottomLayoutWidth > width ? width : bottomLayoutWidth;
                // 截取与底部Layout等大的图片底部区域
                rstBmp = Bitmap.createBitmap(rstBmp, (int)tx, height - (int)ty - bottomLayoutHeight, bottomLayoutWidth, bottomLayoutHeight);

                // The crop above takes a band bottomLayoutHeight rows tall that ends where the
                // visible wallpaper ends. With height 1080, ty 140 and a 200 px layout, y = 1080 −
                // 140 − 200 = 740, covering rows 740 to 939. The blur is then run on that band.
                BlurUtils.blur(rstBmp, 12, true);
                // Written from the worker thread. The runnable reads the field when it runs, so if
                // a newer blur has replaced it by then, the newer one is shown.
                MineFragment.this.wallpaperBitmap = rstBmp;

                Handler handler = new Handler(Looper.getMainLooper());
                Runnable run = new Runnable() {
                    public void run() {
                        bottomLayout.setBackgroundDrawable(new BitmapDrawable(MineFragment.this.wallpaperBitmap));
                    }
                };
                handler.post(run);
            }
        }.start();
    }

    /**
     * These keys serve both as MenuItem ids and as case labels in the menu click listener. They
     * must stay compile-time constants, and each must be unique for the switch to dispatch
     * correctly.
     */
    public static final String MENU_SPOT_GOODS = "mine_menu_spot_goods";
    public static final String MENU_PRIRADEX = "mine_menu_priradex";
    public static final String MENU_ELECTIVE = "mine_menu_elective";
    public static final String MENU_BANK_CARDS = "mine_menu_bank_cards";
    public static final String MENU_ADDRESS_MANAGER = "mine_menu_address_manager";
    public static final String MENU_GROUP = "mine_menu_group";
    public static final String MENU_SETTING = "mine_menu_setting";
    public static final String MENU_PROFILES = "mine_menu_profiles";
    public static final String MENU_EARLY_WARNING = "mine_menu_early_warning";

}

/*
 * Hosts the app's five bottom tabs and the startup work that runs behind them. MainActivity reads
 * the saved or requested tab and any deep-link or update extras from the launching intent, builds
 * the tabs through the nested TabManager, and on loadData starts the background syncs. These are
 * push tags, update checks, exchange and market lists, merchant info, and automatic login.
 * TabManager swaps one fragment per tab into a single container. Before it opens the "elective" or
 * "trade" tab it requires the matching login. Local broadcasts for login, logout and IM connection
 * flow back into onBroadcastReceived, which reconnects IM, sets push aliases and tags, and
 * refreshes merchant data.
 */
package com.velnorel.youbiquan.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import app.account.TradeSessionManager;
import app.callback.ResponseCallback;
import app.im.ImConnector;
import app.login.LoginManager;
import app.prefs.CommonPrefs;
import app.prefs.PushPrefs;
import app.prefs.UserPrefs;
import app.store.StoreApi;
import app.store.StoreApi2;
import app.support.DeepLinkRouter;
import app.util.ByteUtils;
import app.util.DoubleTapHelper;
import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.StatEvents;
import app.util.ToastUtil;
import app.util.ViewHelper;
import app.util.CacheManager;

import cc.fentefen.youbiquan.R;

import com.umeng.analytics.social.UMSocialService;
import com.umeng.message.PushAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.update.UmengUpdateAgent;
import com.velnorel.base.model.eventBus.CollectionsMainSelectedChangedEvent;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.widget.TipsView;
import com.velnorel.common.utils.AppInfo;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.common.utils.NetworkUtils;
import com.velnorel.youbiquan.app.CustomApplication;
import com.velnorel.youbiquan.ui.main.MainFragment;
import com.velnorel.youbiquan.ui.market.CollectionsMainFragment;
import com.velnorel.youbiquan.ui.market.EditMarketsFragment;
import com.velnorel.youbiquan.ui.market.ElectiveContainerFragment;
import com.velnorel.youbiquan.ui.trends.PageHost;
import com.velnorel.youbiquan.widget.UpdateDialog;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.constants.ContentTypeDef;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.market.bean.entity.Market;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.user.bean.BizUser;
import com.zx.datamodels.user.bean.LoginResult;

import com.velnorel.trade.ui.trade.TradeTabFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import priradex.cache.TermItemCache;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.ApiEndpoints;

/**
 * Main screen. BaseActivity drives the lifecycle: shouldInit parses the intent before initView
 * builds the tabs, and initView runs before loadData starts the network work.
 */
public class MainActivity extends BaseActivity {
    /**
     * Bound in initView and exposed through getTipsView for other screens or fragments to use.
     */
    private TipsView tipsView;
    private TabHost tabHost;
    /**
     * Owns the tag-to-TabInfo map that touch handling, back handling and intent handling look up
     * by the current tab tag.
     */
    private TabManager tabManager;
    private Handler handler = new Handler();

    private UMSocialService socialService;

    /**
     * Intent extra that, when true, makes handleIntent act on the extra_obj_type / extra_obj_id
     * pair instead of just selecting a tab.
     */
    public static final String EXTRA_IS_NEED_START_ACTIVITY = "extra_is_need_start_activity";

    /**
     * Set from the "version" and "updateContent" intent extras; both must be non-empty, together
     * with objId, before the update dialog can be shown from an intent.
     */
    private String version;
    private String updateContent;
    /**
     * True only when the launching intent asked for the follow-up action; re-read on every
     * handleIntent call.
     */
    private boolean needStartActivity;
    /**
     * Tag of the tab to show. It starts from the value saved in onPause, is cleared when that tab
     * needs a login the user lacks, and is then overridden by the extra_select_tag intent extra.
     */
    private String selectedTag;

    /**
     * Target type and id from the intent; they choose between the update dialog and DeepLinkRouter
     * dispatch.
     */
    private int objType;
    private String objId;
    /**
     * Page index passed to the selected tab via its args bundle; it defaults to 3 for "trade" and
     * 0 for every other tab.
     */
    private int defaultPage;

    /**
     * Request codes used by TabManager's login gates; onActivityResult maps each back to the
     * manager that started the login.
     */
    private static final int REQUEST_LOGIN = 1000;
    private static final int REQUEST_TRADE_LOGIN = 1001;
    /**
     * Time of the last back press that showed the exit toast; 0 means the first press always only
     * shows the toast.
     */
    private long lastBackPressTime = 0;

    public TipsView getTipsView() {
        return tipsView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * With a single-top style relaunch, the new intent is parsed again and the chosen tab is
     * brought forward. Tabs created in initTabs with a null args bundle (every tab except "trade")
     * skip the page update.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // An empty tag means handleIntent found nothing to select, so the current tab is kept.
        if (!TextUtils.isEmpty(selectedTag)) {
            // The page is written into the tab's shared args bundle before switching, so the tab
            // reads it when switchTo attaches or creates its fragment.
            Bundle args = tabManager.tabs.get(selectedTag).args;
            if (args != null) {
                args.putInt("extra_default_page", defaultPage);
            }
            tabHost.setCurrentTabByTag(selectedTag);
        }
    }

    /**
     * Public entry for fragments to jump to a tab and page. The tag must be one added in initTabs,
     * or the map lookup returns null.
     */
    public void selectTabPage(String tag, int defaultPage) {
        Bundle args = tabManager.tabs.get(tag).args;
        if (args != null) {
            args.putInt("extra_default_page", defaultPage);
        }
        tabHost.setCurrentTabByTag(tag);
    }

    /**
     * Switches to the market tab and posts an EventBus event so the collections fragment can react
     * with the notice flag and page.
     */
    public void showMarketSelected(boolean isShowNotice, int defaultPage) {
        tabHost.setCurrentTabByTag("market");
        EventBus.getDefault().post(
                new CollectionsMainSelectedChangedEvent(isShowNotice, defaultPage));
    }

    /**
     * Runs before initView, so selectedTag is already settled when the tabs are built. It always
     * returns true, so initialisation always continues.
     */
    @Override
    protected boolean shouldInit() {
        // Restores the tab tag saved by onPause on the last exit.
        selectedTag = CommonPrefs.getString(this,
                "main_tab_index");

        // The intent may replace the restored tag and can trigger the update dialog or a deep link
        // right away.
        handleIntent(getIntent());

        // Records the current version code once, on the first run where none has been stored.
        if (CommonPrefs.isVersionCodeUnset(this)) {
            CommonPrefs.setAppVersionCode(this, AppInfo.getVersionCode(this));
        }

        return true;
    }

    /**
     * 解析intent中携带的参数
     *
     * @param intent
     */
    private void handleIntent(Intent intent) {
        // Reads the launching intent, corrects the tab choice for missing logins, picks the
        // default page, and runs the update dialog or deep link when needStartActivity is set.
        needStartActivity = intent.getBooleanExtra(EXTRA_IS_NEED_START_ACTIVITY,
                false);
        version = intent.getStringExtra("version");
        updateContent = intent.getStringExtra("updateContent");

        // A restored tab needing a login is dropped so startup does not land on a gated tab. An
        // explicit extra_select_tag below is applied after this check, so TabManager's own login
        // gate handles that case instead.
        if ("elective".equals(selectedTag)
                && !UserPrefs.isLoggedIn(this)) {
            selectedTag = "";
        } else if ("trade".equals(selectedTag)
                && !TradeSessionManager.getInstance().isLoggedIn()) {
            selectedTag = "";
        }

        objType = intent.getIntExtra("extra_obj_type", 0);
        objId = intent.getStringExtra("extra_obj_id");

        // An explicit tab request from the intent wins over the restored one.
        String requestedTag = intent.getStringExtra("extra_select_tag");
        if (!TextUtils.isEmpty(requestedTag)) {
            selectedTag = requestedTag;
        }

        // The trade tab's default page is 3, matching the page that initTabs puts in its bundle;
        // other tabs default to 0.
        if ("trade".equals(selectedTag)) {
            defaultPage = intent.getIntExtra("extra_default_page", 3);
        } else {
            defaultPage = intent.getIntExtra("extra_default_page", 0);
        }

        // Example: extras needStartActivity=true and extra_obj_type equal to
        // ANDROID_VERSION_UPDATE, with objId, version and updateContent all set, show UpdateDialog
        // with objId as its first argument. If any of the three is empty, nothing is shown.
        if (needStartActivity) {// 跳转到更新
            if (objType == ContentTypeDef.ANDROID_VERSION_UPDATE) {
                if (!TextUtils.isEmpty(objId) && !TextUtils.isEmpty(version)
                        && !TextUtils.isEmpty(updateContent)) {
                    UpdateDialog mUpdateDialog = new UpdateDialog(
                            (AppCompatActivity) activity, objId, version,
                            updateContent);
                    mUpdateDialog.show();
                }
            } else {// 跳转到其他页面
                // Every other object type goes to DeepLinkRouter, which opens the page for objType
                // and objId.
                DeepLinkRouter.dispatchSimple(this, objType, objId);
            }
        }
    }

    /**
     * Sets up TabHost before TabManager registers as its listener. selectedTag is applied only
     * after all tabs exist, because setCurrentTabByTag needs the tag to be present.
     */
    @Override
    protected void initView() {
        tipsView = (TipsView) findViewById(R.id.tipsView);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        // R.id.realtabcontent is the container where every tab fragment is placed; the TabHost
        // content itself is a dummy view.
        tabManager = new TabManager(this, tabHost, R.id.realtabcontent);
        initTabs();
        if (!TextUtils.isEmpty(selectedTag)) {
            tabHost.setCurrentTabByTag(selectedTag);
        }

    }

    /**
     * Fires the startup syncs. Most pass "network_only" with a null callback and are not awaited.
     */
    @Override
    protected void loadData() {
        syncPushTags();
        checkUpdate();
        syncExchangesAndMarkets();
        clearCache();
        trackPageView();

        // A logged-in user gets IM, merchant data and a push alias at once. Otherwise autoLogin
        // may restore a session, which broadcasts action_login_success and reaches the same setup
        // through onBroadcastReceived.
        if (UserPrefs.isLoggedIn(this)) {
            ImConnector.connect(this);
            syncMerchantInfo();
            new AddAliasAsyncTask().execute();
        } else {
            autoLogin();
        }
    }

    /**
     * Issues a network-only merchant application description request with argument 4 and ignores
     * the response.
     */
    private void trackPageView() {
        StoreApi2.pullMerchantApplicationDesc(this,
                4, "network_only", null);
    }

    /**
     * Requests the full goods category list from the network and ignores the response.
     */
    private void clearCache() {
        StoreApi.getFullGoodsCategories(this, "network_only",
                null);
    }

    /**
     * While the market tab is editing and its edit-markets fragment exists, a second finger going
     * down (ACTION_POINTER_DOWN) is consumed here. It never reaches child views, so the drag stays
     * single-pointer.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking drops the pointer index bits so multi-touch actions compare against the plain
        // action constants.
        int action = (ev.getAction() & MotionEvent.ACTION_MASK);
        if ("market".equals(tabHost.getCurrentTabTag())) {
            CollectionsMainFragment collectionsFragment = (CollectionsMainFragment) tabManager.tabs
                    .get(tabHost.getCurrentTabTag()).fragment;
            // The cast holds because the "market" tab was added with CollectionsMainFragment. Its
            // fragment is set once switchTo has shown the tab, which has happened whenever it is
            // the current tab.
            if (collectionsFragment.isEditing()
                    && collectionsFragment.getFragmentEditMarkets() != null
                    && action == MotionEvent.ACTION_POINTER_DOWN) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Touch events no child consumed end up here. In market edit mode they are passed to
     * EditMarketsFragment.handleDragTouch to drive the drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ("market".equals(tabHost.getCurrentTabTag())) {
            CollectionsMainFragment collectionsFragment = (CollectionsMainFragment) tabManager.tabs
                    .get(tabHost.getCurrentTabTag()).fragment;
            if (collectionsFragment.isEditing()) {
                EditMarketsFragment editMarketsFragment = collectionsFragment
                        .getFragmentEditMarkets();
                if (editMarketsFragment != null) {
                    editMarketsFragment.handleDragTouch(event);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Handles the three actions registered in shouldRegisterReceiver.
     */
    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_connect_im_success":
                // A connection status listener is installed only after the first successful IM
                // connect. Each later CONNECTED status broadcasts action_connect_im_success again,
                // which lands back in this case and installs a fresh listener.
                if (RongIM.getInstance().getRongIMClient() != null) {
                    RongIM.getInstance().getRongIMClient()
                            .setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
                        @Override
                        public void onChanged(ConnectionStatus connectionStatus) {
                            // Being kicked by another client marks the application ready as true
                            // and broadcasts action_im_kick_out for other screens to handle.
                            if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                                CustomApplication.getInstance().setReady(true);
                                LocalBroadcastManager
                                        .getInstance(activity)
                                        .sendBroadcast(
                                                new Intent(
                                                        "action_im_kick_out"));
                            } else if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                                // A CONNECTED status marks the application ready as false and
                                // rebroadcasts the connect success action.
                                CustomApplication.getInstance().setReady(false);
                                LocalBroadcastManager
                                        .getInstance(activity)
                                        .sendBroadcast(
                                                new Intent(
                                                        "action_connect_im_success"));
                            }
                        }
                    });
                }
                break;
            // After a login, from autoLogin or elsewhere, IM is connected, the push alias is set,
            // and push tags are reset; the reset is followed by syncMarketNotices.
            case "action_login_success":
                ImConnector.connect(this);
                new AddAliasAsyncTask().execute();
                new RemoveTagsAsyncTask().execute();

                // pref_function is a stored list of permission entries. An empty value or one
                // without "1000" shows a long toast saying the account is muted.
                String functions = UserPrefs.getString(activity, "pref_function");
                if (TextUtils.isEmpty(functions) || functions.indexOf("1000") == -1) {
                    ToastUtil.showLongToast(activity, "由于你违反" + getResources().getString(R.string.app_name) + "的相关规定，已被禁言!");
                }
                syncMerchantInfo();
                break;
            case "action_logout":
                // Logout disconnects the IM user and resets push tags. The reset's completion
                // re-runs the market notice tag sync for the now logged-out state.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().logout();
                }
                new RemoveTagsAsyncTask().execute();
                break;
        }
    }

    // pull商家信息
    private void syncMerchantInfo() {
        // Fetches the merchant record for the stored user id and caches its id, mobile and four
        // state bytes in UserPrefs; boxed nulls become 0.
        StoreApi2.pullMerchantByUserId(this,
                UserPrefs.getUserId(this),
                "network_only", new ResponseCallback(){

                    @Override
                    protected void onSuccess(Object response) {
                        handleResponse((DataResponse<Merchant>) response);
                    }

                    protected void handleResponse(DataResponse<Merchant> merchantInfo) {
                        // A failed response or null data leaves the previously saved merchant info
                        // untouched.
                        if (merchantInfo.success()) {
                            Merchant merchant = merchantInfo.getData();
                            if (merchant != null) {
                                UserPrefs.saveMerchantInfo(activity,
                                        LongUtils.longOrZero(merchant.getMerchantId()),
                                        merchant.getMerchantMobile(),
                                        ByteUtils.unboxByte(merchant.getHostStockState()),
                                        ByteUtils.unboxByte(merchant.getHostStockMarginsState()),
                                        ByteUtils.unboxByte(merchant.getIxdaFenState()),
                                        ByteUtils.unboxByte(merchant.getSgBuyerState()));
                                // The merchant name is saved only when a mobile number is present.
                                if (!TextUtils.isEmpty(merchant.getMerchantMobile())) {
                                    UserPrefs.setString(activity, "pref_merchant_name",
                                            merchant.getMerchantName());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Registers the broadcast actions handled in onBroadcastReceived; returning true keeps
     * registration on.
     */
    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        intentFilter.addAction("action_login_success");
        intentFilter.addAction("action_logout");
        intentFilter.addAction("action_connect_im_success");
        return true;
    }

    /**
     * Logs in silently from credentials left in the "user_config" preferences. On success it
     * stores the session in UserPrefs and broadcasts action_login_success.
     */
    private void autoLogin() {
        SharedPreferences sp = getSharedPreferences("user_config",
                Context.MODE_PRIVATE);
        String user_bh = sp.getString("user_bh", "");
        String user_identifier = sp.getString("user_identifier", "");
        LogUtils.log("user_bh:" + user_bh);

        // Both values must be non-empty; otherwise no request is sent and the user stays logged
        // out.
        if (!TextUtils.isEmpty(user_bh) && !TextUtils.isEmpty(user_identifier)) {
            ApiEndpoints.loginByUserBh(this, user_bh, user_identifier,
                    new ResponseCallback() {

                        @Override
                        protected void onSuccess(Object response) {
                            handleResponse((DataResponse<LoginResult>) response);
                        }

                        protected void handleResponse(
                                DataResponse<LoginResult> loginResult) {
                            // Every level of the result down to the user object must be present;
                            // any missing piece ignores the response.
                            if (loginResult.success()
                                    && loginResult.getData() != null
                                    && loginResult.getData().getBizUser() != null
                                    && loginResult.getData().getBizUser()
                                    .getUser() != null) {
                                LogUtils.log("sync_success:"
                                        + loginResult.getData().getBizUser()
                                        .getUser().getUserName());
                                BizUser bizUser = loginResult.getData()
                                        .getBizUser();

                                String rongToken = bizUser.getUser()
                                        .getRongtoken();
                                // A null sign-in flag is treated as false.
                                boolean needSign = false;
                                if (bizUser.getSignInable() != null) {
                                    needSign = bizUser.getSignInable().booleanValue();
                                }

                                // Once the session is copied into UserPrefs, the "user_config"
                                // credentials are cleared, so this auto login runs only once for
                                // them.
                                SharedPreferences sp = getSharedPreferences("user_config",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.clear();
                                editor.apply();

                                // The followed exchange and market id lists arrive from the server
                                // as strings and are stored as-is for syncMarketNotices.
                                UserPrefs.setBoolean(activity, "pref_signinable", needSign);
                                UserPrefs.saveToken(activity, loginResult.getData().getToken(), rongToken);

                                UserPrefs.setString(activity,
                                        "pref_exchange_ids",
                                        bizUser.getExchangeFollows());
                                UserPrefs.setString(activity,
                                        "pref_market_ids",
                                        bizUser.getMarketFollows());
                                UserPrefs.saveUser(activity, bizUser.getUser());
                                // Stored data is written before this broadcast so receivers see
                                // the logged-in state.
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(
                                        new Intent("action_login_success"));
                            }
                        }
                    });
        }

    }

    /**
     * Uses online config values: it proceeds only when the network is up and isOpenUpdate is "1".
     * It compares updateVersionCode with the installed versionCode.
     */
    private void checkUpdate() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            OnlineConfigAgent.getInstance().updateOnlineConfig(this);

            String isOpenUpdate = OnlineConfigAgent.getInstance()
                    .getConfigParams(this, "isOpenUpdate");

            // Any value other than exactly "1", including a missing one, turns the check off.
            if ("1".equals(isOpenUpdate)) {
                String tempUpdateVersionCode = OnlineConfigAgent.getInstance()
                        .getConfigParams(this, "updateVersionCode");

                if (!TextUtils.isEmpty(tempUpdateVersionCode)) {
                    // An unparseable value leaves 0. No installed version code is below 0, so no
                    // dialog follows.
                    int updateVersionCode = 0;
                    try {
                        updateVersionCode = Integer
                                .parseInt(tempUpdateVersionCode);
                    } catch (Exception e) {
                    }

                    int versionCode = 0;
                    try {
                        PackageInfo packageInfo = getPackageManager()
                                .getPackageInfo(getPackageName(), 0);
                        versionCode = packageInfo.versionCode;
                        // Example: config updateVersionCode "120" and installed versionCode 118
                        // give 118 < 120, so showUpdateDialog runs. With 120 installed, nothing
                        // happens.
                        if (versionCode < updateVersionCode) {
                            showUpdateDialog();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Throttles the update prompt. It is shown only if more than the configured interval, in
     * milliseconds, has passed since the last time it was shown.
     */
    private void showUpdateDialog() {
        String checkNewVersionInterval = OnlineConfigAgent.getInstance()
                .getConfigParams(this, "check_new_version_interval");
        // Default interval is 10 * 60 * 1000 = 600000 ms, ten minutes. An unparseable config value
        // keeps this default.
        long interval = 10 * 60 * 1000;
        if (!TextUtils.isEmpty(checkNewVersionInterval)) {
            try {
                interval = Long.parseLong(checkNewVersionInterval);
            } catch (Exception e) {
            }
        }

        long lastShowUpdateTime = CommonPrefs.getLastShowUpdateTime(this);
        // Example: last shown at t=1,000,000 and now t=1,700,000 gives 700,000 > 600,000, so the
        // time is saved and the dialog is built. The time is saved before the URL check, so an
        // empty URL also restarts the wait.
        if (System.currentTimeMillis() - lastShowUpdateTime > interval) {
            CommonPrefs.setLastShowUpdateTime(this,
                    System.currentTimeMillis());

            String newVersionUrl = OnlineConfigAgent.getInstance()
                    .getConfigParams(this, "newVersionUrl");
            String updateExplain = OnlineConfigAgent.getInstance()
                    .getConfigParams(this, "updateExplain");
            String updateVersionName = OnlineConfigAgent.getInstance()
                    .getConfigParams(this, "updateVersionName");
            // Without a download URL no dialog is shown; the name and explanation may be empty.
            if (!TextUtils.isEmpty(newVersionUrl)) {
                UpdateDialog mUpdateDialog = new UpdateDialog(
                        (AppCompatActivity) activity, newVersionUrl,
                        updateVersionName, updateExplain);
                mUpdateDialog.show();
            }
        }
    }

    /**
     * The "is_first_sync_push_tags" flag starts the chain: RemoveTagsAsyncTask resets tags, then
     * syncMarketNotices computes new ones, then TagSyncTask adds them and clears the flag.
     */
    private void syncPushTags() {
        if (PushPrefs.isPushEnabled(this,
                "is_first_sync_push_tags")) {
            new RemoveTagsAsyncTask().execute();
        }
    }

    /**
     * Builds the five indicators in a fixed order: main, market, trends, elective, trade.
     * getTabIndicatorView depends on this order to map tags to child indexes.
     */
    private void initTabs() {
        for (int i = 0; i < 5; i++) {
            View view = View.inflate(this, R.layout.app_row_tab_indicator,
                    null);

            ImageView tab_img = (ImageView) view.findViewById(R.id.img);
            TextView tab_title = (TextView) view.findViewById(R.id.title);

            if (i == 0) {
                tab_img.setImageResource(R.drawable.app_selector_tab_main);
                tab_title.setText("主页");
                tabManager.addTab(
                        tabHost.newTabSpec("main").setIndicator(view),
                        MainFragment.class, null);
            } else if (i == 1) {
                tab_img.setImageResource(R.drawable.app_selector_tab_market);
                tab_title.setText("行情");
                tabManager
                        .addTab(tabHost.newTabSpec("market")
                                        .setIndicator(view), CollectionsMainFragment.class,
                                null);
            } else if (i == 2) {
                tab_img.setImageResource(R.drawable.selector_tab_trends);
                tab_title
                        .setText("动态");
                tabManager.addTab(
                        tabHost.newTabSpec("trends")
                                .setIndicator(view), PageHost.class, null);
            } else if (i == 3) {
                tab_img.setImageResource(R.drawable.app_selector_tab_elective);
                tab_title.setText("自选");
                tabManager.addTab(
                        tabHost.newTabSpec("elective")
                                .setIndicator(view),
                        ElectiveContainerFragment.class, null);
            } else if (i == 4) {
                tab_img.setImageResource(R.drawable.app_selector_tab_trade);
                tab_title.setText("交易");
                // Only the trade tab gets an args bundle, starting at page 3. The page writers in
                // onNewIntent, selectTabPage and switchTo therefore reach only this tab.
                Bundle mBundle = new Bundle();
                mBundle.putInt("extra_default_page", 3);
                tabManager.addTab(
                        tabHost.newTabSpec("trade")
                                .setIndicator(view), TradeTabFragment.class,
                        mBundle);
            }
        }
    }

    /**
     * Shows a count badge on a tab indicator; unknown tags do nothing. Example: 7 gives a 16dp
     * circle with 11sp text, 42 gives a wrap-content pill with 4dp side padding, 250 uses 9sp
     * text, and 1500 shows "999+".
     */
    public void setTabBadge(String tag, int count) {
        View view = getTabIndicatorView(tag);
        if (view != null) {
            TextView tvBagde = (TextView) view
                    .findViewById(R.id.badge);

            ViewGroup.LayoutParams lp = tvBagde.getLayoutParams();
            // count / 10 > 0 holds for counts of 10 and up, which need a wider pill; zero and
            // negative counts take the circle branch and are hidden below.
            if (count / 10 > 0) {
                if (lp != null) {
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tvBagde.setLayoutParams(lp);
                }
                tvBagde.setBackgroundResource(R.drawable.app_orange_badge_bg_circle);
                tvBagde.setPadding(DensityUtils.dpToPx(this, 4), 0,
                        DensityUtils.dpToPx(this, 4), 0);
            } else {
                if (lp != null) {
                    lp.width = DensityUtils.dpToPx(this, 16);
                    lp.height = DensityUtils.dpToPx(this, 16);
                    tvBagde.setLayoutParams(lp);
                }
                tvBagde.setBackgroundResource(R.drawable.app_orange_circle_bg);
                tvBagde.setPadding(0, 0, 0, 0);
            }

            // Zero or negative counts hide the badge; the sizing above still runs first.
            if (count <= 0) {
                tvBagde.setVisibility(View.GONE);
            } else {
                tvBagde.setVisibility(View.VISIBLE);
                if (count < 100) {
                    tvBagde.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                    tvBagde.setText(String.valueOf(count));
                } else if (count < 1000) {
                    tvBagde.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
                    tvBagde.setText(String.valueOf(count));
                } else {
                    tvBagde.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
                    tvBagde.setText("999+");
                }
            }
        }
    }

    /**
     * Shows or hides the red dot on a tab indicator; unknown tags are ignored.
     */
    public void setTabRedDot(String tag, boolean isShow) {
        View view = getTabIndicatorView(tag);
        if (view != null) {
            TextView dotview = (TextView) view.findViewById(R.id.badge_red_dot);
            if (isShow) {
                dotview.setVisibility(View.VISIBLE);
            } else {
                dotview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null check allows calls before initView has created the TabHost.
     */
    public void selectTab(String tag) {
        if (tabHost != null) {
            tabHost.setCurrentTabByTag(tag);
        }
    }

    /**
     * 通过tag获取tabIndicator对应的view
     */
    public View getTabIndicatorView(String tag) {
        // Index order must match the add order in initTabs; an unknown tag returns null, which
        // callers check.
        int ind = -1;
        if ("main".equals(tag)) {
            ind = 0;
        } else if ("market".equals(tag)) {
            ind = 1;
        } else if ("trends".equals(tag)) {
            ind = 2;
        } else if ("elective".equals(tag)) {
            ind = 3;
        } else if ("trade".equals(tag)) {
            ind = 4;
        } else {
            return null;
        }

        // getChildTabViewAt returns null for an out-of-range index, so tabs not yet added give
        // null.
        TabWidget tabWidget = tabHost.getTabWidget();
        if (tabWidget != null) {
            return tabWidget.getChildTabViewAt(ind);
        } else {
            return null;
        }
    }

    /**
     * Back first leaves an edit mode on the market or elective tab. Only when neither tab is
     * editing does it fall through to the double-press exit.
     */
    @Override
    public void onBackPressed() {
        // The market tab's edit mode is ended by refreshing the collections fragment, which
        // consumes the press.
        if ("market".equals(tabHost.getCurrentTabTag())) {
            CollectionsMainFragment collectionsFragment = (CollectionsMainFragment) tabManager.tabs
                    .get(tabHost.getCurrentTabTag()).fragment;
            if (collectionsFragment.isEditing()) {
                collectionsFragment.refresh();
                return;
            }
        } else if ("elective".equals(tabHost.getCurrentTabTag())) {
            // The cast relies on the "elective" tab being added with ElectiveContainerFragment.
            ElectiveContainerFragment electiveFragment = (ElectiveContainerFragment) tabManager.tabs
                    .get(tabHost.getCurrentTabTag()).fragment;
            if (electiveFragment.isEditing()) {
                electiveFragment.finishEditing();
                return;
            }
        }

        exitOnDoubleBack();
    }

    /**
     * Saves the visible tab so shouldInit can restore it on the next launch.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CommonPrefs.setString(this, "main_tab_index", tabHost.getCurrentTabTag());
    }

    /**
     * Resources are released before super.onDestroy while the activity is still a valid context.
     */
    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * Clears image caches, the update listener and the term cache, and shuts down the IM
     * connection.
     */
    private void releaseResources() {
        ImageLoader.getInstance().clearMemoryCache();
        UmengUpdateAgent.setUpdateListener(null);
        CacheManager.clearImageCache(this);
        if (RongIM.getInstance() != null) {
            if (RongIM.getInstance().getRongIMClient() != null) {
                // The status listener is removed before disconnect, so a status change caused by
                // the disconnect is not broadcast from this activity.
                RongIM.getInstance().getRongIMClient().setConnectionStatusListener(null);
            }
            RongIM.getInstance().disconnect();// 断开融云连接
        }
        TermItemCache.getInstance().clear();
    }

    /**
     * Share results go to UMShareAPI first. Then the two login request codes started by TabManager
     * are handed back to their managers, whose listeners switch to the gated tab on success.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            LoginManager.getInstance().notifyLoginStatus(this);
        } else if (requestCode == REQUEST_TRADE_LOGIN) {
            TradeSessionManager.getInstance().notifyLoginState(this);
        }
    }

    /**
     * Keeps one fragment per tab in a shared container and attaches only the selected one. It also
     * gates the "elective" and "trade" tabs behind their logins and turns taps on the current
     * indicator into broadcasts.
     */
    public static class TabManager implements TabHost.OnTabChangeListener {
        private final FragmentActivity activity;
        private final TabHost tabHost;
        private final int containerId;
        /**
         * Keyed by tab tag. Every tag passed to TabHost must be in here before TabHost reports it
         * to onTabChanged.
         */
        private final HashMap<String, TabInfo> tabs = new HashMap<>();
        /**
         * Tab whose fragment is attached, or null before the first switch.
         */
        TabInfo currentTab;

        /**
         * Per-tab record: fragment class and args for lazy creation, and the fragment once
         * created. The args bundle is reused for every instantiation of that tab.
         */
        static final class TabInfo {
            private final String tag;
            private final Class<?> clazz;
            private final Bundle args;
            private Fragment fragment;

            TabInfo(String tag, Class<?> clazz, Bundle args) {
                this.tag = tag;
                this.clazz = clazz;
                this.args = args;
            }
        }

        /**
         * Registering the listener here, before any addTab call, means TabHost's automatic
         * selection of the first tab added already goes through onTabChanged and switchTo.
         */
        public TabManager(FragmentActivity activity, TabHost tabHost,
                int containerId) {
            this.activity = activity;
            this.tabHost = tabHost;
            this.containerId = containerId;
            this.tabHost.setOnTabChangedListener(this);
        }

        public void addTab(TabHost.TabSpec tabSpec,
                Class<?> clazz, Bundle args) {
            // TabHost demands content for each tab; the dummy factory supplies an empty view while
            // the fragment lives in containerId.
            tabSpec.setContent(new DummyTabContentFactory(activity));
            String tag = tabSpec.getTag();

            TabInfo info = new TabInfo(tag, clazz, args);
            // After a recreation the fragment manager may still hold the tab's fragment under this
            // tag. Reusing it keeps that instance, and detaching it keeps it hidden until switchTo
            // attaches it.
            info.fragment = activity.getSupportFragmentManager()
                    .findFragmentByTag(tag);
            if (info.fragment != null && !info.fragment.isDetached()) {
                FragmentTransaction ft = activity.getSupportFragmentManager()
                        .beginTransaction();
                ft.detach(info.fragment);
                ft.commit();
            }

            // The map entry is added before TabHost.addTab because adding the first tab fires
            // onTabChanged, which looks the tag up in this map.
            tabs.put(tag, info);
            tabHost.addTab(tabSpec);
        }

        /**
         * Attached to the current indicator by onTabChanged. A confirmed single tap or a double
         * tap broadcasts action_tab_current_click with the tag, and a double tap adds
         * is_double=true.
         */
        GestureDetector.OnDoubleTapListener gestureListener = new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                String tag = tabHost.getCurrentTabTag();
                Intent intent = new Intent(
                        "action_tab_current_click");
                intent.putExtra("tag", tag);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(
                        intent);

                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                String tag = tabHost.getCurrentTabTag();
                Intent intent = new Intent(
                        "action_tab_current_click");
                intent.putExtra("tag", tag);
                intent.putExtra("is_double", true);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(
                        intent);

                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        };

        /**
         * Runs on every tab change, including the bounce back to the previous tab after a refused
         * login. Then currentTab equals newTab, so no switch is made and only the double-tap hook
         * is reattached.
         */
        @Override
        public void onTabChanged(final String tabId) {
            StatEvents.logEventWithLabel(activity, "click_main_tab_210",
                    tabId);
            MainActivity mainActivity = (MainActivity) activity;
            final TabInfo newTab = tabs.get(tabId);
            // Re-selecting the attached tab does nothing here besides the analytics event and the
            // double-tap hook.
            if (currentTab != newTab) {
                // startLogin returning false means the user is not logged in, so the TabHost is
                // set back to the previous tab. If the later login succeeds, the listener selects
                // the elective tab again. The 101 argument is passed through unchanged.
                if ("elective".equals(newTab.tag)
                        && !LoginManager.getInstance().startLogin(activity,
                        new LoginManager.LoginListener() {
                            @Override
                            public void onLoginStatusChanged(boolean isLoggedIn) {
                                if (isLoggedIn) {
                                    tabHost.setCurrentTabByTag(newTab.tag);
                                }
                            }
                        }, 101,
                        REQUEST_LOGIN)) {
                    tabHost.setCurrentTabByTag(currentTab.tag);
                } else if ("trade".equals(newTab.tag)
                        && !TradeSessionManager.getInstance()
                        .startLoginForResult(activity, new TradeSessionManager.LoginListener() {
                                                 @Override
                                                 public void onLoginStateChanged(
                                                         boolean isLoggedIn) {
                                                     if (isLoggedIn) {
                                                         tabHost.setCurrentTabByTag(newTab.tag);
                                                     }
                                                 }
                                             }, REQUEST_TRADE_LOGIN)) {
                    // Same bounce back for the trade tab, with TradeSessionManager's separate
                    // login.
                    tabHost.setCurrentTabByTag(currentTab.tag);
                } else {
                    // Reached when no gate applies or the gate's login check passes.
                    switchTo(newTab);
                }
            }
            // The double-tap listener goes on the newly selected indicator; switchTo clears the
            // touch listener from the previous one.
            DoubleTapHelper.attachDoubleTap(mainActivity.getTabIndicatorView(tabId),
                    gestureListener);
        }

        /**
         * Builds one transaction that detaches the old fragment and attaches or creates the new
         * one. currentTab is updated before the commit.
         */
        void switchTo(TabInfo newTabInfo) {
            FragmentTransaction ft = activity.getSupportFragmentManager()
                    .beginTransaction();
            if (currentTab != null) {
                if (currentTab.fragment != null) {
                    ft.detach(currentTab.fragment);
                }

                // The trade tab's page index is written into its args bundle on leave, so
                // returning to the tab can start on the same page.
                if ("trade".equals(currentTab.tag)) {// 记住交易页当前的页码，再次切换回来时使用
                    currentTab.args
                            .putInt("extra_default_page",
                                    ((TradeTabFragment) currentTab.fragment)
                                            .getCurrentIndex());
                }
                // Removes the double-tap touch listener that onTabChanged attached to the
                // indicator being left.
                View indicator = ((MainActivity) activity)
                        .getTabIndicatorView(currentTab.tag);
                if (indicator != null) {
                    indicator.setOnTouchListener(null);
                }

            }
            // The fragment is created on first show with the tab's args and tagged with the tab
            // tag, which lets addTab find it again after a recreation.
            if (newTabInfo != null) {
                if (newTabInfo.fragment == null) {
                    newTabInfo.fragment = Fragment.instantiate(activity,
                            newTabInfo.clazz.getName(), newTabInfo.args);
                    ft.add(containerId, newTabInfo.fragment, newTabInfo.tag);
                } else {
                    ft.attach(newTabInfo.fragment);
                }
            }

            currentTab = newTabInfo;
            // commitAllowingStateLoss lets a switch go through even after state is saved, for
            // example when a login callback selects a tab late; the fragment change may then be
            // lost on restore.
            ft.commitAllowingStateLoss();
        }

        /**
         * Gives TabHost an empty zero-size view for every tab, because real content goes into the
         * fragment container.
         */
        static class DummyTabContentFactory implements
                TabHost.TabContentFactory {
            private final Context context;

            public DummyTabContentFactory(Context context) {
                this.context = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(context);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }
    }

    /**
     * Pulls exchanges and markets from the network. When no followed ids are stored yet, it seeds
     * CommonPrefs with the ids of popular entries. Example: popular exchanges 3 and 7 give "3,7".
     */
    private void syncExchangesAndMarkets() {
        StoreApi2.pullBaotuoEnabledExchanges(this,
                "network_only", null);
        ApiEndpoints.pullExchanges(this, "network_only", new ResponseCallback() {

            @Override
            protected void onSuccess(Object response) {
                handleResponse((DataResponse<List<Exchange>>) response);
            }

            protected void handleResponse(DataResponse<List<Exchange>> response) {
                // A stored non-empty list is never overwritten here; seeding happens only once.
                if (response.success()) {
                    String exchangeIds = CommonPrefs.getString(
                            activity, "pref_exchange_ids");
                    if (TextUtils.isEmpty(exchangeIds)) {
                        List<Exchange> exchanges = response.getData();
                        if (!CollectionUtils.isEmpty(exchanges)) {
                            StringBuilder idsBuilder = new StringBuilder();
                            for (int i = 0; i < exchanges.size(); i++) {
                                // Only entries that ViewHelper.isPopular accepts are kept; a null
                                // id is written as formatted by formatIntegerOrZero.
                                if (ViewHelper
                                        .isPopular(exchanges.get(i)
                                                .getPopularFlag())) {
                                    // A comma goes before every id except the first, so the result
                                    // has no leading or trailing separator.
                                    if (!TextUtils
                                            .isEmpty(idsBuilder)) {
                                        idsBuilder.append(",");
                                    }
                                    idsBuilder.append(IntegerUtils
                                            .formatIntegerOrZero(exchanges
                                                    .get(i).getExchangeId()));
                                }
                            }
                            // If no exchange is popular an empty string is saved, and the next run
                            // tries the seeding again.
                            CommonPrefs.setString(activity,
                                    "pref_exchange_ids",
                                    idsBuilder.toString());
                        }
                    }
                }
            }
        });

        // Same seeding for markets, stored under "pref_market_ids".
        ApiEndpoints.pullMarkets(this, "network_only", new ResponseCallback() {

            @Override
            protected void onSuccess(Object response) {
                handleResponse((DataResponse<List<Market>>) response);
            }

            protected void handleResponse(DataResponse<List<Market>> response) {
                if (response.success()) {
                    String marketIds = CommonPrefs.getString(activity, "pref_market_ids");
                    if (TextUtils.isEmpty(marketIds)) {
                        List<Market> markets = response.getData();
                        if (!CollectionUtils.isEmpty(markets)) {
                            StringBuilder idsBuilder = new StringBuilder();
                            for (int i = 0; i < markets.size(); i++) {
                                if (ViewHelper.isPopular(markets.get(i)
                                        .getPopularFlag())) {
                                    if (!TextUtils.isEmpty(idsBuilder)) {
                                        idsBuilder.append(",");
                                    }
                                    idsBuilder.append(IntegerUtils.formatIntegerOrZero(markets.get(i)
                                            .getMarketId()));
                                }
                            }
                            CommonPrefs.setString(activity,
                                    "pref_market_ids",
                                    idsBuilder.toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs the push alias call off the main thread. The pre, progress and post hooks are empty.
     */
    public class AddAliasAsyncTask extends
            AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Integer... params) {
            return setPushAlias(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(String result) {
            onAliasSet(result);
        }

        /**
         * Binds the push alias to the stored user id with alias type "ybq_id"; any exception is
         * printed and swallowed.
         */
        protected String setPushAlias(Integer... params) {
            try {
                PushAgent.getInstance(activity).setAlias(
                        String.valueOf(UserPrefs.getUserId(activity)),
                        "ybq_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onAliasSet(String result) {

        }

        protected void updateProgress(Integer... values) {

        }
    }

    /**
     * Resets all push tags in the background and then computes the new market notice tags through
     * syncMarketNotices.
     */
    public class RemoveTagsAsyncTask extends
            AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            return resetPushTags(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(String result) {
            onTagsReset(result);
        }

        /**
         * Any exception is printed and swallowed, so onTagsReset and the following tag sync still
         * run.
         */
        protected String resetPushTags(String... params) {
            try {
                PushAgent.getInstance(activity).getTagManager().reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after the reset, so the new tag list is always built after the
         * old tags were cleared.
         */
        protected void onTagsReset(String result) {
            syncMarketNotices();
        }

        protected void updateProgress(Integer... values) {

        }
    }

    /**
     * Adds push tags in the background, then marks the first-sync flag done.
     */
    private class TagSyncTask extends
            AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected String doInBackground(String... tags) {
            return addPushTags(tags);
        }

        @Override
        protected void onPostExecute(String result) {
            onTagsSynced(result);
        }

        protected String addPushTags(String... tags) {
            try {
                // Four fixed tags are added on every sync, before the per-exchange notice tags.
                PushAgent.getInstance(activity)
                        .getTagManager().add("推送申购", "推送托管", "推送其他", "邮币圈");

                // An empty array from syncMarketNotices still passes through here after the fixed
                // tags.
                PushAgent.getInstance(activity)
                        .getTagManager().add(tags);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Clearing "is_first_sync_push_tags" stops syncPushTags from starting the reset chain on
         * later launches.
         */
        protected void onTagsSynced(String result) {

            PushPrefs.setPushEnabled(activity,
                    "is_first_sync_push_tags", false);
        }

        protected void updateProgress(Integer... values) {

        }
    }

    /**
     * Computes "market-notice-<id>" push tags from exchanges and runs TagSyncTask with them.
     * Logged-in users are matched against their followed exchange ids, guests against popular
     * exchanges. Each exchange is kept only if its per-exchange push preference is on.
     */
    private void syncMarketNotices() {
        ApiEndpoints.pullExchanges(this,
                "cache_then_network",
                new ResponseCallback() {

                    @Override
                    protected void onSuccess(Object response) {
                        handleResponse((DataResponse<List<Exchange>>) response);
                    }

                    protected void handleResponse(
                            DataResponse<List<Exchange>> response) {
                        // A failed response or empty exchange list starts no TagSyncTask, so the
                        // first-sync flag stays set.
                        if (response.success()) {
                            List<Exchange> exchanges = response.getData();
                            if (!CollectionUtils.isEmpty(exchanges)) {
                                List<String> pushTags = new ArrayList<String>();
                                // Example: followed "2,5", fetched exchanges 2, 3 and 5, and push
                                // enabled only for market-notice-5 give the tags
                                // ["market-notice-5"].
                                if (UserPrefs.isLoggedIn(activity)) {
                                    String exchangeIds = UserPrefs.getString(
                                            activity,
                                            "pref_exchange_ids");
                                    if (!TextUtils.isEmpty(exchangeIds)) {
                                        // An empty followed list adds nothing, but TagSyncTask
                                        // still runs with an empty array.
                                        String[] mExchangeIds = exchangeIds
                                                .split(",");
                                        for (int i = 0; i < exchanges.size(); i++) {
                                            for (int j = 0; j < mExchangeIds.length; j++) {
                                                // A non-numeric id parses as 0, which then matches
                                                // an exchange whose id is null or 0.
                                                int mExchangeId = 0;
                                                try {
                                                    mExchangeId = Integer
                                                            .parseInt(mExchangeIds[j]);
                                                } catch (Exception exception) {
                                                }
                                                // The preference key uses intOrZero, while the tag
                                                // formats the boxed id directly.
                                                if (IntegerUtils
                                                        .intOrZero(exchanges.get(i).getExchangeId()) == mExchangeId) {
                                                    if (PushPrefs.isPushEnabled(
                                                            activity,
                                                            String.format(
                                                                    "market-notice-%d",
                                                                    IntegerUtils
                                                                            .intOrZero(exchanges
                                                                                    .get(i)
                                                                                    .getExchangeId())))) {
                                                        pushTags.add(String
                                                                .format("market-notice-%d",
                                                                        exchanges
                                                                                .get(i)
                                                                                .getExchangeId()));
                                                    }
                                                    // The inner loop stops at the first matching id, so
                                                    // repeated ids in the stored list add a tag only
                                                    // once per exchange.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Without a login, the exchanges flagged by isPopular
                                    // stand in for followed ones.
                                    for (int i = 0; i < exchanges.size(); i++) {
                                        if (ViewHelper
                                                .isPopular(exchanges
                                                        .get(i)
                                                        .getPopularFlag())) {
                                            if (PushPrefs
                                                    .isPushEnabled(
                                                            activity,
                                                            String.format(
                                                                    "market-notice-%d",
                                                                    IntegerUtils
                                                                            .intOrZero(exchanges
                                                                                    .get(i)
                                                                                    .getExchangeId())))) {
                                                pushTags.add(String.format(
                                                        "market-notice-%d",
                                                        exchanges.get(i)
                                                                .getExchangeId()));
                                            }
                                        }
                                    }
                                }

                                // The list is converted to an array for the varargs execute call.
                                new TagSyncTask().execute(pushTags
                                        .toArray(new String[pushTags.size()]));
                            }
                        }
                    }
                });
    }

    /**
     * The first press, or one more than 2000 ms after the last, only records the time and shows a
     * toast. A second press within 2000 ms finishes the activity. Example: presses at t=0 and
     * t=1500 exit; at t=0 and t=2500 the second shows the toast again.
     */
    private void exitOnDoubleBack() {
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(
                    this,
                    "再按一次退出"
                            + getResources().getString(R.string.app_name),
                    Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    /**
     * Contract with three notifications: a visibility change, the tab becoming selected, and the
     * already selected tab being chosen again.
     */
    public interface TabFragmentCallback {

        void onVisibilityChanged(boolean isVisible);

        void onTabSelected();

        void onTabReselected();
    }

}

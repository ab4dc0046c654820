/*
 * Settings screen that shows account, push, share, cache and version entries and routes taps on
 * them to other screens or background work. Views are bound in initView, click handlers in
 * initListeners, and loadData sets up the share dialog, starts measuring the cache and starts the
 * update check. onClick dispatches on the tapped view's id. The bound phone number is refreshed at
 * start, after a login started from the reset-password or bind-phone entries, and when an
 * action_bind_phone broadcast arrives. Cache sizing and clearing run in AsyncTasks that write to
 * the views only while the activity is not finishing.
 */
package com.velnorel.youbiquan.ui.setting;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.UMShareAPI;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.base.ui.login.RegisterStepOneActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.OverScrollView;
import com.velnorel.common.utils.AppInfo;
import com.velnorel.youbiquan.ui.topic.TopicDetailActivity;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.content.constants.ContentTypeDef;

import app.inject.ViewInjector;

import api.ApiEndpoints;

import app.login.LoginManager;
import app.prefs.CommonPrefs;
import app.prefs.UserPrefs;
import app.share.ShareContentType;
import app.share.ShareDialog;
import share.builder.AppShareBuilder;

import app.util.ActivityUtils;
import app.util.CacheManager;
import app.util.DialogFactory;
import app.util.IntentThrottle;
import app.util.StatEvents;
import app.util.ToastUtil;

import java.text.DecimalFormat;

public class SettingActivity extends SwipeBackActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        IntentThrottle.startActivity(context, intent);
    }

    @ViewInject(R.id.setting_push_notify_model_btn)
    private View pushNotifyModelBtn;

    @ViewInject(R.id.setting_logout_btn)
    private TextView logoutBtn;

    @ViewInject(R.id.setting_reset_pwd_btn)
    private View resetPwdBtn;

    @ViewInject(R.id.setting_bind_phone_btn)
    private View bindPhoneBtn;
    @ViewInject(R.id.bind_phone_arrow)
    private View bindPhoneArrow;

    @ViewInject(R.id.setting_push_controller_btn)
    private View pushControllerBtn;

    @ViewInject(R.id.setting_share_manage_btn)
    private View shareManageBtn;

    @ViewInject(R.id.setting_clear_cache_btn)
    private View clearCacheBtn;
    @ViewInject(R.id.cahce_clear_tv)
    private TextView cacheSizeText;

    @ViewInject(R.id.setting_feedback_btn)
    private View feedbackBtn;

    @ViewInject(R.id.bind_phone_status)
    private TextView bindPhoneStatus;

    @ViewInject(R.id.check_new_arrow)
    private View checkNewArrow;

    @ViewInject(R.id.check_new_lable)
    private TextView checkNewLabel;
    @ViewInject(R.id.check_new_btn)
    private View checkNewBtn;
    /**
     * Bound to the same view id as checkNewLabel, so both fields refer to one TextView; the update
     * listener writes its result through this field.
     */
    @ViewInject(R.id.check_new_lable)
    private TextView checkNewStatus;
    @ViewInject(R.id.current_version_tv)
    private TextView currentVersionText;

    @ViewInject(R.id.setting_grade_btn)
    private View gradeBtn;

    /**
     * Built in loadData with an AppShareBuilder listener and shown by the share entry in onClick,
     * so it is null until loadData has run.
     */
    private ShareDialog shareHelper;
    @ViewInject(R.id.setting_share_btn)
    private View shareBtn;

    @ViewInject(R.id.setting_about_btn)
    private View aboutBtn;

    @ViewInject(R.id.mScrollView)
    private OverScrollView scrollView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);
        // Runs once on the first pre-draw, when the scroll view has a measured height, and removes
        // itself first so later frames do not repeat it.
        scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup viewGroup = (ViewGroup) scrollView.getChildAt(0);
                if (viewGroup != null) {
                    // Makes the scroll content at least 5 pixels taller than the viewport, e.g.
                    // 1200 when the view is 1195 high, so the content is taller than the visible
                    // area even when the rows would fit.
                    viewGroup.setMinimumHeight(scrollView.getHeight() + 5);
                }
                return true;
            }
        });
        // The logout entry is shown only for a logged-in user; a successful logout hides it again.
        if (UserPrefs.isLoggedIn(this)) {
            logoutBtn.setText("退出登录");
            logoutBtn.setVisibility(View.VISIBLE);
        } else {
            logoutBtn.setVisibility(View.GONE);
        }
        refreshBindPhoneStatus();
        // Until the update listener reports a newer version, the version row is a label with a
        // hidden arrow and no click response.
        checkNewLabel.setText("当前版本");
        checkNewArrow.setVisibility(View.INVISIBLE);
        currentVersionText.setText("v" + AppInfo.getVersionName(this));
        currentVersionText.setTextColor(getResources().getColor(R.color.c_aaa));
        checkNewBtn.setClickable(false);
    }

    /**
     * Counts taps on the toolbar title for the device-info toast below; it is reset only when the
     * toast is shown.
     */
    private int clickCount = 0;

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitleText("设置");
        toolbar.getTitleLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps 1 to 5 raise the count from 0 to 5, and the 6th tap shows the toast and
                // resets it to 0, so every sixth tap triggers it.
                if (clickCount < 5) {
                    clickCount++;
                } else {
                    clickCount = 0;
                    ToastUtil.showLongToast(activity, AppInfo.getDeviceId(v.getContext()) + " --- "+ AppInfo.getDeviceModel(v.getContext()));
                    // The push registration id is copied to the clipboard only when it is
                    // non-empty; the toast is shown either way.
                    String token = UmengRegistrar.getRegistrationId(activity);
                    if(!TextUtils.isEmpty(token)){
                        ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setPrimaryClip(ClipData.newPlainText("deviceToken", token));
                    }
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        pushNotifyModelBtn.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
        resetPwdBtn.setOnClickListener(this);
        bindPhoneBtn.setOnClickListener(this);
        pushControllerBtn.setOnClickListener(this);
        shareManageBtn.setOnClickListener(this);
        clearCacheBtn.setOnClickListener(this);
        feedbackBtn.setOnClickListener(this);
        gradeBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        aboutBtn.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        shareHelper = new ShareDialog(this, ShareContentType.SHARE_TYPE_APP);
        shareHelper.setListener(new AppShareBuilder(this));
        loadCacheSize();
        checkUpdate();
    }

    private void refreshBindPhoneStatus() {
        // A missing or empty pref_phone shows the unbound text in gray, and any stored number is
        // shown as is in orange.
        String phoneNum = UserPrefs.getString(this, "pref_phone");
        if (TextUtils.isEmpty(phoneNum)) {
            bindPhoneStatus.setText("未绑定");
            bindPhoneStatus.setTextColor(getResources().getColor(R.color.c_aaa));
        } else {
            bindPhoneStatus.setText(phoneNum);
            bindPhoneStatus.setTextColor(getResources().getColor(R.color.orange));
        }
    }

    private void checkUpdate() {
        // Stores the current time as the last update-prompt time before the check is even sent.
        CommonPrefs.setLastShowUpdateTime(this, System.currentTimeMillis());
        // Update checks are limited to Wi-Fi and the library's own popup is off, so the listener
        // below is the only thing that reacts to the result.
        UmengUpdateAgent.setUpdateCheckConfig(false);
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, final UpdateResponse updateInfo) {
                // Only status 0 with a non-null response changes the row; any other result leaves
                // the plain version label from initView.
                if (updateStatus == 0 && updateInfo != null) {
                    checkNewStatus.setText("检测到新版本");
                    // For an installed v1.2 and a reported v1.3 this renders "v1.2 --> v1.3", with
                    // the new version in red through Html.fromHtml.
                    String html = "v" + AppInfo.getVersionName(activity) + " --> " + "<font color='#FF4C50'>v" + updateInfo.version + "</font>";
                    currentVersionText.setText(Html.fromHtml(html));
                    checkNewArrow.setVisibility(View.VISIBLE);
                    checkNewBtn.setClickable(true);
                    // The click handler is attached only here, so the row opens the download
                    // prompt only after a newer version was reported; confirming hands the same
                    // UpdateResponse to startDownload.
                    checkNewBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogFactory.newAlertDialogBuilder(activity).setMessage("立即下载新版本？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UmengUpdateAgent.startDownload(activity, updateInfo);
                                }
                            }).show();
                        }
                    });
                }
            }
        });
        // Starts the check with the listener and settings configured above already in place.
        UmengUpdateAgent.update(this);
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        String action = intent.getAction();
        // Only action_bind_phone is handled, matching the single action added in
        // shouldRegisterReceiver.
        switch (action) {
            case "action_bind_phone":
                refreshBindPhoneStatus();
                break;
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        // Returning true asks the base class to register the receiver with this filter.
        filter.addAction("action_bind_phone");
        return true;
    }

    private void loadCacheSize() {
        new AsyncTask<Activity, Integer, String>() {
            @Override
            protected String doInBackground(Activity... params) {
                // Sizes use decimal units: 2,345,678 bytes become 2345.678 KB, then 2.345678 MB,
                // which formats as "2.35MB".
                double cacheSizeInByte = CacheManager.getCacheSize(params[0]);
                double cacheSizeInKb = cacheSizeInByte / 1000d;
                double cacheSizeInMb = cacheSizeInKb / 1000d;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                String cacheSize = decimalFormat.format(cacheSizeInMb) + "MB";
                return cacheSize;
            }

            @Override
            protected void onPostExecute(String cacheSize) {
                // The task can finish after the screen is closed, so the text is set only while
                // the activity is not finishing and the view is bound.
                if (!isFinishing() && cacheSizeText != null) {
                    cacheSizeText.setText(cacheSize);
                }
            }
        }.execute(this);
    }

    private void clearCache() {
        // The loading dialog stays up until onPostExecute replaces it with the success message.
        tipDialog.showLoading("正在清除...");
        new AsyncTask<Activity, Integer, Void>() {
            @Override
            protected Void doInBackground(Activity... params) {
                // Clears the memory caches on a worker thread with the activity passed in as
                // params[0].
                CacheManager.clearMemoryCaches(params[0]);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (!isFinishing() && cacheSizeText != null) {
                    // Shows zero directly instead of measuring the cache again after clearing.
                    cacheSizeText.setText("0.00MB");
                    tipDialog.showSuccess("清除完成");
                }
            }
        }.execute(this);
    }

    /**
     * Sends the logout request with a loading dialog, and clears local state only after the server
     * reports success.
     */
    private void logout() {
        tipDialog.showLoading("退出登录中..");
        final ResponseCallback callback = new ResponseCallback() {
            @Override
            protected void onSuccess(Object obj) {
                Response rs = (Response) obj;
                handleLogoutResponse(rs);
            }

            protected void handleLogoutResponse(Response response) {
                if (response.success()) {
                    // The user id passed to the alias task is read before
                    // CacheManager.clearAppData runs on the next line.
                    new RemoveAliasAsyncTask().execute(String.valueOf(UserPrefs.getUserId(activity)));
                    CacheManager.clearAppData(activity);
                    if (logoutBtn != null) {
                        logoutBtn.setVisibility(View.GONE);
                    }
                    if (activity != null) {
                        // Other screens listening for action_logout get the broadcast before this
                        // screen closes.
                        localBroadcastManager.sendBroadcast(new Intent("action_logout"));
                    }
                    tipDialog.showSuccess("成功退出登录");
                    // The screen closes after a delay, which leaves the success message on screen
                    // for a moment.
                    ActivityUtils.finishDelayed(activity);
                } else {
                    // On a failed response the message from the server is shown and the user stays
                    // logged in.
                    tipDialog.showError(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                // A Volley error shows the generic network error, not a server message.
                tipDialog.showNetworkError();
            }
        };
        ApiEndpoints.logout(this, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands results of share or auth flows started from here to UMShareAPI, which needs them
        // to finish those flows.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_reset_pwd_btn:
                // The reset flow opens only when loginWithListener returns true; the listener
                // refreshes the phone status after a login completes through it.
                if (LoginManager.getInstance().loginWithListener(this, new LoginManager.LoginListener() {
                    @Override
                    public void onLoginSuccess(boolean hasPwd) {
                        refreshBindPhoneStatus();
                    }
                })) {
                    RegisterStepOneActivity.start(this, RegisterStepOneActivity.TYPE_RESET_PWD);
                }
                break;
            case R.id.setting_bind_phone_btn:
                if (LoginManager.getInstance().loginWithListener(this, new LoginManager.LoginListener() {
                    @Override
                    public void onLoginSuccess(boolean hasPwd) {
                        refreshBindPhoneStatus();
                    }
                })) {
                    UserPrefs.getString(this, "pref_phone");
                    RegisterStepOneActivity.start(this, RegisterStepOneActivity.TYPE_BIND_PHONE);
                }
                break;
            case R.id.setting_push_controller_btn:
                StatEvents.logEvent(this, "click_setting_push_switch_250");
                PushSettingActivity.start(this);
                break;
            case R.id.setting_push_notify_model_btn:
                StatEvents.logEvent(this, "click_setting_push_notify_model_250");
                PushVoiceSettingActivity.start(this);
                break;
            case R.id.setting_share_manage_btn:
                SettingShareManagerActivity.start(this);
                break;
            case R.id.setting_clear_cache_btn:
                // Clearing runs only after the user confirms; cancel closes the dialog without
                // doing anything.
                DialogFactory.newAlertDialogBuilder(this).setMessage("确定清除缓存吗？").setNegativeButton("取消", null).setPositiveButton("确定", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearCache();
                            }
                        }).show();
                break;
            case R.id.setting_share_btn:
                shareHelper.show();
                break;
            case R.id.setting_grade_btn:
                // Opens the store page for this app's own package through a market: URI.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.setting_feedback_btn:
                // Nothing happens unless a positive feedback topic id has been stored in
                // CommonPrefs.
                long feedbackTopicId = CommonPrefs.getLong(activity, "feedback_topic_id");
                if (feedbackTopicId > 0) {
                    TopicDetailActivity.launch(activity, ContentTypeDef.USER_TOPIC, feedbackTopicId);
                }
                break;
            case R.id.setting_about_btn:
                // Opens the about page in the in-app browser, with the article id 159 inserted
                // into the URL by %d.
                CommonBrowserActivity.start(this, CommonBrowserActivity.TYPE_NORMAL, "关于我们", String.format("https://www.app.example/frontend/static/article/%d", 159));
                break;
            case R.id.setting_logout_btn:
                DialogFactory.newAlertDialogBuilder(this).setMessage("确定退出登录吗？").setNegativeButton("取消", null).setPositiveButton("确定", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Login is checked again at confirm time, so logout is sent only
                                // if the user is still logged in.
                                if (UserPrefs.isLoggedIn(activity)) {
                                    logout();
                                }
                            }
                        }).show();
                break;
        }
    }

    /**
     * Removes the user's push alias of type "ybq_id" off the main thread, so it runs alongside the
     * rest of the logout steps.
     */
    public class RemoveAliasAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                PushAgent mPushAgent = PushAgent.getInstance(activity);
                // params[0] is the user id as a string; any exception is printed and dropped, so
                // logout goes on even if this call fails.
                mPushAgent.removeAlias(params[0], "ybq_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}

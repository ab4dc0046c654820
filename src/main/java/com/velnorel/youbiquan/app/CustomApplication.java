/*
 * Sets up the app process: when it starts, it initializes social sharing, HTTP, image loading,
 * upload, Umeng push and RongCloud messaging, then fetches server settings into preferences.
 * onCreate sets the static instance first, and the callbacks and preference writes below reuse it
 * as their Context. Push messages from both Umeng and RongCloud are turned into notifications
 * whose sound and vibration come from the same two preference flags. RongCloud asks the user and
 * group providers for names and avatars; they answer from the local caches or fetch from the
 * server and push the result back into RongIM's cache later.
 */
package com.velnorel.youbiquan.app;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.callback.ResponseCallback;
import app.callback.VolleyClient;

import app.api2.ApiRequests;
import app.api2.GroupApi;
import app.cache2.GroupCacheManager;
import app.cache2.UserCacheManager;
import app.context.ContextHolder;
import app.prefs.CommonPrefs;
import app.support.DeepLinkRouter;
import app.util.LongUtils;

import api.ApiEndpoints;

import cc.fentefen.youbiquan.R;

import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.youbiquan.ui.MainActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.bean.entity.SystemConfig;
import com.zx.datamodels.content.constants.ContentTypeDef;
import com.zx.datamodels.user.bean.BizUser;
import com.zx.datamodels.user.bean.BizUserGroup;
import com.zx.datamodels.user.bean.entity.User;
import com.zx.datamodels.user.bean.entity.Usergroup;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.notification.PushNotificationMessage;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CustomApplication extends MultiDexApplication {

    /**
     * Set in onCreate and never cleared, so getInstance returns null only before onCreate has run
     * in this process.
     */
    private static CustomApplication instance;

    {
        // Weixinアプリケーションのキーとプライベートキー
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // Weiboアプリケーションのキーとプライベートキー
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET","http://sns.whalecloud.com/sina2/callback");
        // This initializer block runs when the object is built, before attachBaseContext and
        // onCreate, so share platform keys are registered before UMShareAPI.get is called.
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * A flag that callers set and read through setReady and getReady; nothing in this class
     * changes it, so it stays false until a caller sets it.
     */
    private boolean ready;
    private PushAgent pushAgent;
    /**
     * Created once in initUploadManager during onCreate and shared through getUploadManager; it is
     * null if read before onCreate.
     */
    private UploadManager uploadManager;

    public boolean getReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public UploadManager getUploadManager() {
        return uploadManager;
    }

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate, so classes they hold can load during
        // start-up.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: loadSystemConfig and the push handlers pass this static instance as the
        // Context for requests and preference access.
        instance = this;
        //コンテキストインスタンス
        ContextHolder.setContext(this);
        //Umengシェアのインスタンス
        UMShareAPI.get(this);
        //ボレーを初期化
        VolleyClient.getInstance().init(this);
        //画像の読み込みインスタンス
        initImageLoader();
        //七牛クラウドの初期化
        initUploadManager();
        //プッシュ初期化
        initPush();
        //RongCloud初期化
        initRongIM();
        //情報リストの更新間隔を取得
        loadSystemConfig();
    }

    //情報リストの更新間隔を取得
    private void loadSystemConfig() {
        // Runs asynchronously on every process start; the four preference values are overwritten
        // only when the response reports success, otherwise the values from an earlier launch stay
        // in place.
        ApiRequests.fetchSystemConfig(instance, new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleResponse((DataResponse<SystemConfig>) response);
            }

            protected void handleResponse(DataResponse<SystemConfig> response) {
                // Each setting is stored under its own preference key, so other screens can read
                // the refresh intervals and feedback topic id without a network call.
                if (response.success()) {
                    SystemConfig config = response.getData();
                    int collectionRefreshInterval = config.getRefreshInterval();
                    CommonPrefs.setInt(instance, "collection_refresh_interval", collectionRefreshInterval);
                    long feedBackTopicId = config.getFeedBackTopic();
                    CommonPrefs.setLong(instance, "feedback_topic_id", feedBackTopicId);
                    int homeRefreshInterval = config.getUpdateHomeInterval();
                    CommonPrefs.setInt(instance, "home_page_refresh_interval", homeRefreshInterval);
                    int tradeRefreshInterval = config.getTradeRefreshInterval();
                    CommonPrefs.setInt(instance, "trade_refresh_interval", tradeRefreshInterval);
                }
            }
        });
    }

    /**
     * Every app process runs onCreate, so this check keeps RongIM out of any process other than
     * the main one and the io.rong.push one. If getProcessName returns null, both equals checks
     * are false and RongIM is not initialized.
     */
    private void initRongIM() {
        // メインプロセスとRongプッシュプロセスでのみ初期化する
        if (getApplicationInfo().packageName.equals(getProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getProcessName(getApplicationContext()))) {
            //RongCloud 初期化
            RongIM.init(this);

            // Returns false and does nothing else with incoming messages.
            RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                @Override
                public boolean onReceived(Message message, int i) {
                    return false;
                }
            });

            // Builds the notification itself and returns true whether or not building succeeded,
            // because failures inside the try are only printed.
            RongIM.setOnReceivePushMessageListener(new RongIMClient.OnReceivePushMessageListener() {
                @Override
                public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    try {
                        Conversation.ConversationType type = pushNotificationMessage.getConversationType();
                        intent.setData(Uri.parse("rong://" + RongContext.getInstance().getPackageName()).buildUpon()
                                .appendPath("conversation")
                                .appendPath(type.getName().toLowerCase())
                                .appendQueryParameter("targetId", pushNotificationMessage.getTargetId())
                                .build());
                        // Request code 0 with FLAG_UPDATE_CURRENT means every push reuses one
                        // PendingIntent, whose extras and data are replaced by the latest message.
                        PendingIntent localPendingIntent = PendingIntent.getActivity(RongContext.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        boolean pushvoice = CommonPrefs.getPushVoiceModel(instance);
                        boolean pushvibrate = CommonPrefs.getPushVibrateModel(instance);
                        // Lights are always on. For example, voice on and vibrate off gives
                        // DEFAULT_SOUND, both on gives DEFAULT_ALL, and both off leaves
                        // DEFAULT_LIGHTS alone.
                        int defaultVal = Notification.DEFAULT_LIGHTS;
                        if (pushvoice && pushvibrate) {
                            defaultVal = Notification.DEFAULT_ALL;
                        } else if (pushvoice) {
                            defaultVal = Notification.DEFAULT_SOUND;
                        } else if (pushvibrate) {
                            defaultVal = Notification.DEFAULT_VIBRATE;
                        }
                        // The ticker shows "sender：content" and the title is the target user name.
                        // The notify call below always uses id 0, so each new push notification
                        // replaces the one before it.
                        Notification notification = new NotificationCompat.Builder(instance)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                                .setSmallIcon(R.drawable.small_logo_icon)
                                .setTicker(pushNotificationMessage.getSenderName() + "：" + pushNotificationMessage.getPushContent())
                                .setContentTitle(pushNotificationMessage.getTargetUserName())
                                .setContentText(pushNotificationMessage.getPushContent())
                                .setContentIntent(localPendingIntent)
                                .setDefaults(defaultVal)
                                .setAutoCancel(true)
                                .build();

                        ((NotificationManager) RongContext.getInstance().getSystemService(RongContext.getInstance().NOTIFICATION_SERVICE)).notify(0, notification);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            // Called by RongIM when it needs a user's display name and avatar. A cache hit is
            // returned at once. On a miss it returns null and starts a network fetch, and that
            // fetch later hands the user to RongIM through refreshUserInfoCache.
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String s) {
                    UserInfo result = null;
                    LogUtils.log("rong---getUserInfo");
                    if (!TextUtils.isEmpty(s)) {
                        // Stays 0 when the id is not numeric, and the userId != 0 check then skips
                        // the lookup, so ids such as "abc" or "0" give null.
                        long userId = 0;
                        try {
                            userId = Long.parseLong(s);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (userId != 0) {
                            User user = UserCacheManager.getInstance().loadUser(s);
                            if (user == null) {
                                // "network_only" makes this request skip any cached response; the
                                // lookup result only reaches RongIM asynchronously, through
                                // refreshUserInfoCache.
                                ApiEndpoints.getUserInfo(CustomApplication.getInstance(), userId, "network_only", new ResponseCallback() {
                                    @Override
                                    protected void onSuccess(Object response) {
                                        handleResponse((DataResponse<BizUser>) response);
                                    }

                                    protected void handleResponse(DataResponse<BizUser> response) {
                                        if (response.success()) {
                                            BizUser bizUser = response.getData();
                                            if (bizUser != null) {
                                                User user = bizUser.getUser();
                                                if (user != null) {
                                                    // Saving first lets the next getUserInfo call for
                                                    // this id be answered from the cache without another
                                                    // request.
                                                    UserCacheManager.getInstance().saveUser(user);
                                                    Uri uri = null;
                                                    if (!TextUtils.isEmpty(user.getAvatar())) {
                                                        uri = Uri.parse(user.getAvatar());
                                                    }
                                                    // Checked because the callback may run when RongIM
                                                    // has no instance, and then it only updates the
                                                    // local cache.
                                                    if (RongIM.getInstance() != null) {
                                                        // formatLongOrZero turns the user id back into the
                                                        // string id RongIM uses; the avatar Uri stays null
                                                        // when the avatar string is empty.
                                                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(LongUtils.formatLongOrZero(user.getUserId()), user.getUserName(), uri));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            } else {
                                Uri uri = null;
                                if (!TextUtils.isEmpty(user.getAvatar())) {
                                    uri = Uri.parse(user.getAvatar());
                                }
                                result = new UserInfo(LongUtils.formatLongOrZero(user.getUserId()), user.getUserName(), uri);
                            }
                        }
                    }
                    return result;
                }
            }, true);

            //グループは情報提供する
            RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
                @Override
                public Group getGroupInfo(String groupId) {
                    Group result = null;
                    if (!TextUtils.isEmpty(groupId)) {
                        long groupLongId = 0;
                        try {
                            // A non-numeric group id leaves groupLongId at 0, so no cache lookup
                            // or request happens and null is returned.
                            groupLongId = Long.parseLong(groupId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (groupLongId != 0) {
                            Usergroup group = GroupCacheManager.getInstance().loadGroup(groupId);
                            if (group == null) {
                                GroupApi.getGroupDetail(CustomApplication.getInstance(), groupLongId, "network_only", new ResponseCallback() {
                                    @Override
                                    protected void onSuccess(Object response) {
                                        handleResponse((DataResponse<BizUserGroup>) response);
                                    }

                                    protected void handleResponse(DataResponse<BizUserGroup> response) {
                                        if (response.success()) {
                                            BizUserGroup bizUserGroup = response.getData();
                                            if (bizUserGroup != null) {
                                                Usergroup group = bizUserGroup.getUserGroup();
                                                if (group != null) {
                                                    // Cached before refreshing RongIM so a repeat lookup
                                                    // for the same group is served locally.
                                                    GroupCacheManager.getInstance().saveGroup(group);
                                                    Uri uri = null;
                                                    if (!TextUtils.isEmpty(group.getPortraituri())) {
                                                        // An empty portrait string leaves the Uri null, so
                                                        // the Group is created without an avatar.
                                                        uri = Uri.parse(group.getPortraituri());
                                                    }
                                                    if (RongIM.getInstance() != null) {
                                                        RongIM.getInstance().refreshGroupInfoCache(new Group(LongUtils.formatLongOrZero(group.getUsergroupid()), group.getGroupname(), uri));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            } else {
                                Uri uri = null;
                                if (!TextUtils.isEmpty(group.getPortraituri())) {
                                    uri = Uri.parse(group.getPortraituri());
                                }
                                result = new Group(LongUtils.formatLongOrZero(group.getUsergroupid()), group.getGroupname(), uri);
                            }
                        }
                    }
                    return result;
                }
            }, true);
        }
    }

    private void initPush() {
        // The handlers below must be set before enable() at the end of this method, so they are in
        // place when messages arrive.
        pushAgent = PushAgent.getInstance(this);
        MobclickAgent.openActivityDurationTrack(false);
        pushAgent.setMuteDurationSeconds(20);
        //通知クリック時の処理
        UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler() {
            @Override
            public void handleMessage(Context context, UMessage message) {
                // When clickOrDismiss is false, the default behaviour applies. Clicks without
                // extras fall back to it as well, so only clicks that carry extras are routed
                // here.
                if (!message.clickOrDismiss) {
                    super.handleMessage(context, message);
                } else {
                    Map<String, String> extra = message.extra;
                    if (extra != null && extra.size() != 0) {
                        String objTypeStr = extra.get("objType");
                        String objIdStr = extra.get("objId");
                        // A missing or non-numeric objType stays 0 and is passed to DeepLinkRouter
                        // as 0.
                        int objType = 0;
                        try {
                            objType = Integer.parseInt(objTypeStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Update pushes open MainActivity with the version and the message text as
                        // the update content; NEW_TASK is required because the context here may
                        // not be an Activity.
                        if (objType == ContentTypeDef.ANDROID_VERSION_UPDATE) {
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("extra_is_need_start_activity", true);
                            intent.putExtra("extra_obj_type", objType);
                            intent.putExtra("extra_obj_id", objIdStr);
                            intent.putExtra("version", extra.get("version"));
                            intent.putExtra("updateContent", message.text);
                            intent.putExtra("extra_select_tag", "main");
                            context.startActivity(intent);
                        } else {
                            // Every other object type is handed to DeepLinkRouter together with
                            // the raw objId string, which may be null.
                            DeepLinkRouter.dispatch(context, objType, objIdStr);
                        }
                    } else {
                        super.handleMessage(context, message);
                    }
                }
            }
        };
        pushAgent.setNotificationClickHandler(clickHandler);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage message) {
                // Only delegates to the default Umeng handling.
                super.dealWithNotificationMessage(context, message);
            }

            @Override
            public void dealWithCustomMessage(Context context, UMessage message) {
                // Only delegates to the default Umeng handling; custom messages get no
                // app-specific processing.
                super.dealWithCustomMessage(context, message);
            }

            // TargetApi marks the bigContentView use below, which is an API 16 field.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Uses the same voice and vibrate flags as the RongCloud notification, so both
                // push channels follow one user setting.
                boolean pushvoice = CommonPrefs.getPushVoiceModel(instance);
                boolean pushvibrate = CommonPrefs.getPushVibrateModel(instance);
                int defaultVal = Notification.DEFAULT_LIGHTS;
                if (pushvoice && pushvibrate) {
                    defaultVal = Notification.DEFAULT_ALL;
                } else if (pushvoice) {
                    defaultVal = Notification.DEFAULT_SOUND;
                } else if (pushvibrate) {
                    defaultVal = Notification.DEFAULT_VIBRATE;
                }
                android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(instance);
                builder.setAutoCancel(true);
                builder.setDefaults(defaultVal);
                builder.setContentTitle(msg.title);
                builder.setContentText(msg.text);
                builder.setSmallIcon(R.drawable.small_logo_icon);
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                Notification notification = builder.build();
                // The expanded view is added only when extras exist, are non-empty and objType
                // parses to 1000; any other message keeps the plain title-and-text notification.
                Map<String, String> extra = msg.extra;
                if (extra != null) {
                    if (extra.size() > 0) {
                        String objType = extra.get("objType");
                        String text = msg.text;
                        String version = extra.get("version");
                        int objTypeInt = 0;
                        try {
                            objTypeInt = Integer.parseInt(objType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (objTypeInt == 1000) {//新バージョン通知は拡張レイアウトで表示
                            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_new_version_layout);
                            // The app name is joined with "V%s版本" and the version fills %s; if the
                            // extras have no version key the text reads "Vnull版本".
                            views.setTextViewText(R.id.version_tv, String.format(getResources().getString(R.string.app_name) + "V%s版本", version));
                            // Turns the two-character sequence backslash-n in the pushed text into
                            // real line breaks, so "a\nb" sent as literal text shows on two lines;
                            // a null text is passed through unchanged.
                            views.setTextViewText(R.id.dialog_update_content_tv, text != null ? text.replace("\\n", "\n") : text);
                            notification.bigContentView = views;
                        }
                    }
                }

                return notification;
            }
        };
        pushAgent.setMessageHandler(messageHandler);
        // Called after both handlers are registered so the first delivered message already uses
        // them.
        pushAgent.enable();
    }

    private void initUploadManager() {
        // A single UploadManager is kept for the whole process and handed out through
        // getUploadManager.
        uploadManager = new UploadManager();
    }

    private void initImageLoader() {
        // A quarter of the heap limit, with a 5 MiB floor: a 64 MiB heap gives 16 MiB, while a 16
        // MiB heap gives 4 MiB, which is raised to 5,242,880 bytes.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 4);
        memoryCacheSize = Math.max(memoryCacheSize, 5 * 1024 * 1024);

        // Three loader threads just below normal priority; LIFO order loads the most recently
        // requested images first, and disk cache files are named by MD5 of the image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)
                .memoryCache(new LruMemoryCache(memoryCacheSize))
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);
    }

    // 現在のプロセス名を取得する（見つからなければnull）
    public static String getProcessName(Context context) {
        // Matches this process's pid against the running app processes and returns the first
        // matching name, or null when none matches.
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            if (info.pid == pid) {
                processName = info.processName;
                break;
            }
        }
        return processName;
    }
}

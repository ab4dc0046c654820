/*
 * Hosts a RongIM chat for one conversation, named by the intent URI's targetId query parameter and
 * by its last path segment, which names the ConversationType. shouldInit parses both before
 * createFragment builds the fragment, and onNewIntent parses them again to point the same fragment
 * at another chat. loadData installs click handling, reconnects when needed and, for groups, loads
 * the group details that portrait clicks use. The notification status is read on every resume and
 * shown in the toolbar and in the popup's second item, which also flips it. Group chats close on a
 * dismiss or quit broadcast for their own group.
 */
package com.velnorel.youbiquan.ui.im;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velnorel.base.model.ImageModel;
import com.velnorel.base.ui.ShowPicsActivity;
import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.common.utils.StringUtils;
import com.velnorel.youbiquan.ui.group.GroupDetailActivity;
import com.velnorel.youbiquan.ui.user.UserProfilesActivity;
import com.velnorel.youbiquan.widget.TitlePromptView;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.user.bean.BizUserGroup;

import app.api2.GroupApi;

import app.im.ImConnector;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.login.LoginManager;

import app.popup.ListPopupMenu;
import com.velnorel.base.view.MenuPopupItem;

import app.prefs.UserPrefs;

import app.support.ChatInputProviders;
import app.support.CopyReportDialog;
import app.support.DeepLinkRouter;
import app.support.PromptBroadcastController;

import app.util.DialogFactory;
import app.util.LongUtils;
import app.util.NumberFormatter;
import app.util.PermissionHelper;
import app.util.ToastUtil;
import app.util.ViewHelper;

public class ConversationActivity extends BaseFragmentContainerActivity {
    /**
     * Conversation id exactly as read from the URI; every RongIM call and URI rebuild uses this
     * string.
     */
    private String targetId;
    private String title;
    private Conversation.ConversationType conversationType;
    private ListPopupMenu moreMenu;
    /**
     * Local copy of the notification status, set only by applyNotificationStatus;
     * toggleDoNotDisturb requests its opposite, and initMoreMenu picks item 1's label from it.
     */
    private boolean doNotDisturb;
    /**
     * Null until loadGroupInfo gets a successful response, and reset to null when onNewIntent
     * switches conversation.
     */
    private BizUserGroup groupInfo;
    /**
     * Numeric form of targetId for group and profile screens; stays 0 when targetId does not parse
     * as a long.
     */
    private long targetLongId;
    private PromptBroadcastController permissionPrompt;
    private TitlePromptView titlePromptView;

    @Override
    protected int getLayoutId() {
        return R.layout.rongc_layout_activity_container;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshNotificationStatus();
    }

    private void refreshNotificationStatus() {
        // When the client is unavailable nothing is read, and the toolbar keeps its previous
        // state.
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {

            RongIM.getInstance().getRongIMClient()
                    .getConversationNotificationStatus(conversationType,
                            targetId, new RongIMClient.ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            applyNotificationStatus((Conversation.ConversationNotificationStatus) o);
                        }

                        // Errors are ignored, leaving doNotDisturb and the toolbar unchanged.
                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
        }
    }

    /**
     * Reuses this screen for another conversation by pointing the existing fragment at a URI built
     * the same way as in createFragment. targetId, targetLongId and conversationType are refreshed
     * here, and a group chat's details are loaded again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getData() != null) {
            targetId = intent.getData().getQueryParameter("targetId");
            // Reset first so that a non-numeric id yields 0 rather than keeping the previous
            // conversation's number.
            targetLongId = 0L;
            try {
                targetLongId = Long.parseLong(targetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so that portrait clicks in the new chat do not use the previous group's
            // creator while the new details load.
            groupInfo = null;
            // Same rule as in shouldInit: a path ending in "group" becomes GROUP, and a segment
            // that names no type makes valueOf throw.
            conversationType = Conversation.ConversationType.valueOf(intent
                    .getData().getLastPathSegment()
                    .toUpperCase(Locale.getDefault()));
            if (conversationType == Conversation.ConversationType.GROUP) {
                loadGroupInfo("network_else_cache");
            }
            // The fragment made by createFragment is reused and given the new URI rather than
            // being replaced.
            ConversationFragment conversationFragment = (ConversationFragment) getSupportFragmentManager()
                    .findFragmentById(io.rong.imkit.R.id.container);
            conversationFragment
                    .setUri(Uri.parse("rong://" + getApplicationInfo().packageName)
                            .buildUpon()
                            .appendPath("conversation")
                            .appendPath(conversationType.getName().toLowerCase())
                            .appendQueryParameter("targetId", targetId).build());
        }
    }

    private void applyNotificationStatus(Conversation.ConversationNotificationStatus notificationStatus) {
        // Any status other than DO_NOT_DISTURB is treated as notifying.
        if (notificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
            doNotDisturb = true;
            // Puts the shield drawable in the third slot with 5 dp padding; the else branch passes
            // all zeros to remove it.
            toolbar.setCompoundDrawables(0, 0, R.drawable.chat_shield_msg_icon, 0, DensityUtils.dpToPx(activity, 5.0F));

            // 修改弹出框的选项的文案
            if (moreMenu != null) {
                // Position 1 is the second item built in initMoreMenu; if the menu does not exist
                // yet, initMoreMenu takes the label from doNotDisturb instead.
                moreMenu.updateItem(1, R.drawable.group_pop_shinld_msg_icon, "取消屏蔽");
            }
        } else {
            doNotDisturb = false;
            toolbar.setCompoundDrawables(0, 0, 0, 0, DensityUtils.dpToPx(activity, 5.0F));
            if (moreMenu != null) {
                moreMenu.updateItem(1, R.drawable.group_pop_shinld_msg_icon, "屏蔽消息");
            }
        }
    }

    @Override
    protected boolean shouldInit() {
        targetId = getIntent().getData().getQueryParameter("targetId");

        try {
            // A non-numeric id is only logged, and targetLongId keeps its default of 0.
            targetLongId = Long.parseLong(targetId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        conversationType = Conversation.ConversationType.valueOf(getIntent()
                .getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
        // Always true; a bad URI fails by throwing above rather than by returning false.
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        titlePromptView = (TitlePromptView) findViewById(R.id.titlePromptView);
        // The receivers are registered here and unregistered in onDestroy.
        permissionPrompt = new PromptBroadcastController(this, titlePromptView);
        permissionPrompt.registerReceivers();
        // Asks for the three permissions with request code 110; the callback maps each permission
        // to its message and returns null for any other permission.
        requestPermissions(new PermissionHelper.PermissionPrompt() {
            @Override
            public String getPrompt(String permission) {
                String messageTip = null;
                switch (permission) {
                    case Manifest.permission.RECORD_AUDIO:
                        messageTip = "由于获取不了录制音频权限，无法正常使用邮币圈语音聊天";
                        break;
                    case Manifest.permission.CAMERA:
                        messageTip = "由于获取不了相机权限，无法正常使用邮币圈拍照上传图片功能";
                        break;
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        messageTip = "由于获取不了存储空间权限，邮币圈无法上传图片";
                        break;
                }
                return messageTip;
            }
        }, 110, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public Fragment createFragment() {
        ConversationFragment fragment = new ConversationFragment();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).build();
        fragment.setUri(uri);
        return fragment;
    }

    @Override
    protected void loadData() {
        setConversationListeners();

        /**
         * 处理push通知进入的请求
         */
        handlePushIntent(getIntent());

        // Only GROUP chats fetch details, so groupInfo stays null in private chats.
        if (conversationType == Conversation.ConversationType.GROUP) {
            loadGroupInfo("network_else_cache");
        }
    }

    private void loadGroupInfo(String cachePolicy) {
        // Passes targetLongId, which is 0 when targetId was not numeric.
        GroupApi.getGroupDetail(this, targetLongId, cachePolicy,
                new ResponseCallback() {

                    @Override
                    protected void onSuccess(Object response) {
                        handleResponse((DataResponse<BizUserGroup>) response);
                    }

                    protected void handleResponse(DataResponse<BizUserGroup> response) {
                        // A failed response leaves groupInfo as it was, so portrait clicks fall
                        // back to the plain profile.
                        if (response.success()) {
                            groupInfo = response.getData();
                        }
                    }
                });
    }

    private void handlePushIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            // A rong URI with a push parameter is a notification tap; only push=true reports the
            // pushId and connects, and any other value does nothing.
            if (intent.getData().getScheme().equals("rong")
                    && intent.getData().getQueryParameter("push") != null) {
                // 通过intent.getData().getQueryParameter("push") 为true，判断是否是push消息
                if (intent.getData().getQueryParameter("push").equals("true")) {
                    String id = intent.getData().getQueryParameter("pushId");
                    RongIM.getInstance().getRongIMClient();
                    // 将收到push消息的状态通知到服务器
                    RongIMClientWrapper.recordNotificationEvent(id);
                    checkPermissionsThenConnect();
                }
            } else if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null
                    || !RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.equals(RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus())) {
                // 未连接时重新连接
                checkPermissionsThenConnect();
            }
        }
    }

    private void checkPermissionsThenConnect() {
        // Connects at once when loginWithListener returns true; otherwise the listener connects
        // after a later login succeeds.
        boolean loggedIn = LoginManager.getInstance().loginWithListener(this, new LoginManager.LoginListener() {
            @Override
            public void onLoginSuccess(boolean fromNetwork) {
                connectToRongCloud();
            }
        });

        if (loggedIn) {
            /**
             * 建立与服务器的连接
             */
            connectToRongCloud();
        }
    }

    private void connectToRongCloud() {
        // The token saved under pref_rc_token is passed to RongIM.connect as it is.
        String token = UserPrefs.getString(this, "pref_rc_token");
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                // Input providers are set up again after each successful connection.
                ChatInputProviders.setupChatInputProviders();
            }

            @Override
            public void onTokenIncorrect() {
                // A bad token or a connection error is only logged, and the screen stays open
                // without a connection.
                LogUtils.e("---onTokenIncorrect---");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtils.e("---onError--" + errorCode);
            }
        });
    }

    private void setConversationListeners() {
        ChatInputProviders.setupChatInputProviders();

        // The handlers read this activity's own fields, such as conversationType, groupInfo and
        // targetLongId, rather than the callback arguments.
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                long userId = 0L;
                try {
                    // A null or non-numeric id is swallowed and leaves userId at 0, so no profile
                    // opens.
                    userId = StringUtils.toLong(userInfo.getUserId());
                } catch (Exception e) {
                }

                // No profile opens for ids that ImConnector.isServiceUser accepts.
                if (userId > 0 && !ImConnector.isServiceUser(userId)) {
                    if (ConversationActivity.this.conversationType == Conversation.ConversationType.PRIVATE) {
                        UserProfilesActivity.startWithType(activity, 1, userId, false);
                    } else if (ConversationActivity.this.conversationType == Conversation.ConversationType.GROUP) {

                        // With loaded details the profile opens as a group member and is told
                        // whether the current user created the group; without them it opens the
                        // plain profile.
                        if (groupInfo != null && groupInfo.getUserGroup() != null) {
                            UserProfilesActivity.startInGroup(activity, UserProfilesActivity.TYPE_GROUP_MEMBER, userId, targetLongId,
                                    UserPrefs.isCurrentUser(activity, LongUtils.longOrZero(groupInfo.getUserGroup().getCreatorid())));
                        } else {
                            UserProfilesActivity.startWithFlags(activity, userId, false);
                        }
                    } else {
                        UserProfilesActivity.startWithFlags(activity, userId, false);
                    }
                }

                // Returns true for every portrait click, even when no screen was opened.
                return true;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                if (message == null) {
                    return false;
                }

                if (message.getContent() instanceof ImageMessage) {
                    /**
                     * 预览大图
                     */
                    if (((ImageMessage) message.getContent()).getThumUri() != null && ((ImageMessage) message.getContent()).getRemoteUri() != null) {
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        ImageModel imageModel = new ImageModel();
                        imageModel.setThumbnaiUrl(((ImageMessage) message.getContent()).getThumUri().toString());
                        imageModel.setUrl(((ImageMessage) message.getContent()).getRemoteUri().toString());
                        ShowPicsActivity.startWithModel(activity, imageModel, new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight()));
                    }
                    // Any image message click returns true, whether or not the viewer opened.
                    return true;
                } else if (message.getContent() instanceof TextMessage) {
                    String extra = ((TextMessage) message.getContent()).getExtra();
                    if (TextUtils.isEmpty(extra)) {
                        return false;
                    }

                    try {
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        // For Map<String, Object>, Gson reads JSON numbers as Double, hence the
                        // cast below; for example {"objType":3,"objId":"88"} dispatches type 3
                        // with id "88".
                        Map<String, Object> map = gson.fromJson(extra, new TypeToken<Map<String, Object>>() {
                        }.getType());
                        if (map != null && map.containsKey("objType")
                                && map.containsKey("objId")) {

                            Double doubleType = (Double) map.get("objType");

                            // A non-string objId or any parse error throws and is caught, so the
                            // click is ignored.
                            String objId = (String) map.get("objId");

                            if (doubleType != null
                                    && !TextUtils.isEmpty(objId)) {
                                DeepLinkRouter.dispatchSimple(activity, (int) NumberFormatter.valueOrZero(doubleType), objId);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // Text clicks return false even after a dispatch.
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();

        // The title comes from the URI's title parameter, with a fixed fallback when it is absent
        // or empty.
        title = getIntent().getData()
                .getQueryParameter("title");
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitleText(title);
        } else {
            toolbar.setTitleText("聊天");
        }

        // Group chats get the popup menu item, and every other type gets the chat info item.
        if (conversationType == Conversation.ConversationType.GROUP) {
            toolbar.inflateMenu(R.menu.menu_group_conversation);
        } else {
            toolbar.inflateMenu(R.menu.menu_conversation);
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The chat info item opens ChatDetailActivity for targetLongId, and the group item
                // shows or hides the popup; the method always returns false.
                if (item.getItemId() == R.id.menu_chat_info) {
                    /**
                     * 聊天信息界面
                     */
                    ChatDetailActivity.start(activity, targetLongId);
                } else if (item.getItemId() == R.id.menu_group_chat_info) {
                    showMoreMenu();
                }
                return false;
            }
        });
    }

    private void showMoreMenu() {
        // Builds the menu only on first use; later calls reuse it.
        initMoreMenu();

        if (moreMenu.isShowing()) {
            moreMenu.dismiss();
        } else {
            View targetView = toolbar.findViewById(R.id.menu_group_chat_info);

            /**
             * 计算PopWindow偏移
             */
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) moreMenu.getUpArrow().getLayoutParams();
            // Centres the arrow on the anchor item: an arrow 20 px wide with a 12 px right margin
            // under a 48 px item gives 10 + 12 − 24 = −2 px.
            int offset = moreMenu.getArrowWidth() / 2 + layoutParams.rightMargin;
            offset -= targetView.getWidth() / 2;

            // Drawn 30 px above the normal drop-down position with gravity 5, the value of
            // Gravity.RIGHT.
            PopupWindowCompat.showAsDropDown(moreMenu, targetView, offset, -30, 5);
        }
    }

    private void initMoreMenu() {
        if (moreMenu == null) {
            List<MenuPopupItem> menuItem2List = new ArrayList<>();

            MenuPopupItem item = new MenuPopupItem();
            item.setTitle("圈子信息");
            item.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.group_pop_detail_icon));
            menuItem2List.add(item);

            item = new MenuPopupItem();
            // The label follows doNotDisturb when the menu is built; later changes come through
            // applyNotificationStatus.
            item.setTitle(doNotDisturb ? "取消屏蔽" : "屏蔽消息");
            item.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.group_pop_shinld_msg_icon));
            menuItem2List.add(item);

            item = new MenuPopupItem();
            item.setTitle("清空聊天");
            item.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.group_pop_delete_icon));
            menuItem2List.add(item);

            item = new MenuPopupItem();
            item.setTitle("举报圈子");
            item.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.group_pop_report_icon));
            menuItem2List.add(item);

            moreMenu = new ListPopupMenu<MenuPopupItem>(activity, menuItem2List, R.drawable.pop_window_arrow, R.drawable.pop_window_bg, false, DensityUtils.dpToPx(this, 12.0F));
            moreMenu.setOnItemClickListener(new ListPopupMenu.OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // Positions follow the insertion order above: 0 group detail, 1 notification
                    // toggle, 2 clear history, 3 report.
                    switch (pos) {
                        case 0:
                            /**
                             * 查看圈子详情
                             */
                            GroupDetailActivity.launch(activity, 1, targetLongId);
                            break;
                        case 1:
                            toggleDoNotDisturb();
                            break;
                        case 2:
                            /**
                             * 删除聊天记录
                             */
                            DialogFactory.newAlertDialogBuilder(activity)
                                    .setMessage("确定删除聊天记录吗？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // History is deleted only from the positive button;
                                            // the negative button just closes the dialog.
                                            clearChatHistory();
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .show();
                            break;
                        case 3:
                            /**
                             * 举报
                             */
                            CopyReportDialog.showReportReasons(activity, new CopyReportDialog.ReasonSelectedListener() {
                                @Override
                                public void onReasonSelected(int reason) {
                                    // A report is sent only with a non-empty targetId, with code
                                    // 30 for groups and 40 for private chats; other types send
                                    // nothing.
                                    if (!TextUtils.isEmpty(targetId)) {
                                        if (conversationType == Conversation.ConversationType.GROUP) {
                                            ViewHelper.reportContent(activity, 30, targetId, reason, tipDialog);
                                        } else if (conversationType == Conversation.ConversationType.PRIVATE) {
                                            ViewHelper.reportContent(activity, 40, targetId, reason, tipDialog);
                                        }
                                    }
                                }
                            });
                            break;
                    }
                }
            });
        }
    }

    private void clearChatHistory() {
        // Without a client nothing is cleared and no message is shown.
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            RongIM.getInstance().getRongIMClient().clearMessages(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    // Success shows in the tip dialog, and failure shows as a short toast.
                    tipDialog.setTipsWithIcon("清除聊天记录成功", R.drawable.app_tips_dialog_success_icon);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    ToastUtil.showShortToast(activity, "清除聊天记录失败");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receivers registered in initView; the null check covers a destroy before
        // initView ran.
        if (permissionPrompt != null) {
            permissionPrompt.unregisterReceivers();
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        try {
            // Reads the type from the intent rather than from the field; only GROUP adds the
            // dismiss and quit actions, and any parse failure returns false, so no receiver is
            // registered.
            if (Conversation.ConversationType.valueOf(getIntent().getData().getLastPathSegment().toUpperCase(Locale.getDefault())) == Conversation.ConversationType.GROUP) {
                intentFilter.addAction("action_dismiss_group");
                intentFilter.addAction("action_quit_group");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_dismiss_group":
            case "action_quit_group":
                // Finishes only when the broadcast's group id equals targetLongId; a missing extra
                // reads as 0.
                long groupId = intent.getLongExtra("tag_group_id", 0L);
                if (targetLongId == groupId) {
                    /**
                     * 退出此页面
                     */
                    finish();
                }
                break;
        }
    }

    private void toggleDoNotDisturb() {
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            // Asks for the opposite of the cached flag; the toolbar and menu change only when the
            // callback returns the new status.
            Conversation.ConversationNotificationStatus status = doNotDisturb ?
                    Conversation.ConversationNotificationStatus.NOTIFY :
                    Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;

            RongIM.getInstance().getRongIMClient()
                    .setConversationNotificationStatus(conversationType, targetId,
                            status, new RongIMClient.ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            applyNotificationStatus((Conversation.ConversationNotificationStatus) o);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            // On failure the flag, toolbar and menu stay as they were.
                            ToastUtil.showShortToast(activity, "设置失败");
                        }
                    });
        }
    }
}

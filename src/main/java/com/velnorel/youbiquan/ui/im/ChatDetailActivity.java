/*
 * Settings page for one private chat, identified by the uid extra. It shows the other user's
 * avatar and name, a do-not-disturb toggle, blacklist and report actions, and a way to clear the
 * message history. User details come from the user cache, or from the API on a miss. Notification
 * and blacklist state are read from and written to the RongIM client, and each such call first
 * checks that RongIM and its client exist and skips the call if either is missing. A login-success
 * broadcast reads the IM state again.
 */
package com.velnorel.youbiquan.ui.im;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.PersonHeadImageView;
import com.velnorel.youbiquan.ui.user.UserProfilesActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.user.bean.BizUser;
import com.zx.datamodels.user.bean.entity.User;

import app.im.ImConnector;

import app.inject.ViewInjector;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import app.login.LoginManager;

import app.support.CopyReportDialog;

import app.cache2.UserCacheManager;

import api.ApiEndpoints;

import app.util.DialogFactory;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.util.ToastUtil;
import app.util.ViewHelper;

public class ChatDetailActivity extends SwipeBackActivity {
    @ViewInject(R.id.user_avatar_iv)
    private PersonHeadImageView avatarView;

    @ViewInject(R.id.user_name_tv)
    private TextView nameView;

    @ViewInject(R.id.msg_prompt_toggle_layout)
    private View msgPromptToggleLayout;

    @ViewInject(R.id.msg_prompt_toggle)
    private ToggleButton msgPromptToggle;

    @ViewInject(R.id.addToBlackListDivider)
    private View addToBlackListDivider;

    @ViewInject(R.id.addToBlackListBtn)
    private TextView addToBlackListBtn;

    @ViewInject(R.id.reportDivider)
    private View reportDivider;

    @ViewInject(R.id.reportBtn)
    private View reportBtn;

    @ViewInject(R.id.clean_chat_records)
    private View cleanChatRecords;

    /**
     * Id of the other user, 0 when the extra is missing. The profile link and the report callback
     * act only when it is positive.
     */
    private long uid;

    /**
     * Mirrors the IM blacklist state for uid. It stays false until getBlacklistStatus answers, and
     * it picks which confirmation toggleBlacklist shows.
     */
    private boolean inBlacklist;

    /**
     * Null until the cache or the network supplies a user; the clear-records dialog falls back to
     * a generic title while it is null.
     */
    private User user;

    public static void start(Context context, long uid) {
        Intent intent = new Intent(context, ChatDetailActivity.class);
        intent.putExtra("extra_uid", uid);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_detail;
    }

    @Override
    protected boolean shouldInit() {
        uid = getIntent().getLongExtra("extra_uid", 0);
        return true;
    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);
    }

    @Override
    protected void initListeners() {
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        msgPromptToggleLayout.setOnClickListener(this);
        addToBlackListBtn.setOnClickListener(this);
        reportBtn.setOnClickListener(this);
        cleanChatRecords.setOnClickListener(this);
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitleText("聊天详情");
    }

    @Override
    protected void loadData() {
        // The two loads are independent, so profile rendering and IM state can arrive in either
        // order.
        loadUserInfo();
        loadConversationStatus();
    }

    private void loadUserInfo() {
        // A cache hit assigns the field, as the network path does, and the clear-records dialog
        // reads that field for its title.
        user = UserCacheManager.getInstance().loadUser(String.valueOf(uid));
        if (user != null) {
            renderUser(user);
        } else {
            // Reached only on a cache miss; the callback writes both the field and the views.
            ApiEndpoints.getUserInfo(this, uid, "cache_then_network_2", new ResponseCallback() {
                @Override
                protected void onSuccess(Object data) {
                    handleResponse((DataResponse) data);
                }

                protected void handleResponse(DataResponse<BizUser> response) {
                    if (response.success()) {
                        BizUser bizUser = response.getData();
                        // A successful response with no BizUser, or no inner User, leaves the
                        // field and the views untouched.
                        if (bizUser != null && bizUser.getUser() != null) {
                            ChatDetailActivity.this.user = bizUser.getUser();
                            renderUser(ChatDetailActivity.this.user);
                        }
                    }
                }
            });
        }
    }

    private void renderUser(User user) {
        avatarView.loadImage(ViewHelper.toAvatarUrl(user.getAvatar()), ViewHelper.isSpecialUser(user));
        nameView.setText(user.getUserName());

        // Service users cannot be blacklisted or reported here, so both buttons and their dividers
        // are hidden. Other users get all four set visible again, so a re-render after a change
        // restores them.
        if (ImConnector.isServiceUser(LongUtils.longOrZero(user.getUserId()))) {
            addToBlackListDivider.setVisibility(View.GONE);
            reportDivider.setVisibility(View.GONE);
            addToBlackListBtn.setVisibility(View.GONE);
            reportBtn.setVisibility(View.GONE);
        } else {
            addToBlackListDivider.setVisibility(View.VISIBLE);
            reportDivider.setVisibility(View.VISIBLE);
            addToBlackListBtn.setVisibility(View.VISIBLE);
            reportBtn.setVisibility(View.VISIBLE);
        }
    }

    private void loadConversationStatus() {
        // If IM is not ready, the toggle and the blacklist button keep their defaults until a
        // later login-success broadcast calls this again.
        if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
            return;
        }
        // The conversation is looked up as PRIVATE, with the uid as a string for its target id,
        // the same key every other IM call here uses.
        RongIM.getInstance().getRongIMClient().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, String.valueOf(uid), new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                applyNotificationStatus((Conversation.ConversationNotificationStatus) o);
            }

            public void applyNotificationStatus(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                // Only DO_NOT_DISTURB checks the toggle; any other status unchecks it.
                if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                    msgPromptToggle.setChecked(true);
                } else {
                    msgPromptToggle.setChecked(false);
                }
            }

            // Errors leave the toggle as it was.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });

        RongIM.getInstance().getRongIMClient().getBlacklistStatus(String.valueOf(uid), new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                applyBlacklistStatus((RongIMClient.BlacklistStatus) o);

            }

            public void applyBlacklistStatus(RongIMClient.BlacklistStatus blacklistStatus) {
                // The label and inBlacklist change together, so the next tap offers the opposite
                // action.
                if (blacklistStatus == RongIMClient.BlacklistStatus.IN_BLACK_LIST) {
                    addToBlackListBtn.setText("移除黑名单");
                    inBlacklist = true;
                } else {
                    addToBlackListBtn.setText("加入黑名单");
                    inBlacklist = false;
                }

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_login_success":
                // Only the IM state is reloaded after login; the user details are not fetched
                // again.
                loadConversationStatus();
                break;
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        intentFilter.addAction("action_login_success");
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_avatar_iv:
            case R.id.user_name_tv:
                // The profile opens only for a positive uid that is not a service user.
                if (uid > 0 && !ImConnector.isServiceUser(uid)) {
                    UserProfilesActivity.start(this, uid);
                }
                break;
            case R.id.msg_prompt_toggle_layout:
                // Runs only when login(this) returns true. The toggle is flipped before the
                // request, so updateNotificationStatus reads the new state and must undo the flip
                // if the change fails.
                if (LoginManager.getInstance().login(this)) {
                    msgPromptToggle.setChecked(!msgPromptToggle.isChecked());
                    updateNotificationStatus();
                }

                break;
            case R.id.addToBlackListBtn:
                if (LoginManager.getInstance().login(this)) {
                    toggleBlacklist();
                }

                break;
            case R.id.reportBtn:
                // The report is sent after a reason is picked, and only when uid is positive.
                CopyReportDialog.showReportReasons(activity, new CopyReportDialog.ReasonSelectedListener() {
                    @Override
                    public void onReasonSelected(int reason) {
                        if (uid > 0) {
                            ViewHelper.reportContent(activity, 40, String.valueOf(uid), reason, tipDialog);
                        }
                    }
                });
                break;
            case R.id.clean_chat_records:
                String title = "";
                // The user's name goes into the question only when a user is loaded and has a
                // non-empty name.
                if (user != null && !TextUtils.isEmpty(user.getUserName())) {
                    title = "确定删除和" + user.getUserName() + "的聊天记录吗？";
                } else {
                    title = "确定删除聊天记录吗？";
                }

                DialogFactory.newAlertDialogBuilder(this)
                        .setMessage(title).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearChatRecords();
                            }
                        })
                        .setNegativeButton("取消", null).show();

                break;
        }
    }

    private void clearChatRecords() {
        // With no IM client, the confirmed clear does nothing and shows no tip.
        if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
            return;
        }
        RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.PRIVATE, String.valueOf(uid), new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                onClearResult((Boolean) o);
            }

            public void onClearResult(Boolean bool) {
                // Success shows a tip with an icon, while an error shows a short toast instead.
                tipDialog.setTipsWithIcon("清除聊天记录成功", R.drawable.app_tips_dialog_success_icon);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ToastUtil.showShortToast(activity, "清除聊天记录失败");
            }
        });
    }

    private void toggleBlacklist() {
        // Each branch asks for confirmation first. Only the positive button runs the IM call, and
        // the negative button just closes the dialog.
        if (inBlacklist) {
            DialogFactory
                    .newAlertDialogBuilder(this)
                    .setMessage("确定移出黑名单吗？")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    removeFromBlacklist();
                                }
                            })
                    .setNegativeButton("取消", null).show();
        } else {
            DialogFactory
                    .newAlertDialogBuilder(this)
                    .setMessage("确定加入黑名单吗？")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    addToBlacklist();
                                }
                            })
                    .setNegativeButton("取消", null).show();
        }
    }

    private void removeFromBlacklist() {
        if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
            return;
        }
        // The loading tip appears only after the IM check passes.
        tipDialog.showLoading("取消拉黑中..");
        RongIM.getInstance().getRongIMClient().removeFromBlacklist(String.valueOf(uid), new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                // State and label change only on success, so after an error the tip shows failure
                // and the old state remains.
                inBlacklist = false;
                addToBlackListBtn.setText("加入黑名单");
                tipDialog.showSuccess("取消拉黑成功");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                tipDialog.showError("取消拉黑失败");
            }
        });
    }

    private void addToBlacklist() {
        if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
            return;
        }
        tipDialog.showLoading("拉黑中..");
        RongIM.getInstance().getRongIMClient().addToBlacklist(String.valueOf(uid), new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                // Mirrors removeFromBlacklist, setting the flag and the label to the blacklisted
                // side.
                inBlacklist = true;
                addToBlackListBtn.setText("移除黑名单");
                tipDialog.showSuccess("拉黑成功");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                tipDialog.showError("拉黑失败");
            }
        });

    }

    private void updateNotificationStatus() {
        if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
            // onClick has already flipped the toggle, so it is flipped back here to match the
            // unchanged status.
            msgPromptToggle.setChecked(!msgPromptToggle.isChecked());
            return;
        }
        // Checked means DO_NOT_DISTURB and unchecked means NOTIFY, the same mapping
        // loadConversationStatus uses when reading.
        Conversation.ConversationNotificationStatus status = Conversation.ConversationNotificationStatus.NOTIFY;
        if (msgPromptToggle.isChecked()) {
            status = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        }

        RongIM.getInstance().getRongIMClient().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE, String.valueOf(uid), status, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                applyNotificationStatus((Conversation.ConversationNotificationStatus) o);
            }

            // On success the toggle keeps the state onClick gave it, so nothing is applied here.
            public void applyNotificationStatus(Conversation.ConversationNotificationStatus status) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ToastUtil.showShortToast(activity, "设置失败");
                // Flips the toggle back, undoing the flip from onClick so it again shows the
                // status that was not changed.
                msgPromptToggle.setChecked(!msgPromptToggle.isChecked());
            }
        });
    }
}

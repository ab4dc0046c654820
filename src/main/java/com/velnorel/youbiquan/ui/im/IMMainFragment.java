package com.velnorel.youbiquan.ui.im;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.youbiquan.app.CustomApplication;
import com.velnorel.youbiquan.widget.TitlePromptView;

import app.dialog.BottomButtonDialog;
import app.im.ImConnector;
import app.support.PromptBroadcastController;
import app.util.ResourceUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

/**
 * <pre>
 * 融云聊天
 * </pre>
 */
public class IMMainFragment extends BaseFragment {
    /**
     * Registers broadcast receivers for the title prompt in findViews; it is kept in a field so
     * onDestroy can unregister them.
     */
    private PromptBroadcastController presenter;
    private TitlePromptView titlePromptView;
    private FrameLayout container;

    public static IMMainFragment newInstance() {
        return new IMMainFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_im;
    }

    @Override
    protected void findViews() {
        // Looked up with the SDK's container id, the same id the child transaction below targets.
        this.container = (FrameLayout) rootView.findViewById(io.rong.imkit.R.id.container);

        // Which conversation types the list shows, and how it shows them, comes only from the Uri
        // set below.
        ConversationListFragment conversationFrg = new ConversationListFragment();
        // The authority is the app's package name, and each conversation type added as a query
        // parameter with "false" is listed as separate, unaggregated conversations.
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")//设置私聊会话是否聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//群组
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                .build();

        conversationFrg.setUri(uri);

        // The child fragment manager ties the list fragment's lifecycle to this fragment rather
        // than to the activity.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace rather than add, so running findViews again swaps out an earlier list fragment
        // in the container instead of stacking a second one.
        fragmentTransaction.replace(io.rong.imkit.R.id.container, conversationFrg);
        fragmentTransaction.commit();

        // 置顶的用户id暴力处理
        RongIMClient.getInstance()
                .setConversationToTop(Conversation.ConversationType.PRIVATE, "1004", true, null);
        
        // Nothing here observes the results, since the callbacks are null. These calls run on
        // every findViews, so an id that a user unpinned through the long-press menu is pinned
        // again the next time.
        RongIMClient.getInstance()
                .setConversationToTop(Conversation.ConversationType.PRIVATE,
                                      "1005",
                                      true,
                                      null);

        RongIMClient.getInstance()
                .setConversationToTop(Conversation.ConversationType.PRIVATE, "1007", true, null);

        RongIMClient.getInstance()
                .setConversationToTop(Conversation.ConversationType.PRIVATE,
                                      "1008",
                                      true,
                                      null);

        RongIMClient.getInstance()
                .setConversationToTop(Conversation.ConversationType.PRIVATE,
                                      "1009",
                                      true,
                                      null);

        RongIMClient.getInstance()
                .setConversationToTop(Conversation.ConversationType.PRIVATE, "1063", true, null);

        // The listener is set on the RongIM class, not on this fragment's list, so it applies to
        // conversation lists in general while it is set.
        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            @Override
            public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
                // Returning false does not consume the tap, which leaves it to the SDK's own
                // handling.
                return false;
            }
            
            @Override
            public boolean onConversationLongClick(Context context, View view,
                                                   UIConversation uiConversation) {
                showConversationOptions(uiConversation);
                // Returning true consumes the long press, so only this fragment's menu reacts.
                return true;
            }
        });

        titlePromptView = (TitlePromptView) rootView.findViewById(R.id.titlePromptView);
        // Created each time views are found; its receivers are registered immediately and removed
        // only in onDestroy.
        presenter = new PromptBroadcastController(getActivity(), titlePromptView);
        presenter.registerReceivers();
        if (CustomApplication.getInstance()
                             .getReady()) {
            titlePromptView.showPromptState(1);
        }
    }

    /**
     * Builds the button list for a long-pressed conversation and maps the tapped position back to
     * an SDK call. For ordinary targets the order is [mark read, pin/unpin, delete]. For a service
     * user the pin button is left out, giving [mark read, delete]. Does nothing when
     * uiConversation is null, and the target id must parse as a long or Long.parseLong throws.
     */
    private void showConversationOptions(final UIConversation uiConversation) {
        if (uiConversation != null) {
            ArrayList<SlideFromBottomDialogButtonModel> buttonData = new ArrayList<>();
            SlideFromBottomDialogButtonModel markReadBtn = new SlideFromBottomDialogButtonModel();
            markReadBtn.setText("标记为已读");
            SlideFromBottomDialogButtonModel settingToTopBtn =
                new SlideFromBottomDialogButtonModel();
            // The label follows the current state, so a pinned conversation offers unpinning.
            if (uiConversation.isTop()) {
                settingToTopBtn.setText("取消置顶会话");
            } else {
                settingToTopBtn.setText("置顶会话");
            }
            SlideFromBottomDialogButtonModel deleteConversationBtn =
                new SlideFromBottomDialogButtonModel();
            deleteConversationBtn.setText("删除会话");
            buttonData.add(markReadBtn);
            // This is the same service-user test as in the click handler below, and the two must
            // stay in step so that positions match the buttons.
            if (!ImConnector.isServiceUser(Long.parseLong(uiConversation.getConversationTargetId()))) {
                buttonData.add(settingToTopBtn);
            }
            buttonData.add(deleteConversationBtn);

            // The dialog title is the conversation's display title, shown in the "common_desc"
            // colour resource.
            final BottomButtonDialog dialog =
                new BottomButtonDialog(getActivity(),
                                       uiConversation.getUIConversationTitle(),
                                       ResourceUtil.getColorResource(getActivity(), "common_desc"),
                                       buttonData);
            dialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {
                @Override
                public void onClickPb(int position) {
                    switch (position) {
                        // Positions index buttonData, not fixed actions.
                        case 0:
                            // 标记为已读
                            RongIM.getInstance()
                                  .getRongIMClient()
                                  .clearMessagesUnreadStatus(uiConversation.getConversationType(),
                                                             uiConversation.getConversationTargetId());
                            break;
                        // Position 1 is a different button per target. For a service user it is
                        // the delete button, because pin was left out, so the conversation is
                        // removed. Otherwise it toggles pinning by passing the negation of
                        // isTop(); for example, isTop() true leads to setConversationToTop(...,
                        // false), which unpins.
                        case 1:
                            // 置顶会话
                            if (ImConnector.isServiceUser(Long.parseLong(uiConversation.getConversationTargetId()))) {
                                // 删除通知
                                    RongIM.getInstance()
                                          .getRongIMClient()
                                          .removeConversation(uiConversation.getConversationType(),
                                                              uiConversation.getConversationTargetId(),
                                                              null);
                                            } else {
                                RongIM.getInstance()
                                      .getRongIMClient()
                                      .setConversationToTop(uiConversation.getConversationType(),
                                                            uiConversation.getConversationTargetId(),
                                                            !uiConversation.isTop(),
                                                            null);
                            }

                            break;
                        // Reachable only for non-service users, whose list has three buttons.
                        case 2:
                            // 删除会话
                                RongIM.getInstance()
                                      .getRongIMClient()
                                      .removeConversation(uiConversation.getConversationType(),
                                                          uiConversation.getConversationTargetId(),
                                                          null);
                            break;
                        default:
                            break;
                    }
                    // The dialog is dismissed after any position, including unknown ones.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void initLayout() {
        // The toolbar field is available only after initToolbar runs, so that call comes first.
        initToolbar();
        toolbar.setTitleText("消息");
        toolbar.inflateMenu(R.menu.menu_im);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_start_a_chat) {
                    StartAChatActivity.start(getActivity());
                }
                // Returning false leaves the menu click unconsumed after the chat screen has been
                // started.
                return false;
            }
        });
    }

    /**
     * No actions are added here; prompt broadcasts go through the PromptBroadcastController
     * instead.
     */
    @Override
    protected void registerActions(IntentFilter filter) {

    }

    @Override
    protected void onBroadcastReceived(Intent intent) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before findViews has created the controller.
        if (presenter != null) {
            presenter.unregisterReceivers();
        }
    }

}

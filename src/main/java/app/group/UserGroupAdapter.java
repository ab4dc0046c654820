/*
 * Lists user groups, each row showing an icon, a name, an intro and a join-or-chat button, and
 * lets a logged-in user join a group from its row. The BaseListAdapter base supplies the items and
 * recycled holders, and bindView fills a holder from a BizUserGroup. That item's in-group flag
 * decides both the button's state and where a row tap leads. joinGroup calls the group API and, on
 * success, sets the flag and refreshes, so the row is bound again as a chat row.
 */
package app.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.widget.text.ForumTextView;
import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.youbiquan.ui.group.GroupDetailActivity;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.user.bean.BizUserGroup;
import com.zx.datamodels.user.bean.entity.Usergroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.ViewHelper;
import app.util.DisplayOptionsFactory;
import app.util.LongUtils;

import app.dialog.TipsDialog;

import app.login.LoginManager;

import app.api2.GroupApi;

import io.rong.imkit.RongIM;

import java.util.Map;
import java.util.Set;

import widget.adapter.BaseListAdapter;

public class UserGroupAdapter extends BaseListAdapter<BizUserGroup, UserGroupAdapter.GroupViewHolder> {

    /**
     * Bit 4 turns on keyword highlighting of group names, and bit 2 hides the join/chat button.
     */
    private int mode;

    /**
     * Each adapter creates one dialog of its own, used for the loading and result tips while
     * joining.
     */
    private TipsDialog tipsDialog;

    public UserGroupAdapter(Context context, int mode) {
        super(context, GroupViewHolder.class);
        this.mode = mode;
        this.tipsDialog = new TipsDialog(context);
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, final BizUserGroup item,
            GroupViewHolder viewHolder) {
        // Items without a group are skipped, so a recycled row keeps what it showed before.
        if (item != null && item.getUserGroup() != null) {
            final Usergroup userGroup = item.getUserGroup();

            // highlight the matched keywords in the group name
            if (((mode & 4) != 0)) {
                // The server's highlight terms for the groupName field are used when present and
                // non-empty; otherwise the adapter's own keywords are used.
                Map<String, Set<String>> highLightField = item.getUserGroup().getHighLightField();
                if (highLightField != null && highLightField.containsKey("groupName") && !CollectionUtils.isEmpty(highLightField.get("groupName"))) {
                    viewHolder.groupName.setHighlightKeyword(highLightField.get("groupName"));
                } else {
                    viewHolder.groupName.setHighlightKeyword(keywords);
                }
            }
            ImageLoader.getInstance().displayImage(ViewHelper.toPhotoUrl(userGroup.getPortraituri()), viewHolder.groupImage,
                    DisplayOptionsFactory.groupRoundOptions(getContext()));
            viewHolder.groupName.setText(userGroup.getGroupname());
            viewHolder.groupIntro.setText(userGroup.getIntroduce());

            if ((mode & 2) != 0) {
                viewHolder.joinButton.setVisibility(View.GONE);
            } else {
                viewHolder.joinButton.setVisibility(View.VISIBLE);
                // A member sees a chat label. The button is made non-clickable and non-focusable
                // so that taps go to the row, whose handler opens the chat.
                if (item.isInGroup()) {
                    viewHolder.joinButton.setText("聊天");
                    viewHolder.joinButton.setBackgroundResource(R.drawable.app_selector_orange_small_round_bg);
                    viewHolder.joinButton.setClickable(false);
                    viewHolder.joinButton.setFocusable(false);
                } else {
                    viewHolder.joinButton.setText("加入");
                    viewHolder.joinButton.setBackgroundResource(R.drawable.selector_green_small_round_bg);
                    // Joining needs login first; when LoginManager.login returns false, no request
                    // is sent.
                    viewHolder.joinButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (LoginManager.getInstance().login(getContext())) {
                                joinGroup(item);
                            }
                        }
                    });
                    // Clickable and focusable are turned back on because a recycled row may have
                    // come from a member's row, where they were off.
                    viewHolder.joinButton.setClickable(true);
                    viewHolder.joinButton.setFocusable(true);
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null && item.getUserGroup() != null) {
                        // Members go straight to the group chat when the chat SDK instance exists.
                        // Everyone else, and members when no chat instance exists, open the group
                        // detail screen, with a missing id falling back to 0.
                        if (item.isInGroup() && RongIM.getInstance() != null) {
                            RongIM.getInstance().startGroupChat(getContext(), LongUtils.formatLongOrZero(item.getUserGroup().getUsergroupid()),
                                    item.getUserGroup().getGroupname());
                        } else {
                            GroupDetailActivity.launch(getContext(), LongUtils.longOrZero(item.getUserGroup().getUsergroupid()),
                                    false);
                        }
                    }
                }
            });
        }
    }

    /**
     * The item and its group must be non-null; bindView checks both before it wires the button
     * that calls this.
     */
    private void joinGroup(final BizUserGroup item) {
        tipsDialog.showLoading("加入中..");
        GroupApi.joinGroup(getContext(), item.getUserGroup().getUsergroupid(), new ResponseCallback() {
            @Override
            protected void onSuccess(Object result) {
                handleResponse((Response) result);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    tipsDialog.showSuccess("加入成功");
                    // Marking the item as joined and redrawing binds the row again with the chat
                    // button, without reloading the list.
                    item.setInGroup(true);
                    notifyDataSetChanged();
                } else {
                    tipsDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipsDialog.showNetworkError();
            }
        });
    }

    /**
     * The fields are found by their annotated ids inside row_group_item, the same layout
     * GroupSectionAdapter inflates for its rows.
     */
    @Layout(R.layout.row_group_item)
    public static class GroupViewHolder {
        @ResourceId(R.id.group_img_iv)
        ImageView groupImage;

        @ResourceId(R.id.group_name_tv)
        ForumTextView groupName;

        @ResourceId(R.id.group_intr_tv)
        TextView groupIntro;

        @ResourceId(R.id.chat_btn)
        TextView joinButton;
    }
}

/*
 * Shows the members of one group as rows of user info, avatar, fan count and signature, and offers
 * a remove button on other members' rows. The BaseListAdapter base holds the items and calls
 * bindView for each row with a holder whose fields come from the ResourceId annotations. Tapping a
 * row opens that member's profile in the group context. Tapping remove calls the group API; on
 * success the member is dropped from the list and a kick-out broadcast is sent.
 */
package app.group;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.widget.PersonHeadImageView;
import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;
import com.velnorel.youbiquan.ui.user.UserProfilesActivity;
import com.velnorel.youbiquan.ui.user.widget.RowUserInfoView;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.user.bean.entity.Groupuser;
import com.zx.datamodels.user.bean.entity.User;

import app.prefs.UserPrefs;

import app.util.ViewHelper;
import app.util.ViewUtils;
import app.util.LongUtils;

import app.dialog.TipsDialog;

import app.api2.GroupApi;

import widget.adapter.BaseListAdapter;

public class GroupUserAdapter extends BaseListAdapter<Groupuser, GroupUserAdapter.UserViewHolder> {
    /**
     * Bit 4 binds the user view together with the search keywords; otherwise the user is bound
     * plainly.
     */
    private int mode;

    private long groupId;
    /**
     * This id is compared with the signed-in user, both to decide whether removal is offered and
     * to set the flag passed to the profile screen.
     */
    private long currentUserId;

    /**
     * The dialog is supplied by the caller and shows the loading, success, failure and
     * network-error tips during a removal.
     */
    private TipsDialog tipsDialog;

    public GroupUserAdapter(Context context, int mode, long groupId, long currentUserId, TipsDialog tipsDialog) {
        super(context, UserViewHolder.class);
        this.mode = mode;
        this.groupId = groupId;
        this.currentUserId = currentUserId;
        this.tipsDialog = tipsDialog;
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, final Groupuser item, UserViewHolder viewHolder) {
        final User user = item.getUser();
        // Entries without a User show a blank row, and the row's listeners are cleared.
        if (user != null) {
            if ((mode & 4) != 0) {
                viewHolder.userInfo.bindUser(user, keywords);
            } else {
                viewHolder.userInfo.setUser(user);
            }

            viewHolder.avatar.loadImage(ViewHelper.toAvatarUrl(user.getAvatar()), ViewHelper.isSpecialUser(user));
            // The collection tag and count are hidden on every row that has a user.
            viewHolder.collectionsTag.setVisibility(View.GONE);
            viewHolder.collectionsCount.setVisibility(View.GONE);
            viewHolder.fansCount.setText(String.valueOf(user.getFansnum()));

            ViewUtils.setTextOrHide(viewHolder.signature, user.getSigniture());

            viewHolder.followButton.setImageResource(R.drawable.group_remove_member);

            // The remove button shows only when the row's user is not the signed-in user and
            // currentUserId is the signed-in user. So no one is offered the removal of themselves,
            // and a missing user id counts as 0.
            if (!UserPrefs.isCurrentUser(getContext(), LongUtils.longOrZero(user.getUserId()))
                    && UserPrefs.isCurrentUser(getContext(), currentUserId)) {
                viewHolder.followButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.followButton.setVisibility(View.GONE);
            }

            // Both listeners are set again on every bind because rows are recycled. Each captures
            // the final item and user of this position.
            viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    kickOutMember(item);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile opens with the member's group and a flag that says whether
                    // currentUserId is the signed-in user.
                    UserProfilesActivity.startInGroup(getContext(), 1, LongUtils.longOrZero(user.getUserId()),
                            item.getUserGroup(), UserPrefs.isCurrentUser(getContext(), currentUserId));
                }
            });
        } else {
            viewHolder.userInfo.setUser(null);
            viewHolder.avatar.loadImage(null, false);
            viewHolder.fansCount.setText("");
            viewHolder.signature.setVisibility(View.GONE);
            viewHolder.followButton.setVisibility(View.GONE);
            viewHolder.followButton.setOnClickListener(null);
            convertView.setOnClickListener(null);
        }
    }

    /**
     * Items that are null or have no user are ignored. Otherwise a loading tip is shown, the API
     * is asked to remove the user from groupId, and the outcome is shown in the same dialog.
     */
    private void kickOutMember(final Groupuser item) {
        if (item != null && item.getUser() != null) {
            long userId = LongUtils.longOrZero(item.getUser().getUserId());
            tipsDialog.showLoading("踢出中..");
            GroupApi.removeMember(getContext(), groupId, userId, new ResponseCallback() {
                @Override
                protected void onSuccess(Object result) {
                    // The raw result is handled as a Response and judged by its success flag; a
                    // failure message comes from the server's message.
                    handleResponse((Response) result);
                }

                protected void handleResponse(Response response) {
                    if (response.success()) {
                        tipsDialog.showSuccess("踢出成功");
                        // The row goes away only after the server confirms. The item is removed
                        // from the base list by equals, and then the list is redrawn.
                        getItems().remove(item);
                        notifyDataSetChanged();
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action_kick_out_member"));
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
    }

    /**
     * The fields are looked up inside the row_user_item layout by their annotated resource ids.
     */
    @Layout(R.layout.row_user_item)
    public static class UserViewHolder {
        @ResourceId(R.id.avatar_iv)
        public PersonHeadImageView avatar;

        @ResourceId(R.id.user_info_view)
        public RowUserInfoView userInfo;

        @ResourceId(R.id.optional_collections_tag)
        public TextView collectionsTag;

        @ResourceId(R.id.choose_coll_count_tv)
        public TextView collectionsCount;

        @ResourceId(R.id.fans_count_tv)
        public TextView fansCount;

        @ResourceId(R.id.signture_tv)
        public TextView signature;

        @ResourceId(R.id.follow_btn)
        public ImageView followButton;
    }
}

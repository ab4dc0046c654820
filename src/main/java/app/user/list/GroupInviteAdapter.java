/*
 * Adapter listing plain User rows that can be invited into the one group given at construction.
 * Each row's button calls GroupApi.inviteMember for that user while the shared TipsDialog shows
 * progress. On success the user is removed from the list and a local broadcast names the hosting
 * Context's class; on failure only the dialog reports it. The layout and view ids match
 * BaseUserAdapter's holder, but binding reads User fields directly rather than through a BizUser
 * wrapper.
 */
package app.user.list;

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
import com.velnorel.youbiquan.ui.user.widget.RowUserInfoView;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.user.bean.entity.User;

import app.api2.GroupApi;

import app.util.ViewHelper;
import app.util.ViewUtils;

import app.dialog.TipsDialog;

import widget.adapter.BaseListAdapter;

public class GroupInviteAdapter extends BaseListAdapter<User, GroupInviteAdapter.GroupInviteHolder> {

	private long groupId;
	// bit flags: 2 = highlight search matches
	private int flags;

	/**
	 * Supplied by the caller and used for the loading, success and failure states of every invite;
	 * inviteMember calls it without a null check.
	 */
	private TipsDialog progress;

	public GroupInviteAdapter(Context ctx, final long groupId,
			TipsDialog progress, int flags) {
		super(ctx, GroupInviteHolder.class);

		this.groupId = groupId;
		this.flags = flags;
		this.progress = progress;
	}

	@Override
	public void bindView(int position, View rowView, ViewGroup parent,
			final User item, GroupInviteHolder holder) {
		holder.followButton.setVisibility(View.VISIBLE);
		holder.followButton.setImageResource(R.drawable.group_invite_member);
		holder.followButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				inviteMember(item);
			}
		});

		// Bit 2 highlights with the inherited keywords only; unlike the BizUser adapters, the
		// user's own highlight field is not consulted.
		if ((flags & 2) != 0) {
			holder.userInfo.bindUser(item, keywords);
		} else {
			holder.userInfo.setUser(item);
		}

		holder.avatar.loadImage(ViewHelper.toAvatarUrl(item.getAvatar()),
				ViewHelper.isSpecialUser(item));

		holder.optionalTag.setVisibility(View.VISIBLE);
		holder.collCount.setVisibility(View.VISIBLE);
		holder.collCount.setText(String.valueOf(item.getStockfollownum()));
		holder.fansCount.setText(String.valueOf(item.getFansnum()));
		ViewUtils.setTextOrHide(holder.signature, item.getSigniture());
	}

	private void inviteMember(final User user) {
		progress.showLoading("邀请中..");
		GroupApi.inviteMember(getContext(), user.getUserId(), groupId,
				new ResponseCallback() {

					@Override
					protected void onSuccess(Object data) {
						handleResponse((Response) data);
					}

					protected void handleResponse(Response result) {
						if (result.success()) {
							progress.showSuccess("邀请成功");

							// Removing the invited user from getItems() and notifying drops that
							// row, so the same user cannot be invited again from this list.
							getItems().remove(user);
							notifyDataSetChanged();

							Intent intent = new Intent(
									"action_invite_member_success");
							// The extra holds the fully qualified class name of the Context
							// hosting this adapter.
							intent.putExtra("extra_activity", getContext()
									.getClass().getName());
							LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
									intent);
						} else {
							progress.showFail(result.getMsg());
						}
					}

					@Override
					protected void onError(VolleyError error) {
						progress.showNetworkError();
					}
				});
	}

	/**
	 * Same layout and view ids as BaseUserAdapter.UserViewHolder.
	 */
	@Layout(R.layout.row_user_item)
	public static class GroupInviteHolder {

		@ResourceId(R.id.avatar_iv)
		public PersonHeadImageView avatar;

		@ResourceId(R.id.user_info_view)
		public RowUserInfoView userInfo;

		@ResourceId(R.id.optional_collections_tag)
		public TextView optionalTag;

		@ResourceId(R.id.choose_coll_count_tv)
		public TextView collCount;

		@ResourceId(R.id.fans_count_tv)
		public TextView fansCount;

		@ResourceId(R.id.signture_tv)
		public TextView signature;

		@ResourceId(R.id.follow_btn)
		public ImageView followButton;

	}
}

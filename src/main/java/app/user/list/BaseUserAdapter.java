/*
 * Shared row adapter for BizUser lists: it fills the common user row views and makes a row tap
 * open that user's profile, while subclasses decide what the follow button shows. follow and
 * unfollow flip the item's ifollowed flag and refresh the list at once, then call the server. On a
 * failure reply or a network error they restore the flag and refresh again, and on success they
 * adjust the stored follow count in UserPrefs.
 */
package app.user.list;

import android.content.Context;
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
import com.zx.datamodels.user.bean.BizUser;
import com.zx.datamodels.user.bean.entity.User;

import app.util.ViewHelper;
import app.util.ToastUtil;
import app.util.ViewUtils;

import api.ApiEndpoints;

import app.prefs.UserPrefs;

import widget.adapter.BaseListAdapter;

public abstract class BaseUserAdapter extends BaseListAdapter<BizUser, BaseUserAdapter.UserViewHolder> {

	public BaseUserAdapter(Context ctx) {
		super(ctx, UserViewHolder.class);
	}

	@Override
	public void bindView(int position, View rowView, ViewGroup parent,
			final BizUser item, UserViewHolder holder) {
		User user = item.getUser();

		holder.userInfo.setUser(user);
		holder.avatar.loadImage(ViewHelper.toAvatarUrl(user.getAvatar()),
				ViewHelper.isSpecialUser(user));

		// Visibility and texts are set on every bind because list rows may be recycled from
		// another position.
		holder.optionalTag.setVisibility(View.VISIBLE);
		holder.collCount.setVisibility(View.VISIBLE);
		holder.collCount.setText(String.valueOf(user.getStockfollownum()));
		holder.fansCount.setText(String.valueOf(user.getFansnum()));
		ViewUtils.setTextOrHide(holder.signature, user.getSigniture());

		// Both subclasses replace this listener by setting their own after calling super.bindView.
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				UserProfilesActivity.startWithFlags(getContext(), item.getUser()
						.getUserId(), false);
			}
		});
	}

	/**
	 * Optimistic update: the state changes before the request so the button redraws at once, and
	 * the callbacks below undo it if the call fails.
	 */
	protected void follow(final BizUser item) {
		item.setIfollowed(true);
		notifyDataSetChanged();

		ApiEndpoints.follow(getContext(), item.getUser().getUserId(),
				new ResponseCallback() {

					@Override
					protected void onSuccess(Object data) {
						handleResponse((Response) data);
					}

					protected void handleResponse(Response result) {
						if (result.success()) {
							UserPrefs.incrementUserFollowNum(getContext());
						} else {
							// The server's message is shown and the flag rolled back to false,
							// then the list is redrawn.
							ToastUtil.showShortToast(getContext(), result.getMsg());

							item.setIfollowed(false);
							notifyDataSetChanged();
						}
					}

					@Override
					protected void onError(VolleyError error) {
						ToastUtil.showNetworkErrorToast(getContext());

						item.setIfollowed(false);
						notifyDataSetChanged();
					}
				});
	}

	/**
	 * Mirror of follow: sets false first, restores true on a failure reply or network error, and
	 * decrements the stored follow count on success.
	 */
	protected void unfollow(final BizUser item) {
		item.setIfollowed(false);
		notifyDataSetChanged();

		ApiEndpoints.unfollow(getContext(), item.getUser().getUserId(),
				new ResponseCallback() {

					@Override
					protected void onSuccess(Object data) {
						handleResponse((Response) data);
					}

					protected void handleResponse(Response result) {
						if (result.success()) {
							UserPrefs.decrementUserFollowNum(getContext());
						} else {
							ToastUtil.showShortToast(getContext(), result.getMsg());

							item.setIfollowed(true);
							notifyDataSetChanged();
						}
					}

					@Override
					protected void onError(VolleyError error) {
						ToastUtil.showNetworkErrorToast(getContext());

						item.setIfollowed(true);
						notifyDataSetChanged();
					}
				});
	}

	@Layout(R.layout.row_user_item)
	public static class UserViewHolder {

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

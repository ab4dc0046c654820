/*
 * Read-only variant of the follow list: it binds users like FollowUserAdapter, with the same
 * highlight rules and row-tap flags, but hides the follow button so no follow or unfollow can
 * start from these rows.
 */
package app.user.list;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.youbiquan.ui.user.UserProfilesActivity;
import com.zx.datamodels.user.bean.BizUser;

import io.rong.imkit.RongIM;

import java.util.Map;
import java.util.Set;

public class PlainUserAdapter extends BaseUserAdapter {

	// bit flags: 2 = highlight search matches, 4 = open chat on click, 8 = broadcast @-mention on click
	private int flags;

	public PlainUserAdapter(Context ctx, int flags) {
		super(ctx);

		this.flags = flags;
	}

	@Override
	public void bindView(int position, View rowView, final ViewGroup parent,
			final BizUser item, UserViewHolder holder) {
		// Highlight terms from the user's userName field win when present and non-empty; otherwise
		// the inherited keywords are used.
		if ((flags & 2) != 0) {
			Map<String, Set<String>> fields = item.getUser()
					.getHighLightField();

			if (fields != null
					&& fields
							.containsKey("userName")
					&& !CollectionUtils
							.isEmpty(fields
									.get("userName"))) {

				holder.userInfo
						.bindUser(
								item.getUser(),
								fields.get("userName"));
			} else {
				holder.userInfo.bindUser(item.getUser(), keywords);
			}
		}

		super.bindView(position, rowView, parent, item, holder);
		// GONE rather than INVISIBLE, so the button takes no space in the row.
		holder.followButton.setVisibility(View.GONE);

		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Bit 8 beats bit 4, and bit 4 falls through to the profile when RongIM has no
				// instance; for example flags=4 with a live instance opens a private chat and then
				// broadcasts action_enter_chat.
				if ((flags & 8) != 0) {
					Intent intent = new Intent("action_at_user");
					intent.putExtra("extra_user", item.getUser());
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
							intent);
				} else if ((flags & 4) != 0
						&& RongIM.getInstance() != null) {
					RongIM.getInstance().startPrivateChat(getContext(),
							String.valueOf(item.getUser().getUserId()),
							item.getUser().getUserName());
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
							new Intent("action_enter_chat"));
				} else {
					UserProfilesActivity.startWithFlags(getContext(), item.getUser()
							.getUserId(), false);
				}
			}
		});
	}
}

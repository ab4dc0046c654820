/*
 * Follow-list adapter that adds search highlighting, a three-state follow button and a
 * configurable row tap on top of BaseUserAdapter. bindView runs in a set order: highlighting, then
 * the base binding, then the button, then a row listener that replaces the one the base set. The
 * flags bits are tested independently, so several may be set; on a row tap bit 8 wins over bit 4,
 * and with neither the profile opens.
 */
package app.user.list;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import cc.fentefen.youbiquan.R;

import app.login.LoginManager;

import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.youbiquan.ui.user.UserProfilesActivity;
import com.zx.datamodels.user.bean.BizUser;

import io.rong.imkit.RongIM;

import java.util.Map;
import java.util.Set;

public class FollowUserAdapter extends BaseUserAdapter {

    // bit flags: 2 = highlight search matches, 4 = open chat on click, 8 = broadcast @-mention on click
    private int flags;

    public FollowUserAdapter(Context ctx, int flags) {
        super(ctx);
        this.flags = flags;
    }

    @Override
    public void bindView(int position, View rowView, final ViewGroup parent, final BizUser item,
            UserViewHolder holder) {
        // With bit 2 set, highlight terms the user carries for userName take priority; if the map
        // is null, lacks userName or holds an empty set, the inherited keywords are used instead.
        if ((flags & 2) != 0) {
            Map<String, Set<String>> fields = item.getUser().getHighLightField();
            if (fields != null && fields.containsKey("userName")
                    && !CollectionUtils.isEmpty(fields
                            .get("userName"))) {

                holder.userInfo.bindUser(item.getUser(),
                        fields.get("userName"));
            } else {
                holder.userInfo.bindUser(item.getUser(), keywords);
            }
        }

        super.bindView(position, rowView, parent, item, holder);
        // Forced visible on each bind; PlainUserAdapter hides the same view.
        holder.followButton.setVisibility(View.VISIBLE);

        // Mutual and one-way follows both show a followed image and unfollow on tap, differing
        // only in drawable; otherwise the button follows. For example ifollowed=true,
        // followMe=false picks user_followed_btn.
        if (item.isIfollowed() && item.isFollowMe()) {
            holder.followButton.setImageResource(R.drawable.user_each_other_followed_btn);
            holder.followButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Acts only when LoginManager's login returns true and the item is still
                    // followed; the flag is read at tap time, since an optimistic change may have
                    // flipped it after binding.
                    if (LoginManager.getInstance().login(getContext())
                            && item.isIfollowed()) {
                        unfollow(item);
                    }
                }
            });
        } else if (item.isIfollowed()) {
            holder.followButton.setImageResource(R.drawable.user_followed_btn);
            holder.followButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (LoginManager.getInstance().login(getContext())
                            && item.isIfollowed()) {
                        unfollow(item);
                    }
                }
            });
        } else {
            holder.followButton.setImageResource(R.drawable.user_follow_btn);
            holder.followButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (LoginManager.getInstance().login(getContext())
                            && !item.isIfollowed()) {
                        follow(item);
                    }
                }
            });
        }

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Bit 8 is checked first, so flags=12 (8|4) broadcasts the mention and never opens
                // a chat; bit 4 also needs a non-null RongIM instance, else the profile opens.
                if ((flags & 8) != 0) {
                    Intent intent = new Intent("action_at_user");
                    // The whole User is put as an extra, which putExtra accepts only as a
                    // Parcelable or Serializable value.
                    intent.putExtra("extra_user", item.getUser());
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                } else if ((flags & 4) != 0
                        && RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(getContext(),
                            String.valueOf(item.getUser().getUserId()), item.getUser().getUserName());
                    LocalBroadcastManager.getInstance(getContext())
                            .sendBroadcast(new Intent("action_enter_chat"));
                } else {
                    UserProfilesActivity.startWithFlags(getContext(), item.getUser().getUserId(), false);
                }
            }
        });
    }
}

/*
 * Binds comment items into recycler rows and handles each row's actions: reporting the text from a
 * long press, toggling a like, opening the author's profile, passing a reply request to a
 * listener, and deleting. bindItem fills a CommentViewHolder and attaches click handlers that
 * close over the bound comment. The like and delete handlers send network requests whose callbacks
 * either report through the shared TipsDialog or adjust the row. A like is written into the
 * BizComment and its row at once and undone by the callback when the request fails, so the comment
 * object carries the liked flag and count shown on later rebinds. A successful delete is announced
 * with a local broadcast rather than by removing the item here.
 */
package app.notices;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.ApiEndpoints;

import app.api2.ApiRequests;
import app.callback.ResponseCallback;
import app.dialog.TipsDialog;
import app.login.LoginManager;
import com.android.volley.VolleyError;
import app.prefs.UserPrefs;
import app.support.CopyReportDialog;
import app.util.DialogFactory;
import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.ViewHelper;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.recyclerview.ViewHolderAdapter;
import com.velnorel.base.widget.PersonHeadImageView;
import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;
import com.velnorel.youbiquan.ui.user.UserProfilesActivity;
import com.velnorel.youbiquan.ui.user.widget.RowUserInfoView;
import com.velnorel.youbiquan.widget.ShowGridImgView;
import com.velnorel.youbiquan.widget.text.HashTagForumTextView;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.content.bean.BizComment;
import com.zx.datamodels.user.bean.entity.User;
import com.zx.datamodels.utils.UserUtils;
import com.zx.datamodels.content.constants.ContentTypeDef;

import java.util.Arrays;

public class CommentAdapter extends ViewHolderAdapter<BizComment> {

    /**
     * Shared progress and result dialog, used for delete progress, delete outcomes and network
     * errors, and passed on when a comment is reported.
     */
    private TipsDialog toast;

    /**
     * Optional; reply taps are dropped while it is null.
     */
    private CommentListener listener;

    /**
     * Screen width in pixels, read once at construction; bindItem derives the image grid width
     * from it.
     */
    private int screenWidth;

    public void setListener(CommentListener l) {
        this.listener = l;
    }

    public CommentAdapter(Context context, TipsDialog toast) {
        super(context, CommentViewHolder.class);
        this.toast = toast;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Rows whose comment has no inner comment object are left unchanged. Every listener is set
     * again on each bind, so the handlers always act on the comment currently bound to the holder.
     */
    @Override
    public void bindItem(int position, final BizComment comment, RecyclerView.ViewHolder viewHolder) {
        if (comment.getComment() == null) {
            return;
        }
        final CommentViewHolder holder = (CommentViewHolder) viewHolder;
        holder.userInfoView.setUser(comment.getComment().getUser());
        final LinearLayout.LayoutParams avatarParams = (LinearLayout.LayoutParams) holder.avatarView.getLayoutParams();
        final LinearLayout.LayoutParams imgGridParams = (LinearLayout.LayoutParams) holder.imageGrid.getLayoutParams();

        // Images arrive as one comma-separated string of URLs. The grid gets the screen width
        // minus the avatar width and both sets of margins. For example, a 1080 px screen with a
        // 120 px avatar, avatar margins of 30 and 20, and grid margins of 0 and 30 gives
        // 1080-120-30-20-0-30 = 880 px.
        String imageUrls = comment.getComment().getImages();
        if (!TextUtils.isEmpty(imageUrls)) {
            String[] array = imageUrls.split(",");
            holder.imageGrid.setImages(Arrays.asList(array), screenWidth - avatarParams.width - avatarParams.leftMargin - avatarParams.rightMargin - imgGridParams.leftMargin - imgGridParams.rightMargin, true);
            holder.imageGrid.setVisibility(View.VISIBLE);
        } else {
            holder.imageGrid.setVisibility(View.GONE);
        }
        if (comment.getComment().getUser() != null) {
            holder.avatarView.loadImage(ViewHelper.toAvatarUrl(comment.getComment().getUser().getAvatar()), ViewHelper.isSpecialUser(comment.getComment().getUser()));
        }
        holder.timeView.setText(comment.getComment().getPostDateStr());
        if(TextUtils.isEmpty(comment.getComment().getPostContent())) {
            holder.contentView.setVisibility(View.GONE);
        }else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setHashTagText(comment.getComment().getPostContent(), comment.getComment().getResourceList());
        }

        // The copy/report menu opens only when the context is an Activity. A chosen reason reports
        // this comment under the COMMENT content type, with its id passed through
        // LongUtils.formatLongOrZero. Returning false leaves the long press unconsumed.
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getContext() instanceof Activity) {
                    CopyReportDialog.showCopyReportMenu((Activity) getContext(), comment.getComment().getPostContent(), new CopyReportDialog.ReasonSelectedListener() {
                        @Override
                        public void onReasonSelected(int reasonId) {
                            ViewHelper.reportContent(getContext(), ContentTypeDef.COMMENT, LongUtils.formatLongOrZero(comment.getComment().getCommentId()), reasonId, toast);
                        }
                    });
                }
                return false;
            }
        });

        // These colours and icons match what markLiked and markUnliked set, so a rebind after an
        // optimistic toggle shows the same state.
        if (comment.isLiked()) {
            holder.praiseView.setTextColor(getContext().getResources().getColor(R.color.orange));
            holder.praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trends_praise_icon_28_selected, 0, 0, 0);
        } else {
            holder.praiseView.setTextColor(getContext().getResources().getColor(R.color.c_888));
            holder.praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trends_praise_icon_28_normal, 0, 0, 0);
        }
        // A null or zero count shows the text label instead of "0", the same rule markUnliked
        // applies.
        holder.praiseView.setText(IntegerUtils.isNullOrZero(comment.getComment().getPraiseNum()) ? "赞" : String.valueOf(comment.getComment().getPraiseNum()));

        holder.praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like goes ahead only when LoginManager.login returns true; otherwise nothing
                // changes locally.
                if (LoginManager.getInstance().login(getContext())) {
                    animatePraise(holder, comment);
                }
            }
        });

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comment.getComment() != null && comment.getComment().getUser() != null) {
                    UserProfilesActivity.startWithFlags(getContext(), comment.getComment().getUser().getUserId(), false);
                }
            }
        });

        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReply(comment);
                }
            }
        });

        // Delete is offered to admins and to the comment's author, who is matched by comparing
        // user ids.
        final User me = UserPrefs.loadUser(getContext());
        if (me != null && (UserUtils.isAdmin(me)
                || (comment.getComment().getUser() != null && me.getUserId().equals(comment.getComment().getUser().getUserId())))) {            // 自己的评论或管理员显示删除
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFactory.newAlertDialogBuilder(getContext())
                            .setMessage("确定删除吗？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The user is loaded again at confirmation and the author
                                    // check runs first. An author who is also an admin therefore
                                    // goes through deleteComment, and only admins deleting someone
                                    // else's comment use the typed removal endpoint.
                                    User me = UserPrefs.loadUser(getContext());
                                    if (me != null && comment.getComment().getUser() != null
                                            && me.getUserId().equals(comment.getComment().getUser().getUserId())) {
                                        deleteComment(comment.getComment().getCommentId());
                                    } else if (me != null && UserUtils.isAdmin(me)) {
                                        deleteCommentWithType(comment.getComment().getCommentId());
                                    }
                                }
                            }).show();
                }
            });
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Admin path: removes the comment through the generic content-removal endpoint with the
     * COMMENT type, and the callback casts the result to Response. On success it sends the local
     * broadcast "action_delete_comment_success". The adapter does not drop the item itself, so the
     * list changes only where that broadcast is received.
     */
    private void deleteCommentWithType(long commentId) {
        toast.showLoading("删除中..");
        ApiEndpoints.removeContent(getContext(), ContentTypeDef.COMMENT, commentId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object result) {
                handleResponse((Response) result);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    toast.showSuccess("删除成功");
                    LocalBroadcastManager.getInstance(CommentAdapter.this.getContext()).sendBroadcast(new Intent("action_delete_comment_success"));
                } else {
                    toast.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                toast.showNetworkError();
            }
        });
    }


    /**
     * Author path through the comment-specific delete request; the loading, success, failure and
     * broadcast handling is the same as in deleteCommentWithType.
     */
    private void deleteComment(long commentId) {
        toast.showLoading("删除中..");
        ApiRequests.deleteComment(getContext(), commentId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object result) {
                handleResponse((Response) result);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    toast.showSuccess("删除成功");
                    LocalBroadcastManager.getInstance(CommentAdapter.this.getContext()).sendBroadcast(new Intent("action_delete_comment_success"));
                } else {
                    toast.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                toast.showNetworkError();
            }
        });
    }

    /**
     * Optimistic toggle. The request is chosen from the current liked state and sent at once. The
     * row flips at once, and a failed request flips it back.
     */
    private void animatePraise(final CommentViewHolder holder, final BizComment comment) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.praise_scale_fade_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // clearAnimation detaches the animation, so any later end callback does nothing.
                if (holder.praiseButton.getAnimation() != null) {
                    holder.praiseButton.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The scale/fade animation runs on the button, while the counter and icon change on the
        // separate praise text view.
        holder.praiseButton.startAnimation(anim);
        // The liked flag must be read before the mark call flips it, which is why the check comes
        // first. Example: a liked comment with 5 likes shows 4 at once and sends an unlike; if
        // that fails, markLiked brings it back to 5.
        if (comment.isLiked()) {
            markUnliked(comment, holder.praiseView);
            sendUnpraise(holder.praiseView, comment);
        } else {
            markLiked(comment, holder.praiseView);
            sendPraise(holder.praiseView, comment);
        }
    }

    private void markLiked(BizComment comment, TextView praiseView) {
        comment.setLiked(true);
        // A null count counts as zero, so the first like shows 1.
        int praiseNum = IntegerUtils.intOrZero(comment.getComment().getPraiseNum()) + 1;
        comment.getComment().setPraiseNum(praiseNum);
        praiseView.setText(String.valueOf(praiseNum));
        praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trends_praise_icon_28_selected, 0, 0, 0);
        praiseView.setTextColor(getContext().getResources().getColor(R.color.orange));
    }

    /**
     * Rollback for a like: a non-success response and a network error both call markUnliked, which
     * clears the flag and takes one off the stored count.
     */
    private void sendPraise(final TextView praiseView, final BizComment comment) {
        if (comment == null || comment.getComment() == null) {
            return;
        }
        ApiRequests.likeComment(getContext(), comment.getComment().getCommentId(), new ResponseCallback() {
            @Override
            protected void onSuccess(Object result) {
                handleResponse((Response) result);
            }

            protected void handleResponse(Response response) {
                if (!response.success()) {
                    markUnliked(comment, praiseView);
                }
            }

            @Override
            protected void onError(VolleyError error) {
                markUnliked(comment, praiseView);
            }
        });
    }


    /**
     * The count is clamped at zero, so a null or zero count stays 0 and the label falls back to
     * the text shown for no likes.
     */
    private void markUnliked(BizComment comment, TextView praiseView) {
        comment.setLiked(false);
        int praiseNum = IntegerUtils.intOrZero(comment.getComment().getPraiseNum()) - 1;
        if (praiseNum < 0) {
            praiseNum = 0;
        }
        comment.getComment().setPraiseNum(praiseNum);
        praiseView.setText(praiseNum == 0 ? "赞" : String.valueOf(praiseNum));
        praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trends_praise_icon_28_normal, 0, 0, 0);
        praiseView.setTextColor(getContext().getResources().getColor(R.color.c_888));
    }

    /**
     * Mirror of sendPraise: a failed unlike, whether refused by the server or lost to a network
     * error, calls markLiked to restore the flag and add the one back.
     */
    private void sendUnpraise(final TextView praiseView, final BizComment comment) {
        if (comment == null || comment.getComment() == null) {
            return;
        }
        ApiRequests.unlikeComment(getContext(), comment.getComment().getCommentId(), new ResponseCallback() {
            @Override
            protected void onSuccess(Object result) {
                handleResponse((Response) result);
            }

            protected void handleResponse(Response response) {
                if (!response.success()) {
                    markLiked(comment, praiseView);
                }
            }

            @Override
            protected void onError(VolleyError error) {
                markLiked(comment, praiseView);
            }
        });
    }

    @Layout(R.layout.row_comment_item)
    public static class CommentViewHolder extends RecyclerView.ViewHolder {

        @ResourceId(R.id.avatar_iv)
        PersonHeadImageView avatarView;
        @ResourceId(R.id.mRowUserInfoView)
        RowUserInfoView userInfoView;

        @ResourceId(R.id.content_tv)
        HashTagForumTextView contentView;
        @ResourceId(R.id.img_gridView)
        ShowGridImgView imageGrid;
        @ResourceId(R.id.img_gridView)
        ShowGridImgView imageGridAlt;

        @ResourceId(R.id.ctime_tv)
        TextView timeView;

        @ResourceId(R.id.reply_btn)
        View replyButton;

        @ResourceId(R.id.del_btn)
        View deleteButton;

        @ResourceId(R.id.praise_tv)
        TextView praiseView;

        @ResourceId(R.id.praise_btn)
        View praiseButton;

        public CommentViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Lets the host handle replies; onReply receives the comment whose reply button was tapped.
     */
    public interface CommentListener {

        void onReply(BizComment comment);
    }
}

/*
 * Binds each BizComment to a comment row and handles the row's actions: liking, deleting,
 * reporting and opening the author's profile. bindView fills the views from the comment and
 * attaches listeners that capture the item and holder. The praise button passes a login check and
 * then calls animateLike. animateLike flips the count and icon at once through markLiked or
 * markUnliked, then sends the request, and the opposite mark method undoes the change if the
 * request fails. Deletion picks the author or the admin endpoint, and success is announced by a
 * local broadcast; the item is not removed from the list here. A CommentDeleteListener set through
 * setListener receives the item when the reply button is tapped.
 */
package app.feed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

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

import api.ApiEndpoints;

import app.api2.ApiRequests;
import app.callback.ResponseCallback;
import app.dialog.TipsDialog;
import app.login.LoginManager;
import app.prefs.UserPrefs;
import app.support.CopyReportDialog;
import app.util.DialogFactory;
import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.ViewHelper;

import com.android.volley.VolleyError;

import widget.adapter.BaseListAdapter;

import java.util.Arrays;

/**
 * Items are BizComment wrappers: the data sits in getComment(), and isLiked() carries the viewer's
 * like state, which the like methods change in place on the item.
 */
public class CommentAdapter extends BaseListAdapter<BizComment, CommentAdapter.CommentViewHolder> {

    /**
     * Callback for the hosting screen; bindView invokes onDelete from the reply button's click,
     * passing that row's item.
     */
    public interface CommentDeleteListener {
        void onDelete(BizComment bizComment);
    }

    /**
     * Shared feedback dialog: it shows the loading, success and failure states of deletes and is
     * passed to ViewHelper.reportContent for reports.
     */
    private TipsDialog toaster;

    /**
     * The annotations name the row layout and the view id for each field; imageGrid and gridImages
     * both carry R.id.img_gridView.
     */
    @Layout(R.layout.row_comment_item)
    public static class CommentViewHolder {
        @ResourceId(R.id.avatar_iv)
        PersonHeadImageView avatar;
        @ResourceId(R.id.mRowUserInfoView)
        RowUserInfoView userInfo;
        @ResourceId(R.id.img_gridView)
        ShowGridImgView imageGrid;
        @ResourceId(R.id.ctime_tv)
        TextView timeText;
        @ResourceId(R.id.reply_btn)
        View replyButton;
        @ResourceId(R.id.del_btn)
        View deleteButton;
        @ResourceId(R.id.praise_tv)
        TextView praiseText;
        @ResourceId(R.id.praise_btn)
        View praiseButton;
        @ResourceId(R.id.content_tv)
        HashTagForumTextView contentText;
        @ResourceId(R.id.img_gridView)
        ShowGridImgView gridImages;
    }

    /**
     * Display width in pixels, read once in the constructor; bindView subtracts the avatar width
     * and the margins from it to size the image grid.
     */
    private int screenWidth;


    public CommentAdapter(Context context, TipsDialog toaster) {
        super(context, CommentViewHolder.class);
        this.toaster = toaster;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The grid, the content text and the delete button have their visibility set in both branches,
     * so a reused row does not keep the previous item's state. A row whose item has no inner
     * comment returns before any view is touched.
     */
    @Override
    public void bindView(int position, View convertView, ViewGroup parent, final BizComment item,
                         final CommentViewHolder holder) {
        if (item.getComment() == null)
            return;

        holder.userInfo.setUser(item.getComment().getUser());
        // 设置图片
        LinearLayout.LayoutParams avatarResult = (LinearLayout.LayoutParams) holder.avatar.getLayoutParams();
        LinearLayout.LayoutParams contentResult = (LinearLayout.LayoutParams) holder.imageGrid.getLayoutParams();
        String imgs = item.getComment().getImages();
        if (!TextUtils.isEmpty(imgs)) {
            // The images field holds comma-separated entries; "a,b" gives two images.
            String[] split = imgs.split(",");
            // Available width is the screen minus the avatar's width and all four margins, e.g.
            // 1080 - 120 - 24 - 24 - 12 - 12 = 888 pixels.
            int wid = screenWidth - avatarResult.width - avatarResult.leftMargin - avatarResult.rightMargin - contentResult.leftMargin - contentResult.rightMargin;
            holder.imageGrid.setImages(Arrays.asList(split), wid, true);
            holder.imageGrid.setVisibility(View.VISIBLE);
        } else {
            holder.imageGrid.setVisibility(View.GONE);
        }

        if(item.getComment().getUser() != null){
            holder.avatar.loadImage(ViewHelper.toAvatarUrl(item.getComment().getUser().getAvatar()), ViewHelper.isSpecialUser(item.getComment().getUser()));
        }
        holder.timeText.setText(item.getComment().getPostDateStr());
        if (TextUtils.isEmpty(item.getComment().getPostContent())) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setHashTagText(item.getComment().getPostContent(), item.getComment().getResourceList());
        }
        // A long press offers copy or report, and a chosen reason is reported for this comment's
        // id as formatted by LongUtils.formatLongOrZero. Only an Activity context can host the
        // menu, and returning false leaves the press unconsumed.
        holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getContext() instanceof Activity) {
                    CopyReportDialog.showCopyReportMenu((Activity) getContext(), item.getComment().getPostContent(), new CopyReportDialog.ReasonSelectedListener() {
                        @Override
                        public void onReasonSelected(int reason) {
                            ViewHelper.reportContent(getContext(), ContentTypeDef.COMMENT, LongUtils.formatLongOrZero(item.getComment().getCommentId()), reason, toaster);
                        }
                    });

                }
                return false;
            }
        });
        // Liked rows show the orange selected icon and other rows the grey normal one; markLiked
        // and markUnliked apply the same pairs after a tap.
        if (item.isLiked()) {
            holder.praiseText
                    .setTextColor(getContext().getResources().getColor(R.color.orange));
            holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.trends_praise_icon_28_selected, 0, 0, 0);
        } else {
            holder.praiseText.setTextColor(getContext().getResources().getColor(R.color.c_888));
            holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.trends_praise_icon_28_normal, 0, 0, 0);
        }
        // A null or zero count shows the word 赞 instead of 0, the same fallback markUnliked uses.
        holder.praiseText.setText(IntegerUtils.isNullOrZero(item.getComment().getPraiseNum()) ? "赞" :
                String.valueOf(item.getComment().getPraiseNum()));
        holder.praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking requires sign-in: animateLike runs only when LoginManager.login returns
                // true.
                if (LoginManager.getInstance().login(getContext()))
                    animateLike(holder, item);
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment and its user are checked again at click time, so a missing user
                // makes the tap do nothing.
                if (item.getComment() != null && item.getComment().getUser() != null) {
                    long userId = item.getComment().getUser().getUserId();
                    UserProfilesActivity.startWithFlags(getContext(), userId, false);
                }
            }
        });
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no listener set, the tap does nothing.
                if (listener != null) {
                    listener.onDelete(item);
                }
            }
        });

        // Delete is offered to admins and to the comment's author, compared by user id with
        // equals; when no user is stored, the button is hidden.
        User user = UserPrefs.loadUser(getContext());
        if (user != null && (UserUtils.isAdmin(user)
                || (item.getComment().getUser() != null && user.getUserId().equals(item
                .getComment().getUser().getUserId())))) {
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
                                    // The stored user is read again when the dialog is confirmed.
                                    // The author check comes first, so an admin deleting their own
                                    // comment goes through deleteComment, and only others'
                                    // comments use the admin endpoint. If neither check holds,
                                    // nothing is sent.
                                    User user = UserPrefs.loadUser(getContext());
                                    if (user != null && item.getComment().getUser() != null && user.getUserId().equals(item.getComment().getUser()
                                            .getUserId())) {
                                        deleteComment(item.getComment().getCommentId());
                                    } else if (user != null && UserUtils.isAdmin(user)) {
                                        deleteCommentByType(item.getComment().getCommentId());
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
     * 管理员删除评论
     */
    private void deleteCommentByType(long deringId) {
        // Admin path: removes the comment through the generic removeContent call, typed as
        // COMMENT. On success it broadcasts action_delete_comment_success, which a receiver must
        // handle to refresh the list. A refusal shows the server's message, and a network error
        // shows a generic notice.
        toaster.showLoading("删除中..");
        ApiEndpoints.removeContent(getContext(), ContentTypeDef.COMMENT, deringId, new ResponseCallback() {

            // onSuccess casts its result and calls this method, so the callback expects a Response
            // object.
            protected void handleResponse(Response response) {
                if (response.success()) {
                    toaster.showSuccess("删除成功");
                    LocalBroadcastManager.getInstance(
                            getContext()).sendBroadcast(
                            new Intent("action_delete_comment_success"));
                } else {
                    toaster.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                toaster.showNetworkError();
            }

            @Override
            protected void onSuccess(Object response) {
                handleResponse((Response) response);
            }
        });
    }

    /**
     * Author path: the same loading state, feedback and broadcast as deleteCommentByType, but sent
     * through ApiRequests.deleteComment.
     */
    private void deleteComment(long aId) {
        toaster.showLoading("删除中..");
        ApiRequests.deleteComment(getContext(), aId, new ResponseCallback() {

            protected void handleResponse(Response response) {
                if (response.success()) {
                    toaster.showSuccess("删除成功");
                    LocalBroadcastManager.getInstance(
                            getContext()).sendBroadcast(
                            new Intent("action_delete_comment_success"));
                } else {
                    toaster.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                toaster.showNetworkError();
            }

            @Override
            protected void onSuccess(Object response) {
                handleResponse((Response) response);
            }
        });
    }

    /**
     * The icon and count flip at once, before the request starts, and a refused request reverts
     * them. The request direction is chosen from isLiked() before that flip.
     */
    private void animateLike(final CommentViewHolder holder, final BizComment comment) {
        Animation anim = AnimationUtils
                .loadAnimation(getContext(), R.anim.praise_scale_fade_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation detaches it from the button.
                if (holder.praiseButton.getAnimation() != null) {
                    holder.praiseButton.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The state change below runs right away, without waiting for the animation to end.
        holder.praiseButton.startAnimation(anim);
        BizComment bizComment = comment;
        // The item's state before the flip picks the branch: a liked count of 5 becomes 4 and an
        // unlike request is sent; if that fails, markLiked brings it back to 5.
        if (comment.isLiked()) {
            markUnliked(comment, holder.praiseText);
            requestUnlike(holder.praiseText, bizComment);
        } else {
            markLiked(comment, holder.praiseText);
            requestLike(holder.praiseText, bizComment);
        }
    }

    /**
     * Sets liked and adds one to the stored count, treating null as 0, so a null count shows 1.
     * The new number is written into the item, so a later rebind shows it as well.
     */
    private void markLiked(BizComment comment, TextView praiseText) {
        comment.setLiked(true);
        int praiseNum = IntegerUtils.intOrZero(comment.getComment().getPraiseNum()) + 1;
        comment.getComment().setPraiseNum(praiseNum);
        praiseText.setText(String.valueOf(praiseNum));

        praiseText.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.trends_praise_icon_28_selected, 0, 0, 0);
        praiseText.setTextColor(getContext().getResources().getColor(R.color.orange));
    }


    /**
     * Sends the like. A refused response or a network error calls markUnliked, which undoes the
     * optimistic +1. Nothing is sent if the item or its comment is null.
     */
    private void requestLike(final TextView praiseText, final BizComment comment) {
        if (comment != null && comment.getComment() != null) {

            ApiRequests.likeComment(getContext(), comment.getComment().getCommentId(),
                    new ResponseCallback() {

                        protected void handleResponse(Response response) {
                            if (!response.success()) {
                                markUnliked(comment, praiseText);
                            }
                        }

                        @Override
                        protected void onError(VolleyError error) {
                            markUnliked(comment, praiseText);
                        }

                        @Override
                        protected void onSuccess(Object response) {
                            handleResponse((Response) response);
                        }
                    });
        }
    }

    /**
     * Subtracts one but floors the result at 0, so a count of 0 or null stays 0; e.g. 1 becomes 0,
     * and the text falls back to 赞.
     */
    private void markUnliked(BizComment comment, TextView praiseText) {
        comment.setLiked(false);
        int praiseNum = IntegerUtils.intOrZero(comment.getComment().getPraiseNum()) - 1;
        if (praiseNum < 0)
            praiseNum = 0;
        comment.getComment().setPraiseNum(praiseNum);
        praiseText.setText(praiseNum == 0 ? "赞" : String.valueOf(praiseNum));

        praiseText.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.trends_praise_icon_28_normal, 0, 0, 0);
        praiseText.setTextColor(getContext().getResources().getColor(R.color.c_888));
    }


    /**
     * Mirror of requestLike: a refused or failed unlike calls markLiked, which adds the removed
     * one back.
     */
    private void requestUnlike(final TextView praiseText, final BizComment comment) {
        if (comment != null && comment.getComment() != null) {
            ApiRequests.unlikeComment(getContext(), comment.getComment().getCommentId(),
                    new ResponseCallback() {
                        protected void handleResponse(Response response) {
                            if (!response.success()) {
                                markLiked(comment, praiseText);
                            }
                        }

                        @Override
                        protected void onError(VolleyError error) {
                            markLiked(comment, praiseText);
                        }

                        @Override
                        protected void onSuccess(Object response) {
                            handleResponse((Response) response);
                        }
                    });
        }
    }


    /**
     * Replaces any earlier listener; null is allowed and stops the callbacks.
     */
    public void setListener(CommentDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Read at click time, so a listener set after rows were bound still receives their taps.
     */
    private CommentDeleteListener listener;
}

/*
 * Binds BizFeed items to feed rows: author, time, text with hashtags and highlights, image grid,
 * reply and like counts, quoted content and pin controls. The feedFilter bit flags given at
 * construction change what a row offers. FLAG_USER_PROFILE turns off the avatar link, FLAG_SEARCH
 * swaps the reply and like bar for a thin divider, and FLAG_ALL or FLAG_USER_PROFILE enable the
 * pin icon and button. Liking and quoted-content binding are handed to FeedActions, and the
 * detail, profile and pin screens are opened through their activities' start methods.
 */
package app.feed.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.props.PropsDetailActivity;
import com.velnorel.base.widget.PersonHeadImageView;
import com.velnorel.base.widget.text.ForumTextView;
import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;
import com.velnorel.youbiquan.ui.trends.TrendsDetailActivity;
import com.velnorel.youbiquan.ui.user.UserProfilesActivity;
import com.velnorel.youbiquan.ui.user.widget.RowUserInfoView;
import com.velnorel.youbiquan.widget.ShowGridImgView;
import com.velnorel.youbiquan.widget.text.HashTagForumTextView;
import com.zx.datamodels.content.bean.BizFeed;
import com.zx.datamodels.content.constants.ContentTypeDef;

import app.feed.DisplayFlags;
import app.feed.FeedActions;
import app.dialog.TipsDialog;
import app.login.LoginManager;
import app.prefs.UserPrefs;
import app.support.CopyReportDialog;
import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.StatEvents;
import app.util.ViewHelper;
import app.util.ViewUtils;

import widget.adapter.BaseListAdapter;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class TrendsAdapter extends BaseListAdapter<BizFeed, TrendsAdapter.TrendsViewHolder> {

    /**
     * The annotations name the row layout and the view id for each field.
     */
    @Layout(R.layout.row_trends_item)
    public static class TrendsViewHolder {
        @ResourceId(R.id.isSticky_iv)
        ImageView stickyIcon;
        @ResourceId(R.id.sticky_btn)
        View stickyButton;
        @ResourceId(R.id.avatar_iv)
        PersonHeadImageView avatar;
        @ResourceId(R.id.priradex_verified_iv)
        ImageView verifiedIcon;
        @ResourceId(R.id.mRowUserInfoView)
        RowUserInfoView userInfo;
        @ResourceId(R.id.time_tv)
        TextView timeText;
        @ResourceId(R.id.content_tv)
        HashTagForumTextView contentText;
        @ResourceId(R.id.quote_content_tv)
        ForumTextView quoteContentText;
        @ResourceId(R.id.img_gridView)
        ShowGridImgView imageGrid;
        @ResourceId(R.id.reply_btn)
        View replyButton;
        @ResourceId(R.id.praise_btn)
        View praiseButton;
        @ResourceId(R.id.reply_tv)
        TextView replyCountText;
        @ResourceId(R.id.praise_tv)
        TextView praiseText;
        @ResourceId(R.id.bis_layout)
        View bisLayout;
        @ResourceId(R.id.divider)
        View divider;
    }

    /**
     * Bit set of DisplayFlags values, tested with &, so several modes can be combined in one
     * adapter.
     */
    private int feedFilter;
    /**
     * Passed to ViewHelper.reportContent when a reason is picked from the long-press menu.
     */
    private TipsDialog actionHelper;
    /**
     * Display width in pixels, read once; bindView derives the image grid's width from it.
     */
    private int screenWidth;

    public TrendsAdapter(Context context, int flags, TipsDialog dialog) {
        super(context, TrendsViewHolder.class);
        this.feedFilter = flags;
        this.actionHelper = dialog;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, final BizFeed item,
                         final TrendsViewHolder holder) {
        // Rows whose item has no feed return early without binding any view.
        if (item.getFeed() == null)
            return;
        // The verified icon and the click listeners are cleared first because a reused row may
        // still hold the previous item's; the branches below set them again only where they apply.
        holder.verifiedIcon.setVisibility(View.GONE);
        holder.avatar.setOnClickListener(null);
        holder.userInfo.setOnClickListener(null);
        holder.userInfo.setIsShowMerchantIcon(true);
        LinearLayout.LayoutParams avatarResult = (LinearLayout.LayoutParams) holder.avatar.getLayoutParams();
        LinearLayout.LayoutParams contentResult = (LinearLayout.LayoutParams) holder.imageGrid.getLayoutParams();
        String imgs = item.getFeed().getImages();
        if (!TextUtils.isEmpty(imgs)) {
            String[] split = imgs.split(",");
            // Same width rule as the comment rows: the screen width minus the avatar width and the
            // four margins, e.g. 1080 - 120 - 24 - 24 - 12 - 12 = 888.
            int wid = screenWidth - avatarResult.width - avatarResult.leftMargin - avatarResult.rightMargin - contentResult.leftMargin - contentResult.rightMargin;
            holder.imageGrid.setImages(Arrays.asList(split), wid, false);
            holder.imageGrid.setVisibility(View.VISIBLE);
        } else {
            holder.imageGrid.setVisibility(View.GONE);
        }

        if (item.getFeed().getUser() != null) {
            // The verified icon is shown only when getHsMct() is true; otherwise it stays hidden
            // from the reset above.
            if (item.getFeed().getUser().getHsMct()) {
                holder.verifiedIcon.setVisibility(View.VISIBLE);
            }
            holder.userInfo.setUser(item.getFeed().getUser());
            holder.avatar.loadImage(ViewHelper.toAvatarUrl(item.getFeed()
                            .getUser().getAvatar()),
                    ViewHelper.isSpecialUser(item.getFeed().getUser()));
            // In profile mode neither the avatar nor the name is linked; elsewhere the same
            // listener opens the author's profile from both.
            if ((feedFilter & DisplayFlags.FLAG_USER_PROFILE) == 0) {
                View.OnClickListener avatarClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        long userId = item.getFeed().getUser().getUserId();
                        UserProfilesActivity.startWithFlags(getContext(), userId, false);
                    }
                };
                holder.avatar.setOnClickListener(avatarClickListener);
                holder.userInfo.getUnameTv().setOnClickListener(avatarClickListener);
            }

        } else {
            // With no user, the row shows the default avatar and clears both links.
            holder.userInfo.setUser(null);
            holder.avatar.setImageResource(R.drawable.app_generic_avatar_default, false);
            holder.avatar.setOnClickListener(null);
            holder.userInfo.getUnameTv().setOnClickListener(null);
        }
        holder.timeText.setText(item.getFeed().getDatelineStr());
        // Text is clamped to three lines with an ending ellipsis; TruncateAt.valueOf("END")
        // resolves to TruncateAt.END.
        holder.contentText.setMaxLines(3);
        holder.contentText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        if (TextUtils.isEmpty(item.getFeed().getFeedcontent())) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            // A non-empty highlight set under the key feedcontent takes precedence; otherwise the
            // adapter's keywords are used.
            Map<String, Set<String>> highLightField = item.getFeed().getHighLightField();
            if (highLightField != null && highLightField.containsKey("feedcontent") && !com.velnorel.common.utils.CollectionUtils.isEmpty(highLightField.get("feedcontent"))) {
                holder.contentText.setHighlightKeyword(highLightField.get("feedcontent"));
            } else {
                holder.contentText.setHighlightKeyword(keywords);
            }
            holder.contentText.setHashTagText(item.getFeed().getFeedcontent(), item.getFeed().getResourceList());
        }
        // This long press returns true when the copy/report menu is shown, which consumes the
        // event, and false when the context is not an Activity. Reports send the feed id as a
        // string.
        holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getContext() instanceof Activity) {
                    CopyReportDialog.showCopyReportMenu((Activity) getContext(), item.getFeed().getFeedcontent(), new CopyReportDialog.ReasonSelectedListener() {
                        @Override
                        public void onReasonSelected(int reason) {
                            ViewHelper.reportContent(getContext(), ContentTypeDef.FEED, String.valueOf(item.getFeed().getFeedId()), reason, actionHelper);
                        }
                    });
                    return true;
                }

                return false;
            }
        });

        // In search mode the action bar is made INVISIBLE, so it keeps its space, and the divider
        // becomes a full-width line one pixel high in the divider colour.
        if ((feedFilter & DisplayFlags.FLAG_SEARCH) != 0) {
            holder.bisLayout.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    1);
            holder.divider.setLayoutParams(params);
            holder.divider.setBackgroundColor(getContext().getResources().getColor(R.color.divider));
        } else {
            holder.bisLayout.setVisibility(View.VISIBLE);
            // A null or zero comment count shows the word 评论, just as a null or zero like count
            // below shows 赞.
            holder.replyCountText.setText(IntegerUtils.isNullOrZero(item.getFeed().getCommentNum()) ?
                    "评论" : String.valueOf(item.getFeed().getCommentNum()));
            // The reply button and the whole row both open TrendsDetailActivity for this feed id;
            // they differ only in the first argument.
            holder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getFeed() != null) {
                        TrendsDetailActivity.start(getContext(), 2, item.getFeed().getFeedId());
                    }
                }
            });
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

            holder.praiseText.setText(IntegerUtils.isNullOrZero(item.getFeed().getPraiseNum()) ?
                    "赞" : String.valueOf(item.getFeed().getPraiseNum()));
            // Liking needs sign-in; after it, the praise text and the item are handed to
            // FeedActions.animatePraise.
            holder.praiseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginManager.getInstance().login(getContext())) {
                        FeedActions.animatePraise(holder.praiseText, item, true);
                    }
                }
            });
        }
        // Items whose object type is not FEED show a quoted block: the feed title is set through
        // ViewUtils.setTextOrHide, then FeedActions.bindFeedType binds the rest. A null type is
        // compared as 0.
        if (IntegerUtils.intOrZero(item.getFeed().getObjType()) != ContentTypeDef.FEED) {
            ViewUtils.setTextOrHide(holder.quoteContentText, item.getFeed().getFeedTitle());
            FeedActions.bindFeedType(getContext(), holder.quoteContentText, item.getFeed());
        } else {
            holder.quoteContentText.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getFeed() != null) {
                    TrendsDetailActivity.start(getContext(), 1, item.getFeed().getFeedId());
                }
            }
        });
        // Pin controls appear only in the all-feeds and profile modes; in other modes both are
        // hidden.
        if ((feedFilter & DisplayFlags.FLAG_ALL) != 0 || (feedFilter & DisplayFlags.FLAG_USER_PROFILE) != 0) {
            // A pinned feed shows the icon and never the button.
            if (item.isSticky()) {
                holder.stickyButton.setVisibility(View.GONE);
                holder.stickyIcon.setVisibility(View.VISIBLE);
            } else {
                // Only the feed's author may pin it
                if (item.getFeed().getUser() != null && UserPrefs.isCurrentUser(getContext(), LongUtils.longOrZero(item.getFeed().
                        getUser().getUserId()))) {
                    holder.stickyButton.setVisibility(View.VISIBLE);
                    holder.stickyButton.setEnabled(true);
                    holder.stickyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click is logged with a label for the active mode, with FLAG_ALL
                            // checked first, and then PropsDetailActivity opens for this feed.
                            if ((feedFilter & DisplayFlags.FLAG_ALL) != 0) {
                                StatEvents.logEventWithLabel(getContext(), "click_feed_top_btn_275", "全部");
                            } else if ((feedFilter & DisplayFlags.FLAG_USER_PROFILE) != 0) {
                                StatEvents.logEventWithLabel(getContext(), "click_feed_top_btn_275", "个人主页");
                            }
                            PropsDetailActivity.start(getContext(), 2L, ContentTypeDef.FEED, LongUtils.longOrZero(item.getFeed().getFeedId()));
                        }
                    });
                } else {
                    // Non-authors see neither the button nor, from the line below, the icon.
                    holder.stickyButton.setVisibility(View.GONE);
                }
                holder.stickyIcon.setVisibility(View.GONE);
            }
        } else {
            holder.stickyButton.setVisibility(View.GONE);
            holder.stickyIcon.setVisibility(View.GONE);
        }
    }
}

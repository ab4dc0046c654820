/*
 * Sets up the title view and the like button of a feed item. bindFeedType picks a type icon and
 * click target for a feed's linked object. animatePraise flips the like state, count and style in
 * place at once, then sends the matching like or unlike request. A refused or failed request flips
 * the state back through the opposite apply method, so applyPraised and applyUnpraised are the
 * only places that change the shared BizFeed and view.
 */
package app.feed;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.widget.text.ForumTextView;
import com.velnorel.common.utils.StringUtils;
import com.velnorel.youbiquan.ui.market.CollectionDetailActivity;
import com.velnorel.youbiquan.ui.notice.WebInfoDetailActivity;
import com.velnorel.youbiquan.ui.trends.TrendsDetailActivity;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.content.bean.BizFeed;
import com.zx.datamodels.content.bean.entity.Feed;
import com.zx.datamodels.content.constants.ContentTypeDef;

import app.api2.ApiRequests;

import app.util.IntegerUtils;

public class FeedActions {

    /**
     * Chooses the left icon and the click target from feed.getObjType(); a type without a case
     * gets the trends icon and no listener.
     */
    public static void bindFeedType(final Context context, final ForumTextView titleView, final Feed feed) {
        // The parsed object id guards the notice, blog, baike and 991 cases: a zero id turns text
        // clicks off and sets no listener.
        final long objecId = StringUtils.toLong(feed.getObjId());
        switch (feed.getObjType()) {
            case ContentTypeDef.STOCK:// 藏品
                titleView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.trends_type_collections, 0, 0, 0);
                // Stock ids are expected as "exchange-code", e.g. "12-ABC" gives exchangeId 12 and
                // code "ABC"; any other part count makes the click do nothing.
                final String[] parts = feed.getObjId().split("-");
                titleView.setTextClick(true);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (parts != null && parts.length == 2) {
                            String ex = parts[0];
                            String code = parts[1];

                            // A non-numeric exchange part such as "X-ABC" throws in parseInt; it
                            // is caught and printed, and no screen opens.
                            try {
                                int exchangeId = Integer.parseInt(ex);

                                CollectionDetailActivity.start(context, code, exchangeId, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            case ContentTypeDef.NOTICE:
                titleView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.trends_type_notice, 0, 0, 0);
                if (objecId == 0) {
                    titleView.setTextClick(false);
                } else {
                    titleView.setTextClick(true);
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebInfoDetailActivity.start(context, feed.getObjType(), objecId);
                        }
                    });
                }
                break;
            case ContentTypeDef.BLOG:
                titleView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.trends_type_topic, 0, 0, 0);
                if (objecId == 0) {
                    titleView.setTextClick(false);
                } else {
                    titleView.setTextClick(true);
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebInfoDetailActivity.start(context, feed.getObjType(), objecId);
                        }
                    });
                }
                break;
            // Feed objects get no icon and no click handling at all; whatever the view already had
            // stays.
            case ContentTypeDef.FEED:
                break;
            case ContentTypeDef.BAIKE:
                titleView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.trends_type_baike, 0, 0, 0);
                if (objecId == 0) {
                    titleView.setTextClick(false);
                } else {
                    titleView.setTextClick(true);
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebInfoDetailActivity.start(context, feed.getObjType(), objecId);
                        }
                    });
                }
                break;
            // Type 991 opens the trends detail screen with a fixed first argument of 1 instead of
            // the web info screen.
            case 991: // 动态
                titleView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.trends_type_trends, 0, 0, 0);
                if (objecId == 0) {
                    titleView.setTextClick(false);
                } else {
                    titleView.setTextClick(true);
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TrendsDetailActivity.start(context, 1, objecId);
                        }
                    });
                }
                break;
            default:
                titleView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.trends_type_trends, 0, 0, 0);
                break;
        }
    }


    /**
     * 赞 取消赞 动画
     *
     * @param view  TextView
     * @param feed   Feed
     * @param isTrendsStyle 动态样式or帖子样式
     */
    public static void animatePraise(final TextView view, final BizFeed feed, final boolean isTrendsStyle) {
        // A fresh animation is loaded for each tap, so every tap replays it from the start.
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.praise_scale_fade_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation detaches it from the view.
                if (view.getAnimation() != null) {
                    view.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The state flips at once and the request runs right away; it picks like or unlike from
        // isLiked before the flip, and a refused request reverts it.
        view.startAnimation(anim);

        if (feed.isLiked()) {
            applyUnpraised(feed, view, isTrendsStyle);
            requestUnpraise(view, feed, isTrendsStyle);
        } else {
            applyPraised(feed, view, isTrendsStyle);
            requestPraise(view, feed, isTrendsStyle);
        }
    }

    /**
     * The callbacks only undo; a successful response leaves the like that applyPraised already
     * showed. Example: count 5 becomes 6 on tap, and a refusal brings it back to 5 and unliked.
     */
    private static void requestPraise(final TextView view, final BizFeed feed, final boolean isTrendsStyle) {
        if (feed != null && feed.getFeed() != null) {
            ApiRequests.likeFeed(view.getContext(), feed.getFeed().getFeedId(), new ResponseCallback<Response>() {
                @Override
                protected void onSuccess(final Response response) {
                    // A reply that arrives but reports failure is treated the same as a network
                    // error.
                    if (!response.success()) {
                        applyUnpraised(feed, view, isTrendsStyle);
                    }
                }

                @Override
                protected void onError(VolleyError error) {
                    applyUnpraised(feed, view, isTrendsStyle);
                }
            });
        }
    }

    /**
     * Mirror of requestPraise: a refused or failed unlike restores the liked state and adds the
     * count back.
     */
    private static void requestUnpraise(final TextView view, final BizFeed feed, final boolean isTrendsStye) {
        if (feed != null && feed.getFeed() != null) {
            ApiRequests.unlikeFeed(view.getContext(), feed.getFeed().getFeedId(), new ResponseCallback<Response>() {
                @Override
                protected void onSuccess(final Response response) {
                    if (!response.success()) {
                        applyPraised(feed, view, isTrendsStye);
                    }
                }

                @Override
                protected void onError(VolleyError error) {
                    applyPraised(feed, view, isTrendsStye);
                }
            });
        }
    }

    /**
     * Marks the feed liked, raises the stored count by one, shows it, and switches to the selected
     * icon for the chosen style and the orange text color.
     */
    private static void applyPraised(final BizFeed feed, final TextView view, final boolean isTrendsStyle) {
        feed.setLiked(true);
        // The count is read through IntegerUtils.intOrZero, then incremented and written back to
        // the feed, so the model and the label stay equal.
        final int praiseNum = IntegerUtils.intOrZero(feed.getFeed().getPraiseNum()) + 1;
        feed.getFeed().setPraiseNum(praiseNum);
        view.setText(String.valueOf(praiseNum));

        if (isTrendsStyle) {
            view.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.trends_praise_icon_28_selected, 0, 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.post_praise_icon_selected, 0, 0, 0);
        }
        view.setTextColor(view.getContext().getResources()
                .getColor(R.color.orange));
    }

    /**
     * Marks the feed unliked, lowers the stored count, and switches to the normal icon and gray
     * text for the chosen style.
     */
    private static void applyUnpraised(final BizFeed feed, final TextView view, final boolean isTrendsStyle) {
        feed.setLiked(false);
        int praiseNum = IntegerUtils.intOrZero(feed.getFeed().getPraiseNum()) - 1;
        // The count never goes below zero, e.g. 0 minus 1 is stored as 0, so a revert on an
        // already zero count cannot show a negative number.
        if (praiseNum < 0) {
            praiseNum = 0;
        }
        feed.getFeed().setPraiseNum(praiseNum);
        // A zero count shows the label "赞" rather than "0"; for example, a count of 1 becomes 0
        // and the text becomes the label.
        view.setText(praiseNum == 0 ? "赞" : String.valueOf(praiseNum));

        if (isTrendsStyle) {
            view.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.trends_praise_icon_28_normal, 0, 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.post_praise_icon_normal, 0, 0, 0);
        }
        view.setTextColor(view.getContext().getResources()
                .getColor(R.color.c_888));
    }
}

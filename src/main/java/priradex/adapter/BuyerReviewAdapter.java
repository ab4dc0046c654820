/*
 * Fills one list row per buyer review with the reviewer's avatar, name, review date, a read-only
 * rating bar and the review text, plus a product line whose prefix and market title depend on the
 * productType fixed at construction. The superclass receives ReviewHolder.class, whose @Layout and
 * @ResourceId annotations name the row layout and the id behind each field, and bindView writes
 * into that holder for every position. A review without a user gets empty avatar and name and no
 * avatar click.
 */
package priradex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.base.widget.PersonHeadImageView;
import com.zx.datamodels.store.entity.UserReview;
import com.zx.datamodels.user.bean.entity.User;

import app.photo.ui.BaseListAdapter;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.util.FloatUtils;
import app.util.ViewHelper;
import cc.fentefen.youbiquan.R;

public class BuyerReviewAdapter extends BaseListAdapter<UserReview, BuyerReviewAdapter.ReviewHolder> {
    /**
     * Set once in the constructor; 1 selects the branch that shows the market title view, and
     * every other value hides it and uses the other prefix.
     */
    private int productType;

    public BuyerReviewAdapter(Context context, int productType) {
        super(context, ReviewHolder.class);
        this.productType=productType;
    }

    @Override
    public void bindView(int position, View view, ViewGroup parent, UserReview item, ReviewHolder viewHolder) {
        User user = item.getUser();
        // Defaults for a review with no user, written to the views anyway so a recycled row never
        // keeps the previous reviewer's avatar or name.
        String avatar = "";
        boolean isSpecialUser = false;
        String userName = "";
        if (user != null) {
            avatar = user.getAvatar();
            isSpecialUser = ViewHelper.isSpecialUser(user);
            userName = user.getUserName();
            viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the user captured when this row was bound; a null user id is sent as 0
                    // under extra_uid.
                    Intent intent = new Intent(getContext().getString(R.string.base_action_UserProfilesActivity));
                    intent.putExtra("extra_uid", LongUtils.longOrZero(user.getUserId()));
                    IntentThrottle.startActivity(getContext(), intent);
                }
            });
        } else {
            // Needed because holders are reused: without it, tapping an anonymous review's avatar
            // would open whichever profile the row showed before.
            viewHolder.avatarView.setOnClickListener(null);
        }
        viewHolder.avatarView.loadImage(avatar, isSpecialUser);

        viewHolder.userNameView.setText(userName);
        viewHolder.reviewDateView.setText(item.getReviewDateStr());
        viewHolder.ratingBar.setIsIndicator(true);
        // The float rating is scaled by 10 onto a 0–50 progress range and truncated by the int
        // cast, e.g. 4.5 gives 45 and 4.57 gives 45; a null rating gives 0.
        viewHolder.ratingBar.setMax(50);
        viewHolder.ratingBar.setProgress((int) (FloatUtils.floatOrZero(item.getReviewsRating()) * 10));
        viewHolder.contentView.setText(item.getReviewDescription());
        //判断购买的是大市场 还是藏品市场
        if(productType==1) {
            // Visibility is set in both branches since the row may have been bound with the other
            // product type before.
            viewHolder.marketNameView.setVisibility(View.VISIBLE);
            if (item.getProductDescription() != null) {
                viewHolder.productNameView.setText("品种: " + item.getProductDescription().getName());
                viewHolder.marketNameView.setText(item.getProductDescription().getTitle());
            } else {
                // Texts are still overwritten when the description is null so stale product
                // details from a recycled row disappear.
                viewHolder.productNameView.setText("品种: ");
                viewHolder.marketNameView.setText("");
            }
        } else {
            viewHolder.marketNameView.setVisibility(View.GONE);
            if(item.getProductDescription() != null) {
                viewHolder.productNameView.setText("藏品: " + item.getProductDescription().getName());
            } else {
                viewHolder.productNameView.setText("藏品: ");
            }
        }
    }


    @Layout("priradex_row_buyer_comment_item")
    public static class ReviewHolder {
        @ResourceId("avatar_iv")
        PersonHeadImageView avatarView;
        @ResourceId("uname_tv")
        TextView userNameView;
        @ResourceId("ctime_tv")
        TextView reviewDateView;
        @ResourceId("review_ratingBar")
        RatingBar ratingBar;
        @ResourceId("content_tv")
        TextView contentView;
        @ResourceId("product_name_tv")
        TextView productNameView;
        @ResourceId("market_name_tv")
        TextView marketNameView;
    }
}

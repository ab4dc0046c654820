/*
 * Fills rows of product reviews with the reviewer's avatar and name, the date, the text, a
 * read-only rating and the reviewed product. Tapping the avatar opens the reviewer's profile
 * through an action string taken from resources, started via IntentThrottle. A mode fixed at
 * construction chooses the product lines. Mode 1 shows a variety label plus a title line; any
 * other value shows a collection-item label and hides the title line.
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
import com.zx.datamodels.store.entity.ProductReview;
import com.zx.datamodels.user.bean.entity.User;

import app.photo.ui.BaseListAdapter;
import app.util.FloatUtils;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.util.ViewHelper;
import cc.fentefen.youbiquan.R;

/**
 * 卖家评论
 */
public class SellerCommentAdapter extends BaseListAdapter<ProductReview, SellerCommentAdapter.ReviewHolder> {

    // 1: 显示品种和标题, 其他: 显示藏品
    private int mode = 0;


    public SellerCommentAdapter(Context context, int mode) {

        super(context, ReviewHolder.class);
        this.mode = mode;
    }




    @Override
    public void bindView(int position, View view, ViewGroup viewGroup, final ProductReview item, ReviewHolder holder) {


        // When the review has no user, the row uses an empty avatar, an empty name and the
        // non-special flag. The avatar's click listener is also cleared so a recycled row cannot
        // open an earlier reviewer's profile.
        final User user = item.getUser();
        String avatar = "";
        String user_name = "";
        boolean isVIP = false;
        if (user != null) {
            avatar = user.getAvatar();
            isVIP = ViewHelper.isSpecialUser(user);
            user_name = user.getUserName();
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String action = getContext().getString(R.string.base_action_UserProfilesActivity);
                    Intent intent = new Intent(action);
                    intent.putExtra("extra_uid", LongUtils.longOrZero(user.getUserId()));
                    IntentThrottle.startActivity(getContext(), intent);
                }
            });
        } else {
            holder.avatar.setOnClickListener(null);

        }

        holder.avatar.loadImage(avatar, isVIP);
        holder.userName.setText(user_name);

        holder.reviewDate.setText(item.getReviewDateStr());
        holder.content.setText(item.getReviewDescription());

        holder.ratingBar.setIsIndicator(true);
        // The rating is multiplied by 10 against a maximum of 50, so ratings from 0 to 5 fill the
        // bar proportionally. For example, 4.5 gives progress 45 of 50, nine tenths of the bar.
        holder.ratingBar.setMax(50);
        holder.ratingBar.setProgress((int) (10 * FloatUtils.floatOrZero(item.getReviewsRating())));




        // Each branch sets every product text even when the review has no product description, so
        // a recycled row never keeps the previous review's product.
        if(mode ==1){
            holder.marketName.setVisibility(View.VISIBLE);

            if (item.getProductDescription() != null) {
                holder.productName.setText("品种: " + item.getProductDescription().getName());
                holder.marketName.setText(item.getProductDescription().getTitle());
            } else {
                holder.productName.setText("品种: ");
                holder.marketName.setText("");
            }
        }else{
            holder.marketName.setVisibility(View.GONE);

            if (item.getProductDescription() != null) {
                holder.productName.setText("藏品: " + item.getProductDescription().getName());

            } else {
                holder.productName.setText("藏品: ");

            }
        }


    }


    @Layout("priradex_row_seller_comment_item")
    public static class ReviewHolder {

        @ResourceId("avatar_iv")
        PersonHeadImageView avatar;

        @ResourceId("uname_tv")
        TextView userName;

        @ResourceId("ctime_tv")
        TextView reviewDate;

        @ResourceId("review_ratingBar")
        RatingBar ratingBar;

        @ResourceId("content_tv")
        TextView content;

        @ResourceId("product_name_tv")
        TextView productName;

        @ResourceId("market_name_tv")
        TextView marketName;

    }
}

/*
 * Lists pairs of label and content strings as two-column rows, with the label taken from the
 * pair's first value and the content from its second. The width split between the two columns is
 * chosen per row from the label's length, and the divider is hidden on the last row.
 */
package ixdafen.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;

import app.photo.ui.BaseListAdapter;

/**
 * @des 个人资料适配器
 */
public class UserInfoAdapter extends BaseListAdapter<Pair<String, String>, UserInfoAdapter.UserInfoViewHolder> {
    public UserInfoAdapter(Context context) {
        super(context, UserInfoViewHolder.class);
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, Pair<String, String> entity, UserInfoViewHolder holder) {
        holder.labelView.setText(entity.first);
        holder.contentView.setText(entity.second);
        // Long labels take their own width; short ones share the row 1:3 with the content
        if (entity.first.length() > 5) {
            // Both branches reset weight and width on both views, because a recycled row keeps the
            // params set for its previous label. Weight 0 with wrap content lets the label size
            // itself to its text.
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) holder.labelView.getLayoutParams();
            lp1.weight = 0;
            lp1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.labelView.setLayoutParams(lp1);

            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holder.contentView.getLayoutParams();
            lp2.weight = 0;
            lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.contentView.setLayoutParams(lp2);
        } else {
            // Width 0 makes the LinearLayout share space purely by weight, so the label gets a
            // quarter of the row and the content three quarters, for example 80 and 240 px of a
            // 320 px row.
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) holder.labelView.getLayoutParams();
            lp1.weight = 1;
            lp1.width = 0;
            holder.labelView.setLayoutParams(lp1);

            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holder.contentView.getLayoutParams();
            lp2.weight = 3;
            lp2.width = 0;
            holder.contentView.setLayoutParams(lp2);
        }
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Layout("ixdafen_row_thirdparty_user_info")
    public static class UserInfoViewHolder {
        @ResourceId("label_tv")
        private TextView labelView;
        @ResourceId("content_tv")
        private TextView contentView;
        @ResourceId("divider")
        private View divider;
    }
}

/*
 * Binds a recommended merchant row: the user's name and avatar, the product the merchant currently
 * offers with its price and title or a placeholder when there is none, and a flag icon for
 * promoted merchants.
 */
package priradex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.base.widget.PersonHeadImageView;
import com.zx.datamodels.store.entity.RecommendMerchant;

import app.photo.ui.BaseListAdapter;
import app.util.BooleanUtils;
import app.util.NumberFormatter;
import app.util.ViewHelper;

public class RecommendMerchantAdapter extends BaseListAdapter<RecommendMerchant, RecommendMerchantAdapter.RecommendMerchantHolder> {

    public RecommendMerchantAdapter(Context context) {
        super(context, RecommendMerchantHolder.class);
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, RecommendMerchant data, RecommendMerchantHolder holder) {
        // Without a user object the name and avatar are not set on this bind.
        if (data.getUserObj() != null) {
            holder.merchantNameText.setText(data.getUserObj().getUserName());
            holder.avatarView.loadImage(
                    ViewHelper.toAvatarUrl(data.getUserObj().getAvatar()), ViewHelper.isSpecialUser(data.getUserObj()));
        }

        // The product name decides the layout: when it is empty the placeholder text replaces it
        // and the price and title are hidden, even if a price exists.
        if(!TextUtils.isEmpty(data.getRecProductName())){
            holder.productNameText.setText("当前包托: " + data.getRecProductName());
            // A missing price shows the dash fallback after the currency sign.
            holder.priceText.setText("￥" + NumberFormatter.formatValueOrDash(data.getRecProductPrice()));
            holder.exchangeNameText.setText(data.getRecProductTitle());
            holder.priceText.setVisibility(View.VISIBLE);
            holder.exchangeNameText.setVisibility(View.VISIBLE);
        } else {
            holder.productNameText.setText("暂时没有发布包托信息");
            holder.priceText.setVisibility(View.GONE);
            holder.exchangeNameText.setVisibility(View.GONE);
        }
        // The icon shows only when the unboxed flag is true.
        if(BooleanUtils.unboxBoolean(data.getPromotionFlag())){
            holder.recommendFlag.setVisibility(View.VISIBLE);
        } else {
            holder.recommendFlag.setVisibility(View.GONE);
        }
    }

    @Layout("priradex_row_recommend_view")
    public static class RecommendMerchantHolder {
        @ResourceId("merchant_avatar_iv")
        PersonHeadImageView avatarView;
        @ResourceId("merchant_name_tv")
        TextView merchantNameText;
        @ResourceId("product_price_tv")
        TextView priceText;
        @ResourceId("product_name_tv")
        TextView productNameText;
        @ResourceId("exchange_name_tv")
        TextView exchangeNameText;
        @ResourceId("recommend_flag_iv")
        ImageView recommendFlag;
        @ResourceId("divider")
        View divider;
    }
}

/*
 * Fills one store product row from a Product. displayMode places the price and quantities: mode 1
 * uses the info block and priceTv, mode 2 moves them to the right-hand text views. pageType
 * switches the merchant avatar or product image, the rating source, the tag set, the sticky button
 * and the detail screen. A status mark (locked, sold out, expired) is decided after the sticky
 * button and hides it. The remark step runs last because it reads both views' visibility to pick
 * the short or full remark. buildSizedText enlarges the value part of each "label：value" string.
 */
package priradex.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.base.ui.props.PropsDetailActivity;
import com.velnorel.base.widget.FlowLayout;
import com.velnorel.base.widget.text.ForumTextView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.priradex.ui.PriradexProductDetailWithPutOrderActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenProductDetailActivity;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.Product;
import com.zx.datamodels.store.entity.ProductAttribute;
import com.zx.datamodels.store.entity.ProductAvailability;
import com.zx.datamodels.store.entity.ProductDescription;
import com.zx.datamodels.store.vo.ProductAttributeVo;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.photo.ui.BaseListAdapter;
import app.prefs.UserPrefs;
import app.util.BooleanUtils;
import app.util.DisplayOptionsFactory;
import app.util.FloatUtils;
import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.NumberFormatter;
import app.util.ResourceUtil;
import app.util.StatEvents;
import app.util.ViewHelper;
import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城商品列表适配器
 *
 */
public class StoreProductAdapter extends BaseListAdapter<Product, StoreProductAdapter.ProductViewHolder> {

    /**
     * Only 1 and 2 are handled; with another value none of the price or quantity texts are set, so
     * a recycled row keeps what it showed before.
     */
    private int displayMode;//显示类型

    /**
     * Also picks the detail screen on tap: 1 opens the put-order detail, any other value opens the
     * IxdaFen detail.
     */
    private int pageType;//列表所在页面的类型: 1 托管商城, 2 现货

    /**
     * Colours are resolved by resource name through ResourceUtil rather than by R id.
     */
    private int priceColor;//卖单价格颜色
    private int titleColor;//普通文字颜色
    private int subtitleColor;

    /**
     * Pixel sizes; values passed to buildSizedText are further scaled by 6/5 for the number part.
     */
    private int smallTextSize;//数量区域的文字大小
    private int largeTextSize;//单价区域的文字大小

    /**
     * @param context
     * @param displayMode: 显示类型
     * @param pageType:列表所在页面的类型
     */
    public StoreProductAdapter(Context context, int displayMode, int pageType) {
        super(context, ProductViewHolder.class);
        this.displayMode = displayMode;
        this.pageType = pageType;

        priceColor = getContext().getResources().getColor(ResourceUtil.getColorResource(getContext(), "orange"));
        titleColor = getContext().getResources().getColor(ResourceUtil.getColorResource(getContext(), "c_333"));
        subtitleColor = getContext().getResources().getColor(ResourceUtil.getColorResource(getContext(), "c_333"));

        smallTextSize = context.getResources().getDimensionPixelSize(R.dimen.g_text_size_13sp);//小字号
        largeTextSize = context.getResources().getDimensionPixelSize(R.dimen.g_text_size_16sp);//大字号
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, final Product product, ProductViewHolder holder) {
        // desc is only dereferenced in displayMode 1, for the name and, on page 1, the title; a
        // null description throws there.
        ProductDescription desc = product.getProductDesc();
        ProductAvailability availability = product.getProductAvailability();

        String newPrice = "";
        String saleNum = "";
        String totalNum = "";

        // With no availability, price and both counts stay empty strings. The total count is only
        // filled when the remaining quantity is non-null, even though it reads getQuantityTotal.
        if(availability != null){
            newPrice = NumberFormatter.formatValueOrDash(availability.getProductPrice());
            if(availability.getQuantity() != null){
                totalNum = IntegerUtils.formatIntegerOrZero(availability.getQuantityTotal());
                saleNum = IntegerUtils.stringOr(availability.getQuantity(), "");
            }
        }

        // Hidden up front so a reused row doesn't keep a title; only displayMode 1 on page 1 shows
        // it again.
        holder.titleTv.setVisibility(View.GONE);
        if(displayMode == 1){
            holder.productInfoLayout.setVisibility(View.VISIBLE);
            holder.productNameTv.setText(desc.getName());
            //卖单与买单的价格使用不同颜色
            if(BooleanUtils.unboxBoolean(product.getSaleBuyFlag())){
                // The label "挂牌价(元)：" is 7 characters, so start 7 enlarges only the price. For
                // "挂牌价(元)：12.50" with largeTextSize 48px, "12.50" gets 48*6/5 = 57px.
                holder.priceTv.setText(buildSizedText("挂牌价(元)：" + newPrice,largeTextSize, 7));
                holder.priceTv.setTextColor(priceColor);
            }else{
                holder.priceTv.setText(buildSizedText("挂牌价(元)：" + newPrice,largeTextSize, 7));
                holder.priceTv.setTextColor(titleColor);
            }
            // Sizes are reset on each bind because mode 2 sets rightTv1 to the large size, and a
            // recycled row could carry that over.
            holder.rightTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
            holder.rightTv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
            if(pageType == 1){
                //商城界面的价格部分多一个product.Title
                holder.titleTv.setText(desc.getTitle());
                holder.titleTv.setVisibility(View.VISIBLE);
            }
            //标示在售数量
            holder.rightTv1.setTextColor(titleColor);
            // Mode 1 needs only two right-hand lines; mode 2 shows rightTv3 because rightTv1 holds
            // the price there. The 5 in the calls below is the length of the five-character
            // labels.
            holder.rightTv3.setVisibility(View.GONE);
            holder.rightTv1.setText(buildSizedText("剩余数量：" + saleNum,smallTextSize, 5));
            //标示总数量
            holder.rightTv2.setText(buildSizedText("挂牌总量：" + totalNum,smallTextSize, 5));
        }else if(displayMode == 2){
            holder.productInfoLayout.setVisibility(View.GONE);
            //现货单价
            holder.rightTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
            //卖单与买单的价格使用不同颜色
            if(BooleanUtils.unboxBoolean(product.getSaleBuyFlag())){
                holder.rightTv1.setTextColor(priceColor);
                holder.rightTv1.setText(buildSizedText("挂牌价(元)：" + newPrice,largeTextSize,7));
            }else{
                holder.rightTv1.setTextColor(titleColor);
                holder.rightTv1.setText(buildSizedText("挂牌价(元)：" + newPrice,largeTextSize,7));
            }
            //标示在售数量
            holder.rightTv2.setTextColor(titleColor);
            holder.rightTv3.setVisibility(View.VISIBLE);
            holder.rightTv2.setText(buildSizedText("剩余数量：" + saleNum,smallTextSize, 5));
            //标示总数量
            holder.rightTv3.setText(buildSizedText("挂牌总量：" + totalNum,smallTextSize,5));

        }

        // With no merchant, name, avatar and ratings are left untouched and show whatever the
        // recycled row had.
        Merchant merchant = product.getMerchant();
        if(merchant != null){
            if(merchant.getUser() != null){
                holder.merchantNameTv.setText(merchant.getUser().getUserName());

                if(pageType == 1){
                    ImageLoader.getInstance().displayImage(ViewHelper.toThumbUrl(merchant.getUser().getAvatar()), holder.merchantAvatar,
                            DisplayOptionsFactory.squareAvatarOptions(context));
                }
            }
            // Ratings use a 0–50 progress scale: the average is multiplied by 10 and truncated, so
            // 4.36 gives 43. A null average gives 0.
            holder.buyRatingBar.setMax(50);
            holder.sellRatingBar.setMax(50);

            // Page 2 reads the Sg-prefixed averages instead of the general buyer and seller
            // averages.
            if(pageType == 1){
                //买家星级
                holder.buyRatingBar.setProgress((int)(FloatUtils.floatOrZero(merchant.getBuyerReviewAvg())*10));
                //卖家星级
                holder.sellRatingBar.setProgress((int)(FloatUtils.floatOrZero(merchant.getSellerReviewAvg())*10));
            }else if(pageType == 2){
                //买家星级
                holder.buyRatingBar.setProgress((int)(FloatUtils.floatOrZero(merchant.getSgBuyerReviewAvg())*10));
                //卖家星级
                holder.sellRatingBar.setProgress((int)(FloatUtils.floatOrZero(merchant.getSgSellerReviewAvg())*10));
            }
        }

        // On page 2 the avatar ImageView is reused for the product picture. When pictures is
        // non-empty, the first split piece is passed through toLargeUrl; otherwise imgUrl keeps
        // its initial value.
        if(pageType == 2){
            String imgUrl = "";
            if (!TextUtils.isEmpty(product.getPictures())){
                String[] pics = product.getPictures().toString().split("");
                if (pics!=null && pics.length>0) {
                    imgUrl = ViewHelper.toLargeUrl(pics[0]);
                }
            }
             //加载商品图片
            ImageLoader.getInstance().displayImage(imgUrl, holder.merchantAvatar,
                    DisplayOptionsFactory.defaultIconOptions());
        }

        // Page 1 sets the name colour, verification icon, tags and sticky button. Page 2 sets its
        // own versions below, and other page types touch none of them.
        if(pageType == 1){
            //产品名称字体颜色
            holder.productNameTv.setTextColor(getContext().getResources().getColor(R.color.orange));
            //商户认证标示
            holder.merchantIdentityIv.setImageResource(R.drawable.priradex_store_verified_icon);
            // The icon image is set every time; only its visibility follows the merchant's HS
            // review result, and a missing merchant hides it.
            if(merchant != null && BooleanUtils.unboxBoolean(merchant.isPassHSMerchantReview())){
                // 商户认证标示
                holder.merchantIdentityIv.setVisibility(View.VISIBLE);
            } else {
                // 商户认证标示
                holder.merchantIdentityIv.setVisibility(View.GONE);
            }
            List<String> allTags = new ArrayList<String>();

            if(IntegerUtils.intOrZero(product.getTransactionType()) == Order.OrderTypeDef.YOUBIQUAN_GURANTEE){
                allTags.add("");
            } else if(IntegerUtils.intOrZero(product.getTransactionType()) == Order.OrderTypeDef.PAY_YOUSELF){
                allTags.add("");
            }

            // The margin tag is the margin label joined with the merchant's formatted margin
            // amount, and is only added after the margin review has passed.
            if(merchant != null && BooleanUtils.unboxBoolean(merchant.isPassHSMarginReview())){
                //保证金金额
                allTags.add(context.getString(R.string.priradex_margin)+merchant.getHsMarginsAmountStr());
            }
            addTagViews(holder.tagFlowLayout, allTags);
            // 保证金操作区
            if(product.isSticky()){
                //置顶商品
                holder.stickyBtn.setVisibility(View.VISIBLE);
                //禁用作用点击
                holder.stickyBtn.setEnabled(false);
            } else if (product.getMerchant() != null && UserPrefs.isCurrentUser(getContext(), LongUtils.longOrZero(product.getMerchant().getUserId()))){
                //点击[抢占位置]
                holder.stickyBtn.setVisibility(View.VISIBLE);
                holder.stickyBtn.setEnabled(true);
                holder.stickyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(displayMode == 2){
                            StatEvents.logEventWithLabel(getContext(), "", "");
                        } else if(displayMode == 1){
                            StatEvents.logEventWithLabel(getContext(), "", "");
                        }
                        PropsDetailActivity.start(getContext(),
                                3L, 151,
                                LongUtils.longOrZero(product.getProductId()));
                    }
                });
            } else {
                //没有保证金操作区
                holder.stickyBtn.setVisibility(View.GONE);
            }

        }else if(pageType == 2){
            //产品名称字体颜色
            holder.productNameTv.setTextColor(getContext().getResources().getColor(R.color.c_333));
            holder.merchantIdentityIv.setVisibility(View.GONE);
            holder.stickyBtn.setVisibility(View.GONE);
            List<String> allTags = new ArrayList<String>();
            // Page 2 tags are every non-empty attribute value, flattened across all display
            // attributes in order. They are followed by the transaction-type tag.
            if(!CollectionUtils.isEmpty(product.getAttributeForDisp())){
                List<ProductAttributeVo> attributes = product.getAttributeForDisp();
                for(int j=0;j<attributes.size();j++){
                    ProductAttributeVo attr = attributes.get(j);
                    if(!CollectionUtils.isEmpty(attr.getAttributeValues())){
                        List<ProductAttributeVo.ProductAttributeValue> avlist = attr.getAttributeValues();
                        for(int i=0;i<avlist.size();i++){
                            String value = avlist.get(i).getAttributeValue();
                            if (!TextUtils.isEmpty(value)){
                                allTags.add(value);
                            }
                        }
                    }
                }

            }
            if(IntegerUtils.intOrZero(product.getTransactionType()) == Order.OrderTypeDef.YOUBIQUAN_GURANTEE){
                allTags.add("");
            } else if(IntegerUtils.intOrZero(product.getTransactionType()) == Order.OrderTypeDef.PAY_YOUSELF){
                allTags.add("");
            }
            addTagViews(holder.tagFlowLayout, allTags);
        }

        // Missing availability or quantity counts as 0, but the sold-out mark below also requires
        // availability to exist.
        int num = availability == null ? 0 : IntegerUtils.intOrZero(availability.getQuantity());
        // Expired means dateAvailable lies before the current time. getDateAvailable must be
        // non-null whenever availability is present, or this throws.
        boolean isExpired = availability != null && availability.getDateAvailable().getTime() - System.currentTimeMillis() <  0;//是否过期
        boolean isHasLocked = false;//是否被锁定
        // The loop keeps going after a match; OR-ing with the previous value keeps a true result
        // once any attribute has set it. Each attribute's option name must be non-null.
        List<ProductAttribute> pas = product.getProductAttributes();
        if(CollectionUtils.isEmpty(pas)){
        }else{
            for (ProductAttribute pa : pas){
                //任一属性满足锁定条件即视为已锁定
                isHasLocked = (pa.getOptionName().equals("") && pa.getOptionValueId() != 0) || isHasLocked;
            }
        }
        // Only one mark is shown, with priority locked, then sold out, then expired. For example,
        // a product with quantity 0 whose date has also passed shows the sold-out mark. Every
        // marked case also hides stickyBtn, overriding the page 1 decision.
        if(isHasLocked){
            holder.markIv.setVisibility(View.VISIBLE);
            holder.markIv.setImageResource(R.drawable.has_locked);
            //商品已锁定，不显示[抢占位置]
            holder.stickyBtn.setVisibility(View.GONE);
        }else if(availability!=null && num == 0){
            holder.markIv.setVisibility(View.VISIBLE);
            holder.markIv.setImageResource(R.drawable.ixdafen_sold_out_mark);
            //商品已售罄，不显示[抢占位置]
            holder.stickyBtn.setVisibility(View.GONE);
        }else if(isExpired){
            holder.markIv.setVisibility(View.VISIBLE);
            holder.markIv.setImageResource(R.drawable.ixdafen_expired_mark);
            //商品已过期，不显示[抢占位置]
            holder.stickyBtn.setVisibility(View.GONE);
        } else {
            holder.markIv.setVisibility(View.GONE);
        }




        //备注
        // 有[抢占位置]按钮或角标时显示短备注, 否则显示完整备注
        holder.shortRemarkTv.setVisibility(View.GONE);
        holder.fullRemarkTv.setVisibility(View.GONE);
        if(availability != null){
            // Relies on stickyBtn and markIv visibility already being final for this bind, which
            // is why this block comes after the mark logic.
            if (holder.stickyBtn.getVisibility()!=View.VISIBLE &&
                    holder.markIv.getVisibility()!=View.VISIBLE ){
                holder.fullRemarkTv.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(availability.getRemark())){
                    holder.fullRemarkTv.setText("" + availability.getRemark());
                }else {
                    holder.fullRemarkTv.setText("");
                }
            } else {
                holder.shortRemarkTv.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(availability.getRemark())){
                    holder.shortRemarkTv.setText("" + availability.getRemark());
                }else {
                    holder.shortRemarkTv.setText("");
                }
            }
        }

        // Replaced on every bind so a reused view opens the product it currently shows; a null
        // product id is passed as 0.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pageType == 1){
                    PriradexProductDetailWithPutOrderActivity.start(context, LongUtils.longOrZero(product.getProductId()));
                } else {
                    IxdaFenProductDetailActivity.launch(getContext(), LongUtils.longOrZero(product.getProductId()));
                }
            }
        });
    }

    /*动态为模块添加tag的流式布局*/
    private void addTagViews(FlowLayout flowLayout, List<String> tags){
        // Existing tag views are removed first so recycled rows don't accumulate tags. Inflating
        // with a null parent means the item root's layout_* attributes from XML are not applied.
        flowLayout.removeAllViews();
        if(!CollectionUtils.isEmpty(tags)){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for(int i=0;i<tags.size();i++){
                if(!TextUtils.isEmpty(tags.get(i))){
                    View view = inflater.inflate(R.layout.ixdafen_row_product_flowlayout_item,null);
                    TextView tagTv = (TextView) view.findViewById(R.id.tag_tv);
                    tagTv.setText(tags.get(i));
                    flowLayout.addView(view);
                }
            }
        }
    }




    /**
     * Applies an absolute pixel size of size*6/5 (integer division) from start to the end of
     * content. Callers pass start as the label length, so only the value is enlarged. A start
     * larger than the content length makes setSpan throw.
     */
    private SpannableString buildSizedText(String content, int size, int start)
    {
        SpannableString spannable = new SpannableString(content);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size*6/5);
        spannable.setSpan(sizeSpan, start, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }



    @Layout("priradex_row_store_product_item")
    public static class ProductViewHolder{

        @ResourceId("product_info_layout")
        private View productInfoLayout;//标示,价格,数量区域
        @ResourceId("product_name_tv")
        private TextView productNameTv;//商品名称标示第一层区域
        @ResourceId("exchange_name_tv")
        private TextView titleTv;//商品名称标示第二层区域
        @ResourceId("priradex_merchant_img")
        private ImageView merchantAvatar; // 商家头像或商品图片
        @ResourceId("priradex_merchant_name_tv")
        private ForumTextView merchantNameTv; // 商家用户名
        @ResourceId("priradex_merchant_identity_iv")
        private ImageView merchantIdentityIv; // 商家是否资质被审核通过
        @ResourceId("flowLayout")
        private FlowLayout tagFlowLayout;//标识商品特性的流式布局
        @ResourceId("buy_evaluate_layout")
        private LinearLayout buyEvaluateLayout;//买家星级
        @ResourceId("sale_evaluate_layout")
        private LinearLayout saleEvaluateLayout;//卖家星级
        @ResourceId("buy_ratingBar")
        private RatingBar buyRatingBar;//买家星级
        @ResourceId("sale_ratingBar")
        private RatingBar sellRatingBar;//卖家星级
        @ResourceId("short_remark_tv")
        private TextView shortRemarkTv;//有按钮或角标时, 备注显示的TV
        @ResourceId("full_remark_tv")
        private TextView fullRemarkTv;//无按钮和角标时, 备注显示的TV
        @ResourceId("priradex_price_tv")
        private TextView priceTv;//价格的显示区域
        @ResourceId("right_tv_1")
        private TextView rightTv1; // 右边第一个TV框
        @ResourceId("right_tv_2")
        private TextView rightTv2; // 右边第二个TV框
        @ResourceId("right_tv_3")
        private TextView rightTv3; // 右边第三个TV框
        @ResourceId("mark_iv")
        private ImageView markIv; // 标签(已锁定,已售罄,已过期)
        @ResourceId("divider")
        private View divider; // 分隔线
        @ResourceId("sticky_btn")
        private View stickyBtn; // 保证金操作区
    }



}

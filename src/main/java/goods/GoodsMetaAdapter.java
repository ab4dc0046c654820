/*
 * Binds GoodsMeta entities into goods rows with a cover image, an optionally highlighted name, the
 * publish time, the serial number, the category and a bottom divider. Tapping a row opens the
 * goods detail page. The constructor's highlightFlags stays fixed for the adapter's life, and its
 * bit 2 decides whether bindView sets highlight keywords on the name before setting its text.
 * Cover images load through the shared ImageLoader with a gray placeholder.
 */
package goods;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.widget.text.ForumTextView;
import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.youbiquan.ui.notice.WebInfoDetailActivity;
import com.zx.datamodels.content.constants.ContentTypeDef;
import com.zx.datamodels.goods.bean.entity.GoodsMeta;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.DisplayOptionsFactory;
import app.util.LongUtils;
import app.util.ViewUtils;

import java.util.Map;
import java.util.Set;

import widget.adapter.BaseListAdapter;

public class GoodsMetaAdapter extends BaseListAdapter<GoodsMeta, GoodsMetaAdapter
        .GoodsMetaHolder> {

    private int highlightFlags;

    public GoodsMetaAdapter(Context context, int highlightFlags) {
        super(context, GoodsMetaHolder.class);
        this.highlightFlags = highlightFlags;
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, final GoodsMeta
            goodsMeta,
                         GoodsMetaHolder holder) {

        // 封面图片
        ImageLoader.getInstance().displayImage(goodsMeta.getCover(), holder.coverImage, DisplayOptionsFactory
                .grayPlaceholderOptions());
        // flag 2 enables keyword highlighting of the name
        if ((this.highlightFlags & 2) != 0) {
            Map<String, Set<String>> highlights = goodsMeta.getHighLightField();

            // Per-item highlight terms stored under the gdName key are used when they are present
            // and non-empty. Otherwise the name falls back to the adapter's keywords.
            if (highlights != null && highlights.containsKey("gdName") && !CollectionUtils
                    .isEmpty
                            (highlights.get("gdName"))) {
                holder.nameText.setHighlightKeyword(highlights.get("gdName"));
            } else {
                holder.nameText.setHighlightKeyword(keywords);
            }
        }
        // 商品名称
        holder.nameText.setText(goodsMeta.getGdName());
        // 发布时间
        holder.timeText.setText(goodsMeta.getGdPubTime());
        // 代码
        holder.codeText.setText(goodsMeta.getGdSerialNo());
        // The divider between time and code shows only when both values are non-empty, so it never
        // sits next to a blank field.
        if (!TextUtils.isEmpty(goodsMeta.getGdPubTime()) && !TextUtils.isEmpty(goodsMeta
                .getGdSerialNo())) {
            holder.timeDivider.setVisibility(View.VISIBLE);
        } else {
            holder.timeDivider.setVisibility(View.GONE);
        }
        // 分类
        ViewUtils.setTextOrHide(holder.categoryText, goodsMeta.getGdClassName());

        // The last row hides its bottom divider; with 5 items, only position 4 hides it. Every
        // other row shows it again, which undoes a hidden state left on a recycled view.
        if(position == getCount()-1){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind, replacing the one from the view's previous item,
        // and it captures this row's goodsMeta.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current time is used when the item has no last update time. The id goes
                // through LongUtils.longOrZero before the detail page starts with the BAIKE
                // content type.
                long updateTime = System.currentTimeMillis();
                if (goodsMeta.getLastUpdateTime() != null) {
                    updateTime = goodsMeta.getLastUpdateTime().getTime();
                }
                WebInfoDetailActivity.start(getContext(), ContentTypeDef.BAIKE, LongUtils.longOrZero(goodsMeta.getGdId()), updateTime);
            }
        });

    }

    @Layout(R.layout.row_baike_item)
    public static class GoodsMetaHolder {
        @ResourceId(R.id.goods_img_iv)
        private ImageView coverImage;
        @ResourceId(R.id.goods_name_tv)
        private ForumTextView nameText;
        @ResourceId(R.id.time_tv)
        private TextView timeText;
        @ResourceId(R.id.time_divider)
        private View timeDivider;
        @ResourceId(R.id.code_tv)
        private TextView codeText;
        @ResourceId(R.id.goods_category_tv)
        private TextView categoryText;
        @ResourceId(R.id.divider)
        private View divider;
    }
}

/*
 * Flattens a list of RecommendGoods sections, each holding its own GoodsMeta list, into one
 * continuous item sequence for a sticky-header list. Each section's recommend name serves as its
 * header and as its index entry. Item positions map to sections by walking the sections in order
 * and adding up their item counts, with a null goods list counting as zero. getCount,
 * getGoodsMeta, getSectionForPosition and getHeaderId all rely on that walk. Rows reuse the
 * row_baike_item layout through a holder filled by findViewById, and tapping a row opens the goods
 * detail page.
 */
package goods;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.widget.text.ForumTextView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.youbiquan.ui.notice.WebInfoDetailActivity;
import com.zx.datamodels.content.constants.ContentTypeDef;
import com.zx.datamodels.goods.bean.entity.GoodsMeta;
import com.zx.datamodels.goods.bean.entity.RecommendGoods;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.DisplayOptionsFactory;
import app.util.LongUtils;
import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyGoodsAdapter extends BaseAdapter implements SectionIndexer,
        StickyListHeadersAdapter {

    /**
     * Holds the sections in display order. addRecommendations and setRecommendations change it
     * without notifying the list, while clearItems does notify.
     */
    public List<RecommendGoods> recommendations;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getGoodsMeta(position);
    }

    @Override
    public Object[] getSections() {
        return getSectionTitles();
    }

    public StickyGoodsAdapter(Context context) {
        recommendations = new ArrayList<>();
        this.context = context;
    }

    /**
     * Appends the given sections after the existing ones. A null or empty argument leaves the list
     * unchanged.
     */
    public void addRecommendations(List<RecommendGoods> recommendations) {
        if (!CollectionUtils.isEmpty(recommendations)) {
            this.recommendations.addAll(recommendations);
        }
    }

    /**
     * Replaces all sections by clearing first, so a null or empty argument leaves the adapter
     * empty.
     */
    public void setRecommendations(List<RecommendGoods> recommendations) {
        this.recommendations.clear();
        if (!CollectionUtils.isEmpty(recommendations)) {
            this.recommendations.addAll(recommendations);
        }
    }

    // sticky header view
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        StickyHeaderHolder holder;
        if (convertView == null) {
            holder = new StickyHeaderHolder();
            convertView = View.inflate(context, R.layout.pinned_head_view_header, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (StickyHeaderHolder) convertView.getTag();
        }

        // The position must lie within getCount, because getSectionForPosition returns -1
        // otherwise and that value is used as the list index here.
        String name = recommendations.get(getSectionForPosition(position)).getRecommendName();
        holder.titleText.setText(name);

        return convertView;
    }

    // header id: the section of the position
    @Override
    public long getHeaderId(int position) {
        // Equal ids group rows under one sticky header, so every item in a section shares that
        // section's index as its id.
        return getSectionForPosition(position);
    }

    public View b(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getCount() {
        // Sections with a null goods list add nothing; sizes 3, null and 2 give a count of 5.
        int count = 0;
        for (int i = 0; i < recommendations.size(); i++) {
            if (recommendations.get(i).getGoodsMetas() != null) {
                count = count + recommendations.get(i).getGoodsMetas().size();
            }
        }
        return count;
    }

    public GoodsMeta getGoodsMeta(int position) {
        // Walks the sections while tracking the first flat position of each. With sizes 3, 0 and
        // 2, position 3 skips section 0 (positions 0 to 2) and the empty section 1, then matches
        // section 2 at local index 0. A position outside every section returns null.
        int sectionStart = 0;
        for (int i = 0; i < recommendations.size(); i++) {
            if (position >= sectionStart && position < (sectionStart + goodsCount(recommendations.get(i)))) {
                return recommendations.get(i).getGoodsMetas().get(position - sectionStart);
            } else {
                sectionStart += goodsCount(recommendations.get(i));
            }
        }
        return null;
    }

    private int goodsCount(RecommendGoods recommendation) {
        return recommendation.getGoodsMetas() == null ? 0 : recommendation.getGoodsMetas().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        StickyGoodsItemHolder itemHolder = null;
        // Each row is inflated once without a parent, and its holder is kept in the view tag so
        // recycled views skip findViewById.
        if (converView == null) {
            itemHolder = new StickyGoodsItemHolder();
            converView = View.inflate(context, R.layout.row_baike_item, null);
            itemHolder.initViews(converView);
            converView.setTag(itemHolder);
        } else {
            itemHolder = (StickyGoodsItemHolder) converView.getTag();
        }

        bindGoods(itemHolder, getGoodsMeta(position));
        return converView;
    }

    private void bindGoods(StickyGoodsItemHolder holder, final GoodsMeta meta) {
        ImageLoader.getInstance().displayImage(meta.getCover(), holder.coverImage,
                DisplayOptionsFactory.grayPlaceholderOptions());
        holder.nameText.setText(meta.getGdName());
        holder.timeText.setText(meta.getGdPubTime());
        holder.codeText.setText(meta.getGdSerialNo());
        if (TextUtils.isEmpty(meta.getGdPubTime()) || TextUtils.isEmpty(meta.getGdSerialNo())) {
            holder.timeDivider.setVisibility(View.GONE);
        } else {
            holder.timeDivider.setVisibility(View.VISIBLE);
        }
        ViewUtils.setTextOrHide(holder.categoryText, meta.getGdClassName());
        // Rows in this adapter always hide the bottom divider, unlike GoodsMetaAdapter, which
        // shows it on every row but the last.
        holder.divider.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to the current time when there is no last update time, and passes the
                // id through LongUtils.longOrZero.
                long updateTime = System.currentTimeMillis();
                if (meta.getLastUpdateTime() != null) {
                    updateTime = meta.getLastUpdateTime().getTime();
                }
                WebInfoDetailActivity.start(context, ContentTypeDef.BAIKE, LongUtils.longOrZero(meta.getGdId()), updateTime);
            }
        });
    }

    public static class StickyGoodsItemHolder {
        ImageView coverImage;
        ForumTextView nameText;
        TextView timeText;
        TextView codeText;
        TextView categoryText;
        View timeDivider;
        View divider;
        View itemView;

        /**
         * itemView keeps the root row view so that bindGoods can attach the click listener to the
         * whole row.
         */
        public StickyGoodsItemHolder initViews(View convertView) {
            itemView = convertView;
            coverImage = (ImageView) convertView.findViewById(R.id.goods_img_iv);
            nameText = (ForumTextView) convertView.findViewById(R.id
                    .goods_name_tv);
            categoryText = (TextView) convertView.findViewById(R.id
                    .goods_category_tv);
            timeText = (TextView) convertView.findViewById(R.id.time_tv);
            timeDivider = convertView.findViewById(R.id.time_divider);
            codeText = (TextView) convertView.findViewById(R.id.code_tv);
            divider = convertView.findViewById(R.id.divider);
            return this;
        }
    }

    private class StickyHeaderHolder {
        TextView titleText;
    }

    /**
     * Builds a new array of section names on each call, one per section in order. getSections
     * returns this array for the index.
     */
    public String[] getSectionTitles() {
        String[] titles = new String[recommendations.size()];
        for (int i = 0; i < recommendations.size(); i++) {
            titles[i] = recommendations.get(i).getRecommendName();
        }
        return titles;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Out-of-range indexes are clamped to the first or last section. With sizes 3, 0 and 2,
        // section 2, and also section 7 after clamping, starts at position 3. With no sections the
        // loop never runs and 0 is returned.
        if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        if (sectionIndex >= recommendations.size()) {
            sectionIndex = recommendations.size() - 1;
        }

        int itemCount = 0;
        for (int i = 0; i < recommendations.size(); i++) {
            if (sectionIndex == i) {
                return itemCount;
            }
            itemCount += recommendations.get(i).getGoodsMetas().size();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int itemIndex) {
        // Uses the same running-start walk as getGoodsMeta but returns the section index instead
        // of the item, or -1 when no section contains the position.
        int sectionStart = 0;
        for (int i = 0; i < recommendations.size(); i++) {
            if (itemIndex >= sectionStart && itemIndex < (sectionStart + goodsCount(recommendations
                    .get(i)))) {
                return i;
            } else {
                sectionStart += goodsCount(recommendations.get(i));
            }
        }

        return -1;
    }

    /**
     * Empties all sections and notifies the list so it redraws with no rows.
     */
    public void clearItems() {
        recommendations.clear();
        notifyDataSetChanged();
    }

}

/*
 * Fills notice list rows with the exchange's logo and name, a title prefixed with a bracketed
 * trade-type name, and the creation time. The displayFlags bits choose between keyword
 * highlighting of the title and read/unread colouring. Tapping a row records the notice as browsed
 * in CommonPrefs, refreshes the list so the title colour updates, and opens the notice's detail
 * page.
 */
package app.notices;

import android.content.Context;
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
import com.zx.datamodels.content.bean.entity.Notice;
import com.zx.datamodels.content.constants.ContentTypeDef;
import com.zx.datamodels.market.bean.entity.Exchange;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.LongUtils;
import app.util.DisplayOptionsFactory;
import app.util.ViewHelper;
import app.prefs.CommonPrefs;

import widget.adapter.BaseListAdapter;

import java.util.Map;
import java.util.Set;

public class NoticeAdapter extends BaseListAdapter<Notice, NoticeAdapter.NoticeViewHolder> {

    /**
     * Bit flags fixed at construction; only the bit with value 2 is tested here.
     */
    private int displayFlags;

    public NoticeAdapter(Context context, int displayFlags) {
        super(context, NoticeViewHolder.class);
        this.displayFlags = displayFlags;
    }

    @Override
    public void bindView(int position, View row, ViewGroup parent, final Notice notice, NoticeViewHolder holder) {
        // Without an exchange, any pending logo load is cancelled and the logo and name are
        // cleared, so a reused row does not show a previous notice's exchange.
        Exchange market = notice.getExchange();
        if (market != null) {
            ImageLoader.getInstance().displayImage(market.getLogo(), holder.logoView, DisplayOptionsFactory.grayPlaceholderOptions());
            holder.nameView.setText(market.getName());
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.logoView);
            holder.logoView.setImageDrawable(null);
            holder.nameView.setText("");
        }
        // flag 2: search results, the title highlights the matched words instead of showing read state
        if ((displayFlags & 2) != 0) {
            Map<String, Set<String>> highLightField = notice.getHighLightField();
            // The matched words the item carries for "noticeTitle" take precedence; when they are
            // missing or empty, the adapter's keywords are used instead.
            if (highLightField != null && highLightField.containsKey("noticeTitle") && !CollectionUtils.isEmpty(highLightField.get("noticeTitle"))) {
                holder.titleView.setHighlightKeyword(highLightField.get("noticeTitle"));
            } else {
                holder.titleView.setHighlightKeyword(keywords);
            }
        } else {
            // Read state is looked up by notice id: browsed notices get the lighter c_999 colour
            // and unbrowsed ones c_333.
            if (CommonPrefs.isNoticeBrowsed(getContext(), LongUtils.formatLongOrZero(notice.getNoticeId()))) {
                holder.titleView.setTextColor(getContext().getResources().getColor(R.color.c_999));
            } else {
                holder.titleView.setTextColor(getContext().getResources().getColor(R.color.c_333));
            }
        }
        holder.titleView.setText("[" + ViewHelper.getTradeTypeName(notice.getNoticeType()) + "]" + notice.getNoticeTitle());
        holder.timeView.setText(notice.getCreateDateStr());

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail page receives the notice's modify date, or the current time when the
                // notice has none.
                long modifyTime = System.currentTimeMillis();
                if (notice.getModifyDate() != null) {
                    modifyTime = notice.getModifyDate().getTime();
                }
                // Recording the notice as browsed before notifyDataSetChanged lets the rebind pick
                // up the read colour for this row.
                CommonPrefs.addNoticeBrowsed(getContext(), LongUtils.formatLongOrZero(notice.getNoticeId()));
                NoticeAdapter.this.notifyDataSetChanged();
                WebInfoDetailActivity.start(getContext(), ContentTypeDef.NOTICE,
                        notice.getNoticeId(),
                        modifyTime);
            }
        });
    }

    @Layout(R.layout.row_notice_item)
    public static class NoticeViewHolder {

        @ResourceId(R.id.market_iv)
        ImageView logoView;

        @ResourceId(R.id.market_name)
        TextView nameView;

        @ResourceId(R.id.time_tv)
        TextView timeView;

        @ResourceId(R.id.notice_title)
        ForumTextView titleView;
    }
}

/*
 * Binds each Blog entry to a list row: when the search flags ask for it, highlight terms go onto
 * the title, then the title text, an optional cover image, the author name and the creation date
 * are filled in, and a tap opens the blog's detail page. The searchType flags passed at
 * construction only decide whether highlighting runs. The row layout and view ids are declared on
 * ViewHolder through the Layout and ResourceId annotations, and the holder class is handed to the
 * superclass.
 */
package com.velnorel.youbiquan.adapter.information;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.util.DisplayOptionsFactory;
import app.util.ViewHelper;
import com.velnorel.base.widget.text.ForumTextView;
import widget.adapter.BaseListAdapter;
import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.youbiquan.ui.notice.WebInfoDetailActivity;
import com.zx.datamodels.content.bean.entity.Blog;
import com.zx.datamodels.content.constants.ContentTypeDef;

import java.util.Map;
import java.util.Set;

/**
 * 资讯 Adapter
 */
public class InformationAdapter extends BaseListAdapter<Blog, InformationAdapter.ViewHolder> {

    /**
     * Bit flags, of which only the bit with value 2 is read here: a searchType of 2 or 3 turns
     * title highlighting on, while 1 or 4 leaves it off.
     */
    private int searchType;

    public InformationAdapter(Context context, int searchType) {
        super(context, ViewHolder.class);
        this.searchType = searchType;
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, final Blog item, ViewHolder holder) {
        // Highlight terms are applied to the title view before its text is set below.
        if ((searchType & 2) != 0) {
            Map<String, Set<String>> highlightMap = item.getHighLightField();
            // Server-supplied highlight terms for blogTitle take precedence. If the map is null,
            // lacks the key or holds an empty set, the inherited keywords are used instead.
            if (highlightMap != null && highlightMap.containsKey("blogTitle")
                    && !CollectionUtils.isEmpty(highlightMap.get("blogTitle"))) {
                holder.topicTitleTv.setHighlightKeyword(highlightMap.get("blogTitle"));
            } else {
                holder.topicTitleTv.setHighlightKeyword(keywords);
            }
        }
        holder.topicTitleTv.setText(item.getBlogTitle());
        // A null or empty image string hides the view with GONE so the row collapses instead of
        // keeping a blank gap. The other branch sets VISIBLE again, because a recycled row may
        // have been hidden earlier.
        if (!TextUtils.isEmpty(item.getBlogImage())) {
            ImageLoader.getInstance().displayImage(ViewHelper.toDisplayUrl(item.getBlogImage()),
                    holder.topicImg, DisplayOptionsFactory.grayPlaceholderOptions());
            holder.topicImg.setVisibility(View.VISIBLE);
        } else {
            holder.topicImg.setVisibility(View.GONE);
        }
        // A missing user sets blank text, so a recycled row does not keep the previous author's
        // name.
        if (item.getUser() != null) {
            holder.userNameTv.setText(item.getUser().getUserName());
        } else {
            holder.userNameTv.setText("");
        }
        holder.timeTv.setText(item.getCreateDateStr());
        // A new listener is made on each bind and captures this row's item, so a reused view opens
        // the blog it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current time is the fallback when the blog has no modify date, so the detail
                // screen always receives a timestamp.
                long updateTime = System.currentTimeMillis();
                if (item.getModifyDate() != null) {
                    updateTime = item.getModifyDate().getTime();
                }
                WebInfoDetailActivity.start(getContext(), ContentTypeDef.BLOG, item.getBlogId(), updateTime);
            }
        });

    }


    @Layout(R.layout.row_information_item)
    public static class ViewHolder {
        @ResourceId(R.id.topic_title_tv)
        ForumTextView topicTitleTv;
        @ResourceId(R.id.topic_img)
        ImageView topicImg;
        @ResourceId(R.id.user_name_tv)
        ForumTextView userNameTv;
        @ResourceId(R.id.time_tv)
        TextView timeTv;
    }
}

/*
 * Binds blog entries to list rows showing the title, an optional cover image, the author name and
 * the creation date, and opens the blog's detail page on tap. A mode bitmask chooses how the title
 * is styled. With bit 2 set, search-hit highlighting is applied. Otherwise the title is grayed
 * when the blog's id is in a browsed-id record kept in shared preferences. Tapping a row adds the
 * id to that record and refreshes the whole list before the detail screen starts, so the title
 * shows the read color on its next bind.
 */
package app.blog;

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
import com.zx.datamodels.content.bean.entity.Blog;
import com.zx.datamodels.content.constants.ContentTypeDef;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.prefs.CommonPrefs;
import app.util.DisplayOptionsFactory;
import app.util.ViewHelper;
import app.util.LongUtils;

import widget.adapter.BaseListAdapter;

import java.util.Map;
import java.util.Set;

public class BlogListAdapter extends BaseListAdapter<Blog,BlogListAdapter.BlogViewHolder> {

    /**
     * Bitmask fixed at construction, and only bit 2 is tested here: mode 2 or 3 selects
     * highlighting, while mode 0 or 1 selects read-state coloring.
     */
    private int mode;

    @Layout(R.layout.row_information_item)
    public static class BlogViewHolder{
        @ResourceId(R.id.topic_img)
        ImageView topicImage;
        @ResourceId(R.id.topic_title_tv)
        ForumTextView titleView;
        @ResourceId(R.id.user_name_tv)
        ForumTextView userNameView;
        @ResourceId(R.id.time_tv)
        TextView timeView;
    }

    public BlogListAdapter(Context context, int mode) {
        super(context, BlogViewHolder.class);
        this.mode = mode;
    }

    @Override
    public void bindView(int position, View view, ViewGroup parent, final Blog blog, BlogViewHolder holder) {
        if((mode & 2)!=0){
            Map<String, Set<String>> hlts = blog.getHighLightField();
            // Prefers the server-supplied highlight terms for the blogTitle field. When the map,
            // the key or its set is missing or empty, it falls back to the keywords inherited from
            // the base adapter.
            if(hlts != null && hlts.containsKey("blogTitle") && !CollectionUtils.isEmpty(hlts.get("blogTitle"))){
                holder.titleView.setHighlightKeyword(hlts.get("blogTitle"));
            }else {
                holder.titleView.setHighlightKeyword(keywords);
            }

        }else {
            // A missing id is normalized to zero before the lookup, and the click handler
            // normalizes it the same way, so the stored key and the checked key match.
            if(CommonPrefs.isInformationBrowsed(getContext(),LongUtils.formatLongOrZero(blog.getBlogId()))){
                holder.titleView.setTextColor(getContext().getResources().getColor(R.color.c_999));
            }else {
                holder.titleView.setTextColor(getContext().getResources().getColor(R.color.c_333));
            }
        }
        holder.titleView.setText(blog.getBlogTitle());

        // GONE rather than INVISIBLE lets the text take the freed width. Because rows are
        // recycled, VISIBLE must be set again whenever an image is present.
        if(!TextUtils.isEmpty(blog.getBlogImage())){
            ImageLoader.getInstance().displayImage(ViewHelper.toDisplayUrl(blog.getBlogImage()),holder.topicImage, DisplayOptionsFactory.grayPlaceholderOptions());
            holder.topicImage.setVisibility(View.VISIBLE);
        }else{
            holder.topicImage.setVisibility(View.GONE);
        }

        if(blog.getUser() != null){
            holder.userNameView.setText(blog.getUser().getUserName());
        }else{
            // Cleared explicitly so a recycled row does not keep the previous author's name.
            holder.userNameView.setText("");
        }
        holder.timeView.setText(blog.getCreateDateStr());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTs = System.currentTimeMillis();
                // The modify time is passed as the timestamp the detail screen receives, or the
                // current time when the blog has no modify date.
                long createTs = blog.getModifyDate() != null?blog.getModifyDate().getTime():currentTs;
                CommonPrefs.addInformationBrowsed(getContext(),LongUtils.formatLongOrZero(blog.getBlogId()));
                // Rebinding every row is what turns this title gray, since read-state coloring
                // only happens in bindView.
                BlogListAdapter.this.notifyDataSetChanged();
                WebInfoDetailActivity.start(getContext(),ContentTypeDef.BLOG, blog.getBlogId().longValue(),createTs);
            }
        });
    }
}

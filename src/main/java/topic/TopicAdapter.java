/*
 * Binds Topic items to rows with a cover image, content text, a type label and a new-topic label,
 * driven by the displayFlags bit mask given at construction. Two image option sets are built once
 * in the constructor and differ only in their placeholder drawable; bindView picks one by the
 * topic's type. Bit 0x10 turns on keyword highlighting and both labels, and bit 0x1 makes each row
 * open the topic detail screen.
 */
package topic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.ViewHelper;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.widget.text.ForumTextView;
import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.youbiquan.ui.topic.TopicDetailActivity;
import com.velnorel.youbiquan.widget.text.HashTagType;
import com.zx.datamodels.content.bean.entity.Topic;
import com.zx.datamodels.content.constants.ContentTypeDef;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Map;
import java.util.Set;

import widget.adapter.BaseListAdapter;

public class TopicAdapter extends BaseListAdapter<Topic, TopicAdapter.TopicViewHolder> {

    private int displayFlags;
    private int mode;

    /**
     * Both option sets cache in memory and on disk and decode as RGB_565, which uses two bytes per
     * pixel.
     */
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions questionAvatarOptions;

    public TopicAdapter(Context context, int displayFlags, int mode) {
        super(context, TopicViewHolder.class);
        this.mode = mode;
        this.displayFlags = displayFlags;

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.topic_img_default_icon)
                .showImageForEmptyUri(R.drawable.topic_img_default_icon)
                .showImageOnFail(R.drawable.topic_img_default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        avatarOptions = builder.build();


        builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.topic_question_img_default)
                .showImageForEmptyUri(R.drawable.topic_question_img_default)
                .showImageOnFail(R.drawable.topic_question_img_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);

        questionAvatarOptions = builder.build();

    }

    @Override
    public void bindView(int position, View view, ViewGroup parent, final Topic topic, TopicViewHolder holder) {
        // type 110 topics use the question placeholder image
        if (IntegerUtils.intOrZero(topic.getTopicType()) == ContentTypeDef.QUESTION) {
            // A null topic type counts as 0 here, so such topics get the default placeholder.
            ImageLoader.getInstance().displayImage(ViewHelper.toCoverUrl(topic.getTopicAvatar()), holder.avatar, questionAvatarOptions);
        } else {
            ImageLoader.getInstance().displayImage(ViewHelper.toCoverUrl(topic.getTopicAvatar()), holder.avatar, avatarOptions);
        }

        if ((displayFlags & 0x10) != 0) {
            // Prefers the highlight terms returned for topicContent; if the map, that key or its
            // set is missing or empty, the adapter's own keywords are used instead.
            Map<String, Set<String>> highMap = topic.getHighLightField();
            if (highMap != null && highMap.containsKey("topicContent")&& !CollectionUtils.isEmpty(highMap.get("topicContent"))) {
                holder.content.setHighlightKeyword(highMap.get("topicContent"));
            } else {
                holder.content.setHighlightKeyword(keywords);
            }
        }

        holder.content.setText(topic.getTopicContent());

        // The type label needs both bit 0x10 and a non-null type. It is made INVISIBLE rather than
        // GONE, so the row keeps its space either way.
        if ((displayFlags & 0x10) != 0 && topic.getTopicType() != null) {
            holder.typeLabel.setText(HashTagType.TOPIC.getPrefix() + ViewHelper.getProductTypeName(IntegerUtils.intOrZero(topic.getTopicType())));
            holder.typeLabel.setVisibility(View.VISIBLE);
        } else {
            holder.typeLabel.setVisibility(View.INVISIBLE);
        }

        // The new-topic label appears only when the topic has no id, and its text is chosen from
        // the type with null treated as 0.
        if ((displayFlags & 0x10) != 0 && topic.getTopicId() == null) {
            holder.newTopicLabel.setVisibility(View.VISIBLE);
            holder.newTopicLabel.setText(ViewHelper.getNewTopicLabel(IntegerUtils.intOrZero(topic.getTopicType())));
        } else {
            holder.newTopicLabel.setVisibility(View.INVISIBLE);
        }
        // bit 0x1 makes rows clickable
        if ((displayFlags & 1) != 0) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Type and id each fall back to 0 when null.
                    TopicDetailActivity.launch(getContext(), IntegerUtils.intOrZero(topic.getTopicType()), LongUtils.longOrZero(topic.getTopicId()));
                }
            });
        }
    }

    /**
     * Holder fields are matched to views by the R.id values in the annotations, and the class
     * annotation names the row layout.
     */
    @Layout(R.layout.row_topic_item)
    public static class TopicViewHolder {

        @ResourceId(R.id.topic_img_iv)
        private ImageView avatar;

        @ResourceId(R.id.topic_name_tv)
        private ForumTextView content;

        @ResourceId(R.id.topic_type_tv)
        private TextView typeLabel;

        @ResourceId(R.id.new_topic_label_tv)
        private TextView newTopicLabel;
    }

}

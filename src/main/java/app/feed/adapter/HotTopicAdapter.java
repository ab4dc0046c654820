/*
 * Binds Topic items to topic cells and opens the matching screen on tap. An item whose topic id is
 * -1 shows its raw text and opens the topic list for its type; any other item is wrapped in #
 * marks and opens that topic's detail screen. Divider visibility depends on the item's position
 * within pairs and on the total count.
 */
package app.feed.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;
import com.velnorel.youbiquan.ui.topic.TopicDetailActivity;
import com.velnorel.youbiquan.ui.topic.TopicListActivity;
import com.zx.datamodels.content.bean.entity.Topic;

import app.util.IntegerUtils;
import app.util.LongUtils;

import widget.adapter.BaseListAdapter;

public class HotTopicAdapter extends BaseListAdapter<Topic, HotTopicAdapter.HotTopicViewHolder> {

    @Layout(R.layout.row_hot_topic_layout)
    public static class HotTopicViewHolder {
        @ResourceId(R.id.topic_name_tv)
        TextView topicName;
        @ResourceId(R.id.horizontal_divider)
        View horizontalDivider;
        @ResourceId(R.id.vertical_divider)
        View verticalDivider;
    }

    public HotTopicAdapter(Context context) {
        super(context, HotTopicViewHolder.class);
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, final Topic topic, HotTopicViewHolder holder) {
        // longOrZero turns a null id into 0, so only an explicit -1 takes this branch.
        if (LongUtils.longOrZero(topic.getTopicId()) == -1) {
            holder.topicName.setText(topic.getTopicContent());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicListActivity.start(getContext(), 1, IntegerUtils.intOrZero(topic.getTopicType()));
                }
            });
        } else {
            holder.topicName.setText("#" + topic.getTopicContent() + "#");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicDetailActivity.launch(getContext(), IntegerUtils.intOrZero(topic.getTopicType()),
                            LongUtils.longOrZero(topic.getTopicId()), false);
                }
            });
        }

        // Even positions show horizontalDivider and odd positions hide it.
        if (position % 2 != 0) {
            holder.horizontalDivider.setVisibility(View.GONE);
        } else {
            holder.horizontalDivider.setVisibility(View.VISIBLE);
        }
        // verticalDivider is hidden on the last item and, when the count is even, on the item
        // before it too: with 6 items positions 4 and 5 hide it, with 5 items only position 4
        // does.
        holder.verticalDivider.setVisibility(View.VISIBLE);
        if (position == getCount() - 1) {
            holder.verticalDivider.setVisibility(View.GONE);
        }
        if (getCount() % 2 == 0) {
            if (position == getCount() - 2) {
                holder.verticalDivider.setVisibility(View.GONE);
            }
        }

    }
}

/*
 * Drives a RecyclerView of order status history entries drawn as a vertical timeline. The view
 * type for each position comes from TimelineView, based on the position and the item count, and
 * each holder sets up its line for that type. Finished entries get a checked marker, the default
 * text color and orange connecting lines. Unfinished entries get an unchecked marker and grey
 * text, plus an orange start line only when the entry before them is finished.
 */
package priradex.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.vipul.hp_hp.timelineview.TimelineView;
import com.zx.datamodels.store.entity.OrderStatusHistory;

import app.util.ResourceUtil;
import cc.fentefen.youbiquan.R;

import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter {
    private List<OrderStatusHistory> history;

    private Context context;

    /**
     * Taken from the comment text of the most recently created holder. Finished entries use it to
     * restore the layout's own color after a row was shown grey. Binding always follows creation,
     * so it is set by then.
     */
    private ColorStateList defaultCommentColors;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TimelineHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TimelineAdapter(Context context, List<OrderStatusHistory> history) {
        this.history = history;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    public TimelineHolder createHolder(ViewGroup parent, int viewType) {
        int layout = ResourceUtil.getLayoutResource(parent.getContext(), "priradex_order_history_listview_item");
        View view = View.inflate(parent.getContext(), layout, null);

        TimelineHolder holder = new TimelineHolder(view, viewType);
        defaultCommentColors = holder.commentText.getTextColors();
        return holder;
    }


    public void bindHolder(TimelineHolder holder, int position) {
        OrderStatusHistory item = history.get(position);
        // Concatenating with "" turns a null comment or date into the text "null" instead of
        // passing null to setText.
        holder.commentText.setText("" + item.getComments());
        holder.dateText.setText("" + item.getCreateDateStr());

        OrderStatusHistory prevItem = null;
        if (position > 0) {
            prevItem = history.get(position - 1);
        }

        if (item.isFinished()) {

            holder.commentText.setTextColor(defaultCommentColors);
            Drawable d = context.getResources().getDrawable(R.drawable.app_radio_checked_circle_btn);
            holder.timeline.setMarker(d);
            int orangeColor = context.getResources().getColor(R.color.orange);
            // The first entry gets no upper line, and the last finished entry has its lower line
            // removed. With 3 finished entries, positions 1 and 2 get a start line, and only
            // positions 0 and 1 keep an end line.
            if (position != 0) {

                ColorDrawable lineDrawable = new ColorDrawable(orangeColor);
                holder.timeline.setStartLine(lineDrawable);
            }

            if (position != history.size() - 1) {

                ColorDrawable lineDrawable = new ColorDrawable(orangeColor);
                holder.timeline.setEndLine(lineDrawable);
            } else {
                holder.timeline.setEndLine(null);
            }

        } else {


            if (prevItem != null && prevItem.isFinished()) {
                holder.timeline.setStartLine(createLineDrawable());
            }


            holder.commentText.setTextColor(context.getResources().getColor(R.color.c_888));
            context.getResources().getColor(R.color.c_888);
            Drawable d = context.getResources().getDrawable(R.drawable.app_radio_unchecked_circle_btn);
            holder.timeline.setMarker(d);

        }
    }

    private ColorDrawable createLineDrawable() {

        int orangeColor = context.getResources().getColor(R.color.orange);
        return new ColorDrawable(orangeColor);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return history != null ? history.size() : 0;
    }
}

/*
 * Holds the comment, date and timeline marker views of one order history row, looking up each id
 * by name at construction. The timeline's line is set up from the view type the adapter computed,
 * so a holder fits only rows of that type.
 */
package priradex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vipul.hp_hp.timelineview.TimelineView;

import app.util.ResourceUtil;

public class TimelineHolder extends RecyclerView.ViewHolder {


    public TextView commentText;
    public TextView dateText;
    public TimelineView timeline;



    public TimelineHolder(View view, int viewType) {
        super(view);
        commentText = (TextView) view.findViewById(ResourceUtil.getIdResource(view.getContext(), "priradex_order_comment_tv"));
        dateText = (TextView) view.findViewById(ResourceUtil.getIdResource(view.getContext(), "priradex_order_create_date_tv"));
        timeline = (TimelineView) view.findViewById(ResourceUtil.getIdResource(view.getContext(), "priradex_order_time_marker"));
        timeline.initLine(viewType);

    }
}

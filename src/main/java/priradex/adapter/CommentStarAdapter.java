/*
 * Binds one row per star level, each showing a count as a number and as a progress bar against a
 * shared maximum, with labels counting down from the number of rows to 1. setItemWidth and
 * setMaxProgress set adapter-wide values that every later bind reads, so they take effect only on
 * rows bound or redrawn after they are set.
 */
package priradex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.photo.ui.InflatingAdapter;
import app.util.IntegerUtils;
import app.util.ResourceUtil;
import cc.fentefen.youbiquan.R;

public class CommentStarAdapter extends InflatingAdapter<Integer, CommentStarAdapter.CommentStarHolder> {

    /**
     * Width applied to each row's number text; zero or less keeps the layout's own width.
     */
    private int itemWidth;
    private int maxProgress;

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public CommentStarAdapter(Context context) {
        super(context, R.layout.priradex_comment_star_item, CommentStarHolder.class);
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, Integer data, CommentStarHolder holder) {
        if(itemWidth > 0){
            ViewGroup.LayoutParams layoutParams = holder.numText.getLayoutParams();
            layoutParams.width = itemWidth;
            holder.numText.setLayoutParams(layoutParams);
        }
        // Rows run from the highest level down: with 5 items, position 0 reads 5星 and position 4
        // reads 1星.
        holder.starLabelText.setText((getCount()-position) + "星");
        holder.progressBar.setMax(maxProgress);
        // A null count gives an empty bar and a zero figure.
        holder.progressBar.setProgress(IntegerUtils.intOrZero(data));
        holder.numText.setText(IntegerUtils.formatIntegerOrZero(data));
    }

    public static class CommentStarHolder {
        View itemView;
        TextView starLabelText;
        TextView numText;
        ProgressBar progressBar;

        public CommentStarHolder(View convertView) {
            this.itemView = convertView;
            starLabelText = (TextView) convertView.findViewById(ResourceUtil.getIdResource(convertView.getContext(), "star_label_tv"));
            numText = (TextView) convertView.findViewById(ResourceUtil.getIdResource(convertView.getContext(), "num_tv"));
            progressBar = (ProgressBar) convertView.findViewById(ResourceUtil.getIdResource(convertView.getContext(), "progress_bar"));
        }
    }
}

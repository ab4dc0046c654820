/*
 * Shows clearing-account log entries in a RecyclerView, one row per log with its period, turnover
 * total, trade count and a share button. Logs only enter through addLogs, which appends to the
 * backing list and refreshes everything. getItemViewType hands position and item count to
 * TimelineView, so the view type depends on where a row sits in the whole list. Each bind builds a
 * ShareDialog for that row's log, carrying its clearing start and end dates as text and its
 * download url, and the share button shows that dialog.
 */
package priradex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vipul.hp_hp.timelineview.TimelineView;
import com.velnorel.base.ui.BaseActivity;
import com.zx.datamodels.store.entity.TradeClearingAccountLog;

import app.share.ShareContentType;
import app.share.ShareDialog;
import app.dialog.TipsDialog;
import app.util.ResourceUtil;
import share.builder.ContentShareBuilder;
import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

public class ClearingHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Appended to by addLogs and emptied by clear; the list object itself is never reassigned.
     */
    private List<TradeClearingAccountLog> logs=new ArrayList<>();
    private Context context;
    private TipsDialog messageHelper;
    /**
     * Reassigned on every bind, so after scrolling it refers only to the dialog of the row bound
     * last; click handlers use their own copy instead.
     */
    private ShareDialog shareHelper;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a ClearingHistoryHolder.
        bindHolder((ClearingHistoryHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  inflateHolder(parent, viewType);
    }

    public ClearingHistoryAdapter(Context context) {
        this.context = context;
        messageHelper=new TipsDialog(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The result depends on the total count as well as the position, so appending logs can
        // change the type of the row that used to be last; the full refresh in addLogs lets
        // RecyclerView recompute it.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    public ClearingHistoryHolder inflateHolder (ViewGroup parent, int viewType){
        int resourceId = ResourceUtil.getLayoutResource(parent.getContext(), "priradex_clearing_history_record_item");
        View view = View.inflate(parent.getContext(), resourceId, null);
        // Inflating with a null parent leaves the view without layout params; these make the row
        // span the list width and take its content's height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ClearingHistoryHolder(view, viewType);
    }

    public void bindHolder(final ClearingHistoryHolder holder, int position) {
        final TradeClearingAccountLog entity = logs.get(position);
        holder.periodView.setText(entity.getPeriod());
        holder.moneyView.setText(String.valueOf(entity.getTradeTurnoverTotal()));
        holder.amountView.setText(String.valueOf(entity.getTradeCount()));
        // Precondition: the context passed to the constructor must be a BaseActivity, otherwise
        // this cast throws on the first bind.
        shareHelper = new ShareDialog((BaseActivity) context, ShareContentType.SHARE_TYPE_CLEARING);

        // The share text is a title line followed by the start date and end date on separate
        // lines.
        String shareText="清算表\n开始时间:"+entity.getClearStartDateStr()+"\n";
        shareText+="结束时间:"+entity.getClearEndDateStr();

        shareHelper.setListener(new ContentShareBuilder(context,"电脑登录QQ后点击下载查看更方便", shareText, "https://pic.example/%40%2Flogo%2Fexcel.png", entity.getDownloadUrl()));
        // each row shares its own log, not the one bound last
        final ShareDialog itemShareHelper = shareHelper;
        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemShareHelper.show();
            }
        });
    }

    public void addLogs(List<TradeClearingAccountLog> logs) {
        // Null or empty input returns early, so no refresh is triggered for nothing.
        if(logs==null||logs.isEmpty()) return;
        this.logs.addAll(logs);
        notifyDataSetChanged();
    }

    public void clear() {
        logs.clear();
    }

    @Override
    public int getItemCount() {
        return logs!=null?logs.size():0;
    }

    /**
     * Views are found once per holder through the generated R ids, so binding only sets text and
     * listeners.
     */
    public static class ClearingHistoryHolder extends RecyclerView.ViewHolder{
        private TextView periodView;
        private TextView moneyView;
        private TextView amountView;
        private View shareView;
        public ClearingHistoryHolder(View itemView, int viewType) {
            super(itemView);
            periodView=(TextView) itemView.findViewById(R.id.priradex_clearing_period);
            moneyView=(TextView) itemView.findViewById(R.id.priradex_clearing_money);
            amountView=(TextView) itemView.findViewById(R.id.priradex_clearing_amount);
            shareView=itemView.findViewById(R.id.priradex_clearing_share);
        }
    }

}

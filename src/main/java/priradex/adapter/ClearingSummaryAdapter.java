/*
 * Lists trade statistics in a RecyclerView, one row per entry, with the views kept in the separate
 * ClearingSummaryHolder. addStatistics appends a batch and refreshes the whole list, and
 * bindHolder turns the entry's numbers into display strings. As in the clearing history list, the
 * view type comes from TimelineView using the position and the total count.
 */
package priradex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.vipul.hp_hp.timelineview.TimelineView;
import com.zx.datamodels.store.entity.TradeStatistics;

import app.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class ClearingSummaryAdapter extends RecyclerView.Adapter {

    private List<TradeStatistics> statistics=new ArrayList<>();
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ClearingSummaryHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  inflateHolder(parent, viewType);
    }

    public ClearingSummaryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Depends on the item count, so appended batches can change the type of rows already
        // shown; addStatistics' full refresh covers that.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    public ClearingSummaryHolder inflateHolder (ViewGroup parent, int viewType){
        int resourceId = ResourceUtil.getLayoutResource(parent.getContext(), "priradex_clearing_summary_item");
        View view = View.inflate(parent.getContext(), resourceId, null);
        return new ClearingSummaryHolder(view, viewType);
    }

    public void bindHolder(ClearingSummaryHolder holder, int position) {
        // Position must be below the list size; the list only changes through addStatistics and
        // clear.
        final TradeStatistics entity = statistics.get(position);
        holder.stockNameView.setText(entity.getProductName());
        holder.exchangeNameView.setText(entity.getProductTitle());
        // The pass rate is treated as a fraction: 0.1234 becomes "12.34%". String.format uses the
        // default locale, so the decimal separator follows the device.
        String turnOverRate=String.format("%.2f",entity.getPassRate()*100f)+"%";
        holder.turnOverRateView.setText(turnOverRate);
        String meanPrice=String.format("%.2f",entity.getAveragePrice());
        holder.meanPriceView.setText(meanPrice);
        // A null final turnover shows the "- -" placeholder; 1234.5 shows as "1234.50".
        String turnOverAll=entity.getFinalTurnover()!=null? String.format("%.2f",entity.getFinalTurnover()):"- -";
        holder.turnOverAllView.setText(turnOverAll);
        // %d needs an integral value, so the quantity total must be an integer type.
        String orderTotal=String.format("%d",entity.getProductQuantityTotal());
        holder.orderTotalView.setText(orderTotal);
    }

    public void addStatistics(List<TradeStatistics> statistics) {
        // Null or empty batches are ignored without a refresh.
        if(statistics==null||statistics.isEmpty()) return;
        this.statistics.addAll(statistics);
        notifyDataSetChanged();
    }

    public void clear() {
        statistics.clear();
    }

    @Override
    public int getItemCount() {
        return statistics!=null?statistics.size():0;
    }


}

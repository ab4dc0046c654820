/*
 * Holds the six text views of a clearing summary row, which ClearingSummaryAdapter fills directly
 * through the public fields. The views are looked up by id name through ResourceUtil, once per
 * holder, rather than through generated R fields.
 */
package priradex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.util.ResourceUtil;

public class ClearingSummaryHolder extends RecyclerView.ViewHolder{

    public TextView stockNameView;/*品种名称*/
    public TextView exchangeNameView;/*交易所名称*/
    public TextView turnOverRateView;/*换手率*/
    public TextView meanPriceView;/*平均价格*/
    public TextView turnOverAllView;/*总成交额*/
    public TextView orderTotalView;/*申报总量*/

    /**
     * Each name string must match an id in priradex_clearing_summary_item. Renaming an id in
     * the layout alone makes these lookups miss.
     */
    public ClearingSummaryHolder(View itemView, int viewType) {
        super(itemView);
        // Each name is resolved against the item view's context at construction, so later binds
        // only set text.
        stockNameView=(TextView)itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(),"priradex_stock_name_tv"));
        exchangeNameView=(TextView)itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(),"priradex_exchange_name_tv"));
        turnOverRateView=(TextView)itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(),"priradex_turn_over_rate"));
        meanPriceView=(TextView)itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(),"priradex_mean_price"));
        turnOverAllView=(TextView)itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(),"priradex_turn_over_all"));
        orderTotalView=(TextView)itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(),"priradex_order_total_amount"));
    }
}

/*
 * Lists market indices in a grid with a caller-chosen column count, showing the name, the percent
 * change colored by trend, and the turnover. Each bind toggles two divider views based on the
 * cell's column and row. Tapping a cell adds the market to a comma-separated list of saved market
 * ids. That list is kept in user preferences when logged in and in common preferences otherwise.
 * The tap then tells the hosting MainActivity which market was chosen and whether it was newly
 * added.
 */
package app.market;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;
import com.velnorel.youbiquan.ui.MainActivity;
import com.zx.datamodels.content.bean.entity.TermItem;

import app.prefs.CommonPrefs;
import app.prefs.UserPrefs;
import app.util.FloatUtils;
import app.util.TrendColors;

import widget.adapter.BaseListAdapter;

public class MarketIndexAdapter extends BaseListAdapter<TermItem, MarketIndexAdapter.MarketIndexViewHolder> {


    /**
     * Must be at least 1, because a zero value makes the modulo and division in bindView throw.
     */
    private int columns;

    @Layout(R.layout.row_main_market_item)
    public static class MarketIndexViewHolder {
        @ResourceId(R.id.market_name_tv)
        TextView marketName;
        @ResourceId(R.id.market_zdf_tv)
        TextView zdfView;
        @ResourceId(R.id.market_sz_tv)
        TextView szView;
        @ResourceId(R.id.horizontal_divider)
        View horizontalDivider;
        @ResourceId(R.id.vertical_divider)
        View verticalDivider;
    }

    public MarketIndexAdapter(Context context, int columns) {
        super(context, MarketIndexViewHolder.class);
        this.columns = columns;
    }

    @Override
    public void bindView(final int position, View view, ViewGroup parent, final TermItem item, MarketIndexViewHolder holder) {
        holder.marketName.setText(item.getMarketName());
        holder.zdfView.setText(FloatUtils.formatFloatPercent(item.getPriceChangeRate()));
        holder.szView.setText(item.getTurnOver());

        // A missing change rate is treated as 0 for coloring, while the text shows whatever the
        // percent formatter produces for it.
        float listZdf = FloatUtils.floatOrZero(item.getPriceChangeRate());

        holder.zdfView.setTextColor(TrendColors.getTrendTextColorOf(getContext(),listZdf));

        // The horizontal divider is hidden in the last column and the vertical one in the last
        // row. With 5 items in 2 columns the last row is (5-1)/2 = 2, so only position 4 loses its
        // vertical divider.
        if(position % columns == (columns-1)){
            holder.horizontalDivider.setVisibility(View.GONE);
        }else{
            holder.horizontalDivider.setVisibility(View.VISIBLE);
        }
        if((position / columns) == (getCount()-1)/columns){
            holder.verticalDivider.setVisibility(View.GONE);
        }else{
            holder.verticalDivider.setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing saved list makes the tap do nothing, including no call to
                // the activity.
                String myMarkets = UserPrefs.isLoggedIn(getContext())?UserPrefs.getString(getContext(),"pref_market_ids"):CommonPrefs.getString(getContext(),"pref_market_ids");
                if(!TextUtils.isEmpty(myMarkets)){
                    String[] marketids = myMarkets.split(",");
                    // Only the part of the object id before the first '-' is used, so "12-3"
                    // yields "12". That string is both stored and parsed as an int below.
                    String marketid = item.getObjId().split("-")[0];
                    int exist = 0;
                    for(int i=0;i<marketids.length;i++){
                        if(marketids[i].equals(marketid)){
                            ++exist;
                        }
                    }
                    // Appends only when the id is absent, writing back to the same store it read
                    // from, so this path never adds a duplicate id.
                    if(exist == 0){
                        String newMarkets = myMarkets + "," + marketid;
                        if(UserPrefs.isLoggedIn(getContext())){
                            UserPrefs.setString(getContext(),"pref_market_ids",newMarkets);
                        }else{
                            CommonPrefs.setString(getContext(),"pref_market_ids",newMarkets);
                        }
                    }
                    ((MainActivity)getContext()).showMarketSelected(exist==0,Integer.parseInt(marketid));
                }
            }
        });

    }

}

/*
 * Builds the tiles of a drag-sort grid of markets, showing each market's name and, unless its id
 * is -1, its change percent and turnover. The DragTableAdapter base calls createView per item, and
 * the edit-mode flag with countActiveItems decides delete icons and background levels.
 */
package app.market.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.common.drag.DragSortFragment;
import com.velnorel.base.common.drag.DragTableAdapter;
import com.velnorel.base.common.drag.ViewAttr;
import com.velnorel.base.model.BisMarketModel;

import app.util.IntegerUtils;
import app.util.NumberFormatter;
import app.util.TrendColors;

public class MarketDragAdapter extends DragTableAdapter<BisMarketModel> {

    private Context context;
    private LayoutInflater inflater;
    private boolean editMode;

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public MarketDragAdapter(DragSortFragment<BisMarketModel> host) {
        super(host);
        this.context = host.getActivity();
        this.inflater = LayoutInflater.from(host.getActivity());
    }

    @Override
    public View createView(int position, ViewGroup parent, BisMarketModel item, ViewAttr<BisMarketModel> viewAttr) {
        viewAttr.setModel(item);
        View convertView = inflater.inflate(R.layout.drag_market_item, parent, false);
        TextView marketNameView = (TextView) convertView.findViewById(R.id.market_name);
        View deleteView = convertView.findViewById(R.id.del_iv);

        marketNameView.setText(item.getMarketPriceHD().getMarketInfo().getShortName());
        TextView cjjeView = (TextView) convertView.findViewById(R.id.cjje_tv);
        TextView zdfView = (TextView) convertView.findViewById(R.id.zdf_tv);
        View longClickBg = convertView.findViewById(R.id.item_bg);
        // The market id alone decides whether price figures are shown; -1 hides both of them.
        int marketId = IntegerUtils.intOrZero(item.getMarketPriceHD().getMarketInfo().getMarketId());

        if (marketId == -1) {
            zdfView.setVisibility(View.GONE);
            cjjeView.setVisibility(View.GONE);
        } else {
            zdfView.setVisibility(View.VISIBLE);
            cjjeView.setVisibility(View.VISIBLE);
            // The change text is colored by TrendColors from the change value and formatted as a
            // percent or dash.
            zdfView.setTextColor(TrendColors.getTrendColor(context, NumberFormatter.valueOrZero(item.getMarketPriceHD().getMarketZdf())));
            zdfView.setText(NumberFormatter.formatPercentOrDash(item.getMarketPriceHD().getMarketZdf()));
            // TextUtils.isEmpty treats null and an empty string alike, so both show the dash
            // placeholder.
            if(!TextUtils.isEmpty(item.getMarketPriceHD().getMarketZcjjeStr())) {
                cjjeView.setText(item.getMarketPriceHD().getMarketZcjjeStr());
            } else {
                cjjeView.setText("- -");
            }
        }
        // Delete appears only in edit mode, on a non-ignored tile, while two or more tiles are
        // non-ignored, which keeps at least one market active.
        if(editMode && countActiveItems() > 1 && !item.isIgnored()) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
        if (!editMode && item.isSelected()) {
            longClickBg.getBackground().setLevel(1);
        } else if (editMode && countActiveItems() == 1 || item.isIgnored()){
            longClickBg.getBackground().setLevel(2);
        } else {
            longClickBg.getBackground().setLevel(0);
        }
        // Invisible rather than gone, so a hidden tile keeps its grid cell.
        if(item.isHide()) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    
    public int countActiveItems() {
        // Counts items not flagged ignored by scanning the whole list on each call.
        int activeCount = 0;
        for(int i = 0; i < getCount(); i ++) {
            if(!getItem(i).isIgnored()){
                activeCount ++;
            }
        }
        return activeCount;
    }
}

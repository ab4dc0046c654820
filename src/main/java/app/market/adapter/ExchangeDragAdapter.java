/*
 * Builds the tiles of a drag-sort grid of exchanges. The DragTableAdapter base asks createView for
 * a view per item, and the edit-mode flag together with countActiveItems decides which tiles show
 * a delete icon and which background level they use.
 */
package app.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.common.drag.DragSortFragment;
import com.velnorel.base.common.drag.DragTableAdapter;
import com.velnorel.base.common.drag.ViewAttr;
import com.velnorel.base.model.BisExchangeModel;

public class ExchangeDragAdapter extends DragTableAdapter<BisExchangeModel> {

    private Context context;
    private LayoutInflater inflater;
    private boolean editMode;

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public ExchangeDragAdapter(DragSortFragment<BisExchangeModel> host) {
        super(host);
        this.context = host.getActivity();
        this.inflater = LayoutInflater.from(host.getActivity());
    }

    @Override
    public View createView(int position, ViewGroup parent, BisExchangeModel item, ViewAttr<BisExchangeModel> viewAttr) {
        viewAttr.setModel(item);
        // A new view is inflated on each call, with no reuse.
        View convertView = inflater.inflate(R.layout.drag_market_item, parent, false);
        TextView marketNameView = (TextView) convertView.findViewById(R.id.market_name);
        View deleteView = convertView.findViewById(R.id.del_iv);

        marketNameView.setText(item.getExchange().getShortName());
        TextView cjjeView = (TextView) convertView.findViewById(R.id.cjje_tv);
        TextView zdfView = (TextView) convertView.findViewById(R.id.zdf_tv);
        View longClickBg = convertView.findViewById(R.id.item_bg);

        // The turnover and change fields of the shared tile layout are always hidden for
        // exchanges.
        zdfView.setVisibility(View.GONE);
        cjjeView.setVisibility(View.GONE);
        // The delete icon needs edit mode, a non-ignored item and at least two non-ignored items,
        // so the last active exchange can't be removed.
        if(editMode && countActiveItems() > 1 && !item.isIgnored()) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
        // The chain is evaluated as selected-outside-edit-mode first, then (edit mode and exactly
        // one active item) or ignored. Outside edit mode, a selected item therefore takes level 1
        // even when it is ignored.
        if (!editMode && item.isSelected()) {
            longClickBg.getBackground().setLevel(1);
        } else if (editMode && countActiveItems() == 1 || item.isIgnored()) {
            longClickBg.getBackground().setLevel(2);
        } else {
            longClickBg.getBackground().setLevel(0);
        }
        if(item.isHide()) {
            // Hidden tiles stay invisible but keep their place in the grid.
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public int countActiveItems() {
        // Counts items not flagged ignored, scanning the whole list on each call, up to twice per
        // tile.
        int activeCount = 0;
        for(int i = 0; i < getCount(); i ++) {
            if(!getItem(i).isIgnored()){
                activeCount ++;
            }
        }
        return activeCount;
    }
}

/*
 * Backs a reorderable list of stocks in which the user ticks rows and drags or pins them to the
 * top. setStocks wraps each MarketPriceDT in a BisMarketPriceDT whose id is its starting index,
 * and bindItem draws a row and wires its tap and pin buttons. The drag library calls
 * onCheckCanStartDrag and onMoveItem while a row is dragged, and the pin button also reorders
 * through onMoveItem, which edits the shared item list in place and marks the host fragment as
 * edited. A tap instead toggles selection and calls host.updateDeleteButton.
 */
package app.market.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.velnorel.base.recyclerview.ViewHolderAdapter;
import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;
import com.velnorel.youbiquan.model.market.BisMarketPriceDT;
import com.velnorel.youbiquan.ui.market.ElectiveEditFragment;
import com.zx.datamodels.market.bean.entity.MarketPriceDT;

import java.util.List;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

public class EditStockOrderAdapter extends ViewHolderAdapter<BisMarketPriceDT> implements DraggableItemAdapter<EditStockOrderAdapter.EditStockHolder> {

    private ElectiveEditFragment host;

    public EditStockOrderAdapter(ElectiveEditFragment host) {
        super(host.getActivity(), EditStockHolder.class);
        this.host = host;
        // Stable ids let rows keep their identity while the list is reordered; getItemId supplies
        // them from the ids set in setStocks.
        setHasStableIds(true);
    }

    @Override
    public void bindItem(final int position, BisMarketPriceDT item, RecyclerView.ViewHolder holder) {
        final EditStockHolder editHolder = (EditStockHolder) holder;
        final BisMarketPriceDT stock = item;
        editHolder.selectBox.setChecked(stock.isSelected());
        final MarketPriceDT marketPriceDT = stock.getMarketPriceDT();
        editHolder.nameView.setText(marketPriceDT.getStockName());

        // With a market short name, the code is wrapped in parentheses and the market label is
        // shown beside it. Otherwise the bare code is shown and the label is removed, so a
        // recycled row doesn't keep an old market name.
        if(marketPriceDT.getMarketInfo() != null && !TextUtils.isEmpty(marketPriceDT.getMarketInfo().getShortName())){
            editHolder.codeView.setText("("+marketPriceDT.getStockCode()+")");
            editHolder.marketView.setText(marketPriceDT.getMarketInfo().getShortName());
            editHolder.marketView.setVisibility(View.VISIBLE);
        }else{
            editHolder.codeView.setText(marketPriceDT.getStockCode());
            editHolder.marketView.setVisibility(View.GONE);
        }

        int flags = editHolder.getDragStateFlags();
        final int bgResId;
        // The background is only replaced when the sign bit of the drag flags is set, using the
        // dragging background when bit value 2 is also set; otherwise the row keeps whatever
        // background it already has.
        if ((flags & 0x80000000) != 0) {
            if ((flags & 2) != 0) {
                bgResId = R.drawable.stock_dragging_bg;
            } else {
                bgResId = R.drawable.app_selector_list_item_white_gray;
            }
            editHolder.itemView.setBackgroundResource(bgResId);
        }

        editHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stock.setSelected(!stock.isSelected());
                // A full refresh redraws the tick box, then the host recounts selections for its
                // delete button.
                EditStockOrderAdapter.this.notifyDataSetChanged();
                EditStockOrderAdapter.this.host.updateDeleteButton();
            }
        });

        editHolder.stickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pinning moves the row to index 0. When it is already first, onMoveItem returns
                // early and the list is not marked edited, but every row is still rebound.
                onMoveItem(position, 0);
                EditStockOrderAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the index the item had in setStocks, so they travel with the item: after
        // moving the third of three items to the top, the ids read 2, 0, 1.
        return getItem(position).getmId();
    }

    public void setStocks(List<MarketPriceDT> stocks) {
        // Replaces the whole list; ids restart at 0 on every call.
        clearItems();
        for(int i = 0; i < stocks.size(); i ++ ){
            BisMarketPriceDT bisMarketPriceDT = new BisMarketPriceDT();
            bisMarketPriceDT.setMarketPriceDT(stocks.get(i));
            bisMarketPriceDT.setmId(i);
            addItem(bisMarketPriceDT);
        }
    }

    @Override
    public boolean onCheckCanStartDrag(EditStockHolder holder, int position, int x, int y) {
        View dragHandle;
        dragHandle = holder.dragHandle;
        int offsetX = dragHandle.getLeft();
        int offsetY = dragHandle.getTop();
        int rightX = dragHandle.getRight();
        int bottomY = dragHandle.getBottom();
        // A drag starts only when the touch falls inside the handle's bounds, measured within the
        // handle's parent; points on the edges count as inside.
        if (x < offsetX || x > rightX || y < offsetY || y > bottomY) {
            return false;
        }
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(EditStockHolder holder, int position) {
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        // Removing first shifts later items left, so inserting at toPosition leaves the item at
        // exactly that index: moving 0 to 2 in A, B, C, D gives B, C, A, D.
        final BisMarketPriceDT item = getItems().remove(fromPosition);
        getItems().add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
        host.setEdited(true);
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    /**
     * Nothing to prepare: rows move in onMoveItem while dragging.
     */
    @Override
    public void onItemDragStarted(int position) {
    }

    /**
     * Nothing to finish: onMoveItem has already applied each move.
     */
    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    @Layout(R.layout.row_edit_stock_order)
    public static class EditStockHolder extends AbstractDraggableItemViewHolder{
        @ResourceId(R.id.del_selected_btn)
        RadioButton selectBox;
        @ResourceId(R.id.collection_name_tv)
        TextView nameView;
        @ResourceId(R.id.collection_code_tv)
        TextView codeView;
        @ResourceId(R.id.from_market_name_tv)
        TextView marketView;
        @ResourceId(R.id.stock_stick_btn)
        ImageView stickButton;
        @ResourceId(R.id.stock_drag_btn)
        ImageView dragHandle;
        public EditStockHolder(View itemView) {
            super(itemView);
        }
    }
}

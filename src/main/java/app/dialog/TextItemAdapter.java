/*
 * Binds the strings of NumberPickerDialog to rows with a name and a check mark, marking the row at
 * selectedPosition. A tap dismisses the owning dialog and passes the row's string to the listener.
 */
package app.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;

public class TextItemAdapter extends com.velnorel.base.recyclerview.AnnotatedViewHolderAdapter<String> {

    private int selectedPosition = -1;
    private NumberPickerDialog dialog;
    private NumberPickerDialog.ItemSelectedListener listener;

    public TextItemAdapter(Context context, NumberPickerDialog dialog, NumberPickerDialog.ItemSelectedListener listener) {
        super(context, ItemViewHolder.class);
        this.dialog = dialog;
        this.listener = listener;
    }

    /**
     * Does not refresh the rows; NumberPickerDialog calls notifyDataSetChanged after setting it.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void bindItem(int position, final String item, RecyclerView.ViewHolder holder) {
        ItemViewHolder h = (ItemViewHolder) holder;
        h.nameView.setText(item);
        if(selectedPosition == position) {
            h.nameView.setSelected(true);
            h.checkedView.setVisibility(View.VISIBLE);
        }else{
            h.nameView.setSelected(false);
            h.checkedView.setVisibility(View.GONE);
        }
        // With no listener a tap does nothing, not even closing the dialog.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    dialog.dismiss();
                    listener.onItemSelected(item);
                }

            }
        });
    }

    /**
     * The annotations name the row layout and the view ids for the two fields; the constructor
     * assigns neither field.
     */
    @Layout("app_dialog_row_charsequence_item")
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        @ResourceId("name_tv")
        private TextView nameView;

        @ResourceId("checked_iv")
        private ImageView checkedView;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Feeds BankCodeVo items to a NiceSpinner. createSelectedView draws the closed spinner's label,
 * and bindView fills dropdown rows through BankItemHolder. The popup callbacks do nothing.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.base.widget.spinner.NiceSpinnerAdapter;
import com.zx.datamodels.trade.common.vo.BankCodeVo;

import cc.fentefen.youbiquan.R;

public class BankSpinnerAdapter extends NiceSpinnerAdapter<BankCodeVo, BankSpinnerAdapter.BankItemHolder> {
    private LayoutInflater inflater;

    public BankSpinnerAdapter(Context context) {
        super(context, BankItemHolder.class);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View createSelectedView(View reusedView, int position) {
        // A view is inflated only when none is passed in, and it gets the page background. A
        // reused view keeps what it already has, and only its text is reset.
        if (reusedView == null) {
            reusedView = inflater.inflate(R.layout.trade_row_bank_item, null);
            reusedView.setBackgroundColor(getContext().getResources().getColor(
                    R.color.page_bg));
        }
        TextView bankTv = (TextView) reusedView.findViewById(R.id.bank_tv);
        // Position -1 means nothing is selected yet, so a fixed prompt is shown instead of reading
        // an item. Any other position must be a valid index for getRawItem.
        if (position == -1) {
            bankTv.setText("请选择");
        } else {
            bankTv.setText(getRawItem(position).getBankName());
        }
        // consumes clicks on the label without doing anything
        bankTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return reusedView;
    }

    @Override
    public void setPopupShowing(boolean show) {
    }

    @Override
    public void notifyPopupClosed() {
    }

    @Override
    public void bindView(int position, View view, ViewGroup parent, BankCodeVo item,
            BankItemHolder holder) {
        holder.bankText.setText(item.getBankName());
    }

    /**
     * The annotations name the row layout and the id of the view that fills bankText, and this
     * matches the layout createSelectedView inflates.
     */
    @Layout("trade_row_bank_item")
    public static class BankItemHolder {
        @ResourceId("bank_tv")
        public TextView bankText;
    }
}

/*
 * Shows a user's payment accounts in one RecyclerView with two row types. The first zfbCount items
 * use the ZfbViewHolder layout and the rest use BankCardViewHolder, and the first row of each
 * group shows its grouping bar. Both row types offer the same controls: a default checkbox that
 * calls StoreApi.setDefaultUserPayment, an edit button that opens the editor for that account
 * type, and a confirmed delete that calls StoreApi.removeUserPayment. When chooseMode is 2,
 * tapping a row posts ChoosePaymentEvent and finishes the Activity. The owner must put the
 * ZfbViewHolder-type items first and set zfbCount to match; deletion keeps zfbCount in step with
 * the list. Results are shown through the shared TipsDialog.
 */
package ixdafen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.base.recyclerview.AnnotatedViewHolderAdapter;
import com.velnorel.priradex.model.eventBus.ChoosePaymentEvent;
import com.velnorel.priradex.model.eventBus.DeletePaymentEvent;
import com.velnorel.priradex.model.eventBus.PaymentListChangedEvent;
import com.velnorel.priradex.ui.ixdafen.EditBankCardActivity;
import com.velnorel.priradex.ui.ixdafen.EditZhiFBActivity;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.Payment;

import app.dialog.TipsDialog;
import app.store.StoreApi;
import app.util.BooleanUtils;
import app.util.DialogFactory;
import app.util.LongUtils;

import org.greenrobot.eventbus.EventBus;

public class PaymentListAdapter extends AnnotatedViewHolderAdapter<Payment> {


    /**
     * View type for the leading account rows; the other rows use the base adapter's type, which
     * maps to BankCardViewHolder.
     */
    public static final int ZFB_ITEM_TYPE = 1;
    private TipsDialog loadingView;
    private int chooseMode;
    /**
     * Changes only through setSelectedId; it starts at 0.
     */
    private long selectedId;


    public PaymentListAdapter(Context context,int mode,TipsDialog loading){
        super(context,BankCardViewHolder.class);
        loadingView = loading;
        this.chooseMode = mode;
        // Registers the second holder class under ZFB_ITEM_TYPE, so getItemViewType can choose
        // between the two layouts.
        registerViewHolder(context,ZFB_ITEM_TYPE,ZfbViewHolder.class);
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * Number of leading items that use the ZfbViewHolder layout; it is public and mutable, and
     * deletePayment decrements it when one of those rows is removed.
     */
    public int zfbCount = 0;

    /**
     * Does not notify the adapter, so the new count applies only to rows bound after this call.
     */
    public void setZfbCount(int zfbCount){
        this.zfbCount = zfbCount;
    }

    //列表前zfbCount项为支付宝账户
    @Override
    public int getItemViewType(int position) {
        // Example: with zfbCount 2 and five items, positions 0 and 1 get ZFB_ITEM_TYPE and
        // positions 2 to 4 fall through to the base type.
        return position < zfbCount? ZFB_ITEM_TYPE:super.getItemViewType(position);
    }

    @Override
    public void bindItem(final int position, final Payment payment, RecyclerView.ViewHolder holder) {

        // The type is recomputed from position, so it matches the holder created for this position
        // while zfbCount is unchanged.
        if(getItemViewType(position) == ZFB_ITEM_TYPE){
            final ZfbViewHolder viewHolder = (ZfbViewHolder) holder;

            // The grouping bar appears only on the first row of each group: position 0 here, and
            // position zfbCount for bank cards.
            if(position == 0){
                viewHolder.groupingBar.setVisibility(View.VISIBLE);
            }else{
                viewHolder.groupingBar.setVisibility(View.GONE);
            }
            // For these rows the account identifier comes from getCardNumber.
            viewHolder.accountView.setText(payment.getCardNumber());
            viewHolder.nameView.setText(payment.getAccountName());
            viewHolder.defaultCheckBox.setChecked(BooleanUtils.unboxBoolean(payment.getDefaultPayment()));
            viewHolder.defaultCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isChecked is already the new state; only checking sends a request.
                    if(viewHolder.defaultCheckBox.isChecked()){
                        setDefaultPayment(payment);
                    }
                }
            });

            // The current default cannot be clicked, so the default moves only by checking another
            // row.
            viewHolder.defaultCheckBox.setClickable(viewHolder.defaultCheckBox.isChecked()?false:true);
            viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditZhiFBActivity.launch(getContext(),payment);
                }
            });

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFactory.newAlertDialogBuilder(getContext())
                            .setMessage("确定删除吗?")
                            .setNegativeButton("取消",null)
                            .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deletePayment(payment,position);
                                }
                            }).show();
                }
            });
            // Picker mode: the chosen payment is posted and the context, which must be an
            // Activity, is finished.
            if (chooseMode == 2) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new ChoosePaymentEvent(getItem(position)));
                        Activity activity = (Activity) getContext();
                        activity.finish();
                    }
                });
            }
            // Hidden on every row; in choose mode selection is by a whole-row tap.
            viewHolder.selectButton.setVisibility(View.GONE);

        }else{
            final BankCardViewHolder viewHolder = (BankCardViewHolder) holder;
            // Example: with zfbCount 2, position 2 is the first bank card and shows the bank
            // group's bar.
            if(position == zfbCount){
                viewHolder.groupingBar.setVisibility(View.VISIBLE);
            }else{
                viewHolder.groupingBar.setVisibility(View.GONE);
            }
            // The channel name and channel address fill the bank and branch text views.
            viewHolder.bankNameView.setText(payment.getChannelName());
            viewHolder.branchNameView.setText(payment.getChannelAddress());
            viewHolder.accountNameView.setText(payment.getAccountName());
            viewHolder.cardNumberView.setText(payment.getCardNumber());
            viewHolder.defaultCheckBox.setChecked(BooleanUtils.unboxBoolean(payment.getDefaultPayment()));
            viewHolder.defaultCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(viewHolder.defaultCheckBox.isChecked()){
                        setDefaultPayment(payment);
                    }
                }
            });

            viewHolder.defaultCheckBox.setClickable(viewHolder.defaultCheckBox.isChecked()?false:true);
            viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditBankCardActivity.startEdit(getContext(), payment);
                }
            });

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFactory.newAlertDialogBuilder(getContext())
                            .setMessage("确定删除吗?")
                            .setNegativeButton("取消",null)
                            .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deletePayment(payment,position);
                                }
                            }).show();
                }
            });

            // Same picker behaviour as the leading rows, applied to bank-card rows.
            if(chooseMode == 2){
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new ChoosePaymentEvent(getItem(position)));
                        Activity activity = (Activity) getContext();
                        activity.finish();
                    }
                });
            }
            viewHolder.selectButton.setVisibility(View.GONE);
        }
    }

    /**
     * position is the index captured at bind time; it drives both the zfbCount adjustment and the
     * removal.
     */
    private void deletePayment(final Payment payment,final int position){

        loadingView.showLoading("删除中..");
        StoreApi.removeUserPayment(getContext(), LongUtils.longOrZero(payment.getPaymentId()), new ResponseCallback() {
            @Override
            protected void onSuccess(Object result) {

                handleResponse((Response) result);
            }

            @Override
            protected void onError(VolleyError error) {
                loadingView.showNetworkError();
            }

            protected void handleResponse(Response result) {
                if(result.success()){
                    loadingView.showSuccess("删除成功");
                    // The count is lowered before the removal so later rows keep their type; for
                    // example, with zfbCount 2, deleting index 1 gives zfbCount 1, and the first
                    // bank card moves from index 2 to 1 and still gets the bank layout.
                    if(position<zfbCount){
                        --zfbCount;
                    }
                    // After the removal animates and the item is dropped, rows from position on
                    // are rebound to pick up new positions, types and grouping bars.
                    notifyItemRemoved(position);
                    getItems().remove(position);
                    notifyItemRangeChanged(position,getItemCount());
                    EventBus.getDefault().post(new DeletePaymentEvent(payment));
                }else{
                    loadingView.showFail(result.getMsg());
                }
            }
        });
    }

    private void setDefaultPayment(final Payment payment){
        loadingView.showLoading("设为默认中..");
        StoreApi.setDefaultUserPayment(getContext(), LongUtils.longOrZero(payment.getPaymentId()), new ResponseCallback() {
            @Override
            protected void onSuccess(Object result) {
                handleResponse((Response) result);
            }

            @Override
            protected void onError(VolleyError error) {
                loadingView.showNetworkError();
                // Rebinding from the unchanged items returns the ticked checkbox to its stored
                // flag.
                PaymentListAdapter.this.notifyDataSetChanged();
            }

            protected void handleResponse(Response result) {
                if(result.success()){
                    loadingView.showSuccess("设置成功");
                    // The items are not changed here; other rows keep their old default flag until
                    // the list is reloaded.
                    EventBus.getDefault().post(new PaymentListChangedEvent());
                }else{
                    loadingView.showFail(result.getMsg());
                    PaymentListAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The default holder, passed to the base constructor, used for every row at or after zfbCount.
     */
    @Layout("ixdafen_row_bank_card_item")
    public static class BankCardViewHolder extends RecyclerView.ViewHolder{
        @ResourceId("yl_grouping_bar")
        private View groupingBar;
        @ResourceId("opening_bank_tv")
        private TextView bankNameView;
        @ResourceId("opening_branch_bank_tv")
        private TextView branchNameView;
        @ResourceId("name_tv")
        private TextView accountNameView;
        @ResourceId("card_no_tv")
        private TextView cardNumberView;
        @ResourceId("selected_checkbox")
        private CheckBox selectedCheckBox;
        @ResourceId("set_default_checkbox")
        private CheckBox defaultCheckBox;
        @ResourceId("edit_btn")
        private View editButton;
        @ResourceId("delete_btn")
        private View deleteButton;
        @ResourceId("select_btn")
        private View selectButton;

        public BankCardViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Package-private holder created through registerViewHolder for rows before zfbCount.
     */
    @Layout(value = "ixdafen_row_zfb_item")
    static class ZfbViewHolder extends RecyclerView.ViewHolder{
        @ResourceId("zfb_grouping_bar")
        private View groupingBar;
        @ResourceId("account_tv")
        private TextView accountView;
        @ResourceId("name_tv")
        private TextView nameView;
        @ResourceId("selected_checkbox")
        private CheckBox selectedCheckBox;
        @ResourceId("set_default_checkbox")
        private CheckBox defaultCheckBox;
        @ResourceId("edit_btn")
        private View editButton;
        @ResourceId("delete_btn")
        private View deleteButton;
        @ResourceId("select_btn")
        private View selectButton;

        public ZfbViewHolder(View itemView) {
            super(itemView);
        }
    }

}

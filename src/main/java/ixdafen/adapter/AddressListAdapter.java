/*
 * Binds a list of UserDelivery records into RecyclerView rows and connects each row's controls to
 * server calls. Ticking the default checkbox calls StoreApi.setDefaultUserDelivery. On success it
 * posts AddressListChangedEvent; on error or refusal it rebinds every row so the checkbox falls
 * back to the item's stored flag. Deleting first asks for confirmation, then calls
 * StoreApi.removeUserDelivery, drops the row locally and posts DeleteAddressEvent. Both calls
 * report progress and outcome through the shared TipsDialog, and when chooseMode is 2 tapping a
 * row posts ChooseAddressEvent and finishes the hosting Activity.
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
import com.velnorel.priradex.model.eventBus.AddressListChangedEvent;
import com.velnorel.priradex.model.eventBus.ChooseAddressEvent;
import com.velnorel.priradex.model.eventBus.DeleteAddressEvent;
import com.velnorel.priradex.ui.ixdafen.EditAddressActivity;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.UserDelivery;

import app.dialog.TipsDialog;
import app.store.StoreApi;
import app.priradex.common.AddressHelper;
import app.util.BooleanUtils;
import app.util.DialogFactory;
import app.util.LongUtils;

import org.greenrobot.eventbus.EventBus;

public class AddressListAdapter extends AnnotatedViewHolderAdapter<UserDelivery> {

    /**
     * When this is 2, rows act as a picker and get a row-tap listener; bindItem attaches that
     * listener only for this value.
     */
    private int chooseMode;
    /**
     * Progress and result dialog supplied by the owner; both network calls report through it, so
     * it must be set before any checkbox or delete button is used.
     */
    private TipsDialog loadingView;
    /**
     * Starts at -1 and changes only through setSelectedId.
     */
    private long selectedId = -1;

    /**
     * In choose mode the context is later cast to Activity and finished, so it must be the hosting
     * Activity.
     */
    public AddressListAdapter(Context context,int chooseMode,TipsDialog loadingView){
        super(context, AddressViewHolder.class);
        this.chooseMode = chooseMode;
        this.loadingView = loadingView;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public void bindItem(final int position, final UserDelivery delivery, RecyclerView.ViewHolder holder) {
        // The cast holds because the constructor passes AddressViewHolder as the holder class.
        final AddressViewHolder viewHolder = (AddressViewHolder) holder;
        viewHolder.contactNameView.setText(delivery.getDeliveryFirstName());
        viewHolder.contactPhoneView.setText(delivery.getDeliveryTelephone());
        viewHolder.addressView.setText(AddressHelper.formatAddress(delivery));
        viewHolder.defaultCheckBox.setChecked(BooleanUtils.unboxBoolean(delivery.getDefaultAddress()));
        viewHolder.defaultCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so isChecked is the new state; only a
                // change to checked sends a request, and unchecking does nothing on the server.
                if(viewHolder.defaultCheckBox.isChecked()){
                    setDefaultAddress(delivery);
                }
            }
        });

        // A row that is already the default cannot be clicked, so the default moves only by
        // checking another row; this is recomputed on every bind because holders are reused.
        viewHolder.defaultCheckBox.setClickable(!viewHolder.defaultCheckBox.isChecked());
        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditAddressActivity.startEditNoSkip(getContext(),delivery);
            }
        });

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion waits for the positive button; the negative button has no listener and
                // only dismisses the dialog.
                DialogFactory.newAlertDialogBuilder(getContext())
                        .setMessage("确定删除吗?")
                        .setNegativeButton("取消",null)
                        .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAddress(delivery,position);
                            }
                        }).show();
            }
        });

        if(chooseMode == 2){
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is posted before the Activity finishes, and the cast requires the
                    // adapter's context to be an Activity.
                    EventBus.getDefault().post(new ChooseAddressEvent(getItem(position)));

                    Activity activity = (Activity) getContext();
                    activity.finish();
                }
            });
        }

        // Hidden on every row; in choose mode a whole-row tap selects the address instead.
        viewHolder.selectButton.setVisibility(View.GONE);
    }


    private void setDefaultAddress(final UserDelivery delivery){
        loadingView.showLoading("设为默认中..");
        // A null delivery id is sent as 0 through longOrZero.
        StoreApi.setDefaultUserDelivery(getContext(), LongUtils.longOrZero(delivery.getDeliveryId()), new ResponseCallback() {
            @Override
            protected void onSuccess(Object result) {
                handleResponse((Response) result);
            }

            @Override
            protected void onError(VolleyError error) {
                loadingView.showNetworkError();
                // Rebinding from the unchanged items returns the ticked checkbox to the item's
                // stored default flag.
                AddressListAdapter.this.notifyDataSetChanged();
            }

            protected void handleResponse(Response result) {
                if(result.success()){
                    loadingView.showSuccess("设置成功");
                    // The items are not changed here, so the other rows keep their old default
                    // flag until the list is reloaded.
                    EventBus.getDefault().post(new AddressListChangedEvent());
                }else{
                    loadingView.showFail(result.getMsg());
                    AddressListAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * position is the adapter index captured at bind time; it drives both the removal from
     * getItems() and the change notifications.
     */
    private void deleteAddress(final UserDelivery delivery, final int position){
        loadingView.showLoading("删除中..");
        StoreApi.removeUserDelivery(getContext(), LongUtils.longOrZero(delivery.getDeliveryId()), new ResponseCallback() {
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
                    // The removal animates out, the item is dropped, and rows from position on are
                    // rebound so their captured positions match the shorter list; for example,
                    // removing index 1 of 4 items leaves 3 and calls notifyItemRangeChanged(1, 3).
                    notifyItemRemoved(position);
                    getItems().remove(position);
                    notifyItemRangeChanged(position,getItemCount());
                    EventBus.getDefault().post(new DeleteAddressEvent(delivery));
                }else{
                    loadingView.showFail(result.getMsg());
                }
            }
        });
    }

    /**
     * The annotations name the row layout and the view resources that fill these fields.
     */
    @Layout("ixdafen_row_address_item")
    public static class AddressViewHolder extends RecyclerView.ViewHolder{
        @ResourceId("contacts_name_tv")
        private TextView contactNameView;
        @ResourceId("contacts_phone_tv")
        private TextView contactPhoneView;
        @ResourceId("address_tv")
        private TextView addressView;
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

        public AddressViewHolder(View itemView) {
            super(itemView);
        }
    }
}

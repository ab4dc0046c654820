/*
 * Lists a user's price alerts and handles their actions. Each row shows the stock's latest price
 * and change beside the alert's price and percent ranges, and a tap opens the stock detail, or the
 * action dialog in edit mode. One dialog body, built in the constructor, holds a push toggle
 * shared by every dialog. showActionDialog points selectedAlert at the row's alert, and the
 * toggle, delete and edit actions all act on selectedAlert. Toggling goes through
 * updateAlertState, which changes the alert locally first and rolls back on failure, while
 * deletion removes the row only after the server confirms.
 */
package app.market.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;

import cc.fentefen.youbiquan.R;

import app.api2.ApiRequests;
import app.callback.ResponseCallback;
import app.dialog.BottomButtonDialog;
import app.dialog.TipsDialog;
import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.NumberFormatter;
import app.util.ToastUtil;
import app.util.TrendColors;

import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.velnorel.base.widget.text.ForumTextView;
import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;
import com.velnorel.youbiquan.ui.market.CollectionDetailActivity;
import com.velnorel.youbiquan.ui.market.EarlyWarningListActivity;
import com.velnorel.youbiquan.ui.market.SetEarlyWarningActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.market.bean.entity.MarketPriceDT;
import com.zx.datamodels.market.bean.entity.PriceAlert;

import java.util.ArrayList;

import widget.adapter.BaseListAdapter;

public class PriceAlertAdapter extends BaseListAdapter<PriceAlert, PriceAlertAdapter.PriceAlertHolder> {

    private android.view.LayoutInflater inflater;
    private View dialogView;
    private TipsDialog feedback;
    private TextView titleView;
    private ToggleButton pushToggle;
    /**
     * The alert whose dialog was opened last; the toggle listener and the dialog buttons act on
     * it, so it must be set before a dialog shows.
     */
    private PriceAlert selectedAlert;
    private boolean editMode;

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public PriceAlertAdapter(Context context, TipsDialog feedback) {
        super(context, PriceAlertHolder.class);
        this.feedback = feedback;
        this.inflater = LayoutInflater.from(context);
        // Inflated once with no parent and reused for every action dialog, so the title and toggle
        // carry over between dialogs.
        dialogView = this.inflater.inflate(R.layout.include_bottom_dialog_layout, null, false);
        titleView = (TextView) dialogView.findViewById(R.id.title_tv);
        titleView.setText("价格提醒开关");

        pushToggle = (ToggleButton) dialogView.findViewById(R.id.push_toggle);
        // The listener fires for user taps and for setChecked calls alike; the early return in
        // updateAlertState keeps a change matching the stored flag from sending a request.
        pushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateAlertState(selectedAlert, isChecked);
            }
        });
    }

    /**
     * Every branch either writes or hides its view. The price block is cleared when no latest
     * price exists.
     */
    @Override
    public void bindView(int position, View convertView, ViewGroup parent, final PriceAlert item, PriceAlertHolder holder) {
        final MarketPriceDT marketPriceDT = item.getNewestPrice();
        if (marketPriceDT != null) {
            holder.nameView.setText(marketPriceDT.getStockName());
            holder.newestPriceView.setText(NumberFormatter.formatValueOrDash(marketPriceDT.getStockzxj()));
            holder.zdfView.setText(NumberFormatter.formatPercentOrDash(marketPriceDT.getStockzdf()));
            int trend = TrendColors.getTrendColor(getContext(), NumberFormatter.valueOrZero(marketPriceDT.getStockzdf()));
            holder.newestPriceView.setTextColor(trend);
            holder.zdfView.setTextColor(trend);
        } else {
            holder.nameView.setText("");
            holder.newestPriceView.setText("");
            holder.zdfView.setText("");
        }
        holder.codeView.setText(item.getStockCode());
        final StringBuilder priceRangeBuilder = new StringBuilder();
        // Ranges read "low ~ high". A missing upper bound becomes three spaces, and a missing
        // lower bound leaves the text starting with " ~ ". With neither bound, the text is just
        // the three spaces.
        if (item.getDestBuyPrice() != null) {
            String buyPrice = NumberFormatter.formatValueOrDash(item.getDestBuyPrice());
            priceRangeBuilder.append(buyPrice);
        }
        if (item.getDestBuyPrice() != null || item.getDestSalePrice() != null) {
            priceRangeBuilder.append(" ~ ");
        }
        if( item.getDestSalePrice() != null) {
            String destSalePrice = NumberFormatter.formatValueOrDash(item.getDestSalePrice());
            priceRangeBuilder.append(destSalePrice);
        } else {
            priceRangeBuilder.append("   ");
        }

        // Same layout as the price range, with the down percent before the up percent.
        final StringBuilder zdfRangeBuilder = new StringBuilder();
        if( item.getDownPercent() != null ) {
            String downPercent = NumberFormatter.formatPercentOrDash(item.getDownPercent());
            zdfRangeBuilder.append(downPercent);
        }

        if( item.getDownPercent() != null || item.getUpPercent() != null) {
            zdfRangeBuilder.append(" ~ ");
        }
        if( item.getUpPercent() != null ) {
            String upPercent = NumberFormatter.formatPercentOrDash(item.getUpPercent());
            zdfRangeBuilder.append(upPercent);
        }else{
            zdfRangeBuilder.append("   ");
        }

        holder.priceRangeView.setText(priceRangeBuilder);
        holder.zdfRangeView.setText(zdfRangeBuilder);

        // Overrides the code text set above: parenthesized with a market label when a short name
        // exists, bare otherwise.
        if(item.getMarketInfo() != null && !TextUtils.isEmpty(item.getMarketInfo().getShortName())){
            holder.codeView.setText("(" + item.getStockCode() + ")");
            holder.marketNameView.setText(item.getMarketInfo().getShortName());
            holder.marketNameView.setVisibility(View.VISIBLE);
        }else{
            holder.codeView.setText(item.getStockCode());
            holder.marketNameView.setVisibility(View.GONE);
        }

        if(editMode){
            holder.editButton.setVisibility(View.VISIBLE);
        } else {
            holder.editButton.setVisibility(View.GONE);
        }

        // The listener is set even while the button is hidden, since a later bind in edit mode may
        // show it.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionDialog(item);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside edit mode a tap opens the stock detail; in edit mode it opens the same
                // action dialog as the edit button.
                if(!editMode){
                    MarketPriceDT newestPrice = item.getNewestPrice();
                    String stockName = "";
                    if( newestPrice != null ) {
                        stockName = newestPrice.getStockName();
                    }
                    // Requires the adapter's context to be an EarlyWarningListActivity, or the
                    // cast throws. A null market is passed as 0.
                    CollectionDetailActivity.startWithStockList(getContext(), item.getStockCode(), IntegerUtils.intOrZero(item.getMarket()), stockName, ((EarlyWarningListActivity) getContext()).getSimpleStocks());
                }else {
                    showActionDialog(item);
                }
            }
        });
    }

    /**
     * Alerts store the flag as "1" or "0", and a request is sent only when the new value differs
     * from the stored one.
     */
    public void updateAlertState(final PriceAlert item, final boolean isChecked) {
        String isAlert = isChecked ? "1" : "0";
        if (isAlert.equals(item.getIsAlert()) ) {
            return;
        }
        // Optimistic update: the local flag changes before the server replies, and the request
        // carries only the id and new flag.
        item.setIsAlert(isAlert);
        PriceAlert priceAlert = new PriceAlert();
        priceAlert.setPriceAlertId(item.getPriceAlertId());
        priceAlert.setIsAlert(isChecked ? "1" : "0");
        ApiRequests.updatePriceAlert(getContext(), priceAlert, new ResponseCallback<DataResponse<Response>>() {
            @Override
            protected void onSuccess(DataResponse<Response> response) {
                if (!response.success()) {
                    ToastUtil.showShortToast(getContext(), response.getMsg());
                    // Rollback restores the flag before moving the toggle, so the toggle's
                    // listener sees a match and returns without a second request.
                    item.setIsAlert(!isChecked ? "1" : "0");
                    // The toggle is only moved back if the dialog still shows this alert.
                    if (selectedAlert == item) {
                        pushToggle.setChecked(!isChecked);
                    }
                }
            }

            @Override
            protected void onError(VolleyError error) {
                ToastUtil.showNetworkErrorToast(getContext());
                item.setIsAlert(!isChecked ? "1" : "0");
                if (selectedAlert == item) {
                    pushToggle.setChecked(!isChecked);
                }
            }
        });
    }

    public void showActionDialog(PriceAlert item) {
        selectedAlert = item;
        // Syncs the toggle to the alert before showing. When the stored flag is "1" or "0", any
        // listener call this causes returns early in updateAlertState.
        pushToggle.setChecked("1".equals(item.getIsAlert()));

        ArrayList<SlideFromBottomDialogButtonModel> buttons = new ArrayList<>();
        SlideFromBottomDialogButtonModel deleteButton = new SlideFromBottomDialogButtonModel();
        deleteButton.setColorId(R.color.blue);
        deleteButton.setText("删除");

        SlideFromBottomDialogButtonModel editButton = new SlideFromBottomDialogButtonModel();
        editButton.setColorId(R.color.blue);
        editButton.setText("编辑");

        // Button order must match the switch below: delete at index 0, edit at 1.
        buttons.add(deleteButton);
        buttons.add(editButton);

        MarketPriceDT newestPrice = item.getNewestPrice();
        String title = newestPrice != null ? newestPrice.getStockName() : "";
        final BottomButtonDialog dialog = new BottomButtonDialog(getContext(), title, R.color.common_desc, buttons, dialogView);
        dialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {
            @Override
            public void onClickPb(int position) {
                switch (position) {
                    case 0:
                        //删除
                        deleteAlert(LongUtils.longOrZero(selectedAlert.getPriceAlertId()));
                        break;
                    case 1:
                        //编辑
                        SetEarlyWarningActivity.startFromAlert(getContext(), 2, selectedAlert);
                        break;
                    default:
                        break;
                }
                // The dialog is dismissed after any button, including indexes the switch ignores.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * On success the row removed from the list is the alert that was selected when the delete
     * was requested.
     */
    private void deleteAlert(long alertId) {
        final PriceAlert alertToRemove = selectedAlert;
        // The loading state stays until the success, failure or network-error message replaces it.
        feedback.showLoading("删除中..");
        ApiRequests.removePriceAlert(getContext(), alertId, new ResponseCallback<Response>() {
            @Override
            protected void onSuccess(Response response) {
                if (response.success()) {
                    feedback.showSuccess("删除成功");
                    // Removal goes by equals on the captured object rather than by position, then
                    // every row is redrawn.
                    getItems().remove(alertToRemove);
                    notifyDataSetChanged();
                } else {
                    feedback.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                feedback.showNetworkError();
            }
        });
    }

    @Layout(R.layout.row_early_warning_item)
    public static class PriceAlertHolder{
        @ResourceId(R.id.collection_name_tv)
        ForumTextView nameView;
        @ResourceId(R.id.collection_code_tv)
        ForumTextView codeView;
        @ResourceId(R.id.collection_newestprice_tv)
        TextView newestPriceView;
        @ResourceId(R.id.collection_zdf_tv)
        TextView zdfView;
        @ResourceId(R.id.zdf_warn_range_tv)
        TextView zdfRangeView;
        @ResourceId(R.id.price_range_tv)
        TextView priceRangeView;
        @ResourceId(R.id.edit_btn)
        ImageView editButton;
        @ResourceId(R.id.from_market_name_tv)
        TextView marketNameView;
    }

}

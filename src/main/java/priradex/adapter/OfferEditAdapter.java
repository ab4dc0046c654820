/*
 * Binds an editable offer row for each model, holding product name and market, price, quantity,
 * minimum quantity, a trade type, a deadline and a remark. Edits are written straight into the
 * model's availability object as the user types, so the list data itself holds the form state. The
 * deadline is picked through a date dialog followed by a time dialog and stored before the list is
 * redrawn; the remark is edited in a separate screen, with editingPosition recording which row it
 * belongs to. offerMode 10 switches the labels to the buying wording, any other value to selling.
 */
package priradex.adapter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.base.ui.UpdateTextContentActivity;
import com.velnorel.priradex.model.BisOfferModel;
import com.zx.datamodels.store.entity.HostStockProductMeta;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.ProductAvailability;

import app.dialog.TimePickerWrapper;
import app.photo.ui.BaseListAdapter;
import app.util.DateUtil;
import app.util.IntegerUtils;
import app.util.NumberFormatter;
import cc.fentefen.youbiquan.R;

import java.util.Calendar;
import java.util.Locale;

public class OfferEditAdapter extends BaseListAdapter<BisOfferModel, OfferEditAdapter.OfferEditHolder> {

    private int offerMode;
    /**
     * Row whose remark button was tapped last; it stays at 0 until the first tap.
     */
    private int editingPosition;
    public int getEditingPosition() { return editingPosition; }

    public OfferEditAdapter(Context context, int offerMode) {
        super(context, OfferEditHolder.class);
        this.offerMode = offerMode;
    }

    @Override
    public void bindView(final int position, View convertView, ViewGroup parent, final BisOfferModel data, final OfferEditHolder holder) {

        holder.offerInput.setTag(position);
        holder.quantityInput.setTag(position);
        holder.minQuantityInput.setTag(position);
        // Both objects are read without null checks, so every model must carry product meta and
        // availability.
        final HostStockProductMeta entity = data.getHostStockProductMeta();
        final ProductAvailability availability = data.getProductAvailability();
        holder.productNameText.setText(entity.getStockName());
        holder.exchangeNameText.setText(entity.getMarketName());
        // A missing price or quantity falls back to an empty string, leaving the input blank.
        holder.offerInput.setText(NumberFormatter.valueOrFallback(availability.getProductPrice(), ""));
        holder.quantityInput.setText(
                IntegerUtils.stringOr(availability.getQuantity(), ""));
        holder.minQuantityInput.setText(IntegerUtils.stringOr(availability.getMinQuantity(), ""));
        if (availability.getDateAvailable() != null) {
            // The date is turned from milliseconds to seconds before formatting; with no date the
            // deadline text is not touched.
            holder.deadlineText.setText(DateUtil.formatTimestamp(
                    availability.getDateAvailable().getTime() / 1000, "yyyy-MM-dd HH:mm"));
        }

        // Button 1 maps to one order type and button 2 to the other; any other id leaves the type
        // unchanged.
        holder.transTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.priradex_order_refund_cancel_reason_1) {
                    data.getProductAvailability().setTransactionType(Order.OrderTypeDef.YOUBIQUAN_GURANTEE);
                } else if (i == R.id.priradex_order_refund_cancel_reason_2) {
                    data.getProductAvailability().setTransactionType(Order.OrderTypeDef.PAY_YOUSELF);
                }
            }
        });

        // The listener is attached before this check, so a check that changes the selection also
        // writes the matching type back into the model.
        if(data.getProductAvailability().getTransactionType() == null){
            holder.transTypeGroup.check(R.id.priradex_order_refund_cancel_reason_1);
        } else{
            // A stored type equal to 0 selects button 1; any other value selects button 2.
            if(data.getProductAvailability().getTransactionType().equals(0)){
                holder.transTypeGroup.check(R.id.priradex_order_refund_cancel_reason_1);
            } else{
                holder.transTypeGroup.check(R.id.priradex_order_refund_cancel_reason_2);
            }
        }

        if (offerMode == 10) {
            holder.myOfferLabel.setText("我的求购价");
            holder.quantityLabel.setText("我的求购数量");
        } else {
            holder.myOfferLabel.setText("我的出售价");
            holder.quantityLabel.setText("我的出售数量");
        }

        if(!TextUtils.isEmpty(data.getProductAvailability().getRemark())){
            holder.remarkText.setText(data.getProductAvailability().getRemark());
        } else{
            holder.remarkText.setText("添加备注");
        }

        holder.quantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that does not parse as an int, such as "abc" or empty text, stores null as
                // the quantity.
                Integer quantity = null;
                try {
                    quantity = Integer.parseInt(s.toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                data.getProductAvailability().setQuantity(quantity);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        holder.minQuantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Integer minQuantity = null;
                try {
                    minQuantity = Integer.parseInt(s.toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An unparsable quantity counts as 0, so while the quantity field is empty any
                // positive minimum is rejected.
                Integer quantity = 0;
                try {
                    quantity = Integer.parseInt(holder.quantityInput.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // the minimum quantity may not exceed the quantity: drop the typed characters
                if(IntegerUtils.intOrZero(minQuantity) > quantity){
                    // The rebuilt text drops the span just inserted: with quantity 50 and "50" in
                    // the field, typing a third 0 gives start 2 and count 1, so the text goes back
                    // to "50".
                    String showText = null;
                    try {
                        showText = s.subSequence(0, start).toString() + s.subSequence(start + count, s.length()).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (showText != null) {
                        // setText runs this watcher again with the shortened text, which is
                        // rechecked and stored if it now fits.
                        holder.minQuantityInput.setText(showText);
                        holder.minQuantityInput.setSelection(showText.length());
                    }
                    return;
                }
                // A null minimum, from empty or non-numeric text, is stored as null.
                data.getProductAvailability().setMinQuantity(minQuantity);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        holder.offerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString();
                // The split on "." puts the fractional part in array[1]: "12.345" yields "345",
                // three digits, so the last keystroke is undone.
                String[] array = input.split("\\.");
                // at most two decimal places: drop the typed characters
                if (array.length > 1 && array[1].length() > 2) {
                    String showText = null;
                    try {
                        showText = s.subSequence(0, start).toString() + s.subSequence(start + count, s.length()).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (showText != null) {
                        holder.offerInput.setText(showText);
                        holder.offerInput.setSelection(showText.length());
                        // Returning here leaves the price to the rerun of this watcher that
                        // setText triggers.
                        return;
                    }
                }
                Double price = null;
                try {
                    // Text that fails to parse, such as "." or empty text, stores a null price.
                    price = Double.parseDouble(holder.offerInput.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                data.getProductAvailability().setProductPrice(price);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        holder.deadlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row position is captured so the chosen date is written into this row's
                // model.
                showDatePicker(position);
            }
        });

        holder.remarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before leaving for the editor so that code handling the edited text can
                // find the row through getEditingPosition.
                editingPosition = position;
                UpdateTextContentActivity.start(context, 3, availability.getRemark(), "修改备注");
            }
        });

    }

    private void showDatePicker(final int position) {
        // The dialog opens on today, and the same calendar later sets the earliest selectable
        // date.
        final Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // No date listener is passed; the date is read from the picker when the positive button is
        // pressed.
        final DatePickerDialog dialog = new DatePickerDialog(context, null, year, month, day);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                DatePicker datePicker = dialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // A fresh calendar keeps the current time of day, which becomes the time dialog's
                // starting hour and minute.
                final Calendar calendar = Calendar.getInstance(Locale.CHINA);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                new TimePickerWrapper(
                        context,
                        new TimePickerWrapper.TimeChosenListener() {
                            @Override
                            public void onTimeChosen(int hour, int minute) {
                                calendar.set(Calendar.HOUR_OF_DAY, hour);
                                calendar.set(Calendar.MINUTE, minute);
                                // Seconds are zeroed so the stored time matches the hour and
                                // minute chosen.
                                calendar.set(Calendar.SECOND, 0);
                                getItem(position).getProductAvailability().setDateAvailable(calendar.getTime());
                                // Redrawing the list rebinds the row so its deadline text shows
                                // the new date.
                                notifyDataSetChanged();
                            }
                        },
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true)
                        .show();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The earliest selectable day is today, so past dates cannot be picked.
        dialog.getDatePicker().setMinDate(calendar.getTime().getTime());
        dialog.show();
    }

    @Layout("priradex_offer_edit_item")
    public static class OfferEditHolder {
        @ResourceId("priradex_product_name_tv")
        TextView productNameText;
        @ResourceId("exchange_name_tv")
        TextView exchangeNameText;
        @ResourceId("priradex_product_publish_trans_type")
        private RadioGroup transTypeGroup;
        @ResourceId("input_offer_et")
        private EditText offerInput;
        @ResourceId("input_quantity_et")
        private EditText quantityInput;
        @ResourceId("my_offer_label")
        private TextView myOfferLabel;
        @ResourceId("quantity_label_tv")
        private TextView quantityLabel;
        @ResourceId("input_min_quantity_et")
        private EditText minQuantityInput;
        @ResourceId("edit_deadline_btn")
        private View deadlineButton;
        @ResourceId("deadline_tv")
        private TextView deadlineText;
        @ResourceId("edit_remark_btn")
        private View remarkButton;
        @ResourceId("remark_tv")
        private TextView remarkText;

    }
}

/*
 * Lets the user edit the price, quantity, minimum order quantity, transaction type, deadline and
 * remark of one product fetched by id, then submit the change. shouldInit reads the id, loadData
 * fetches the product, and bindProduct fills the views. Text watchers, the radio group, the
 * date/time pickers and a remark broadcast each write their value directly into the shared
 * product's ProductAvailability. The toolbar menu item validates that availability and sends it,
 * then broadcasts "action_edit_priradex_offer" on success. Until the product has loaded, the
 * watchers wipe anything typed.
 */
package com.velnorel.priradex.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import app.callback.ResponseCallback;
import app.dialog.TimePickerWrapper;
import app.inject.ViewInjector;
import cc.fentefen.youbiquan.R;
import app.store.StoreApi2;
import app.util.ActivityUtils;
import app.util.BooleanUtils;
import app.util.DateUtil;
import app.util.InputValidator;
import app.util.IntentThrottle;
import app.util.IntegerUtils;
import app.util.NumberFormatter;
import app.util.ToastUtil;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.UpdateTextContentActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.Product;
import com.zx.datamodels.store.entity.ProductAvailability;
import com.zx.datamodels.store.request.HostProductPricesRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 包托信息修改页
 */
public class PriradexEditOfferActivity extends SwipeBackActivity {

    /**
     * 0 means the extra was missing, which shouldInit treats as fatal.
     */
    private long productId;
    /**
     * Null until loadProduct succeeds; each editor writes into its ProductAvailability, which is
     * the object submitEdit sends.
     */
    private Product product;

    public static void start(Context context, long productId) {
        Intent intent = new Intent(context, PriradexEditOfferActivity.class);
        intent.putExtra("extra_product_id", productId);
        IntentThrottle.startActivity(context, intent);
    }

    @ViewInject("priradex_product_name_tv")
    TextView productNameView;

    @ViewInject("exchange_name_tv")
    TextView exchangeNameView;

    @ViewInject("delete_btn")
    private View deleteButton;

    @ViewInject("my_offer_label")
    private TextView offerLabel;

    @ViewInject("input_offer_et")
    private EditText offerInput;

    @ViewInject("quantity_label_tv")
    private TextView quantityLabel;

    @ViewInject("input_quantity_et")
    private EditText quantityInput;

    @ViewInject("input_min_quantity_et")
    private EditText minQuantityInput;

    @ViewInject("priradex_product_publish_trans_type")
    private RadioGroup transTypeGroup;

    @ViewInject("edit_deadline_btn")
    private View deadlineButton;

    @ViewInject("deadline_tv")
    private TextView deadlineView;

    @ViewInject("edit_remark_btn")
    private View remarkButton;

    @ViewInject("remark_tv")
    private TextView remarkView;

    @Override
    protected int getLayoutId() {
        return R.layout.priradex_activity_edit_offer;
    }

    @Override
    protected boolean shouldInit() {

        Intent intent = getIntent();
        productId = intent.getLongExtra("extra_product_id", 0);

        // Without an id nothing can be loaded, so the screen closes and returning false skips
        // initialisation.
        if (productId == 0) {
            finish();
            return false;
        }

        return true;
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitleText(getString(R.string.priradex_edit_offer));
        setupBackNavigation();
        // Menu item id 1 is the one the click listener below maps to submitEdit.
        toolbar.addMenuItem(0, 1, 1, "确定修改");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        submitEdit();
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);
    }

    @Override
    protected void initListeners() {

        deleteButton.setOnClickListener(this);

        quantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or non-numeric text leaves max null, which clears the stored quantity;
                // submitEdit then reads it as 0 and rejects it.
                Integer max = null;
                try {
                    max = Integer.parseInt(s.toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(product != null) {
                    product.getProductAvailability().setQuantity(max);
                }
                else {
                   // Before the product loads, typing is wiped; the resulting empty text re-enters
                   // this watcher but fails the isEmpty check, so it does not loop.
                   if(!TextUtils.isEmpty(s)) {
                       quantityInput.setText("");
                   }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        minQuantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Integer min = null;
                // max defaults to 0 when the quantity field is empty or unparseable, so any
                // positive minimum is then rejected; e.g. with quantity empty, typing "5" is
                // undone.
                Integer max = 0;
                try {
                    min = Integer.parseInt(s.toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    max = Integer.parseInt(quantityInput.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // undo the inserted text when the minimum exceeds the total quantity
                if (IntegerUtils.intOrZero(min) > max) {
                    String str = null;
                    try {
                        // Rebuilds the text without the count characters just inserted at start;
                        // e.g. quantity 10, min "1" then typing "5" gives "15", start 1, count 1,
                        // so str = "1" + "" = "1".
                        str = s.subSequence(0, start).toString() + s.subSequence(start + count, s.length()).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (str != null) {
                        // setText re-enters this watcher with the reverted text, which passes the
                        // check and is stored then.
                        minQuantityInput.setText(str);
                        minQuantityInput.setSelection(str.length());
                    }
                }
                else {
                    if(product != null) {
                        // min is null when the text is empty or unparseable, which clears the
                        // stored minimum.
                        product.getProductAvailability().setMinQuantity(min);
                    }
                    else {
                        if(!TextUtils.isEmpty(s)) {
                            minQuantityInput.setText("");
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        offerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // allow at most two decimal places
                String[] item = s.toString().split("\\.");
                if (item.length > 1) {
                    if (item[1].length() > 2) {
                        String str = null;
                        try {
                            str = s.subSequence(0, start).toString() + s.subSequence(start + count, s.length()).toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (str != null) {
                            offerInput.setText(str);
                            offerInput.setSelection(str.length());
                            // Returns because setText already re-entered this watcher and stored
                            // the price from the shortened text.
                            return;
                        }
                    }
                }
                // An empty or non-numeric field stores a null price, which submitEdit reports as a
                // missing offer.
                Double offer = null;
                try {
                    offer = Double.parseDouble(offerInput.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(product != null) {
                    product.getProductAvailability().setProductPrice(offer);
                }
                else {
                    if(!TextUtils.isEmpty(s)) {
                        offerInput.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        deadlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        remarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product == null) {
                    return;
                }
                // The edited remark returns through the "action_update_priradex_remark"
                // broadcast handled in onBroadcastReceived.
                UpdateTextContentActivity.start(activity, 3, product.getProductAvailability().getRemark(), "修改备注");
            }
        });

        transTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (product == null) {
                    return;
                }
                // The first radio button selects the guarantee transaction type and the second the
                // pay-yourself type; each is set on both the product and its availability, so the
                // submitted availability carries it. Any other id changes nothing.
                if (checkedId == R.id.priradex_order_refund_cancel_reason_1) {
                    product.setTransactionType(Order.OrderTypeDef.YOUBIQUAN_GURANTEE);
                    product.getProductAvailability().setTransactionType(Order.OrderTypeDef.YOUBIQUAN_GURANTEE);
                } else if (checkedId == R.id.priradex_order_refund_cancel_reason_2) {
                    product.setTransactionType(Order.OrderTypeDef.PAY_YOUSELF);
                    product.getProductAvailability().setTransactionType(Order.OrderTypeDef.PAY_YOUSELF);
                }

            }
        });

    }

    @Override
    protected void loadData() {
        loadProduct(null);
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_update_priradex_remark":

                String remark = intent.getStringExtra("tag_update_text_content");
                // A missing extra is treated as an empty remark before validation.
                if (remark == null) {
                    remark = "";
                }
                // A remark that fails validation leaves both the view and the product unchanged.
                if (InputValidator.isValidRemark(activity, remark)) {
                    remarkView.setText(remark);
                    product.getProductAvailability().setRemark(remark);
                }

                break;
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        // Registering this action is what routes the remark edited elsewhere back to
        // onBroadcastReceived.
        filter.addAction("action_update_priradex_remark");
        return true;
    }

    private void loadProduct(final String method) {
        StoreApi2.pullProductDetail(this, productId, method, new ResponseCallback() {

            @Override
            protected void onSuccess(Object resp) {
                handleResponse((DataResponse) resp);
            }

            protected void handleResponse(DataResponse<Product> resp) {
                // A successful load replaces the product and rebinds every field from it.
                if (resp.success()) {
                    product = resp.getData();

                    bindProduct();
                } else if (resp.getCode() == 20) {
                    ToastUtil.showShortToast(activity, "该包托信息已删除");
                    ActivityUtils.finishDelayed(activity);
                }
            }

        });
    }

    private void bindProduct() {

        if (product != null) {

            // A false sale/buy flag gives the fields purchase-request labels; otherwise they get
            // sale labels.
            if (!BooleanUtils.unboxBoolean(product.getSaleBuyFlag())) {
                offerLabel.setText("我的求购价");
                quantityLabel.setText("我的求购数量");
            } else {
                offerLabel.setText("我的出售价");
                quantityLabel.setText("我的出售数量");
            }

            productNameView.setText(product.getProductDesc().getName());
            exchangeNameView.setText(product.getProductDesc().getTitle());

            ProductAvailability availability = product.getProductAvailability();
            if (availability != null) {
                // These setText calls fire the watchers, which parse the text back into the
                // availability. Quantity is set before minimum so the minimum watcher compares
                // against the loaded quantity; in the reverse order it would see the old field and
                // could revert the minimum to empty.
                offerInput.setText(NumberFormatter.valueOrFallback(availability.getProductPrice(), ""));
                quantityInput.setText(IntegerUtils.stringOr(availability.getQuantity(), ""));
                minQuantityInput.setText(IntegerUtils.stringOr(availability.getMinQuantity(), ""));
                if (!TextUtils.isEmpty(availability.getRemark())) {
                    remarkView.setText(availability.getRemark());
                } else {
                    remarkView.setText("添加备注");
                }
                if (availability.getDateAvailable() != null) {
                    // getTime() is in milliseconds, and dividing by 1000 passes seconds to
                    // formatTimestamp.
                    deadlineView.setText(DateUtil.formatTimestamp(availability.getDateAvailable().getTime() / 1000, "yyyy-MM-dd HH:mm"));
                }
            }

            // A transaction type matching neither constant leaves the radio group as it is.
            if (product.getTransactionType() != null) {
                if (Order.OrderTypeDef.YOUBIQUAN_GURANTEE.equals(product.getTransactionType())) {
                    transTypeGroup.check(R.id.priradex_order_refund_cancel_reason_1);
                } else if (Order.OrderTypeDef.PAY_YOUSELF.equals(product.getTransactionType())) {
                    transTypeGroup.check(R.id.priradex_order_refund_cancel_reason_2);
                }
            }

        }
    }

    private void showDatePicker() {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // No date listener is given because the chosen date is read from the picker in the
        // positive button handler instead.
        final DatePickerDialog dialog = new DatePickerDialog(PriradexEditOfferActivity.this.activity, null, year, month, day);

        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {

                DatePicker datePicker = dialog.getDatePicker();
                final int year = datePicker.getYear();
                final int month = datePicker.getMonth();
                final int day = datePicker.getDayOfMonth();

                // The new Calendar starts at the current time with only the date fields replaced,
                // so the time picker opens at the current hour and minute.
                final Calendar calendar = Calendar.getInstance(Locale.CHINA);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                // after the date, ask for the time of day
                TimePickerWrapper timePickerWrapper = new TimePickerWrapper(activity, new TimePickerWrapper.TimeChosenListener() {
                    @Override
                    public void onTimeChosen(int hour, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        // Seconds are zeroed, while milliseconds keep whatever the current time
                        // had.
                        calendar.set(Calendar.SECOND, 0);

                        if (product == null) {
                            return;
                        }
                        product.getProductAvailability().setDateAvailable(calendar.getTime());

                        // Rebinding shows the new deadline and also rewrites the text fields from
                        // the availability.
                        bindProduct();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                timePickerWrapper.show();
            }
        });
        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
            }
        });
        // The minimum date is the current moment, so earlier days cannot be picked.
        dialog.getDatePicker().setMinDate(c.getTime().getTime());
        dialog.show();
    }

    private void submitEdit() {

        if (product == null) {
            return;
        }

        List<ProductAvailability> availabilities = new ArrayList<ProductAvailability>();

        ProductAvailability availability = product.getProductAvailability();

        // Checks run in order and the first failure shows a toast and stops; e.g. quantity 10 with
        // minimum 12 fails the last check, while a minimum equal to the quantity passes.
        if (availability.getProductPrice() == null) {
            ToastUtil.showShortToast(activity, "请填写" + product.getProductDesc().getName() + "的报价");
            return;
        } else if (IntegerUtils.intOrZero(availability.getQuantity()) <= 0) {
            ToastUtil.showShortToast(activity, product.getProductDesc().getName() + "的数量必须大于0");
            return;
        } else if (IntegerUtils.intOrZero(availability.getMinQuantity()) <= 0) {
            ToastUtil.showShortToast(activity, product.getProductDesc().getName() + "的最小下单数量必须大于0");
            return;
        } else if (IntegerUtils.intOrZero(availability.getMinQuantity()) > IntegerUtils.intOrZero(availability.getQuantity())) {
            ToastUtil.showShortToast(activity, product.getProductDesc().getName() + "的最小下单数量必须小于总数量");
            return;
        }

        // The request carries this single edited availability.
        availabilities.add(availability);

        // The loading dialog is replaced by a success or error message in handleResponse, or
        // dismissed in onError.
        tipDialog.showLoading("修改中..");

        HostProductPricesRequest request = new HostProductPricesRequest();
        request.setAvailabilities(availabilities);

        StoreApi2.editProduct(activity, request, new ResponseCallback() {

            @Override
            protected void onSuccess(Object resp) {
                handleResponse((Response) resp);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    tipDialog.showSuccess("修改成功");

                    // Local listeners for "action_edit_priradex_offer" are notified before the
                    // screen closes.
                    localBroadcastManager.sendBroadcast(new Intent("action_edit_priradex_offer"));

                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showError(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
        });
    }

}

/*
 * Lets the user add a delivery address, or edit or delete an existing one, sending each change to
 * the store API. The static starters pack the mode, the skip flag and, for edits, a serialized
 * UserDelivery into the intent. shouldInit unpacks them, so delivery is never null afterwards. The
 * region parts reach delivery only through the address picker, while validateInput copies in the
 * name, phone and street once every check passes. A successful add, update or delete posts
 * AddressListChangedEvent and closes the screen after a delay. In skip mode the signature editor
 * opens as the next step.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.AddressPickerDialog;
import app.callback.ResponseCallback;
import com.android.volley.VolleyError;
import app.inject.ViewInjector;
import app.prefs.UserPrefs;
import app.store.StoreApi;
import app.util.ActivityUtils;
import app.util.DialogFactory;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.util.ToastUtil;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.UpdateTextContentActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.priradex.model.eventBus.AddressListChangedEvent;
import com.velnorel.priradex.model.eventBus.DeleteAddressEvent;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.Areas;
import com.zx.datamodels.store.entity.Cities;
import com.zx.datamodels.store.entity.Provinces;
import com.zx.datamodels.store.entity.UserDelivery;

import org.greenrobot.eventbus.EventBus;

import cc.fentefen.youbiquan.R;

/**
 * 编辑/新建地址
 */
public class EditAddressActivity extends SwipeBackActivity {

    public static final int TYPE_ADD = 1;
    public static final int TYPE_EDIT = 2;

    /**
     * When true, the screen acts as one step in a longer flow. The delete button is hidden, a skip
     * button appears, and the toolbar action is labelled as a next step.
     */
    public static final String EXTRA_COULD_SKIP = "could_skip";

    @ViewInject("name_et")
    private EditText nameEditText;

    @ViewInject("phone_et")
    private EditText phoneEditText;

    @ViewInject("city_tv")
    private TextView cityTextView;

    @ViewInject("address_et")
    private EditText addressEditText;

    @ViewInject("delete_btn")
    private View deleteButton;

    @ViewInject("tv_skip_btn")
    private View skipButton;

    private int type;
    private boolean couldSkip;
    /**
     * Filled in by the form and sent as the request body; for an edit it is the object passed in
     * through "extra_address".
     */
    private UserDelivery delivery;
    /**
     * Holds this activity for use inside the anonymous listeners below.
     */
    private Activity activity;

    public static void start(Context context, int type) {
        // Opens the screen without the skip button and with no address attached.
        startWithSkip(context, type, false);
    }

    public static void startWithSkip(Context context, int type, boolean couldSkip) {
        Intent intent = new Intent(context, EditAddressActivity.class);
        intent.putExtra("extra_type", type);
        intent.putExtra(EXTRA_COULD_SKIP, couldSkip);
        IntentThrottle.startActivity(context, intent);
    }

    /**
     * The delivery object travels as a Serializable extra and is read back in shouldInit.
     */
    public static void startEdit(Context context, UserDelivery delivery, boolean couldSkip) {
        Intent intent = new Intent(context, EditAddressActivity.class);
        intent.putExtra("extra_type", TYPE_EDIT);
        intent.putExtra("extra_address", delivery);
        intent.putExtra(EXTRA_COULD_SKIP, couldSkip);
        IntentThrottle.startActivity(context, intent);
    }

    public static void startEditNoSkip(Context context, UserDelivery delivery) {
        startEdit(context, delivery, false);
    }

    @Override
    protected boolean shouldInit() {
        activity = this;
        // A missing type falls back to TYPE_ADD. A missing address is replaced by an empty
        // UserDelivery, so later code can use delivery without a null check on the object.
        type = getIntent().getIntExtra("extra_type", TYPE_ADD);
        couldSkip = getIntent().getBooleanExtra(EXTRA_COULD_SKIP, false);
        delivery = (UserDelivery) getIntent().getSerializableExtra("extra_address");
        if (delivery == null) {
            delivery = new UserDelivery();
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_activity_edit_address;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        if (type == TYPE_ADD) {
            toolbar.setTitle("添加新地址");
            // Menu item id 1 is the one the click listener below reacts to, and only couldSkip
            // decides its label. A type other than TYPE_ADD or TYPE_EDIT adds no item.
            toolbar.addMenuItem(0, 1, 1, couldSkip ? "下一步" : "添加");
        } else if (type == TYPE_EDIT) {
            toolbar.addMenuItem(0, 1, 1, couldSkip ? "下一步" : "保存");
            toolbar.setTitle("编辑地址");
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    if (validateInput()) {
                        if (type == TYPE_ADD) {
                            addAddress(delivery);
                        } else if (type == TYPE_EDIT) {
                            updateAddress(delivery);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: name, phone, all
     * three region parts already on delivery, then street address. Only when all of them pass are
     * the name, phone and street written to delivery. For example, a filled name with a blank
     * phone shows the phone toast and leaves delivery unchanged. Whitespace-only input counts as
     * empty because of trim.
     */
    private boolean validateInput() {

        boolean verified = false;

        String name = nameEditText.getText().toString().trim();
        String phone = phoneEditText.getText().toString().trim();
        String address = addressEditText.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            ToastUtil.showShortToast(this, "请填写收货人姓名");
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShortToast(this, "请填写收货人联系电话");
        } else if (TextUtils.isEmpty(delivery.getDeliveryState())
                || TextUtils.isEmpty(delivery.getDeliveryCity())
                || TextUtils.isEmpty(delivery.getDeliveryDistrict())
                ) {
            ToastUtil.showShortToast(this, "请选择收货人所在地区");
        } else if (TextUtils.isEmpty(address)) {
            ToastUtil.showShortToast(this, "请填写收货人详细地址");
        } else {
            delivery.setDeliveryFirstName(name);

            delivery.setDeliveryTelephone(phone);
            delivery.setDeliveryStreetAddress(address);

            verified = true;
        }
        return verified;
    }

    @Override
    protected void initView() {
        // Must run first, because every injected view field stays null until this call.
        ViewInjector.inject(this);
        if (type == TYPE_ADD) {
            deleteButton.setVisibility(View.GONE);
        } else {
            nameEditText.setText(delivery.getDeliveryFirstName());
            nameEditText.setSelection(nameEditText.getText().toString().length());

            phoneEditText.setText(delivery.getDeliveryTelephone());
            phoneEditText.setSelection(phoneEditText.getText().toString().length());

            // Joins the three region parts with single spaces, the same format the picker callback
            // writes.
            cityTextView.setText(delivery.getDeliveryState() + " " + delivery.getDeliveryCity() + " " + delivery.getDeliveryDistrict());

            addressEditText.setText(delivery.getDeliveryStreetAddress());
            addressEditText.setSelection(addressEditText.getText().toString().length());

            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete request is sent only after the user confirms in this dialog.
                    DialogFactory.newAlertDialogBuilder(activity)
                            .setMessage("确定删除吗?")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    deleteAddress();
                                }
                            })
                            .show();
                }
            });
        }

        // Skip mode overrides the visibility set above, so the delete button is hidden even when
        // editing.
        if (couldSkip) {
            deleteButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skipping saves nothing; it opens the signature editor and closes this
                    // screen.
                    editSignature();
                    finish();
                }
            });
        } else {
            skipButton.setVisibility(View.GONE);
        }
    }

    private void editSignature() {
        // Passes the stored signature as the starting text; this screen does not read any result
        // back.
        String signature = UserPrefs.getString(this, "pref_signture");
        UpdateTextContentActivity.start(activity, 1,
                signature, "修改我的签名", true);
    }

    @Override
    protected void initListeners() {
        cityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each region part is wrapped only when delivery already has it. The picker then
                // opens preselected to the saved region and gets null for any part not yet set.
                Provinces province = null;
                if (!TextUtils.isEmpty(delivery.getDeliveryState())) {
                    province = new Provinces();
                    province.setProvince(delivery.getDeliveryState());
                }

                Cities city = null;
                if (!TextUtils.isEmpty(delivery.getDeliveryCity())) {
                    city = new Cities();
                    city.setCity(delivery.getDeliveryCity());
                }

                Areas area = null;
                if (!TextUtils.isEmpty(delivery.getDeliveryDistrict())) {
                    area = new Areas();
                    area.setArea(delivery.getDeliveryDistrict());
                }

                new AddressPickerDialog(activity, province, city, area,
                        new AddressPickerDialog.AreaSelectedListener() {
                            @Override
                            public void onAreaSelected(String province, String city, String area) {
                                // A partial selection is ignored: delivery and the label change
                                // only when all three parts are non-empty. This keeps the region
                                // check in validateInput in line with what the label shows.
                                if (!TextUtils.isEmpty(province)
                                        && !TextUtils.isEmpty(city)
                                        && !TextUtils.isEmpty(area)) {
                                    delivery.setDeliveryState(province);
                                    delivery.setDeliveryCity(city);
                                    delivery.setDeliveryDistrict(area);
                                    cityTextView.setText(province + " " + city + " " + area);
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * The parameter is the delivery field itself, already filled by validateInput.
     */
    private void updateAddress(UserDelivery delivery) {
        tipDialog.showLoading("修改中..");
        StoreApi.updateUserDelivery(this, delivery, new ResponseCallback<Response>() {
            @Override
            protected void onSuccess(Response r) {
                if (r.success()) {
                    tipDialog.showSuccess("修改成功");
                    EventBus.getDefault().post(new AddressListChangedEvent());
                    // After a successful edit in skip mode, the signature editor opens before this
                    // screen closes.
                    if (couldSkip) {
                        editSignature();
                    }
                    ActivityUtils.finishDelayed(activity);
                } else {
                    // When the server rejects the request, its message is shown and the form stays
                    // open for another try.
                    tipDialog.showError(r.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                // On a network error the loading dialog closes without a message, and the form
                // stays as it was.
                tipDialog.dismiss();
            }
        });
    }

    private void addAddress(UserDelivery delivery) {
        tipDialog.showLoading("添加中..");
        StoreApi.createUserDelivery(this, delivery, new ResponseCallback<Response>() {
            @Override
            protected void onSuccess(Response r) {
                if (r.success()) {
                    // Both branches show the same result and post the same event; skip mode only
                    // adds the signature editor step.
                    if(couldSkip) {
                        tipDialog.showSuccess("添加成功");
                        EventBus.getDefault().post(new AddressListChangedEvent());
                        editSignature();
                        ActivityUtils.finishDelayed(activity);
                    }else{
                        tipDialog.showSuccess("添加成功");
                        EventBus.getDefault().post(new AddressListChangedEvent());
                        ActivityUtils.finishDelayed(activity);
                    }
                } else {
                    tipDialog.showError(r.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
        });
    }

    private void deleteAddress() {
        tipDialog.showLoading("删除中..");
        StoreApi.removeUserDelivery(this, LongUtils.longOrZero(delivery.getDeliveryId()), new ResponseCallback<Response>() {
            @Override
            protected void onSuccess(Response r) {
                if (r.success()) {
                    tipDialog.showSuccess("删除成功");
                    EventBus.getDefault().post(new AddressListChangedEvent());
                    // Besides the general list event, DeleteAddressEvent carries the deleted
                    // delivery object itself.
                    EventBus.getDefault().post(new DeleteAddressEvent(delivery));
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showError(r.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
        });
    }
}

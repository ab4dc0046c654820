/*
 * Collects an order for one spot-goods product and sends it to the store service as a put-order
 * request. The constructor stores the product, the starting address, the starting payment and the
 * caller context. onCreate registers the dialog on EventBus, binds the views, wires the listeners
 * and fills in the product, and dismiss unregisters it again. Quantity edits are clamped and
 * repriced as the user types. The order button runs checkInput, then confirmOrder, which either
 * asks for confirmation or opens the rules screen first, and then submitOrder. The choice between
 * delivery address and payment, and the agent fee, both hinge on the product's sale/buy flag and
 * on the shared selectedAgentIndex.
 */
package com.velnorel.priradex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.model.eventBus.CommonAgreementActionEvent;
import com.velnorel.base.ui.CommonAgreementActivity;
import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.priradex.model.eventBus.ChooseAddressEvent;
import com.velnorel.priradex.model.eventBus.ChoosePaymentEvent;
import com.velnorel.priradex.model.eventBus.DeleteAddressEvent;
import com.velnorel.priradex.model.eventBus.DeletePaymentEvent;
import com.velnorel.priradex.model.eventBus.IxdaFenPutOrderSuccessEvent;
import com.velnorel.priradex.model.eventBus.UpdateAddressEvent;
import com.velnorel.priradex.model.eventBus.UpdatePaymentEvent;
import com.velnorel.priradex.ui.ixdafen.ManageAddressActivity;
import com.velnorel.priradex.ui.ixdafen.ManagePaymentActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenProductDetailActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.bo.entity.GoodsSpotProductBo;
import com.zx.datamodels.store.entity.BizOrder;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.OrderItem;
import com.zx.datamodels.store.entity.Payment;
import com.zx.datamodels.store.entity.Product;
import com.zx.datamodels.store.entity.ProductAvailability;
import com.zx.datamodels.store.entity.UserDelivery;
import com.zx.datamodels.store.request.PutOrderRequest;

import com.android.volley.VolleyError;

import com.nostra13.universalimageloader.core.ImageLoader;

import ixdafen.adapter.AgentAdapter;
import app.store.StoreApi2;
import app.callback.ResponseCallback;
import app.dialog.TipsDialog;
import app.priradex.common.AddressHelper;
import app.priradex.common.PaymentHelper;
import app.priradex.common.IxdaFenHelper;
import app.inject.ViewInjector;
import app.prefs.CommonPrefs;
import cc.fentefen.youbiquan.R;
import app.util.BooleanUtils;
import app.util.DialogFactory;
import app.util.DisplayOptionsFactory;
import app.util.FloatUtils;
import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.NumberFormatter;
import app.util.ToastUtil;
import app.util.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bottom-sheet dialog for ordering one spot-goods product. When the product's sale/buy flag is
 * true it shows the agent and delivery-address rows; otherwise it shows the payment row. Agent
 * features expect the context to be a IxdaFenProductDetailActivity, because updatePrice,
 * checkInput and submitOrder cast it without checking.
 */
public class IxdaFenOrderingDialog extends Dialog {
    // -1 means no agent has been chosen yet
    private int selectedAgentIndex = -1;

    /**
     * The annotated view fields are bound by the ViewInjector.injectDialogViews call in onCreate,
     * so they are null until then; the listener and bind methods run only after that call.
     */
    @ViewInject("goods_img")
    private ImageView goodsImage;

    @ViewInject("img_count_tv")
    private TextView imageCountTv;

    @ViewInject("ixdafen_name_tv")
    private TextView goodsNameTv;

    @ViewInject("ixdafen_price_tv")
    private TextView goodsPriceTv;

    @ViewInject("ixdafen_quantity_tv")
    private TextView goodsQuantityTv;

    @ViewInject("quantity_label_tv")
    private TextView quantityLabelTv;

    @ViewInject("quantity_et")
    private EditText quantityEt;

    @ViewInject("agent_divider")
    private View agentDivider;

    @ViewInject("agent_layout")
    private View agentLayout;

    @ViewInject("agent_introduction_tv")
    private TextView agentIntroductionTv;

    @ViewInject("agent_checkbox")
    private CheckBox agentCheckbox;

    /**
     * A plain View used as a click target. Unchecking the agent box makes it INVISIBLE rather than
     * GONE, so it keeps its place in the row.
     */
    @ViewInject("agent_spinner")
    private View agentSpinner;

    @ViewInject("agent_tv")
    private TextView agentNameTv;

    @ViewInject("agent_address_layout")
    private View agentAddressLayout;

    @ViewInject("agent_address_tv")
    private TextView agentAddressTv;

    @ViewInject("agent_prompt")
    private TextView agentPromptTv;

    @ViewInject("my_delivery_address_layout")
    private View myDeliveryAddressLayout;

    @ViewInject("my_delivery_address_tv")
    private TextView myDeliveryAddressTv;

    @ViewInject("my_payment_layout")
    private View myPaymentLayout;

    @ViewInject("my_payment_tv")
    private TextView myPaymentTv;

    @ViewInject("money_tv")
    private TextView moneyTv;

    @ViewInject("ordering_btn")
    private View orderingBtn;

    @ViewInject("my_delivery_address_divider")
    private View myDeliveryAddressDivider;

    @ViewInject("my_payment_divider")
    private View myPaymentDivider;

    /**
     * The product drives all binding, validation and pricing; when it or its product or
     * availability is null, those methods return early.
     */
    private GoodsSpotProductBo goodsSpotProduct;
    /**
     * The delivery and payment fields start from the constructor arguments, may be null, and are
     * replaced or cleared later by the EventBus handlers below.
     */
    private UserDelivery delivery;
    private Payment payment;

    /**
     * Kept apart from getContext() because a Dialog built with a theme wraps its context in a
     * theme wrapper, so the instanceof checks and casts to IxdaFenProductDetailActivity need the
     * original object.
     */
    private Context context;


    /**
     * Delegates to the themed constructor with the bottom_dialog style. A null delivery or payment
     * leaves that row's text empty until an event supplies one.
     */
    public IxdaFenOrderingDialog(Context context, GoodsSpotProductBo goodsSpotProduct, UserDelivery delivery, Payment payment) {
        this(context, R.style.bottom_dialog);
        this.context = context;
        this.goodsSpotProduct = goodsSpotProduct;
        this.payment = payment;
        this.delivery = delivery;
    }

    /**
     * Used alone, this leaves goodsSpotProduct and context null, so bindProduct shows nothing and
     * the agent row ignores clicks.
     */
    public IxdaFenOrderingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Delivered on the main thread, so the text view can be set directly. The address is replaced
     * even when the address row is hidden because the product is a sell order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseAddress(ChooseAddressEvent event) {
        delivery = event.getAddress();
        myDeliveryAddressTv.setText(AddressHelper.formatContact(delivery));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void choosePayment(ChoosePaymentEvent event) {
        payment = event.getPayment();
        myPaymentTv.setText(PaymentHelper.formatPayment(payment));
    }

    /**
     * Clears the selection only when the deleted payment has the same id as the current one. For
     * example, with current id 7, deleting 7 empties the row, while deleting 8 leaves it
     * untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paymentDeleted(DeletePaymentEvent event) {
        Payment deletedPayment = event.getPayment();
        if (payment != null && deletedPayment != null) {
            if (payment.getPaymentId().equals(deletedPayment.getPaymentId())) {
                payment = null;
                myPaymentTv.setText("");
            }
        }
    }

    /**
     * Same rule as paymentDeleted, keyed on the delivery id; after a match, checkInput rejects buy
     * orders until a new address is chosen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addressDeleted(DeleteAddressEvent event) {
        UserDelivery deletedAddress = event.getAddress();
        if (delivery != null && deletedAddress != null) {
            if (delivery.getDeliveryId().equals(deletedAddress.getDeliveryId())) {
                delivery = null;
                myDeliveryAddressTv.setText("");
            }
        }
    }

    /**
     * Takes in the edited object so that a later submitOrder sends its id. When nothing is
     * selected the update is ignored, so an edit can never make a selection by itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paymentUpdated(UpdatePaymentEvent event) {
        Payment updatePayment = event.getPayment();
        if (payment != null && updatePayment != null) {
            if (payment.getPaymentId().equals(updatePayment.getPaymentId())) {
                payment = updatePayment;
                myPaymentTv.setText(PaymentHelper.formatPayment(payment));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addressUpdated(UpdateAddressEvent event) {
        UserDelivery updatedAddress = event.getAddress();
        if (delivery != null && updatedAddress != null) {
            if (delivery.getDeliveryId().equals(updatedAddress.getDeliveryId())) {
                delivery = updatedAddress;
                myDeliveryAddressTv.setText(AddressHelper.formatContact(delivery));
            }
        }
    }

    /**
     * Acts only on events of type 1, the same value confirmOrder passes when it opens the
     * agreement screen. It stores the rule as read, so later orders get the short confirm prompt,
     * and then submits straight away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void confirmPutOrder(CommonAgreementActionEvent action) {
        if (action.getType() == 1) {
            CommonPrefs.setBoolean(getContext(), "pref_ixdafen_put_order_rule", true);
            submitOrder();
        }
    }


    /**
     * Registers before the views exist, so an event arriving before setContentView would find null
     * text views. Views must be injected before the underline flags and listeners are set.
     * bindListeners runs before bindProduct so that the prefilled quantity of non-separable goods
     * goes through the TextWatcher, which calls updatePrice and shows the first total.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixdafen_ordering_dialog);
        ViewInjector.injectDialogViews(this);

        agentIntroductionTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agentIntroductionTv.getPaint().setAntiAlias(true);

        bindListeners();
        bindProduct();

        // Bottom gravity plus full width makes the dialog sit as a sheet along the bottom edge.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Unregistering here means that any path that dismisses the dialog, including a successful
     * order, stops event delivery to this instance.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A null price shows only the currency prefix, and a null quantity shows as zero per the
     * helper. Non-separable goods get the full available quantity prefilled with the cursor at the
     * end, because only that amount is accepted.
     */
    private void bindProduct() {
        if (this.goodsSpotProduct != null && this.goodsSpotProduct.getProduct() != null) {
            Product product = this.goodsSpotProduct.getProduct();
            if (product.getProductDesc() != null) {
                goodsNameTv.setText(product.getProductDesc().getName());
            }
            if (product.getProductAvailability() != null) {
                goodsPriceTv.setText("￥ " + NumberFormatter.valueOrFallback(product.getProductAvailability().getProductPrice(), ""));
                goodsQuantityTv.setText(IntegerUtils.formatIntegerOrZero(product.getProductAvailability().getQuantity()));

                if (!BooleanUtils.unboxBoolean(product.getProductAvailability().getSeparable())) {
                    quantityEt.setText(IntegerUtils.formatIntegerOrZero(product.getProductAvailability().getQuantity()));
                    quantityEt.setSelection(quantityEt.getText().length());
                }
            }

            // The sale/buy flag picks the quantity label: a purchase amount when true, a sale
            // amount when false.
            if (BooleanUtils.unboxBoolean(product.getSaleBuyFlag())) {
                quantityLabelTv.setText("我的购买量");
            } else {
                quantityLabelTv.setText("我的出售量");
            }

            // Pictures is a comma-separated list and only the first entry is shown. For example,
            // "a.jpg,b.jpg" passes "a.jpg" through toLargeUrl. An empty list leaves the URL empty,
            // and the image loader is still called with it.
            String pictureUrl = "";
            if (!TextUtils.isEmpty(product.getPictures())) {
                String[] pics = product.getPictures().toString().split(",");
                if (pics != null && pics.length > 0) {
                    pictureUrl = ViewHelper.toLargeUrl(pics[0]);
                }
            }

            ImageLoader.getInstance().displayImage(pictureUrl, goodsImage, DisplayOptionsFactory.defaultIconOptions());

            // Buy products need an agent and a delivery address; sell products need a payment
            // account. Exactly one of these two groups is visible.
            if (BooleanUtils.unboxBoolean(product.getSaleBuyFlag())) {
                this.agentLayout.setVisibility(View.VISIBLE);
                this.agentDivider.setVisibility(View.VISIBLE);
                this.myDeliveryAddressLayout.setVisibility(View.VISIBLE);
                this.myDeliveryAddressDivider.setVisibility(View.VISIBLE);
                this.myPaymentLayout.setVisibility(View.GONE);
                this.myPaymentDivider.setVisibility(View.GONE);
            } else {
                this.agentLayout.setVisibility(View.GONE);
                this.agentDivider.setVisibility(View.GONE);
                this.myDeliveryAddressLayout.setVisibility(View.GONE);
                this.myDeliveryAddressDivider.setVisibility(View.GONE);
                this.myPaymentLayout.setVisibility(View.VISIBLE);
                this.myPaymentDivider.setVisibility(View.VISIBLE);
            }
            // Both texts are filled whenever the values exist, even for a row the flag has just
            // hidden.
            if (this.delivery != null) {
                myDeliveryAddressTv.setText(AddressHelper.formatContact(this.delivery));
            }
            if (this.payment != null) {
                myPaymentTv.setText(PaymentHelper.formatPayment(this.payment));
            }
        }
    }

    private void bindListeners() {
        agentIntroductionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed article page in the in-app browser; the agent introduction link
                // shows only while the agent box is unchecked.
                String url = String.format("https://www.app.example/frontend/static/article/%d", 271);
                CommonBrowserActivity.start(getContext(), 0, "", url);
            }
        });

        // The fee prompt stays hidden on both branches and reappears only after an agent is picked
        // in the list. Checking the box does not clear selectedAgentIndex or the shown agent name,
        // so an earlier pick is kept.
        agentCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    agentAddressLayout.setVisibility(View.VISIBLE);
                    agentIntroductionTv.setVisibility(View.GONE);
                    agentPromptTv.setVisibility(View.GONE);
                    agentSpinner.setVisibility(View.VISIBLE);
                } else {
                    agentIntroductionTv.setVisibility(View.VISIBLE);
                    agentAddressLayout.setVisibility(View.GONE);
                    agentPromptTv.setVisibility(View.GONE);
                    agentSpinner.setVisibility(View.INVISIBLE);
                }
            }
        });

        quantityEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Text that does not parse, such as an empty field, counts as quantity 0. Every
            // setText below fires this watcher again, so each correction is validated a second
            // time.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (goodsSpotProduct == null || goodsSpotProduct.getProduct() == null || goodsSpotProduct.getProduct().getProductAvailability() == null) {
                    return;
                }
                String quantityValue = quantityEt.getText().toString().trim();
                int quantity = 0;
                try {
                    quantity = Integer.parseInt(quantityValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null available quantity gives a max of 0, so any positive entry is then
                // removed.
                int max = IntegerUtils.intOrZero(goodsSpotProduct.getProduct().getProductAvailability().getQuantity());
                if (quantity > max) {
                    // Drop the just-typed characters when the amount exceeds the available quantity
                    String newText = null;
                    try {
                        // s is the text after the change, and start..start+count is the inserted
                        // range, so this rebuilds the previous text. For example, with max 50 and
                        // "50" shown, typing "0" at the end gives "500"; this yields "50", which
                        // passes on re-entry.
                        newText = s.subSequence(0, start).toString() + s.subSequence(start + count, s.length()).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (newText != null) {
                        quantityEt.setText(newText);
                        quantityEt.setSelection(newText.length());
                    }
                } else if (!BooleanUtils.unboxBoolean(goodsSpotProduct.getProduct().getProductAvailability().getSeparable())
                        && quantity != max) {
                    // Non-separable goods can only be ordered as a whole
                    quantityEt.setText(String.valueOf(max));
                    // With max 20, clearing the field gives 0, which is reset to "20"; the
                    // re-entered watcher then sees 20 and reprices.
                    quantityEt.setSelection(quantityEt.getText().toString().length());
                    ToastUtil.showShortToast(getContext(), "商家要求一起走，不能修改数量");
                } else {
                    updatePrice();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        agentSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The agent list comes only from IxdaFenProductDetailActivity. Null means it is
                // still loading; from any other context the click does nothing.
                if (context instanceof IxdaFenProductDetailActivity) {
                    final List<Merchant> agents = ((IxdaFenProductDetailActivity) context).getAgents();
                    if (agents == null) {
                        ToastUtil.showShortToast(getContext(), "正在加载代理列表，或者检查是否连接网络");
                    } else {
                        if (agents.size() == 0) {
                            ToastUtil.showShortToast(getContext(), "没有可选代理");
                            return;
                        }

                        // Preselects the agent whose name matches the shown name. If several names
                        // match, the last one wins; with no match the value stays -1.
                        int selectedPosition = -1;
                        for (int i = 0; i < agents.size(); i++) {
                            if (agentNameTv.getText().toString().equals(agents.get(i).getMerchantName())) {
                                selectedPosition = i;
                            }
                        }

                        final AgentAdapter agentAdapter = new AgentAdapter(getContext());
                        agentAdapter.setSelectedPosition(selectedPosition);
                        agentAdapter.setItems(agents);

                        IxdaFenHelper.createAgentDialog(getContext(), agentAdapter, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1,
                                                    int arg2, long arg3) {
                                // The stored index points into the list from getAgents().
                                // updatePrice, checkInput and submitOrder each fetch that list
                                // again and index it, so they assume its order is unchanged. The
                                // three agent values fill the fee prompt's format arguments in the
                                // order rate, minimum fee, maximum fee.
                                agentAdapter.setSelectedPosition(arg2);
                                agentNameTv.setText(agents.get(arg2).getMerchantName());
                                agentAddressTv.setText(AddressHelper.formatContact(agents.get(arg2).getDefaultDelivery()));

                                selectedAgentIndex = arg2;
                                agentPromptTv.setText(String.format(
                                        getContext().getResources().getString(
                                                R.string.ixdafen_agency_fee_prompt),
                                        FloatUtils.formatFloatOrDash(agents.get(arg2).getAgencyExpensesRate()),
                                        FloatUtils.formatFloatOrDash(agents.get(arg2).getMinAgentFee()),
                                        FloatUtils.formatFloatOrDash(agents.get(arg2).getMaxAgentFee())));
                                agentPromptTv.setVisibility(View.VISIBLE);
                                updatePrice();
                            }
                        }).show();
                    }
                }
            }
        });

        // The current address is handed to the management screen. This dialog learns of any change
        // only through the address events subscribed above.
        myDeliveryAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ManageAddressActivity.launch(getContext(), delivery);
            }
        });

        // Mirrors the address row; payment changes come back only through the payment events.
        myPaymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ManagePaymentActivity.launch(getContext(), payment);
            }
        });

        // Validation runs before any confirmation is shown, so an invalid order never reaches
        // either prompt.
        orderingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (checkInput()) {
                    confirmOrder();
                }
            }
        });
    }


    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns false. An
     * unparseable quantity becomes 0 and is rejected as not positive.
     */
    private boolean checkInput() {
        if (goodsSpotProduct == null || goodsSpotProduct.getProduct() == null || goodsSpotProduct.getProduct().getProductAvailability() == null) {
            return false;
        }

        String quantityValue = quantityEt.getText().toString().trim();
        int quantity = 0;
        try {
            quantity = Integer.parseInt(quantityValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (quantity <= 0) {
            ToastUtil.showShortToast(getContext(), "请正确输入数量");
            return false;
        }

        // Non-separable goods must be ordered in the exact available quantity. A null quantity
        // counts as 0, which no positive entry can equal.
        ProductAvailability availability = goodsSpotProduct.getProduct().getProductAvailability();
        if (!BooleanUtils.unboxBoolean(availability.getSeparable()) &&
                quantity != IntegerUtils.intOrZero(availability.getQuantity())) {
            ToastUtil.showShortToast(getContext(), "商家要求一起走，请填写商品最大数量");
            return false;
        }

        // The multiple rule applies only to separable goods with a positive minimum quantity. With
        // a minimum of 10, an entry of 25 leaves 5 and is rejected, while 30 passes; a null or 0
        // minimum skips the rule.
        if (BooleanUtils.unboxBoolean(availability.getSeparable())) {
            if (IntegerUtils.intOrZero(availability.getMinQuantity()) > 0 && quantity % IntegerUtils.intOrZero(availability.getMinQuantity()) != 0) {
                ToastUtil.showShortToast(getContext(), "商家要求成倍交易，请写的数量必须是" + IntegerUtils.formatIntegerOrZero(availability.getMinQuantity()) + "的倍数");
                return false;
            }
        }

        // A checked agent box needs both a chosen index and a non-empty agent list; this casts
        // context to the detail activity.
        if (agentCheckbox.isChecked()) {
            if (selectedAgentIndex < 0 || CollectionUtils.isEmpty(((IxdaFenProductDetailActivity) context).getAgents())) {
                ToastUtil.showShortToast(getContext(), "请选择代理商或者选择不通过代理");
                return false;
            }
        }
        // The sale/buy flag decides which selection is required, matching the rows bindProduct
        // made visible.
        if (BooleanUtils.unboxBoolean(goodsSpotProduct.getProduct().getSaleBuyFlag())) {
            if (delivery == null) {
                ToastUtil.showShortToast(getContext(), "请选择收货地址");
                return false;
            }
        } else {
            if (payment == null) {
                ToastUtil.showShortToast(getContext(), "请选择支付方式");
                return false;
            }
        }

        return true;
    }

    /**
     * Shows the goods total, plus an agency fee when a valid agent is chosen and the agent box is
     * checked.
     */
    private void updatePrice() {
        if (this.goodsSpotProduct == null || goodsSpotProduct.getProduct() == null || this.goodsSpotProduct.getProduct().getProductAvailability() == null) {
            return;
        }
        // A null price becomes 0, and a zero price or zero quantity empties the total instead of
        // showing zero.
        double productPrice = NumberFormatter.valueOrZero(this.goodsSpotProduct.getProduct().getProductAvailability().getProductPrice());
        int quantity = 0;
        String quantityValue = quantityEt.getText().toString().trim();
        try {
            quantity = Integer.parseInt(quantityValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (productPrice == 0 || quantity == 0) {
            moneyTv.setText("");
            return;
        }
        List<Merchant> agents = ((IxdaFenProductDetailActivity) context).getAgents();
        // An unchecked box, a missing list or an out-of-range index all fall back to the plain
        // total.
        if (!agentCheckbox.isChecked() || agents == null || selectedAgentIndex < 0 || selectedAgentIndex >= agents.size()) {
            moneyTv.setText("￥ " + NumberFormatter.formatTwoDecimals((quantity * productPrice)));
            return;
        }

        Merchant selectedAgent = agents.get(selectedAgentIndex);
        // The rate is a percentage. For example, 8 units at 12.5 give 100, and a rate of 3 gives a
        // fee of 3.
        double agencyFee = quantity * productPrice * (FloatUtils.floatOrZero(selectedAgent.getAgencyExpensesRate()) / 100);
        if (agencyFee <= 0) {
            moneyTv.setText("￥ " + NumberFormatter.formatTwoDecimals((quantity * productPrice)));
        } else {
            // The agency fee is kept within the agent's minimum and maximum fee
            if (agencyFee > FloatUtils.floatOrZero(selectedAgent.getMaxAgentFee())) {
                agencyFee = FloatUtils.floatOrZero(selectedAgent.getMaxAgentFee());
            } else if (agencyFee < FloatUtils.floatOrZero(selectedAgent.getMinAgentFee())) {
                agencyFee = FloatUtils.floatOrZero(selectedAgent.getMinAgentFee());
            }
            String str1 = "￥ " + NumberFormatter.formatTwoDecimals((quantity * productPrice + agencyFee)) + " ";
            String str2 = "(含代理费: ￥ " + NumberFormatter.formatTwoDecimals(agencyFee) + ")";
            SpannableString spannableString = new SpannableString(str1 + str2);
            // The fee part of the text, from the end of str1 to the end, is drawn at four fifths
            // of the view's current text size.
            spannableString.setSpan(new AbsoluteSizeSpan((int) (moneyTv.getTextSize() * 4 / 5)),
                    str1.length(),
                    spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            moneyTv.setText(spannableString);
        }
    }

    /**
     * The same preference key is set by confirmPutOrder. Until it is true, the only button opens
     * the rules screen, and submission then comes through confirmPutOrder rather than from this
     * method.
     */
    private void confirmOrder() {

        if (CommonPrefs.getBoolean(getContext(), "pref_ixdafen_put_order_rule")) {
            DialogFactory.newAlertDialogBuilder(getContext()).setMessage("确定下单吗?")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            submitOrder();
                        }
                    }).show();
        } else {
            DialogFactory.newAlertDialogBuilder(getContext())
                    .setMessage("下单前先阅读过《现货交易细则》。下单后无特殊情况不得撤单。（也可在首页-新手课堂再次阅读）")
                    .setPositiveButton("去阅读", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonAgreementActivity.start(getContext(), 1);
                        }
                    })
                    .show();
        }
    }

    /**
     * Expects the rules that checkInput enforces to hold: a non-null delivery for buy products, a
     * non-null payment otherwise, and a valid agent index while the box is checked. It reads the
     * quantity text as it stands at call time.
     */
    private void submitOrder() {
        List<OrderItem> orderItems = new ArrayList<>();
        OrderItem orderItem = new OrderItem();
        orderItem.setProductId(this.goodsSpotProduct.getProduct().getProductId());
        String quantityValue = quantityEt.getText().toString().trim();
        int quantity = 0;
        try {
            quantity = Integer.parseInt(quantityValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        orderItem.setCount(quantity);
        orderItems.add(orderItem);

        PutOrderRequest request = new PutOrderRequest();
        request.setItems(orderItems);
        if (agentCheckbox.isChecked()) {
            // The agent's address id comes from the chosen agent's default delivery, which is
            // fetched from the agent list again by index.
            request.setAgentAddressId(((IxdaFenProductDetailActivity) context).getAgents().get(selectedAgentIndex).getDefaultDelivery().getDeliveryId());
        }
        if (BooleanUtils.unboxBoolean(goodsSpotProduct.getProduct().getSaleBuyFlag())) {
            request.setDeliveryId(delivery.getDeliveryId());
        } else {
            request.setSellerPaymentId(payment.getPaymentId());
        }

        // The loading indicator stays up until one of the callbacks below replaces it with a
        // success, failure or network message.
        final TipsDialog tipsDialog = new TipsDialog(getContext());
        tipsDialog.showLoading("提交中..");
        StoreApi2.putOrder(getContext(), request, new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                // The response is cast to the order payload type without a check.
                handleResponse((DataResponse<BizOrder>) response);
            }

            protected void handleResponse(DataResponse<BizOrder> response) {
                if (response.success()) {
                    tipsDialog.showSuccess("下单成功");
                    // Dismissing also unregisters from EventBus. The success event carries the new
                    // order id, with a null id sent as 0, and is posted only when the payload
                    // contains an order.
                    IxdaFenOrderingDialog.this.dismiss();
                    if (response.getData() != null && response.getData().getOrder() != null) {
                        EventBus.getDefault().post(new IxdaFenPutOrderSuccessEvent(LongUtils.longOrZero(response.getData().getOrder().getOrderId())));
                    }
                } else {
                    // A failed response shows the server's message; the dialog stays open so the
                    // user can change the order and retry.
                    tipsDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                tipsDialog.showNetworkError();
            }
        });
    }
}

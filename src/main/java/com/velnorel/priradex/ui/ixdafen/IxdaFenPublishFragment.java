/*
 * Drives a form for publishing or editing a buy request (saleType 10) or a consignment sale
 * (saleType 11). The arguments choose the mode: a positive product id means edit, a ProductMeta
 * means create for that item, and neither means create after the user searches for an item.
 * initData starts the async loads: agents, category options, default address and payment, and, in
 * edit mode, the product detail that refills the form. A product-selection result from search
 * re-runs initData. Field watchers keep price, quantity, minimum deal and total amount consistent.
 * publish validates, uploads photos, then sends one request built from the widgets and the shared
 * selection state.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velnorel.base.common.drag.DragSortFragment;
import com.velnorel.base.common.drag.ViewAttr;
import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.model.SendPicModel;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.base.ui.SearchDialogActivity;
import com.velnorel.base.ui.photo.PhotoPreviewActivity;
import com.velnorel.base.widget.LinearLayoutFitSysWin;
import com.velnorel.base.widget.OnKeyboardShowListener;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.priradex.model.eventBus.ChooseAddressEvent;
import com.velnorel.priradex.model.eventBus.ChoosePaymentEvent;
import com.velnorel.priradex.model.eventBus.DeleteAddressEvent;
import com.velnorel.priradex.model.eventBus.DeletePaymentEvent;
import com.velnorel.priradex.model.eventBus.EditIxdaFenProductEvent;
import com.velnorel.priradex.model.eventBus.PublishIxdaFenProductEvent;
import com.velnorel.priradex.model.eventBus.UpdateAddressEvent;
import com.velnorel.priradex.model.eventBus.UpdatePaymentEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.goods.bean.entity.GoodsCategory;
import com.zx.datamodels.goods.bean.entity.GoodsOptionItem;
import com.zx.datamodels.store.bo.entity.GoodsSpotProductBo;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.Payment;
import com.zx.datamodels.store.entity.Product;
import com.zx.datamodels.store.entity.ProductAvailability;
import com.zx.datamodels.store.entity.ProductMeta;
import com.zx.datamodels.store.entity.UserDelivery;
import com.zx.datamodels.store.request.HostProductPricesRequest;
import com.zx.datamodels.store.vo.ProductAttributeVo;

import app.inject.ViewInjector;
import app.callback.ResponseCallback;
import app.store.StoreApi;
import app.photo.ui.SendPicAdapter;
import app.util.ActivityUtils;
import app.util.BooleanUtils;
import app.util.DateUtil;
import app.util.DialogFactory;
import app.util.DisplayOptionsFactory;
import app.util.FloatUtils;
import app.util.ImageUploader;
import app.util.InputValidator;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.util.NumberFormatter;
import app.util.PhotoSelection;
import app.util.ToastUtil;
import app.dialog.TimePickerWrapper;
import app.priradex.common.AddressHelper;
import app.priradex.common.ConfirmCallback;
import app.priradex.common.GoodsCategoryLoader;
import app.priradex.common.PaymentHelper;
import app.priradex.common.IxdaFenHelper;
import ixdafen.adapter.AgentAdapter;
import ixdafen.adapter.MultiSelectionAdapter;
import cc.fentefen.youbiquan.R;
import com.android.volley.VolleyError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.nostra13.universalimageloader.core.ImageLoader;

public class IxdaFenPublishFragment extends DragSortFragment<SendPicModel> {
    /**
     * Bundle key under which newInstanceWithMeta stores the ProductMeta and shouldLoadContent
     * reads it back.
     */
    private static final String productMetaKey="extra_product_meta";

    @ViewInject("fitSysWinLayout")
    private LinearLayoutFitSysWin fitSysWinLayout;

    @ViewInject("remark_et")
    private EditText remarkEditText;

    @ViewInject("category_layout")
    private LinearLayout categoryLayout;
    @ViewInject("category_divider")
    private View categoryDivider;


    //价格数量

    @ViewInject("money_label_tv")
    private TextView moneyLabelText;

    @ViewInject("price_et")
    private EditText priceEditText;

    @ViewInject("quantity_et")
    private EditText quantityEditText;

    @ViewInject("min_deal_et")
    private EditText minDealEditText;

    @ViewInject("deal_quantity_radiogroup")
    private RadioGroup dealQuantityGroup;

    @ViewInject("deal_means_radiogroup")
    private RadioGroup dealMeansGroup;

    @ViewInject("publish_btn")
    private View publishButton;

    @ViewInject("unsecured_deal_btn")
    private RadioButton unsecuredDealButton;

    @ViewInject("unsecured_deal_prompt_layout")
    private View unsecuredDealPromptLayout;

    @ViewInject("apply_unsecured_btn")
    private TextView applyUnsecuredButton;

    @ViewInject("pay_postage_radiogroup")
    private RadioGroup payPostageGroup;

    @ViewInject("set_deadline_btn")
    private View setDeadlineButton;

    @ViewInject("amount_tv")
    private TextView amountText;

    @ViewInject("baike_btn")
    private View baikeButton;

    @ViewInject("baike_arrow")
    private View baikeArrow;

    @ViewInject("meta_name_tv")
    private TextView metaNameText;

    @ViewInject("deadline_tv")
    private TextView deadlineText;

    @ViewInject("agent_layout")
    private View agentLayout;

    @ViewInject("agent_introduction_tv")
    private TextView agentIntroText;

    @ViewInject("agent_checkbox")
    private CheckBox agentCheckBox;

    @ViewInject("agent_spinner")
    private View agentSpinner;

    @ViewInject("agent_prompt")
    private TextView agentPromptText;

    @ViewInject("agent_tv")
    private TextView agentNameText;

    @ViewInject("agent_divider")
    private View agentDivider;

    @ViewInject("agent_address_layout")
    private View agentAddressLayout;

    @ViewInject("agent_address_tv")
    private TextView agentAddressText;

    @ViewInject("my_delivery_address_divider")
    private View myDeliveryAddressDivider;

    @ViewInject("my_delivery_address_layout")
    private View myDeliveryAddressLayout;

    @ViewInject("my_delivery_address_tv")
    private TextView myDeliveryAddressText;

    @ViewInject("my_payment_divider")
    private View myPaymentDivider;

    @ViewInject("my_payment_layout")
    private View myPaymentLayout;

    @ViewInject("my_payment_tv")
    private TextView myPaymentText;

    /**
     * Upper bound on photo tiles; ensureTrailingAddButton adds no add tile once the list holds
     * this many, and the picker and preview receive it as their limit.
     */
    private int maxPhotoCount = 9;

    @ViewInject("dragTableLayout_parent")
    private View dragTableParent;

    /**
     * Adapter behind the draggable photo grid; its items are the photos plus at most one trailing
     * entry flagged ignored that acts as the add-photo tile.
     */
    private SendPicAdapter photoController;
    /**
     * When the fragment is opened by product id this stays 0 until fillFromProduct derives it from
     * the loaded product.
     */
    private int saleType;   //10是求购   11是代售
    /**
     * A value above 0 switches the whole fragment into edit mode through isEditMode.
     */
    private long productId;
    /**
     * Shared by the photo picker and the preview screen so handleActivityResult treats both
     * results the same way.
     */
    private static final int photoRequestCode = 100;
    private Handler handler = new Handler();
    private LayoutInflater inflater;

    private List<GoodsOptionItem> goodsOptions = new ArrayList<>();  //分类
    private ProductMeta productMeta;    //商品

    /**
     * Stays null until loadMerchants succeeds, which the agent spinner uses to tell "still
     * loading" apart from "no agents".
     */
    private List<Merchant> merchants;
    /**
     * Set when the agent request finishes, even on failure; fillAgentIfReady also needs
     * productLoaded before it acts.
     */
    private boolean merchantsLoaded;
    private int selectedMerchantIndex = -1; //代理商

    /**
     * Set when the product detail request finishes; pairs with merchantsLoaded so the agent can be
     * restored whichever load ends last.
     */
    private boolean productLoaded;
    /**
     * Loaded product in edit mode; its attributes preselect option values and its agent preselects
     * the merchant.
     */
    private GoodsSpotProductBo goodsSpotProduct;

    private UserDelivery selectedDelivery;  //我的收货地址

    private Payment selectedPayment;    //我的银行卡

    /**
     * Deadline sent as the availability date; it starts at now plus ten days for new items and is
     * replaced only after the user picks both a date and a time.
     */
    private Calendar deadlineCalendar;
    /**
     * Value returned by the image uploader for the current publish; cleared at the start of each
     * publish so an earlier upload is not reused.
     */
    private String uploadedPicturesValue;
    /**
     * Photo paths collected from the grid for the current upload, rebuilt on every publish.
     */
    private List<String> uploadPaths = new ArrayList<>();

    /**
     * Category passed by moveItem; 0 means the item search runs without a category filter.
     */
    private int categoryId;

    /**
     * Fixed in shouldLoadContent; stays true after an item is picked from search, so the name can
     * be tapped again to choose a different item.
     */
    private boolean isNewProduct;

    /**
     * @param type 10或11
     */
    public static IxdaFenPublishFragment newInstanceWithMeta(int type, ProductMeta productMeta) {
        // Creates a fragment for a known item with no product id, so it opens in create mode with
        // the item name and encyclopedia link already filled.
        IxdaFenPublishFragment newFragment = new IxdaFenPublishFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(productMetaKey, productMeta);
        bundle.putInt("extra_type", type);
        newFragment.setArguments(bundle);
        return newFragment;
    }


    public static IxdaFenPublishFragment moveItem(int type, int categoryId) {
        // Carries only a type and a category, so shouldLoadContent marks the fragment as a new
        // product and the user must search for an item; the category limits that search.
        IxdaFenPublishFragment f = new IxdaFenPublishFragment();
        Bundle bundle = new Bundle();
        // Stored as a serializable Integer and read back with getInt, defaulting to 0 when absent.
        bundle.putSerializable("extra_category_id", categoryId);
        bundle.putInt("extra_type", type);
        f.setArguments(bundle);
        return f;
    }

    public static IxdaFenPublishFragment newInstanceByProductId(long productId) {
        // No type is passed, so saleType reads as 0 until the loaded product sets it; until then
        // updateTitle falls to its buy-side branch.
        IxdaFenPublishFragment newFragment = new IxdaFenPublishFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("extra_product_id", productId);
        newFragment.setArguments(bundle);
        return newFragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_publish_fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseAddress(ChooseAddressEvent event) {
        selectedDelivery = event.getAddress();
        myDeliveryAddressText.setText(AddressHelper.formatContact(selectedDelivery));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void choosePayment(ChoosePaymentEvent event) {
        selectedPayment = event.getPayment();
        myPaymentText.setText(PaymentHelper.formatPayment(selectedPayment));
    }

    // ================== 从EventBus获取已更新的payment, address ==================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paymentDeleted(DeletePaymentEvent event) {
        Payment thisPayment = event.getPayment();
        if (selectedPayment != null && thisPayment != null && selectedPayment.getPaymentId().equals(thisPayment.getPaymentId())) {
            selectedPayment = null;
            myPaymentText.setText("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addressDeleted(DeleteAddressEvent event) {
        UserDelivery thisAddress = event.getAddress();
        if (selectedDelivery != null && thisAddress != null && selectedDelivery.getDeliveryId().equals(thisAddress.getDeliveryId())) {
            selectedDelivery = null;
            myDeliveryAddressText.setText("");
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paymentUpdated(UpdatePaymentEvent event) {
        Payment thisPayment = event.getPayment();
        if (selectedPayment != null && thisPayment != null && selectedPayment.getPaymentId().equals(thisPayment.getPaymentId())) {
            selectedPayment = thisPayment;
            myPaymentText.setText(PaymentHelper.formatPayment(selectedPayment));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addressUpdated(UpdateAddressEvent event) {
        UserDelivery thisAddress = event.getAddress();
        if (selectedDelivery != null && thisAddress != null && selectedDelivery.getDeliveryId().equals(thisAddress.getDeliveryId())) {
            selectedDelivery = thisAddress;
            myDeliveryAddressText.setText(AddressHelper.formatContact(selectedDelivery));
        }
    }

    @Override
    protected boolean shouldLoadContent() {
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();

        if (bundle != null) {
            // Reads 0 when absent, so fragments built without a product id are never in edit mode.
            productId = bundle.getLong("extra_product_id");
            productMeta = (ProductMeta) bundle.getSerializable(productMetaKey);
            saleType = bundle.getInt("extra_type");
            categoryId = bundle.getInt("extra_category_id", 0);

            // Neither a product id nor an item was given, so the item must come from search before
            // publishing.
            if (productId <= 0 && productMeta == null) {
                isNewProduct = true;
            }
        }

        return super.shouldLoadContent();
    }

    @Override
    protected void initLayout() {
        initToolbar();
        updateTitle();
    }

    @Override
    protected void findViews() {
        super.findViews();
        ViewInjector.injectViews(this, rootView);
        agentIntroText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agentIntroText.getPaint().setAntiAlias(true);

        // Margin in pixels that prepareDragView adds on every side of the floating drag image.
        offset = DensityUtils.dpToPx(getActivity(), 5);
        // Grid width is the screen width minus the right margin of the grid's parent.
        tableLayout.setSizes(screenWidth - ((LinearLayout.LayoutParams) dragTableParent.getLayoutParams()).rightMargin, -1, 18, 0);
        photoController = new SendPicAdapter(this,true);
        tableLayout.setController(photoController);
        photoController.setEditable(true);

        applyUnsecuredButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        applyUnsecuredButton.getPaint().setAntiAlias(true);

        if (!isEditMode()) {
            // Starts the grid with only the add-photo tile, which onItemClicked recognizes by its
            // ignored flag.
            List<SendPicModel> posts = new ArrayList<>();
            SendPicModel sendPic = new SendPicModel();
            sendPic.setIgnored(true);
            posts.add(sendPic);
            photoController.setItems(posts);

            // Default deadline: with the current time at 2024-03-01 09:30 this becomes 2024-03-11
            // 09:30; the label takes seconds, hence the division by 1000.
            deadlineCalendar = Calendar.getInstance(Locale.CHINA);
            deadlineCalendar.add(Calendar.DAY_OF_YEAR, 10);
            deadlineText.setText(DateUtil.formatTimestamp(deadlineCalendar.getTimeInMillis() / 1000, "yyyy-MM-dd HH:mm"));
            updateFormVisibility();

            // Without an item the name acts as a grey placeholder that opens search; onClick only
            // reacts to it while canSearchProductMeta is true.
            if (isCreatingWithoutMeta()) {
                metaNameText.setText("请输入藏品名称");
                metaNameText.setTextColor(getContext().getResources().getColor(R.color.c_aaa));
                metaNameText.setOnClickListener(this);
            } else {
                metaNameText.setText(productMeta.getName());
                metaNameText.setTextColor(getContext().getResources().getColor(R.color.orange));
                // A null encyclopedia id becomes 0, which hides the link arrow.
                setupBaikeLink(LongUtils.longOrZero(productMeta.getBaikeMetaId()));
            }

        }
    }

    private boolean isEditMode() {
        return productId > 0;
    }

    private boolean isCreatingWithoutMeta() {
        return productId <= 0 && productMeta == null;
    }

    private boolean canSearchProductMeta() {
        // Fixed at creation, unlike isCreatingWithoutMeta, which turns false once search supplies
        // an item.
        return isNewProduct;
    }

    private void updateTitle() {
        // saleType 11 selects the sell titles; any other value, including 0 before an edited
        // product loads, selects the buy titles.
        if (isEditMode()) {
            if (saleType == 11) {
                toolbar.setTitle("编辑卖");
            } else {
                toolbar.setTitle("编辑买");
            }
        } else {
            if (saleType == 11) {
                toolbar.setTitle("发布卖");
            } else {
                toolbar.setTitle("发布买");
            }
        }
    }


    private void updateFormVisibility() {
        // Without authorization the unsecured-deal radio button is disabled and its check drawable
        // removed, and the prompt with the apply link is shown instead.
        if (!IxdaFenHelper.isIxdaFenAuthorized(getActivity())) {   //没有权限的时候
            unsecuredDealButton.setEnabled(false);
            unsecuredDealButton.setButtonDrawable(null);
            unsecuredDealPromptLayout.setVisibility(View.VISIBLE);
        } else {
            unsecuredDealButton.setEnabled(true);
            unsecuredDealButton.setButtonDrawable(R.drawable.ixdafen_selector_radio_btn);
            unsecuredDealPromptLayout.setVisibility(View.GONE);
        }

        // Sell side: hides the agent section and the delivery address and shows the payment card,
        // which validateForm then requires.
        if (saleType == 11) {   //代售
            agentLayout.setVisibility(View.GONE);
            moneyLabelText.setText("我的出售价");
            agentLayout.setVisibility(View.GONE);
            agentDivider.setVisibility(View.GONE);
            myDeliveryAddressDivider.setVisibility(View.GONE);
            myDeliveryAddressLayout.setVisibility(View.GONE);
            myPaymentLayout.setVisibility(View.VISIBLE);
            myPaymentDivider.setVisibility(View.VISIBLE);
        } else if (saleType == 10) {
            agentLayout.setVisibility(View.VISIBLE);
            moneyLabelText.setText("我的求购价");
            agentLayout.setVisibility(View.VISIBLE);
            agentDivider.setVisibility(View.VISIBLE);
            myPaymentLayout.setVisibility(View.GONE);
            myPaymentDivider.setVisibility(View.GONE);
            myDeliveryAddressDivider.setVisibility(View.VISIBLE);
            myDeliveryAddressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupBaikeLink(long baikeMetaId) {
        // A non-zero id shows the arrow and opens the detail page for that id; 0 hides the arrow
        // and makes the row unclickable.
        if (baikeMetaId != 0) {
            baikeArrow.setVisibility(View.VISIBLE);
            baikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getString(R.string.base_action_WebInfoDetailActivity));
                    intent.putExtra("extra_type", 140);
                    intent.putExtra("extra_id", baikeMetaId);
                    IntentThrottle.startActivity(IxdaFenPublishFragment.this.getActivity(), intent);
                }
            });
        } else {
            baikeArrow.setVisibility(View.GONE);
            baikeButton.setClickable(false);
        }
    }

    @Override
    protected void bindListeners() {
        // Every button routes through the fragment's onClick, which tells them apart by comparing
        // views.
        super.bindListeners();
        publishButton.setOnClickListener(this);
        setDeadlineButton.setOnClickListener(this);
        agentSpinner.setOnClickListener(this);
        myDeliveryAddressLayout.setOnClickListener(this);
        myPaymentLayout.setOnClickListener(this);
        agentIntroText.setOnClickListener(this);
        applyUnsecuredButton.setOnClickListener(this);

        remarkEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the remark box has content to scroll, the parent is asked not to intercept
                // touches so the drag scrolls the text, and the claim is released on ACTION_UP;
                // returning false leaves normal text handling in place.
                if (remarkEditText.canScrollVertically(0) || remarkEditText.canScrollVertically(-1)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }

                }
                return false;
            }
        });

        fitSysWinLayout.setOnkeyboardShowListener(new OnKeyboardShowListener() {
            @Override
            public void onKeyboardShow(boolean visible) {
                // When the keyboard opens, waits 100 ms and then scrolls so the top of the focused
                // field's container is visible; the remark box is nested one level deeper, so its
                // grandparent's top is used.
                if (visible) {
                    final View focusedView = getActivity().getCurrentFocus();
                    if (focusedView != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (focusedView == remarkEditText) {
                                    scrollView.smoothScrollTo(0, ((ViewGroup) (focusedView.getParent().getParent())).getTop());
                                } else {
                                    scrollView.smoothScrollTo(0, ((ViewGroup) (focusedView.getParent())).getTop());
                                }
                            }
                        }, 100);
                    }
                }
            }
        });

        agentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked: hides the intro link and shows the agent picker, plus the fee prompt
                // and agent address only if an agent is already selected. Unchecked: hides those
                // and makes the picker INVISIBLE so it keeps its space.
                if (isChecked) {
                    agentIntroText.setVisibility(View.GONE);
                    if (selectedMerchantIndex != -1) {
                        agentPromptText.setVisibility(View.VISIBLE);
                        agentAddressLayout.setVisibility(View.VISIBLE);
                    } else {
                        agentPromptText.setVisibility(View.GONE);
                        agentAddressLayout.setVisibility(View.GONE);
                    }

                    agentSpinner.setVisibility(View.VISIBLE);
                } else {
                    agentIntroText.setVisibility(View.VISIBLE);
                    agentAddressLayout.setVisibility(View.GONE);
                    agentPromptText.setVisibility(View.GONE);
                    agentSpinner.setVisibility(View.INVISIBLE);
                }
                // The agent fee applies only while the box is checked, so the total is
                // recalculated on every toggle.
                updateAmount();
            }
        });

        priceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String value = charSequence.toString();
                // Keeps at most two decimals by undoing the characters just inserted: typing 5 at
                // position 5 of "12.34" gives "12.345"; the text before index 5 plus the text
                // after 5+1 rebuilds "12.34".
                String[] array = value.split("\\.");
                String newResult = null;
                if (array.length > 1) {
                    if (array[1].length() > 2) {    //除了小数点，还有小数位数大于2位
                        try {
                            newResult = charSequence.subSequence(0, i).toString() + charSequence.subSequence(i + i2, charSequence.length()).toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (newResult != null) {
                            // Setting the text runs this listener again with the shortened value,
                            // and the cursor is moved to the end.
                            priceEditText.setText(newResult);
                            priceEditText.setSelection(newResult.length());
                        }
                    }
                }

                updateAmount();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        quantityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // In all-deal mode the minimum deal mirrors the quantity, so editing the quantity
                // copies it across.
                if (dealQuantityGroup.getCheckedRadioButtonId() == R.id.all_deal_btn) {
                    minDealEditText.setText(quantityEditText.getText().toString().trim());
                }

                updateAmount();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        minDealEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Rejects a minimum above the quantity by undoing the inserted characters: with
                // quantity 10, typing 5 after "1" gives 15, so the 5 is removed and "1" remains.
                // An unparsable field counts as 0.
                String quantity = quantityEditText.getText().toString().trim();
                String minDeal = minDealEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(quantity) && !TextUtils.isEmpty(minDeal)) {
                    int quantityValue = 0;
                    int minQuantityValue = 0;

                    try {
                        quantityValue = Integer.parseInt(quantity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        minQuantityValue = Integer.parseInt(minDeal);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (minQuantityValue > quantityValue) {
                        String newResult = null;
                        try {
                            newResult = charSequence.subSequence(0, i).toString() + charSequence.subSequence(i + i2, charSequence.length()).toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (newResult != null) {
                            minDealEditText.setText(newResult);
                            minDealEditText.setSelection(newResult.length());
                        }
                    } else {
                        // In all-deal mode any minimum that differs from the quantity is reset to
                        // the quantity, so the field cannot be edited freely.
                        if (dealQuantityGroup.getCheckedRadioButtonId() == R.id.all_deal_btn) {
                            if (minQuantityValue != quantityValue) {
                                minDealEditText.setText(quantity);
                                minDealEditText.setSelection(minDealEditText.getText().toString().length());
                            }
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        dealQuantityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // All-deal copies the quantity into the minimum; the partial-deal button clears
                // the minimum and focuses it so the user must enter one.
                if (i == R.id.all_deal_btn) {
                    String quantity = quantityEditText.getText().toString().trim();
                    minDealEditText.setText(quantity);
                    minDealEditText.setSelection(minDealEditText.getText().toString().length());
                } else if (i == R.id.chengbei_deal_btn) {
                    minDealEditText.setText("");
                    minDealEditText.requestFocus();
                }
            }
        });
    }

    private void updateAmount() {
        // An empty or unparsable price or quantity counts as 0, which clears the total rather than
        // showing zero.
        String priceString = priceEditText.getText().toString().trim();
        String quantityString = quantityEditText.getText().toString().trim();
        double priceValue = 0;
        int quantityValue = 0;

        try {
            priceValue = Double.parseDouble(priceString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            quantityValue = Integer.parseInt(quantityString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (priceValue == 0 || quantityValue == 0) {
            amountText.setText("");
            return;
        }

        // The fee applies only with the agent box checked and an index that is valid in the loaded
        // list; otherwise the total is just price times quantity.
        if (agentCheckBox.isChecked() && selectedMerchantIndex >= 0 && selectedMerchantIndex < merchants.size()) {
            Merchant merchant = merchants.get(selectedMerchantIndex);
            // The fee is a percentage of the goods value, clamped to the agent's maximum and
            // minimum; missing values count as 0. Example: price 50, quantity 10, rate 2 gives 10;
            // with a maximum of 8 the fee becomes 8 and the total shows 508.00.
            double fees = quantityValue * priceValue * FloatUtils.floatOrZero(merchant.getAgencyExpensesRate()) / 100.0;
            if (fees > 0) {
                if (fees > FloatUtils.floatOrZero(merchant.getMaxAgentFee())) {
                    fees = FloatUtils.floatOrZero(merchant.getMaxAgentFee());
                } else if (fees < FloatUtils.floatOrZero(merchant.getMinAgentFee())) {
                    fees = FloatUtils.floatOrZero(merchant.getMinAgentFee());
                }

                String baseInfo = "￥ " + NumberFormatter.formatTwoDecimals(priceValue * quantityValue + fees) + " ";
                String feeInfo = "(含代理费: " + "￥ " + NumberFormatter.formatTwoDecimals(fees) + ")";
                SpannableString info = new SpannableString(baseInfo + feeInfo);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) (amountText.getTextSize() * 4 / 5));
                // The fee note after the base amount is drawn at four fifths of the normal text
                // size.
                info.setSpan(sizeSpan, baseInfo.length(), info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                amountText.setText(info);
            } else {
                amountText.setText("￥ " + NumberFormatter.formatTwoDecimals(priceValue * quantityValue));
            }
        } else {
            amountText.setText("￥ " + NumberFormatter.formatTwoDecimals(priceValue * quantityValue));
        }
    }

    @Override
    protected void initData() {
        // Does nothing until an item is known; handleActivityResult calls this again once search
        // supplies one.
        if (!isCreatingWithoutMeta()) {
            loadMerchants();
            if (isEditMode()) {
                // Hides the form behind the loading view until the product detail request
                // finishes.
                showLoadingView();
                scrollView.setVisibility(View.GONE);
                loadProductDetail();
            } else { //加载商品分类
                // New items take their option set from the item's first-level category and preload
                // the user's default address and payment.
                loadCategory(LongUtils.longOrZero(productMeta.getCateLevel1()));
                loadDefaultDelivery();
                loadDefaultPayment();
            }
        }
    }

    private void loadPaymentById(long paymentId) {
        StoreApi.getUserPaymentById(getActivity(), paymentId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleResponse((DataResponse<Payment>) response);
            }

            protected void handleResponse(DataResponse<Payment> response) {
                if (response.success()) {
                    Payment payment = response.getData();
                    if (payment != null) {
                        // Only fills an empty slot, so a choice the user already made through the
                        // payment screen is not overwritten by this late response.
                        if (selectedPayment == null) {
                            selectedPayment = payment;
                            myPaymentText.setText(PaymentHelper.formatPayment(selectedPayment));
                        }
                    }
                }
            }
        });
    }

    private void loadDefaultPayment() {
        StoreApi.getDefaultUserPayment(getActivity(), new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleResponse((DataResponse<Payment>) response);
            }

            protected void handleResponse(DataResponse<Payment> response) {
                if (response.success()) {
                    Payment payment = response.getData();
                    if (payment != null) {
                        if (selectedPayment == null) {
                            selectedPayment = payment;
                            myPaymentText.setText(PaymentHelper.formatPayment(selectedPayment));
                        }
                    }
                }
            }
        });
    }

    private void loadDeliveryById(long deliveryId) {
        StoreApi.getUserDeliveryById(getActivity(), deliveryId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleResponse((DataResponse<UserDelivery>) response);
            }

            protected void handleResponse(DataResponse<UserDelivery> response) {
                if (response.success()) {
                    UserDelivery delivery = response.getData();
                    if (delivery != null) {
                        // Ignored if the user already picked an address, for the same reason as
                        // the payment loads.
                        if (selectedDelivery == null) {
                            selectedDelivery = delivery;
                            myDeliveryAddressText.setText(AddressHelper.formatContact(selectedDelivery));
                        }
                    }
                }
            }
        });
    }

    private void loadDefaultDelivery() {
        StoreApi.getDefaultUserDelivery(getActivity(), new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleResponse((DataResponse<UserDelivery>) response);
            }

            protected void handleResponse(DataResponse<UserDelivery> response) {
                if (response.success()) {
                    UserDelivery delivery = response.getData();
                    if (delivery != null) {
                        if (selectedDelivery == null) {
                            selectedDelivery = delivery;
                            myDeliveryAddressText.setText(AddressHelper.formatContact(selectedDelivery));
                        }
                    }
                }
            }
        });
    }


    private void loadProductDetail() {
        StoreApi.getSpotProductDetail(getActivity(), productId, null, new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleResponse((DataResponse<GoodsSpotProductBo>) response);
            }

            protected void handleResponse(DataResponse<GoodsSpotProductBo> response) {
                if (response.success()) {
                    goodsSpotProduct = response.getData();
                    // A successful response without product data is treated like a deleted item,
                    // and the screen closes after a toast.
                    if (goodsSpotProduct != null && goodsSpotProduct.getProduct() != null) {
                        fillFromProduct(goodsSpotProduct);
                        // The category comes from the product, so option views are rebuilt with
                        // its saved attributes preselected.
                        loadCategory(LongUtils.longOrZero(goodsSpotProduct.getProduct().getCategory()));
                    } else {
                        if (getActivity() != null) {
                            ToastUtil.showShortToast(getActivity(), "此现货已经被删除");
                            ActivityUtils.finishDelayed(getActivity());
                        }
                    }
                } else if (response.getCode() == 20) {
                    if (getActivity() != null) {
                        ToastUtil.showShortToast(getActivity(), "此现货已经被删除");
                        ActivityUtils.finishDelayed(getActivity());
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoadingView();
                scrollView.setVisibility(View.VISIBLE);
                productLoaded = true;
                fillAgentIfReady();
            }
        });
    }

    private void fillAgentIfReady() {
        // Needs both the product and the agent list; it is called from each load's finish hook, so
        // only the second call to arrive does the work.
        if (productLoaded && merchantsLoaded && goodsSpotProduct != null) {
            // Only buy requests use an agent; the box is checked when the product has one, which
            // triggers the checkbox listener's visibility changes.
            if (saleType == 10 && !CollectionUtils.isEmpty(merchants)) {
                boolean useAgent;
                if (goodsSpotProduct.getAgent() != null) {
                    useAgent = true;
                } else {
                    useAgent = false;
                }
                agentCheckBox.setChecked(useAgent);
                if (useAgent) {
                    // Matches the product's agent to the loaded list by merchant id; if no entry
                    // matches, the box stays checked with no agent selected, and validateForm will
                    // block publishing.
                    for (int i = 0; i < merchants.size(); ++i) {
                        Merchant m = merchants.get(i);
                        if (m.getMerchantId().equals(goodsSpotProduct.getAgent().getMerchantId())) {
                            selectedMerchantIndex = i;
                            agentNameText.setText(m.getMerchantName());
                            agentAddressLayout.setVisibility(View.VISIBLE);
                            agentAddressText.setText(AddressHelper.formatContact(m.getDefaultDelivery()));
                            agentPromptText.setText(String.format(getResources().getString(R.string.ixdafen_agency_fee_prompt), FloatUtils.formatFloatOrDash(m.getAgencyExpensesRate()), FloatUtils.formatFloatOrDash(m.getMinAgentFee()), FloatUtils.formatFloatOrDash(m.getMaxAgentFee())));
                            agentPromptText.setVisibility(View.VISIBLE);

                            updateAmount();
                            break;
                        }
                    }

                }
            }
        }
    }

    /**
     * Builds one row per category option in order, passing the product's saved values for that
     * option so rows can preselect them; create mode has no product, so nothing is preselected.
     */
    private void buildOptionViews() {
        List<ProductAttributeVo> productAttrs = null;

        if (goodsSpotProduct != null && goodsSpotProduct.getProduct() != null && !CollectionUtils.isEmpty(goodsSpotProduct.getProduct().getAttributeForDisp())) {
            productAttrs = goodsSpotProduct.getProduct().getAttributeForDisp();
        }

        List<ProductAttributeVo.ProductAttributeValue> values = null;
        for (int i = 0; i < goodsOptions.size(); ++i) {
            GoodsOptionItem option = goodsOptions.get(i);

            if (!CollectionUtils.isEmpty(productAttrs)) {
                for (int j = 0; j < productAttrs.size(); ++j) {
                    // Option and attribute are matched by id; values is reset to null at the end
                    // of each pass so one option's values never carry into the next.
                    if (option.getItemId().equals(productAttrs.get(j).getAttributeId())) {
                        values = productAttrs.get(j).getAttributeValues();
                        break;
                    }
                }
            }

            // A missing multi-select flag is treated as false and gives a single-choice row.
            if (BooleanUtils.unboxBoolean(option.getMultipleSelectable())) {    //多选
                addMultipleSelectionOption(option, values);
            } else {    //单选
                addSingleSelectionOption(option, values);
            }

            // A divider goes between rows, so three options get two dividers.
            if (i != goodsOptions.size() - 1) {
                addDivider();
            }
            values = null;
        }
    }

    private void fillFromProduct(GoodsSpotProductBo spotProduct) {
        if (spotProduct != null && spotProduct.getProduct() != null) {
            Product product = spotProduct.getProduct();
            if (product.getProductDesc() != null) {
                metaNameText.setText(product.getProductDesc().getName());
                metaNameText.setTextColor(getContext().getResources().getColor(R.color.orange));
            }

            setupBaikeLink(LongUtils.longOrZero(product.getBaikeMetaId()));

            // The product's sale/buy flag decides the mode; true gives 11 (sell), false or missing
            // gives 10, and the title and visible sections are then refreshed.
            if (BooleanUtils.unboxBoolean(product.getSaleBuyFlag())) {
                saleType = 11;
            } else {
                saleType = 10;
            }

            updateTitle();
            updateFormVisibility();

            // Sell items restore the seller's saved address and payment, buy items the buyer's;
            // each falls back to the user's default when none is saved.
            if (saleType == 11) {   //代售
                if (spotProduct.getSellerDelivery() != null) {
                    loadDeliveryById(LongUtils.longOrZero(spotProduct.getSellerDelivery().getDeliveryId()));
                } else {
                    loadDefaultDelivery();
                }

                if (spotProduct.getSellerPayment() != null) {
                    loadPaymentById(LongUtils.longOrZero(spotProduct.getSellerPayment().getPaymentId()));
                } else {
                    loadDefaultPayment();
                }
            } else {    //求购
                if (spotProduct.getBuyerDelivery() != null) {
                    loadDeliveryById(LongUtils.longOrZero(spotProduct.getBuyerDelivery().getDeliveryId()));
                } else {
                    loadDefaultDelivery();
                }

                if (spotProduct.getBuyerPayment() != null) {
                    loadPaymentById(LongUtils.longOrZero(spotProduct.getBuyerPayment().getPaymentId()));
                } else {
                    loadDefaultPayment();
                }
            }

            if (product.getProductAvailability() != null) {
                remarkEditText.setText(product.getProductAvailability().getRemark());
                priceEditText.setText(NumberFormatter.valueOrFallback(product.getProductAvailability().getProductPrice(), ""));
                quantityEditText.setText(IntegerUtils.formatIntegerOrZero(product.getProductAvailability().getQuantity()));
                // Separable products select partial deals and load their minimum; otherwise
                // all-deal mode mirrors the quantity. The minimum is set again from the product at
                // the end of this block.
                if (BooleanUtils.unboxBoolean(product.getProductAvailability().getSeparable())) {    //不是全部成交
                    dealQuantityGroup.check(R.id.chengbei_deal_btn);
                    minDealEditText.setText(IntegerUtils.formatIntegerOrZero(product.getProductAvailability().getMinQuantity()));
                } else {
                    dealQuantityGroup.check(R.id.all_deal_btn);
                    minDealEditText.setText(IntegerUtils.formatIntegerOrZero(product.getProductAvailability().getQuantity()));
                }

                // Only the guarantee transaction type selects the secured button; any other type
                // selects unsecured.
                if (product.getTransactionType() == Order.OrderTypeDef.YOUBIQUAN_GURANTEE) {    //担保交易
                    dealMeansGroup.check(R.id.secured_deal_btn);
                } else {    //自付款
                    dealMeansGroup.check(R.id.unsecured_deal_btn);
                }

                if (BooleanUtils.unboxBoolean(product.getProductAvailability().getFreeShipping())) { //卖家包邮
                    payPostageGroup.check(R.id.seller_pay_btn);
                } else {    //买家付邮费
                    payPostageGroup.check(R.id.buyer_pay_btn);
                }

                // Restores the deadline into both the label and deadlineCalendar, the value
                // sendPublishRequest sends.
                Date date = product.getProductAvailability().getDateAvailable();
                deadlineCalendar = Calendar.getInstance(Locale.CHINA);
                deadlineCalendar.setTime(date);
                deadlineText.setText(DateUtil.formatTimestamp(date.getTime() / 1000, "yyyy-MM-dd HH:mm"));
                minDealEditText.setText(IntegerUtils.formatIntegerOrZero(product.getProductAvailability().getMinQuantity()));
            }

            String[] pictures = null;
            List<SendPicModel> posts = new ArrayList<>();
            if (!TextUtils.isEmpty(product.getPictures())) {
                // Stored pictures are a comma-separated list; each becomes one grid item, followed
                // by an add tile if there is room.
                pictures = product.getPictures().split(",");
                for (int i = 0; i < pictures.length; ++i) {
                    SendPicModel item = new SendPicModel();
                    item.setFile(pictures[i]);
                    posts.add(item);
                }
            }
            ensureTrailingAddButton(posts);
            photoController.setItems(posts);

            if (pictures != null) {
                // Also records the existing pictures in the shared photo selection, which
                // onDestroy clears.
                PhotoSelection.selectedPhotos.addAll(new ArrayList<>(Arrays.asList(pictures)));
            }
        }
    }

    private void loadMerchants() {
        // Agents are requested with the network-else-cache policy; whatever list arrives, the
        // fragment keeps its own copy, empty when the server returned none.
        StoreApi.listSpotAgents(getActivity(), "network_else_cache", new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleResponse((DataResponse<List<Merchant>>) response);
            }

            protected void handleResponse(DataResponse<List<Merchant>> response) {
                if (response.success()) {
                    merchants = response.getData();
                    List<Merchant> allMerchants = new ArrayList<>();
                    if (!CollectionUtils.isEmpty(merchants)) {
                        allMerchants.addAll(merchants);
                    }

                    IxdaFenPublishFragment.this.merchants = allMerchants;
                }
            }

            @Override
            protected void onFinish() {
                merchantsLoaded = true;
                // In create mode there is no product to match against, so no agent is preselected.
                if (isEditMode()) {
                    fillAgentIfReady();
                }
            }
        });
    }

    private void loadCategory(long cateId) {
        GoodsCategoryLoader.loadCategory(getActivity(), cateId, new GoodsCategoryLoader.CategoryCallback() {
            @Override
            public void onCategory(GoodsCategory category) {
                // Replaces the option list and clears all option rows before rebuilding them, so
                // repeated loads, such as a second item picked from search, do not stack rows.
                List<GoodsOptionItem> options = category.getCateOptions();
                goodsOptions.clear();
                if (!CollectionUtils.isEmpty(options)) {
                    goodsOptions.addAll(options);
                }
                categoryLayout.removeAllViews();
                buildOptionViews();
            }
        });
    }

    private void addSingleSelectionOption(final GoodsOptionItem option, List<ProductAttributeVo.ProductAttributeValue> attributeValues) {
        // inflater is assigned in createDragView, which must have run before any option
        // view is built.
        View singleSelectionView = inflater.inflate(R.layout.ixdafen_include_single_selection_spinner, null);
        TextView optionNameText = (TextView) singleSelectionView.findViewById(R.id.category_label_tv);
        View optionSpinner = singleSelectionView.findViewById(R.id.category_spinner);
        final TextView optionValueText = (TextView) singleSelectionView.findViewById(R.id.category_tv);

        optionNameText.setText(option.getItemName());

        final List<GoodsOptionItem> values = option.getSubOptions();
        int selected = -1;
        // Marks each saved value as selected; if several match, the last match becomes the index
        // the dialog starts on and the label shows.
        if (!CollectionUtils.isEmpty(values) && !CollectionUtils.isEmpty(attributeValues)) {
            for (int i = 0; i < attributeValues.size(); ++i) {
                for (int j = 0; j < values.size(); ++j) {
                    if (values.get(j).getItemId().equals(attributeValues.get(i).getAttributeValueId())) {
                        values.get(j).setSelected(true);
                        selected = j;
                        break;
                    }
                }
            }
            if (selected >= 0 && !TextUtils.isEmpty(values.get(selected).getItemName())) {
                optionValueText.setText(values.get(selected).getItemName());
            }
        }

        final int initialIndex = selected;
        optionSpinner.setOnClickListener(new View.OnClickListener() {
            // Each row's listener keeps its own current index, seeded from the preselection, so
            // the dialog reopens on the last choice.
            private int selected = initialIndex;

            @Override
            public void onClick(View view) {
                List<GoodsOptionItem> options = option.getSubOptions();

                if (!CollectionUtils.isEmpty(options)) {
                    String[] itemArray = new String[options.size()];
                    for (int i = 0; i < options.size(); ++i) {
                        itemArray[i] = options.get(i).getItemName();
                    }

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Clears the previous flag before setting the new one, so at most one
                            // value per single-choice option is marked as selected for
                            // validateForm and sendPublishRequest.
                            if (selected != -1) {
                                options.get(selected).setSelected(false);
                            }
                            selected = which;
                            options.get(selected).setSelected(true);
                            optionValueText.setText(itemArray[which]);
                        }
                    };

                    DialogFactory.showSingleChoiceDialog(getActivity(), option.getItemName(), itemArray, selected, listener).show();
                }
            }
        });
        categoryLayout.addView(singleSelectionView);
    }

    private void addMultipleSelectionOption(GoodsOptionItem option, List<ProductAttributeVo.ProductAttributeValue> attributeValues) {
        View multiSelectionView = inflater.inflate(R.layout.ixdafen_include_multiple_selection_spinner, null);
        TextView optionNameText = (TextView) multiSelectionView.findViewById(R.id.category_label_tv);
        CustomContainerGridLayout optionValuesContainer = (CustomContainerGridLayout) multiSelectionView.findViewById(R.id.category_options_container);

        optionNameText.setText(option.getItemName());

        List<GoodsOptionItem> items = option.getSubOptions();
        MultiSelectionAdapter mulSelController = new MultiSelectionAdapter(getActivity());
        optionValuesContainer.setAdapter(mulSelController);

        // Saved values are marked selected before the items go to the adapter; every match is
        // kept, unlike the single-choice row.
        if (!CollectionUtils.isEmpty(items)) {
            if (!CollectionUtils.isEmpty(attributeValues)) {
                for (int i = 0; i < attributeValues.size(); ++i) {
                    for (int j = 0; j < items.size(); ++j) {
                        if (items.get(j).getItemId().equals(attributeValues.get(i).getAttributeValueId())) {
                            items.get(j).setSelected(true);
                        }
                    }
                }
            }

            mulSelController.setItems(items);
        }

        mulSelController.notifyDataSetChanged();

        categoryLayout.addView(multiSelectionView);
    }

    private void addDivider() {
        View divider = new View(getActivity());
        // One-pixel full-width rule indented 10 dp on the left.
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, 1);
        params.leftMargin = DensityUtils.dpToPx(getActivity(), 10);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(getResources().getColor(R.color.divider));
        categoryLayout.addView(divider);
    }

    @Override
    public void onClick(View view) {
        if (view == setDeadlineButton) {
            // Opens the picker on the date currently shown, falling back to now if the label
            // cannot be parsed; today is the earliest selectable day and there is no latest.
            Calendar currentCalendar = Calendar.getInstance(Locale.CHINA);
            Date date = null;

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                date = formatter.parse(deadlineText.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
                if (date == null) {
                    date = new Date();
                }
            }

            Calendar markDate = Calendar.getInstance(Locale.CHINA);
            markDate.setTime(date);
            showDeadlinePicker(0, currentCalendar.getTimeInMillis(), markDate);
        } else if (view == agentSpinner) {
            if (merchants == null) {
                ToastUtil.showShortToast(getActivity(), "正在加载代理列表，或者检查是否连接网络");
            } else if (merchants.size() == 0) {
                ToastUtil.showShortToast(getActivity(), "没有可选代理");
            } else {
                // Preselects the agent whose name equals the shown name; with duplicate names the
                // last match wins.
                int selected = -1;

                for (int i = 0; i < merchants.size(); ++i) {
                    if (agentNameText.getText().toString().equals(merchants.get(i).getMerchantName())) {
                        selected = i;
                    }
                }

                final AgentAdapter adapter = new AgentAdapter(getContext());
                adapter.setSelectedPosition(selected);
                adapter.setItems(merchants);

                IxdaFenHelper.createAgentDialog(getActivity(), adapter, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Choosing an agent stores its index, which updateAmount and
                        // sendPublishRequest use, and shows its address and fee terms.
                        adapter.setSelectedPosition(i);
                        agentNameText.setText(merchants.get(i).getMerchantName());
                        agentAddressText.setText(AddressHelper.formatContact(merchants.get(i).getDefaultDelivery()));
                        agentAddressLayout.setVisibility(View.VISIBLE);
                        selectedMerchantIndex = i;
                        agentPromptText.setText(String.format(getContext().getResources().getString(R.string.ixdafen_agency_fee_prompt), FloatUtils.formatFloatOrDash(merchants.get(i).getAgencyExpensesRate()), FloatUtils.formatFloatOrDash(merchants.get(i).getMinAgentFee()), FloatUtils.formatFloatOrDash(merchants.get(i).getMaxAgentFee())));
                        agentPromptText.setVisibility(View.VISIBLE);

                        updateAmount();
                    }
                }).show();
            }
        } else if (view == myDeliveryAddressLayout) {
            ManageAddressActivity.launch(getActivity(), selectedDelivery);
        } else if (view == myPaymentLayout) {
            ManagePaymentActivity.launch(getActivity(), selectedPayment);
        } else if (view == agentIntroText) {
            CommonBrowserActivity.start(getActivity(), 0, "", String.format("https://www.ixdafen.example/frontend/static/article/%d", 271));
        } else if (view == publishButton) {
            // The helper decides when to call onConfirm; an item must still be chosen before the
            // form is validated and sent.
            IxdaFenHelper.startPublish(getActivity(), saleType, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    if (isCreatingWithoutMeta()) {
                        ToastUtil.showShortToast(getContext(), "请先输入藏品名称");
                    }else {
                        publish();
                    }
                }
            });
        } else if (view == applyUnsecuredButton) {
            IxdaFenAuthSellerActivity.start(getActivity());
        }else if(view == metaNameText && canSearchProductMeta()){    //搜索选择藏品
            IxdaFenSearchFragment f = null;
            if(categoryId == 0) {
                f = IxdaFenSearchFragment.newInstanceWithType(saleType);
            }else {
                f = IxdaFenSearchFragment.newInstanceWithTypeAndCategory(saleType,categoryId);
            }
            SearchDialogActivity.startForResult(getActivity(),f,getString(R.string.ixdafen_search_hint),94);
        }
    }

    private void publish() {
        // Nothing changes on screen if validation fails; validateForm already showed the reason.
        if (!validateForm()) {
            return;
        }

        loadingDialog.showLoading("发布中..");
        // The button is disabled while uploading and sending, and re-enabled on upload error or
        // when the publish request finishes.
        publishButton.setEnabled(false);

        uploadPaths.clear();
        uploadedPicturesValue = null;
        List<SendPicModel> list = photoController.getItems();
        if (!CollectionUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); ++i) {
                // Collects only entries with a non-empty file path, which may be local files or
                // the URLs of pictures already stored.
                if (!TextUtils.isEmpty(list.get(i).getFile())) {
                    uploadPaths.add(list.get(i).getFile());
                }
            }

            ImageUploader uploader = new ImageUploader();
            uploader.uploadAll(getActivity(), uploadPaths, "ixdafen", new ImageUploader.UploadCallback() {
                @Override
                public void onSuccess(String uploadResult) {
                    uploadedPicturesValue = uploadResult;
                    sendPublishRequest();
                }

                @Override
                public void onError() {
                    loadingDialog.showError( "上传图片失败");
                    publishButton.setEnabled(true);
                }
            });
        } else {
            // An empty grid skips the upload step and publishes with no picture value.
            sendPublishRequest();
        }
    }

    private void showDeadlinePicker(long maxDate, long minDate, final Calendar markTime) {
        int year = markTime.get(Calendar.YEAR);
        int monthOfYear = markTime.get(Calendar.MONTH);
        int dayOfMonth = markTime.get(Calendar.DAY_OF_MONTH);

        // A null date listener means nothing happens on date change; the custom positive button
        // reads the picker, then asks for a time.
        final DatePickerDialog dialog = new DatePickerDialog(getActivity(), null, year, monthOfYear, dayOfMonth);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DatePicker datePicker = dialog.getDatePicker();
                int selectedYear = datePicker.getYear();
                int selectedMonth = datePicker.getMonth();
                int selectedDay = datePicker.getDayOfMonth();
                final Calendar chosenCalendar = Calendar.getInstance(Locale.CHINA);
                chosenCalendar.set(Calendar.YEAR, selectedYear);
                chosenCalendar.set(Calendar.MONTH, selectedMonth);
                chosenCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);

                TimePickerWrapper timePickerWrapper = new TimePickerWrapper(getActivity(), new TimePickerWrapper.TimeChosenListener() {
                    @Override
                    public void onTimeChosen(int hour, int minute) {
                        chosenCalendar.set(Calendar.HOUR_OF_DAY, hour);
                        chosenCalendar.set(Calendar.MINUTE, minute);
                        // Seconds and milliseconds are zeroed so the stored deadline matches the
                        // minute-level label; deadlineCalendar changes only once a time is chosen.
                        chosenCalendar.set(Calendar.SECOND, 0);
                        chosenCalendar.set(Calendar.MILLISECOND, 0);

                        deadlineText.setText(DateUtil.formatTimestamp(chosenCalendar.getTimeInMillis() / 1000, "yyyy-MM-dd HH:mm"));
                        deadlineCalendar = chosenCalendar;
                    }
                }, chosenCalendar.get(Calendar.HOUR_OF_DAY), chosenCalendar.get(Calendar.MINUTE), true);
                timePickerWrapper.show();
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        });

        // A bound of 0 means no limit, which is how onClick leaves the latest date open.
        if (minDate > 0) {
            dialog.getDatePicker().setMinDate(minDate);
        }
        if (maxDate > 0) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }
        dialog.show();
    }

    private void sendPublishRequest() {
        final HostProductPricesRequest request = new HostProductPricesRequest();
        // true marks a sale (11); any other type is sent as a buy.
        request.setSaleBuyFlag(saleType == 11);

        List<GoodsOptionItem> outputOptions = new ArrayList<>();
        for (int i = 0; i < goodsOptions.size(); ++i) {
            // Each option is deep-copied through serialization before unselected values are
            // removed, so the form's own option state survives and a failed publish can be retried
            // unchanged.
            GoodsOptionItem option = copyOption(goodsOptions.get(i));
            for (Iterator<GoodsOptionItem> iterator = option.getSubOptions().iterator(); iterator.hasNext(); ) {
                GoodsOptionItem value = iterator.next();
                if (!value.isSelected()) {
                    iterator.remove();
                }
            }
            outputOptions.add(option);
        }
        request.setOptions(outputOptions);

        ProductAvailability availability = new ProductAvailability();

        // Edits send the product id and take the item id from the loaded product; new items take
        // it from the chosen ProductMeta.
        if (isEditMode()) {
            availability.setProductId(productId);
            availability.setProductMetaId(goodsSpotProduct.getProduct().getProductMetaId());
        } else {    //增加productMeta字段
            availability.setProductMetaId(productMeta.getProductMetaId());
        }

        // An edit with no upload result sends an empty string instead of null for the pictures.
        if (isEditMode() && TextUtils.isEmpty(uploadedPicturesValue)) {
            availability.setPictures("");
        } else {
            availability.setPictures(uploadedPicturesValue);
        }

        String remark = remarkEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(remark)) {
            availability.setRemark(remark);
        }
        // These parses rely on validateForm having accepted price, quantity and, in partial mode,
        // the minimum.
        availability.setProductPrice(Double.parseDouble(priceEditText.getText().toString().trim()));
        availability.setQuantity(Integer.parseInt(quantityEditText.getText().toString().trim()));
        // Both deal modes send the minimum field; in all-deal mode the watchers keep it equal to
        // the quantity.
        if (dealQuantityGroup.getCheckedRadioButtonId() == R.id.chengbei_deal_btn) {
            availability.setSeparable(true);
            availability.setMinQuantity(Integer.parseInt(minDealEditText.getText().toString().trim()));
        } else if (dealQuantityGroup.getCheckedRadioButtonId() == R.id.all_deal_btn) {
            availability.setSeparable(false);
            availability.setMinQuantity(Integer.parseInt(minDealEditText.getText().toString().trim()));
        }

        if (dealMeansGroup.getCheckedRadioButtonId() == R.id.secured_deal_btn) {
            availability.setTransactionType(Order.OrderTypeDef.YOUBIQUAN_GURANTEE);
        } else if (dealMeansGroup.getCheckedRadioButtonId() == R.id.unsecured_deal_btn) {
            availability.setTransactionType(Order.OrderTypeDef.PAY_YOUSELF);
        }

        if (payPostageGroup.getCheckedRadioButtonId() == R.id.buyer_pay_btn) {    //买家付邮费
            availability.setFreeShipping(false);
        } else if (payPostageGroup.getCheckedRadioButtonId() == R.id.seller_pay_btn) {    //卖家包邮
            availability.setFreeShipping(true);
        }

        availability.setDateAvailable(deadlineCalendar.getTime());
        availability.setUseAgent(agentCheckBox.isChecked());

        List<ProductAvailability> availabilities = new ArrayList<>();
        availabilities.add(availability);
        request.setAvailabilities(availabilities);

        // validateForm guarantees a chosen agent when the box is checked, so the index is valid
        // here; the agent's default address id is sent.
        if (agentCheckBox.isChecked()) {
            request.setAgentDeliveryId(LongUtils.longOrZero(merchants.get(selectedMerchantIndex).getDefaultDelivery().getDeliveryId()));
        }

        // Sales send the seller's payment id and buys the buyer's address id; validateForm ensured
        // the needed one is set.
        if (saleType == 11) { //代售
            request.setSellerPaymentId(selectedPayment.getPaymentId());
        } else {
            request.setBuyDeliveryId(selectedDelivery.getDeliveryId());
        }

        StoreApi.publishSpotProduct(getActivity(), request, new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleResponse((Response) response);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    loadingDialog.showSuccess("发布成功");

                    if(isEditMode()) {
                        // Tells other screens about the change; new items post with productId,
                        // which is 0 or less in create mode.
                        EventBus.getDefault().post(new EditIxdaFenProductEvent(productId));
                    }else {
                        EventBus.getDefault().post(new PublishIxdaFenProductEvent(productId));
                    }

                    ActivityUtils.finishDelayed(getActivity());
                } else {
                    loadingDialog.showError(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                loadingDialog.dismiss();
            }

            @Override
            protected void onFinish() {
                publishButton.setEnabled(true);
            }
        });

    }

    private GoodsOptionItem copyOption(GoodsOptionItem option) {
        // A serialization round trip gives an independent copy of the option and its sub-options;
        // on failure the method returns null.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(option);

            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);

            return (GoodsOptionItem) ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean validateForm() {
        // Checks run in the same order as the fields appear, and the first failure shows a toast
        // and stops.
        String remark = remarkEditText.getText().toString().trim();
        if (!InputValidator.isValidRemark(getActivity(), remark)) {
            return false;
        }

        // Each option needs at least one selected value; an option with three values and none
        // selected fails here with its name in the toast.
        for (int i = 0; i < goodsOptions.size(); ++i) {
            GoodsOptionItem option = goodsOptions.get(i);
            int selected = 0;
            for (GoodsOptionItem subOption : option.getSubOptions()) {
                if (subOption.isSelected()) {
                    ++selected;
                }
            }
            if (selected == 0) {
                ToastUtil.showShortToast(getActivity(), option.getItemName() + "没有选择");
                return false;
            }
        }

        double priceValue = 0;

        try {
            priceValue = Double.parseDouble(priceEditText.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty or unparsable price counts as 0 and is rejected, as is any negative price.
        if (priceValue <= 0) {
            ToastUtil.showShortToast(getActivity(), "请填写正确的价格");
            return false;
        }

        int quantityValue = 0;

        try {
            quantityValue = Integer.parseInt(quantityEditText.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (quantityValue <= 0) {
            ToastUtil.showShortToast(getActivity(), "请填写数量");
            return false;
        }

        // Only partial deals need their own minimum above 0; all-deal mode copies the quantity.
        if (dealQuantityGroup.getCheckedRadioButtonId() == R.id.chengbei_deal_btn) {
            int minDealValue = 0;

            try {
                minDealValue = Integer.parseInt(minDealEditText.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (minDealValue <= 0) {
                ToastUtil.showShortToast(getActivity(), "请填写最小成交量");
                return false;
            }
        }

        // A checked agent box with no agent chosen is rejected rather than sent without an agent.
        if (agentCheckBox.isChecked() && selectedMerchantIndex == -1) {
            ToastUtil.showShortToast(getActivity(), "请选择代理商，或者不勾选通过代理");
            return false;
        }

        if (saleType == 10) {   //求购
            if (selectedDelivery == null) {
                ToastUtil.showShortToast(getActivity(), "请选择收货地址");
                return false;
            }
        } else if (saleType == 11) {
            if (selectedPayment == null) {
                ToastUtil.showShortToast(getActivity(), "请选择银行卡信息");
                return false;
            }
        }

        return true;
    }

    // ============================= 拖排相关 =======
    @Override
    protected View createDragView() {
        // Sets the shared inflater that the option-row builders also use.
        inflater = LayoutInflater.from(getActivity());
        return inflater.inflate(R.layout.app_send_view_photo_item, null);
    }

    @Override
    protected void prepareDragView(View view, ViewAttr<SendPicModel> touchedViewAttr, WindowManager.LayoutParams lp) {
        // Enlarges the floating drag image by offset on each side of the touched tile.
        layoutParams.width = touchedViewAttr.getView().getWidth() + offset * 2;
        layoutParams.height = tableLayout.itemHeight + offset * 2;

        ImageView photoImg = (ImageView) view.findViewById(R.id.photo_iv);

        // Paths starting with http are loaded as remote URLs; anything else is treated as a local
        // file.
        if (touchedViewAttr.getModel().getFile() != null && touchedViewAttr.getModel().getFile().startsWith("http")) {
            ImageLoader.getInstance().displayImage(touchedViewAttr.getModel().getFile(), photoImg, DisplayOptionsFactory.grayPlaceholderOptions());
        } else {
            ImageLoader.getInstance().displayImage("file://" + touchedViewAttr.getModel().getFile(), photoImg, DisplayOptionsFactory.grayPlaceholderOptions());
        }
    }

    @Override
    protected void onItemPressed(View touchedView) {

    }

    @Override
    protected void onItemClicked(int position, View touchedView) {
        // The tile flagged ignored is the add tile and starts the photo picker; any other tile
        // opens the preview on the non-empty paths.
        if (photoController.getItem(position).isIgnored()) {  //添加更多图片的时候
            ((BaseActivity) getActivity()).checkPhotoPermissions(((BaseActivity) getActivity()), maxPhotoCount, photoRequestCode);
        } else {
            ArrayList<String> photos = new ArrayList<>();
            for (int i = 0; i < photoController.getItems().size(); ++i) {
                String path = photoController.getItems().get(i).getFile();
                if (!TextUtils.isEmpty(path)) {
                    photos.add(path);
                }
            }
            PhotoPreviewActivity.start(getActivity(), photos, position, maxPhotoCount, photoRequestCode);
        }
    }

    @Override
    protected void onItemMoved(int newPosition, int oldPosition) {

    }

    @Override
    protected void resetItemView(View view) {

    }

    @SuppressWarnings("unchecked")
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == photoRequestCode) {
                if (data != null) {
                    // The returned list replaces the whole grid; an empty or missing list only
                    // refreshes it.
                    List<String> photos = (List<String>) data.getSerializableExtra("result_photos");
                    if (!CollectionUtils.isEmpty(photos)) {
                        List<SendPicModel> items = new ArrayList<>();
                        for (int i = 0; i < photos.size(); ++i) {
                            SendPicModel sendPic = new SendPicModel();
                            sendPic.setFile(photos.get(i));
                            items.add(sendPic);
                        }
                        ensureTrailingAddButton(items);

                        photoController.setItems(items);
                    } else {
                        photoController.notifyChanged();
                    }

                }
            }else if(requestCode == 94) { //点击的是某个现货
                if(data != null) {
                    ProductMeta meta = (ProductMeta)data.getSerializableExtra("extra_produce_meta");
                    if(meta != null) {
                        productMeta = meta;
                        metaNameText.setText(productMeta.getName());
                        metaNameText.setTextColor(getContext().getResources().getColor(R.color.orange));
                        setupBaikeLink(LongUtils.longOrZero(productMeta.getBaikeMetaId()));
                        initData();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolls the form back to the top every time the fragment resumes.
        scrollView.smoothScrollTo(0, 0);
    }

    private void ensureTrailingAddButton(List<SendPicModel> items) {
        // Appends an add tile to an empty list, or when there is room and the last item is not
        // already one: three photos become four items, nine photos stay nine.
        if (items.size() == 0 || (items.size() > 0 && items.size() < maxPhotoCount && !items.get(items.size() - 1).isIgnored())) {
            SendPicModel modelAdd = new SendPicModel();
            modelAdd.setIgnored(true);
            items.add(modelAdd);
        }
    }


    // ============================ 生命周期的方法 ===================
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared photo selection that fillFromProduct filled and stops receiving the
        // events registered for in shouldLoadContent.
        PhotoSelection.selectedPhotos.clear();
        EventBus.getDefault().unregister(this);
    }
}

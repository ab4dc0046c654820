/*
 * Lets the user record the inspection result for the first product of an order and submit it. The
 * user enters a qualified quantity, picks one of three outcomes, fills in courier tracking codes
 * for parcels to the buyer and/or seller, and adds a remark. The quantity field and the three
 * radio buttons drive each other through selectOption. The userSelected flag tells a click-driven
 * change from one caused by typing, and selectOption also shows or hides the delivery code blocks
 * according to checkType. Each scan button records scanTarget before launching
 * ScanExpressCodeActivity, and the ScanExpressCodeEvent then received on the main thread fills the
 * matching field. After validateInput passes, submitResult builds a reduced Order. TYPE_DIRECT
 * sends it through StoreApi.agentCheckOrder and TYPE_NEGOTIATED through StoreApi.buyerCheckOrder.
 * On success an IxdaFenOrderStatusChangedEvent is posted and the screen finishes.
 */
package com.velnorel.priradex.ui.ixdafen.order;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import app.callback.ResponseCallback;

import app.util.ActivityUtils;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.ToastUtil;
import app.util.ViewUtils;

import app.inject.ViewInjector;
import app.store.StoreApi;

import com.android.volley.VolleyError;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.LinearLayoutFitSysWin;
import com.velnorel.base.widget.OnKeyboardShowListener;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.priradex.model.eventBus.ScanExpressCodeEvent;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderStatusChangedEvent;
import com.velnorel.priradex.ui.ixdafen.ScanExpressCodeActivity;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.OrderProduct;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cc.fentefen.youbiquan.R;

public class IxdaFenCheckGoodsActivity extends SwipeBackActivity {

    /**
     * 交付方式 直接交易
     */
    public static final int TYPE_DIRECT = 1;
    /**
     * 交付方式 协商交易
     */
    public static final int TYPE_NEGOTIATED = 2;

    /**
     * 快递扫描目标 发给卖方
     */
    public static final int SCAN_TARGET_SELLER = 10;
    /**
     * 快递扫描目标 发给买方
     */
    public static final int SCAN_TARGET_BUYER = 20;
    /**
     * 全部合格
     */
    private static final int OPTION_ALL_QUALIFIED = 100;
    /**
     * 全部不合格
     */
    private static final int OPTION_ALL_UNQUALIFIED = 101;
    /**
     * 部分不合格
     */
    private static final int OPTION_PART_UNQUALIFIED = 102;
    /**
     * Used only to delay the scroll to the focused field by 100 ms after the keyboard appears.
     */
    private Handler handler = new Handler();
    /**
     * Stays -1 until an option is chosen. While it is -1, the option switches in validateInput and
     * submitResult fall to default, so no option check runs and no delivery code is set.
     */
    private int selectedOption = -1;
    private Order order;
    /**
     * 验货方式 直接交易=1,协商交易=2
     */
    private int checkType;

    /**
     * The Order is passed as a Serializable extra and read back with getSerializableExtra in
     * shouldInit.
     */
    public static void start(Context context,int type,Order order){
        Intent intent = new Intent(context,IxdaFenCheckGoodsActivity.class);
        intent.putExtra("extra_type",type);
        intent.putExtra("extra_order_object",order);
        IntentThrottle.startActivity(context,intent);
    }

    /**
     * Runs on the main thread because it writes into EditText views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanExpressCode(ScanExpressCodeEvent event){
        String expressCode = event.getExpressCode();

        // Empty scan results are ignored. If scanTarget was never set it stays 0, which matches
        // neither branch, so nothing is filled.
        if(!TextUtils.isEmpty(expressCode)){
            if(scanTarget == SCAN_TARGET_BUYER){
                buyerDeliveryCodeEdit.setText(expressCode);
                // Moves the cursor to the end of the scanned code.
                buyerDeliveryCodeEdit.setSelection(buyerDeliveryCodeEdit.getText().length());
            }
            else if(scanTarget == SCAN_TARGET_SELLER){
                sellerDeliveryCodeEdit.setText(expressCode);
                sellerDeliveryCodeEdit.setSelection(sellerDeliveryCodeEdit.getText().length());
            }
        }
    }

    /**
     * Set by the buyer or seller scan button just before scanning starts. It decides which field
     * the next scan result goes into.
     */
    private int scanTarget;

    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_activity_check_goods;
    }

    @Override
    protected boolean shouldInit() {
        this.checkType = getIntent().getIntExtra("extra_type",0);
        this.order = (Order) getIntent().getSerializableExtra("extra_order_object");
        // Returns false without an order, so the EventBus registration below happens only when an
        // order is present.
        if(order == null){
            return false;
        }
        EventBus.getDefault().register(this);
        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitle("验货结果");
        toolbar.addMenuItem(Menu.NONE,1, 1,"提交");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == 1){
                    // Submits only when every check in validateInput passes. Each failed check
                    // shows a toast naming the missing input.
                    if(validateInput()){
                        submitResult();
                    }
                }
                return false;
            }
        });
    }

    private boolean validateInput(){
        //检测输入内容
        String qualifiedQuantity = qualifiedQuantityEdit.getText().toString().trim();
        // The qualified quantity is required for every option and both check types.
        if(TextUtils.isEmpty(qualifiedQuantity)){
            ToastUtil.showShortToast(activity,"请输入合格数量");
            return false;
        }

        String buyerDeliveryCode = buyerDeliveryCodeEdit.getText().toString().trim();
        String sellerDeliveryCode = sellerDeliveryCodeEdit.getText().toString().trim();
        String remark = remarkEditText.getText().toString().trim();

        // Direct trade rules. All qualified needs a quantity above 0 and the buyer code. All
        // unqualified needs the seller code and a remark. Part unqualified needs a quantity above
        // 0, both codes and a remark.
        if(checkType == TYPE_DIRECT){
            switch (selectedOption){
                case OPTION_ALL_QUALIFIED:
                    if(ViewUtils.getIntValue(qualifiedQuantityEdit) <= 0){
                        ToastUtil.showShortToast(activity,"选择全部合格，合格数量必须为总数量");
                        return false;
                    }
                    // 物品发给买方
                    if(TextUtils.isEmpty(buyerDeliveryCode)){
                        ToastUtil.showShortToast(activity,"请输入发给买方的快递单号");
                        return false;
                    }
                    break;
                case OPTION_ALL_UNQUALIFIED:
                    // 物品发给卖方
                    if(TextUtils.isEmpty(sellerDeliveryCode)){
                        ToastUtil.showShortToast(activity,"请输入发给卖方的快递单号");
                        return false;
                    }
                    if(TextUtils.isEmpty(remark)){
                        ToastUtil.showShortToast(activity,"请输入备注");
                        return false;
                    }
                    break;
                case OPTION_PART_UNQUALIFIED:
                    if(ViewUtils.getIntValue(qualifiedQuantityEdit) <= 0){
                        ToastUtil.showShortToast(activity,"选择部分合格，合格数量必须大于0");
                        return false;
                    }
                    if(TextUtils.isEmpty(buyerDeliveryCode)){
                        ToastUtil.showShortToast(activity,"请输入发给买方的快递单号");
                        return false;
                    }

                    if(TextUtils.isEmpty(sellerDeliveryCode)){
                        ToastUtil.showShortToast(activity,"请输入发给卖方的快递单号");
                        return false;
                    }
                    if(TextUtils.isEmpty(remark)){
                        ToastUtil.showShortToast(activity,"请输入备注");
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        else{
            // Negotiated trade needs nothing extra for all qualified. Both unqualified options
            // need the seller code and a remark, because goods only ever go back to the seller
            // here.
            switch (selectedOption){
                case OPTION_ALL_UNQUALIFIED:
                case OPTION_PART_UNQUALIFIED:
                    // 物品发给卖方
                    if(TextUtils.isEmpty(sellerDeliveryCode)){
                        ToastUtil.showShortToast(activity,"请输入发给卖方的快递单号");
                        return false;
                    }
                    if(TextUtils.isEmpty(remark)){
                        ToastUtil.showShortToast(activity,"请输入备注");
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    private void submitResult(){
        // Only the first product is inspected, so the order must have at least one product when
        // this runs.
        OrderProduct orderProduct = order.getOrderProducts().get(0);
        OrderProduct checkResultProduct = new OrderProduct();
        checkResultProduct.setOrderProductId(orderProduct.getOrderProductId());

        int productQuantity = IntegerUtils.intOrZero(orderProduct.getProductQuantity());
        int qualifiedQuantity = ViewUtils.getIntValue(qualifiedQuantityEdit);

        checkResultProduct.setQualifiedQuantity(qualifiedQuantity);
        // Unqualified count is the total minus the qualified count. For example, 10 ordered and 7
        // qualified gives 3. The text watcher keeps the qualified count from exceeding the total.
        checkResultProduct.setUnqualifiedQuantity(productQuantity - qualifiedQuantity);

        String remark = remarkEditText.getText().toString().trim();
        // The agent remark is attached only when non-empty, so a blank remark leaves it unset on
        // the request.
        if(!TextUtils.isEmpty(remark)){
            checkResultProduct.setAgentRemark(remark);
        }

        //创建提交对象
        Order checkResultOrder = new Order();
        // The request carries only the order id, one product with its quantities and the delivery
        // codes for the chosen option, not the full original order.
        checkResultOrder.setOrderId(order.getOrderId());
        List<OrderProduct> orderProducts = new ArrayList<>();
        orderProducts.add(checkResultProduct);
        checkResultOrder.setOrderProducts(orderProducts);

        String buyerDeliveryCode = buyerDeliveryCodeEdit.getText().toString().trim();
        String sellerDeliveryCode = sellerDeliveryCodeEdit.getText().toString().trim();
        if(checkType == TYPE_DIRECT){
            //直接交易
            switch (selectedOption){
                case OPTION_ALL_QUALIFIED:
                    checkResultOrder.setAgentToBuyerDeliveryCode(buyerDeliveryCode);
                    break;
                case OPTION_ALL_UNQUALIFIED:
                    checkResultOrder.setAgentToSellerDeliveryCode(sellerDeliveryCode);
                    break;
                case OPTION_PART_UNQUALIFIED:
                    checkResultOrder.setAgentToBuyerDeliveryCode(buyerDeliveryCode);
                    checkResultOrder.setAgentToSellerDeliveryCode(sellerDeliveryCode);
                    break;
                default:
                    break;
            }
            submitDirect(checkResultOrder);
        }
        else if(checkType == TYPE_NEGOTIATED){
            //协商交易
            switch (selectedOption){
                case OPTION_ALL_UNQUALIFIED:
                case OPTION_PART_UNQUALIFIED:
                    checkResultOrder.setAgentToSellerDeliveryCode(sellerDeliveryCode);
                    break;
                default:
                    break;
            }
            submitNegotiated(checkResultOrder);
        }
    }

    /**
     * Shows a loading dialog and sends the result with agentCheckOrder. A successful response
     * posts the status-changed event and finishes the screen via ActivityUtils.finishDelayed. A
     * failed response shows its message, and a network error only dismisses the dialog.
     */
    private void submitDirect(Order order){
        tipDialog.showLoading("正在提交验货结果..");
        StoreApi.agentCheckOrder(this, order, new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                Response response = (Response) data;
                handleResponse(response);
            }

            protected void handleResponse(Response response) {
                if(response.success()){
                    tipDialog.showSuccess("提交完毕");
                    EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                    ActivityUtils.finishDelayed(activity);
                }
                else{
                    tipDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
        });
    }

    /**
     * Same flow as submitDirect, but the request goes through buyerCheckOrder.
     */
    private void submitNegotiated(Order order){
        tipDialog.showLoading("正在提交验货结果..");
        StoreApi.buyerCheckOrder(this, order, new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                Response response = (Response) data;
                handleResponse(response);
            }

            protected void handleResponse(Response response) {
                if(response.success()){
                    tipDialog.showSuccess("提交完毕");
                    EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                    ActivityUtils.finishDelayed(activity);
                }
                else{
                    tipDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
        });
    }


    @ViewInject("scrollView")
    private ScrollView scrollView;

    @ViewInject("fitSysWinLayout")
    private LinearLayoutFitSysWin fitSysWinLayout;

    @ViewInject("all_qualified_radioButton")
    private RadioButton allQualifiedRadio;

    @ViewInject("all_unqualified_radioButton")
    private RadioButton allUnqualifiedRadio;

    @ViewInject("part_unqualified_radioButton")
    private RadioButton partUnqualifiedRadio;

    @ViewInject("all_qualified_desc")
    private TextView allQualifiedDesc;

    @ViewInject("all_unqualified_desc")
    private TextView allUnqualifiedDesc;

    @ViewInject("part_unqualified_desc")
    private TextView partUnqualifiedDesc;

    /**
     * 合格数量
     */
    @ViewInject("qualified_quantity_et")
    private EditText qualifiedQuantityEdit;

    /**
     * 父容器
     */
    @ViewInject("qualified_quantity_parent")
    private View qualifiedQuantityParent;

    @ViewInject("remark_et")
    private EditText remarkEditText;

    /**
     * 父容器
     */
    @ViewInject("remark_parent")
    private View remarkParent;


    /**
     * 父容器
     */
    @ViewInject("buyer_delivery_code_parent")
    private View buyerDeliveryParent;

    /**
     * 父容器
     */
    @ViewInject("seller_delivery_code_parent")
    private View sellerDeliveryParent;

    /**
     * 发给买方快递单号
     */
    @ViewInject("buyer_delivery_code_et")
    private EditText buyerDeliveryCodeEdit;

    /**
     * 扫描快递单号
     */
    @ViewInject("buyer_delivery_code_scan_delivery_code_btn")
    private View buyerScanButton;


    /**
     * 发给卖方快递单号
     */
    @ViewInject("seller_delivery_code_et")
    private EditText sellerDeliveryCodeEdit;

    /**
     * 扫描快递单号
     */
    @ViewInject("seller_delivery_code_scan_delivery_code_btn")
    private View sellerScanButton;

    /**
     * True only while selectOption runs from a radio click, and reset at the end of selectOption.
     * When it is false, selectOption leaves the quantity field alone.
     */
    private boolean userSelected;

    @Override
    protected void initView(){
        // Views must be injected before the visibility and text setup below touches them.
        ViewInjector.inject(this);
        // Direct trade shows the buyer delivery block and the all-qualified description.
        // Negotiated trade hides both, since an all-qualified negotiated result ships nothing.
        if(checkType == TYPE_DIRECT){
            buyerDeliveryParent.setVisibility(View.VISIBLE);
            allQualifiedDesc.setVisibility(View.VISIBLE);
            allQualifiedDesc.setText("请把货物发给买方，快递费到付。");
            allUnqualifiedDesc.setText("请把货物发给卖方，快递费到付。");
            partUnqualifiedDesc.setText("请把合格货物发给买方，不合格货物退给卖方，快递费到付。");
        }
        else{
            buyerDeliveryParent.setVisibility(View.GONE);
            allQualifiedDesc.setVisibility(View.GONE);
            allUnqualifiedDesc.setText("请把货物发给卖方");
            partUnqualifiedDesc.setText("双发协商如果达成部分成交，请把不合格的部分寄回到卖方，如果不成交请选择全部不合格。");
        }
    }

    @Override
    protected void initListeners(){
        allQualifiedRadio.setOnClickListener(this);
        allUnqualifiedRadio.setOnClickListener(this);
        partUnqualifiedRadio.setOnClickListener(this);
        buyerScanButton.setOnClickListener(this);
        sellerScanButton.setOnClickListener(this);

        qualifiedQuantityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Guards the get(0) below when the order has no products.
                if(order == null || CollectionUtils.isEmpty(order.getOrderProducts())){
                    return;
                }

                /**
                 * 如果合格的商品数量大于总商品数量，则不允许输入。
                 * 如果合格的商品数量等于总商品数量，则自动选中合格
                 * 如果合格的商品数量等于0，则自动选中不合格
                 * 如果合格的商品数量是其他数量，则自动选中部分不合格
                 */
                int qualifiedQuantity = ViewUtils.getIntValue(qualifiedQuantityEdit);
                int productQuantity = IntegerUtils.intOrZero(order.getOrderProducts().get(0).getProductQuantity());
                // Over the total, the just-typed characters are cut out. For example, with total 5
                // and text "4", typing "0" at start 1 (count 1) gives "4" plus "" = "4". That
                // setText fires this watcher again with 4, which selects part unqualified.
                if(qualifiedQuantity > productQuantity){
                    String newText = null;
                    try{
                        //去掉本次输入的字符，恢复为输入前的内容
                        newText = s.subSequence(0, start).toString() + s.subSequence(start + count, s.length()).toString();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(newText != null){
                        qualifiedQuantityEdit.setText(newText);
                        qualifiedQuantityEdit.setSelection(newText.length());
                    }
                }
                else if(qualifiedQuantity == productQuantity){
                    userSelected = false;
                    selectOption(OPTION_ALL_QUALIFIED);
                }
                else if(qualifiedQuantity == 0){
                    userSelected = false;
                    selectOption(OPTION_ALL_UNQUALIFIED);
                }
                else{
                    userSelected = false;
                    selectOption(OPTION_PART_UNQUALIFIED);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        fitSysWinLayout.setOnkeyboardShowListener(new OnKeyboardShowListener() {
            @Override
            public void onKeyboardShow(boolean isShow) {
                if(isShow){
                    // Captures the focused view when the keyboard opens. After 100 ms it scrolls
                    // to the top of that field's parent block; other focused views cause no
                    // scroll.
                    final View focusedView = activity.getCurrentFocus();
                    if(focusedView != null){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(focusedView == qualifiedQuantityEdit){
                                    scrollView.smoothScrollTo(0, qualifiedQuantityParent.getTop());
                                }
                                else if(focusedView == buyerDeliveryCodeEdit){
                                    scrollView.smoothScrollTo(0, buyerDeliveryParent.getTop());
                                }
                                else if(focusedView == sellerDeliveryCodeEdit){
                                    scrollView.smoothScrollTo(0, sellerDeliveryParent.getTop());
                                }
                                else if(focusedView == remarkEditText){
                                    scrollView.smoothScrollTo(0, remarkParent.getTop());
                                }
                            }
                        }, 100L);
                    }
                }
            }
        });
    }

    private void fillQualifiedQuantity(){
        // Fills the field only when the product quantity is non-null and positive. Otherwise the
        // field keeps its current text.
        if(order.getOrderProducts().get(0).getProductQuantity() != null && order.getOrderProducts().get(0).getProductQuantity() > 0){
            qualifiedQuantityEdit.setText(String.valueOf(order.getOrderProducts().get(0).getProductQuantity()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the EventBus registration done in shouldInit.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Radio clicks set userSelected so selectOption also rewrites the quantity field. The scan
        // buttons record scanTarget before launching the scanner, so the returned event knows
        // which field to fill.
        if(v == allQualifiedRadio){
            userSelected = true;
            selectOption(OPTION_ALL_QUALIFIED);
        }
        else if(v == allUnqualifiedRadio){
            userSelected = true;
            selectOption(OPTION_ALL_UNQUALIFIED);
        }
        else if(v == partUnqualifiedRadio){
            userSelected = true;
            selectOption(OPTION_PART_UNQUALIFIED);
        }
        else if(v == buyerScanButton){
            scanTarget = SCAN_TARGET_BUYER;
            ScanExpressCodeActivity.startScan(this);
        }
        else if(v == sellerScanButton){
            scanTarget = SCAN_TARGET_SELLER;
            ScanExpressCodeActivity.startScan(this);
        }
    }

    private void selectOption(int option) {
        // Clears and re-enables all three radios, then checks and disables only the chosen one.
        // The chosen option therefore cannot be clicked again.
        selectedOption = option;

        allQualifiedRadio.setChecked(false);
        allUnqualifiedRadio.setChecked(false);
        partUnqualifiedRadio.setChecked(false);

        allQualifiedRadio.setEnabled(true);
        allUnqualifiedRadio.setEnabled(true);
        partUnqualifiedRadio.setEnabled(true);

        updateDeliveryVisibility(option);

        switch (option){
            case OPTION_ALL_QUALIFIED:
                allQualifiedRadio.setChecked(true);
                allQualifiedRadio.setEnabled(false);
                // Filling the total fires the text watcher, which clears userSelected and calls
                // selectOption(OPTION_ALL_QUALIFIED) again. That nested call does not refill, so
                // the exchange stops after one round.
                if(userSelected){
                    fillQualifiedQuantity();
                }
                break;
            case OPTION_ALL_UNQUALIFIED:
                allUnqualifiedRadio.setChecked(true);
                allUnqualifiedRadio.setEnabled(false);
                if(userSelected){
                    // Writing "0" fires the watcher, which reselects all unqualified with
                    // userSelected false. The field is not rewritten a second time.
                    qualifiedQuantityEdit.setText("0");
                }
                break;
            case OPTION_PART_UNQUALIFIED:
                partUnqualifiedRadio.setChecked(true);
                partUnqualifiedRadio.setEnabled(false);
                // Part unqualified leaves the quantity for the user to type.
                break;
            default:
                break;
        }
        // Reset so a later selection made by the text watcher is never treated as a click.
        userSelected = false;
    }

    /**
     * 显示发货单号输入框
     */
    private void updateDeliveryVisibility(int option){
        // The buyer block is visible only for direct trade with all qualified or part unqualified.
        // The seller block is visible for both unqualified options under either check type, and
        // never for all qualified. Hidden fields keep their text, but submitResult sends only the
        // codes for the chosen option.
        switch (option){
            case OPTION_ALL_QUALIFIED:
                if(checkType == TYPE_DIRECT){
                    buyerDeliveryParent.setVisibility(View.VISIBLE);
                    sellerDeliveryParent.setVisibility(View.GONE);
                }
                else{
                    buyerDeliveryParent.setVisibility(View.GONE);
                    sellerDeliveryParent.setVisibility(View.GONE);
                }
                break;
            case OPTION_ALL_UNQUALIFIED:
                if(checkType == TYPE_DIRECT){
                    buyerDeliveryParent.setVisibility(View.GONE);
                    sellerDeliveryParent.setVisibility(View.VISIBLE);
                }
                else{
                    buyerDeliveryParent.setVisibility(View.GONE);
                    sellerDeliveryParent.setVisibility(View.VISIBLE);
                }
                break;
            case OPTION_PART_UNQUALIFIED:
                if(checkType == TYPE_DIRECT){
                    buyerDeliveryParent.setVisibility(View.VISIBLE);
                    sellerDeliveryParent.setVisibility(View.VISIBLE);
                }
                else{
                    buyerDeliveryParent.setVisibility(View.GONE);
                    sellerDeliveryParent.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Shows one order's details so the user can confirm cancelling its refund request. loadData
 * fetches the order by the id taken from the intent, and showOrder fills the fields from the order
 * and its first product line. showOrder also keeps the order in bizOrder, which is the only state
 * shared with the click path. A click on payButton opens a confirm dialog, and confirming sends
 * the stored Order to cancelRefund. On success the screen broadcasts
 * "action_priradex_order_changed" and closes, but if no order has loaded yet, confirming does
 * nothing.
 */
package com.velnorel.priradex.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import app.store.StoreApi2;
import app.util.DialogFactory;
import app.util.IntentThrottle;
import app.util.ResourceUtil;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.LinearLayoutFitSysWin;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.BizOrder;
import com.zx.datamodels.store.entity.Order;

import java.util.ArrayList;
import java.util.List;

/** 
 * @Description: 该Activity为订单退款界面
 */
public class PriradexOrderRefundCancelActivity extends SwipeBackActivity {
	/**
	 * Views are bound by ViewInjector.inject in initListeners, so these fields stay null until then;
	 * each string names a layout id.
	 */
	@ViewInject("priradex_product_name_tv")
	private TextView productNameText;
	@ViewInject("priradex_exchange_name_tv")
	private TextView exchangeNameText;
	@ViewInject("priradex_order_quantity_tv")
	private TextView quantityText;
	@ViewInject("priradex_order_price_tv")
	private TextView priceText;
	@ViewInject("priradex_order_total_tv")
	private TextView totalText;
	@ViewInject("priradex_order_refund_amount_tv")
	private TextView refundAmountText;
	@ViewInject("priradex_order_refund_reason_tv")
	private EditText refundReasonEdit;
	
	@ViewInject("priradex_order_detail_main_view")
	private LinearLayoutFitSysWin mainView;

	@ViewInject("priradex_order_refund_reason_wrapper")
	private View refundReasonWrapper;

	@ViewInject("priradex_order_detail_pay_button")
	private TextView payButton;

	@ViewInject("priradex_order_cancel_reason_desc")
	private TextView cancelReasonDescText;
	
	@ViewInject("priradex_order_refund_scroll")
	private ScrollView scrollView;
	
	private BizOrder bizOrder;
	
	/**
	 * Set in shouldInit and read by loadData; it is 0 when the launching intent carried no id.
	 */
	private Long orderId;
	private Handler handler = new Handler();
	/**
	 * Declared and initialised but not read by any method in this class.
	 */
	private List<RadioButton> radioButtons = new ArrayList<RadioButton>();
	
	//启动这个Activity的时候带参数orderId
	public static void start(Activity activity, Long orderId) {
		Intent intent = new Intent(activity, PriradexOrderRefundCancelActivity.class);
		intent.putExtra("extra_order_id", orderId);
		// Started for a result with request code 0, so the caller's onActivityResult sees
		// requestCode 0 when this screen closes.
		IntentThrottle.startActivityForResultThrottled(activity, intent, 0);
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutResource(this, "priradex_order_refund_cancel");
	}
	//获取intent中传递过来的参数
	@Override
	protected boolean shouldInit() {
		// A missing extra yields 0, and that 0 is passed unchanged to pullOrderDetail.
		orderId = getIntent().getLongExtra("extra_order_id", 0);
		return true;
	}
	//初始化界面的标题
	@Override
	protected void initToolbar() {
		toolbar.setTitle(getString(ResourceUtil.getStringResource(this, "priradex_order_refund_apply")));
		setupBackNavigation();		
	}
	//获得后台返回的数据，展示到屏幕上
	@Override
	protected void loadData() {
		showLoading();
		
		hideSoftInput();
		
		// The fetched order goes to showOrder only in onSuccess, while onFinish hides the loading
		// view.
		StoreApi2.pullOrderDetail(this, orderId, new ResponseCallback<DataResponse<BizOrder>>() {
			
			@Override
			protected void onSuccess(DataResponse<BizOrder> t) {
				showOrder(t.getData());
			}
			
			@Override
			protected void onFinish() {
				hideLoading();
			}
		});
	}
	//展示订单信息，
	protected void showOrder(BizOrder order) {
		// On null data, bizOrder and every field keep their earlier state, so the confirm handler
		// still finds bizOrder null if nothing loaded before.
		if (order == null)
			return;

		this.bizOrder = order;
		// The display reads only element 0 of getOrderProducts, so the order must carry at least
		// one product line; get(0) on an empty list throws.
		Order orderbo = bizOrder.getOrder();
		
		// 商品
		productNameText.setText(orderbo.getOrderProducts().get(0).getProductName());
		//交易所
		exchangeNameText.setText(orderbo.getOrderProducts().get(0).getProductTitle());
		// 数量
		quantityText.setText(String.valueOf(orderbo.getOrderProducts().get(0).getProductQuantity()));
		// 价格
		priceText.setText("\u00a5 " + orderbo.getOrderProducts().get(0).getProductPrice());
		// 合计 
		totalText.setText("\u00a5 " + orderbo.getOrderTotal());
		//退款说明
		refundReasonEdit.setText(orderbo.getCancelRemark());
		//取消原因
		cancelReasonDescText.setText(orderbo.getCancelReasonDesc());
		//退款金额
		if (orderbo.getRefundTotal() != null){
			// Unlike the price and total fields, the refund amount has no "¥ " prefix; with
			// refundTotal null it falls back to the order total, e.g. total 100 shows "100".
			refundAmountText.setText(String.valueOf(orderbo.getRefundTotal()));
		}else{
			refundAmountText.setText(String.valueOf(orderbo.getOrderTotal()));
		}
		
		// 切换到显示区
		hideLoading();

	}
	
	//监听器
	@Override
	protected void initListeners() {
		// 先绑定，
		ViewInjector.inject(this);
		// Passing this as the listener means the base class implements View.OnClickListener, and
		// all clicks arrive in onClick below.
		payButton.setOnClickListener(this);		
	}
	
	@Override
	public void onClick(View v){
		
		// Only payButton is handled, and other views routed here are ignored.
		if(v == payButton){
			DialogFactory.newAlertDialogBuilder(this)
			.setTitle("确定取消么")
			.setMessage("")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Guards the case where the dialog is confirmed before showOrder has stored an
					// order.
					if (bizOrder == null)
						return;
					//调用接口处理取消订单
					StoreApi2.cancelRefund(PriradexOrderRefundCancelActivity.this, bizOrder.getOrder(), new ResponseCallback<Response>() {
						
						@Override
						protected void onSuccess(Response t) {
							// 发消息通知订单已变更
							LocalBroadcastManager.getInstance(PriradexOrderRefundCancelActivity.this.activity).sendBroadcast(new Intent("action_priradex_order_changed"));
							PriradexOrderRefundCancelActivity.this.finish();
						}
					});
					
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
		}

	}
	
}

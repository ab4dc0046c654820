/*
 * Shows a refund request and, depending on openMode, lets the user either agree to or reject it,
 * or leave a comment. loadData fetches a RefundOrderBo by order id, and showRefundOrder fills the
 * fields and stores it in refundOrder, which the click paths read. In openMode 1 the reason and
 * amount views are disabled. In openMode 4 the processing area is hidden, only the comment view
 * gets a listener, and the button row appears for an uncommented request with cancel status 4000.
 * In any other mode the agree and reject buttons are wired instead.
 */
package com.velnorel.priradex.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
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
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.OrderProduct;
import com.zx.datamodels.store.entity.RefundOrderBo;

/** 
 * @Description: 该Activity为显示退款信息
 */
public class PriradexOrderRefundViewActivity extends SwipeBackActivity {
	//退款处理区域
	@ViewInject("priradex_order_refund_process_area")
	private View refundProcessArea;
	//产品名称
	@ViewInject("priradex_product_name_tv")
	private TextView productNameText;
	//交易所名称
	@ViewInject("priradex_exchange_name_tv")
	private TextView exchangeNameText;
	//产品数量
	@ViewInject("priradex_order_quantity_tv")
	private TextView quantityText;
	//产品价格
	@ViewInject("priradex_order_price_tv")
	private TextView priceText;
	//合计金额
	@ViewInject("priradex_order_total_tv")
	private TextView totalText;
	//退款金额
	@ViewInject("priradex_order_refund_amount_tv")
	private TextView refundAmountText;
	//退款理由
	@ViewInject("priradex_order_refund_reason_tv")
	private TextView refundReasonText;
	//主布局
	@ViewInject("priradex_order_detail_main_view")
	private LinearLayoutFitSysWin mainView;
	//退款理由盒子
	@ViewInject("priradex_order_refund_reason_wrapper")
	private View refundReasonWrapper;
	//退款描述
	@ViewInject("priradex_order_refund_reason_desc")
	private TextView refundReasonDescText;
	//滚动条
	@ViewInject("priradex_order_refund_scroll")
	private ScrollView scrollView;
	//退款申请人
	@ViewInject("priradex_order_refund_applier")
	private TextView applierText;
	
	private RefundOrderBo refundOrder;
	
	private Long orderId;
	private Handler handler = new Handler();
	
	@ViewInject("priradex_order_refund_agree_button")
	private TextView agreeButton;
	
	@ViewInject("priradex_order_refund_reject_button")
	private TextView rejectButton;
	
	@ViewInject("priradex_refund_detail_btns")
	private View detailButtons;
	@ViewInject("priradex_refund_detail_comment")
	private TextView commentText;
	/**
	 * Read from the intent, default 0; only the values 1 and 4 change behaviour, and any other
	 * value takes the agree/reject path.
	 */
	private int openMode;
	/**
	 * 启动退款信息界面
	 * @param activity
	 * @param orderId
	 * @param openMode
	 */
	public static void start(Activity activity, Long orderId, int openMode) {
		Intent intent = new Intent(activity, PriradexOrderRefundViewActivity.class);
		intent.putExtra("extra_order_id", orderId);
		// The open mode travels with the intent because shouldInit reads it back under the same
		// key.
		intent.putExtra("extra_open_mode", openMode);
		IntentThrottle.startActivityForResultThrottled(activity, intent, 0);
	}
	
	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutResource(this, "priradex_order_refund_view");
	}
	//获取intent中传递过来的参数
	@Override
	protected boolean shouldInit() {
		orderId = getIntent().getLongExtra("extra_order_id", 0);
		// A missing extra gives mode 0, so the reason and amount views stay enabled, the
		// processing area stays shown, and agree/reject are wired.
		openMode = getIntent().getIntExtra("extra_open_mode", 0);
		return true;
	}
	
	@Override
	protected void initToolbar() {
		toolbar.setTitle(getString(ResourceUtil.getStringResource(this, "priradex_order_refund_apply")));
		setupBackNavigation();		
	}
	//获得后台返回的数据，展示到屏幕上
	@Override
	protected void loadData() {
		// Runs after injection in initListeners, since these views are only bound once
		// ViewInjector.inject returns.
		if(openMode==1){
			refundReasonText.setEnabled(false);
			refundAmountText.setEnabled(false);
		}else if(openMode==4){
			refundProcessArea.setVisibility(View.GONE);
		}
		showLoading();
		
		hideSoftInput();
		StoreApi2.pullRefundDetail(this, orderId, new ResponseCallback<DataResponse<RefundOrderBo>>(){
			@Override
			protected void onSuccess(DataResponse<RefundOrderBo> t) {
				// Null data also sets refundOrder to null here, before showRefundOrder returns
				// early, so a later reject click is ignored.
				refundOrder = t.getData();
				showRefundOrder(t.getData());
			}
			@Override
			protected void onFinish() {
				hideLoading();
			}
		});
	
	}
	//返回数据成功
	protected void showRefundOrder(RefundOrderBo refundOrderbo) {
		if (refundOrderbo == null)
			return;

		this.refundOrder = refundOrderbo;
		Order order = refundOrderbo.getOrder();
		
		productNameText.setText(order.getOrderProducts().get(0).getProductName());
		exchangeNameText.setText(order.getOrderProducts().get(0).getProductTitle());
		quantityText.setText(String.valueOf(order.getOrderProducts().get(0).getProductQuantity()));
		priceText.setText("\u00a5 " + order.getOrderProducts().get(0).getProductPrice());
		totalText.setText("\u00a5 " + order.getOrderTotal());
		// 退款金额
		if (order.getRefundTotal() != null){
			// With refundTotal null the amount view keeps whatever text the layout gives it; there
			// is no fallback to the order total.
			refundAmountText.setText(String.valueOf(order.getRefundTotal()));
		}
		
		// 退款原因描述
		if(refundOrderbo.getOrder().getCancelReasonDesc() != null){
			// This and the remark below are written only when non-null, leaving the layout's own
			// text otherwise.
			refundReasonDescText.setText(refundOrderbo.getOrder().getCancelReasonDesc());
		}
		//退款理由
		if(refundOrderbo.getOrder().getCancelRemark() != null){
			refundReasonText.setText(refundOrderbo.getOrder().getCancelRemark());
		}
		
		
		// The field was just set to the parameter, so this reads the same object.
		applierText.setText(refundOrder.getInitiator());
		
		// This is the only place detailButtons changes visibility, and it is only ever made
		// visible. In every other case the layout's initial visibility applies. The check needs a
		// non-null cancel status.
		if(4==openMode&&(!refundOrder.isCommented())&&refundOrder.getOrder().getCancelStatus().equals(4000)){
			detailButtons.setVisibility(View.VISIBLE);
		}
		
		// 切换到显示区
		hideLoading();

	}
	
	//监听器
	@Override
	protected void initListeners() {
		// 先绑定，
		ViewInjector.inject(this);
		// The two branches are exclusive, so in mode 4 agree/reject clicks never reach onClick,
		// and in other modes the comment view never does.
		if(openMode==4){
			commentText.setOnClickListener(this);
		}else{
			agreeButton.setOnClickListener(this);
			rejectButton.setOnClickListener(this);	
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes this screen when a child started with request code 0 returns result code 1; other
		// results are dropped without calling super.
		if(requestCode==0&&resultCode==1){
			finish();
		}
			
	}
	
	@Override
	public void onClick(View v){
		// Only the reject path checks refundOrder, so rejecting is ignored until the refund detail
		// has loaded.
		if(v==rejectButton && refundOrder != null) {
			PriradexOrderBuyerRejectReasonActivity.start(this, refundOrder.getOrder(),0);
		}
		if(v==agreeButton) {
			// Agreeing uses the intent's orderId rather than the loaded refundOrder, so it can be
			// sent before the detail arrives.
			StoreApi2.agreeRefund(this, orderId, new ResponseCallback<Response>() {
				
				@Override
				protected void onSuccess(Response t) {
					// Code 1 shows a failure dialog and keeps the screen open. Code 0 broadcasts
					// the change and closes the screen once the dialog is confirmed. Any other
					// code shows nothing.
					if(t.getCode()==1){
						DialogFactory.newAlertDialogBuilder(PriradexOrderRefundViewActivity.this)
						.setTitle("操作失败")
						.setMessage(t.getMsg())
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
					
					}else if(t.getCode()==0){
						LocalBroadcastManager.getInstance(PriradexOrderRefundViewActivity.this).sendBroadcast(new Intent("action_priradex_order_changed"));
						DialogFactory.newAlertDialogBuilder(PriradexOrderRefundViewActivity.this)
						.setTitle("操作成功")
						.setMessage(t.getMsg())
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();	
					}
					
				}
			});
		}
		if(commentText==v){
			// Comments target the first product line, passing its id and name with type 1 and the
			// intent's order id.
			OrderProduct op = refundOrder.getOrder().getOrderProducts().get(0);
			PriradexOrderCommentActivity.start(this, 1, orderId, op.getOrderProductId(), op.getProductName());
		}
	}

}

/*
 * Collects the numeric status codes used for merchants, margins, clearing, reviews, arrears,
 * orders, cancellation and arbitration as nested constant classes. Its static methods read an
 * Order's status fields and turn them into a display name, a list-item click action, or the list
 * of OrderAction values offered to a seller, buyer or agent. The actual state objects come from
 * four state machine classes looked up by code. Product type 2 routes to the IxdaFen machine, and
 * getActionList hands that case to getIxdaFenActionList. Only processClickItemAction writes to the
 * order, through setListItemAction.
 */
package com.zx.datamodels.store.entity;

import com.zx.datamodels.store.entity.status.ArbitrationStateFSM;
import com.zx.datamodels.store.entity.status.CancelStateFSM;
import com.zx.datamodels.store.entity.status.HostStockOrderStateFSM;
import com.zx.datamodels.store.entity.status.OrderState;
import com.zx.datamodels.store.entity.status.IxdaFenOrderStateFSM;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义状态机 status 和 cancelStatus属于双向绑定 action 片面状态机
 */
public class State {
	public static final class Product_Meta_State {
		/** 入禁用库 */
		public final static Boolean IN_USER = true;
		/** 移出禁用库 */
		public final static Boolean DELETED = false;
	}
	/**
	 * MarginsVerify shares codes 0-6 with these but inserts SUBMIT_CANCEL at 7, so DELETED is 7
	 * here and 8 there; the two sets cannot be compared code for code.
	 */
	public static final class MerchantVerify{
		public final static byte NOT_APPLY=0;
		public final static byte NOT_SUBMIT=1;
		public final static byte SUBMITTED=2;
		public final static byte HANDLING=3;
		public final static byte REJECTED=4;
		public final static byte PASSED=5;
		public final static byte TMP_REMOVED=6;
		public final static byte DELETED=7;
	}
	/**保证金实名认证状态*/
	public static final class MarginsVerify{
		public final static byte NOT_APPLY=0;//待认证
		public final static byte NOT_SUBMIT=1;//待提交
		public final static byte SUBMITTED=2;//待审核
		public final static byte HANDLING=3;//审核中
		public final static byte REJECTED=4;//未通过
		public final static byte PASSED=5;//已经实名
		public final static byte TMP_REMOVED=6;//待续签
		public final static byte SUBMIT_CANCEL=7;//提交保证金退还申请
		public final static byte DELETED=8;//保证金已退还
	}
	public static final class ClearingState {
		public final static int NOT_YET = 0; //待结算
		public final static int CLEARED = 1; //已结算
	}
	
	public static final class OrderReviewdStatus {
		/**(买家,卖家)未评论*/
		public final static int NOT_REVIEWED = 0;
		
		/**(买家,卖家)已评论*/
		public final static int PARTIAL_REVIEWED = 1;
		
		/**(买家,卖家)均评论*/
		public final static int ALL_REVIEWED = 2;
	}
	
	/** 系统欠款状态 */
	public static final class Arrear_State{
		/** 无欠款状态 欠款处理完毕*/
		public final static byte ARREAR_CLEARED = 1;
		/** 有欠款状态 欠款未处理完毕*/
		public final static byte Arrear_Not_Cleared = 0;
	}
	/**
	 * Codes are grouped by thousand: 1xxx unpaid, 2xxx paid, 3000 delivered, 4xxx receipt and
	 * inspection, 6xxx failure, 7000 success. isFail depends on every failure code lying strictly
	 * between 6000 and 7000.
	 */
	public static final class OrderStateCode{
		
		/** 未付款 */
		public final static int NOT_PAIED 					= 1000;
		/** 待卖家确认收款 */
		public final static int WAITING_SELLER_CONFIRM_PAIED = 1001;

		/** 买家已上传付款凭证 */
		public final static int BUYER_UPLOADED_PAY_PROOF = 1003;

		/** 已付款 */
		public final static int PAIED = 2000;

		/** 买家申请了退款待卖家确认 */
		public final static int PAIED_BUYER_UPLOADED = 2001; //refundStatus

		/** 卖家上传了打款凭证 */
		public final static int PAIED_SELLER_UPLOADED = 2002; //refundStatus

		/** 待发货 */
		public final static int WAITING_FOR_DELIVER = 2003;

		/** 已发货 */
		public final static int DELIVERED = 3000;

		/** 代理人收货 */
		public final static int AGENT_CHECKED_DELIVERY_STATE = 4001;

		/** 买家收货 */
		public final static int BUYER_CHECKED_DELIVERY_STATE = 4002;

		/** 验货不通过，退货中 */
		public final static int CHECK_RESULT_REJECTED_BY_SELLER = 4003;

		/** 交易成功 */
		public final static int SUCCESS = 7000;

		/** 交易失败-买家申请退款成功 */
		public final static int FAIL_DUE_TO_BUYER_REFUND = 6001;
		/** 交易失败-卖家申请退款成功 */
		public final static int FAIL_DUE_TO_SELLER_REFUND = 6002;
		/** 交易失败-未付款系统取消订单 */
		public final static int FAIL_DUE_TO_SYSTEM_CANCEL = 6003;
		/** 交易失败-买家要求退货 */
		public final static int FAIL_DUE_TO_PRODUCT_CHECK_FAIL = 6004;
		/** 交易失败-买家取消订单 */
		public final static int FAIL_DUE_TO_BUYER_CANCEL = 6005;
		
		/***
		 * 判断订单的状态是否成功
		 */
		public final static boolean isSuccess(Integer orderStateCode){
			// A null status counts as not successful instead of throwing.
			if(orderStateCode == null){
				return false;
			}
			// The int constant is boxed, so this compares values: 7000 gives true, 6001 gives
			// false.
			return orderStateCode.equals(OrderStateCode.SUCCESS);
		}
		
		/***
		 * 判断订单是否处于失败的状态,即状态码在6000与7000之间
		 */
		public final static boolean isFail(Integer orderStateCode){
			// Both bounds are exclusive: 6003 gives true, while 6000 and 7000 give false; null
			// gives false because the null test runs before unboxing.
			if(orderStateCode != null && orderStateCode<OrderStateCode.SUCCESS && orderStateCode>6000){
				return true;
			}
			return false;
		}		
		
		/***
		 * 订单已完成状态。包括成功和失败
		 */
		public final static boolean isFinished(Integer orderStateCode){
			// E.g. 3000 (delivered) gives false, while 6005 and 7000 give true.
			return isSuccess(orderStateCode) || isFail(orderStateCode);
		}
	}
	
	
	public static final class CancelStateCode {
		/** 无取消状态 */
		public final static int NO_CANCEL 					= 0;
		/** 可以申请退款 */
		public final static int BUYER_APPLIED_REFUND		= 1000;
		/** 卖方拒绝退款 */
		public final static int REFUND_REJECTED_BY_SELLER 	= 2000;
		/** 系统自动取消订单 */
		public final static int CANCELED_BY_SYSTEM        	= 3000;
		/** 退款成功 */
		public final static int REFUND_SUCCESS 				= 4000;
		/** 退款失败 */
		public final static int REFUND_FAILED 				= 5000;
		/** 买家取消订单 */
		public final static int BUYER_CANCELED 				= 6000;
		
		/**买家申请取消订单未付款情况 卖家确认*/
		public final static int BUYER_APPLY_CANCEL 			= 1001;
		
		/**买家申请取消被卖家拒绝*/
		public final static int SELLER_REJECT_CANCEL_APPLY  = 2001;
		
		/**处于退款过程中*/
		public final static boolean inRefund(Integer orderStateCode) {
			// The null test comes first because each == against an int constant unboxes the
			// Integer. The statuses 1000, 2000, 1001 and 2001 count as in refund; 4000 (refund
			// success) and 6000 (buyer canceled) do not.
			if(orderStateCode != null && (orderStateCode == CancelStateCode.BUYER_APPLIED_REFUND
					||orderStateCode == CancelStateCode.REFUND_REJECTED_BY_SELLER 
					||orderStateCode == CancelStateCode.BUYER_APPLY_CANCEL 
					||orderStateCode == CancelStateCode.SELLER_REJECT_CANCEL_APPLY))
				return true;
			else
				return false;
		}
	}
	public static final class ArbitrationStateCode{
		/** 无仲裁状态 */
		public final static int NO_ARBITRATION 				= 0;
		/** 买家申请了仲裁 */
		public final static int BUYER_APPLIED 				= 1;
		/** 卖家申请了仲裁 */
		public final static int SELLER_APPLIED 				= 2;
		/** 系统已经处理 */
		public final static int PROCESSED 					= 3;
	}
	
	public static final class Agree {
		public final static int NO = 0;
		public final static int YES = 1;
	}


	/**
	 * With inRefund set, a cancel status present and the order not finished, the name comes from
	 * the cancel machine. E.g. cancel 1000 with order 2000 shows the cancel state's name, but the
	 * same cancel status with order 7000 falls to the order machines. If neither order machine
	 * knows the code, the result is "未知状态".
	 */
	public static String getOrderStatusDesc(boolean inRefund, Order order) {
		String result = "";
		if(inRefund && order.getCancelStatus() != null && !OrderStateCode.isFinished(order.getOrderStatus())){
			result = CancelStateFSM.getStateByCode(order.getCancelStatus()).getStateName();
		}else{
			// 产品类型 2: 现货
			if(order.getProductType() != null && order.getProductType().intValue() == 2){
				OrderState spotOls = IxdaFenOrderStateFSM.getStateByCode(order.getOrderStatus());
				// A null from the spot machine falls through to the host-stock machine rather than
				// returning.
				if(spotOls != null) return spotOls.getStateName();
			}
			OrderState os = HostStockOrderStateFSM.getStateByCode(order.getOrderStatus());
			if(os != null){
				result = os.getStateName();
			}else{
				result = "未知状态";
			}
		}
		return result;
	}
	
	/**
	 * Each later assignment overwrites the earlier one, so the final action follows this priority:
	 * inRefund beats the cancel-status branches, which beat the clickable default, which beats
	 * order detail. When clickable is true, the cancel status must be non-null because equals is
	 * called on it.
	 */
	public static void processClickItemAction(Order order, boolean isSeller,
			boolean clickable, boolean inRefund) {
		order.setListItemAction(OrderAction.GOTO_ORDER_DETAIL);
		if(clickable){
			order.setListItemAction(OrderAction.GO_TO_REFUND_DETAIL);
			// Equals boxes the int constant and compares values, so 1000 matches
			// BUYER_APPLIED_REFUND.
			if(order.getCancelStatus().equals(CancelStateCode.BUYER_APPLIED_REFUND)){
				if(isSeller){
					order.setListItemAction(OrderAction.CHECK_BUYER_CANCEL_REASON);
				}else{
					order.setListItemAction(OrderAction.GO_TO_BUYER_REFUND_CANCEL);
				}
			}
			if(order.getCancelStatus().equals(CancelStateCode.REFUND_SUCCESS) || order.getCancelStatus().equals(CancelStateCode.REFUND_REJECTED_BY_SELLER)){
				order.setListItemAction(OrderAction.GO_TO_REFUND_DETAIL);
			}
			if(order.getCancelStatus().equals(CancelStateCode.BUYER_CANCELED) || order.getCancelStatus().equals(CancelStateCode.BUYER_APPLY_CANCEL) || order.getCancelStatus().equals(CancelStateCode.SELLER_REJECT_CANCEL_APPLY)){
				order.setListItemAction(OrderAction.GO_TO_CANCEL_DETAIL);
			}
		}
		// Runs last, so CHECK_ARBITRATION_RESULT_ACTION replaces whatever the branches above
		// chose.
		if(inRefund){
			order.setListItemAction(OrderAction.CHECK_ARBITRATION_RESULT_ACTION);
		}
		
	}
	
	/**
	 * Agents get actions from the arbitration machine when arbitration is 1 or 2. Otherwise they
	 * get the order machine's actions, extended with the cancel machine's while in refund. Buyers
	 * and sellers follow the success, arbitration, order-or-cancel and arbitration-offer steps
	 * below.
	 */
	public static List<OrderAction> getIxdaFenActionList(Order order, boolean isSeller, boolean inCancle,Boolean isAgent){
		List<OrderAction> actions = new ArrayList<OrderAction>();
		boolean inRefund = CancelStateCode.inRefund(order.getCancelStatus());
		if(Boolean.TRUE.equals(isAgent)){
			if(order.getArbitrationStatus() != null && (order.getArbitrationStatus() == 1 || order.getArbitrationStatus() == 2)){
				actions = ArbitrationStateFSM.getStateByCode(order.getArbitrationStatus()).getAgentAction(inRefund);
			}else {
				actions = IxdaFenOrderStateFSM.getStateByCode(order.getOrderStatus()).getAgentAction(inRefund);
				if(order.getCancelStatus() != null && inRefund){
					// addAll appends to the list object returned by the order state's
					// getAgentAction.
					actions.addAll(CancelStateFSM.getStateByCode(order.getCancelStatus()).getAgentAction(inRefund));
				}
			}
		}else{
			// A successful order gets a fresh list: UN_CLEARED_ACTION only when refundProcessed is
			// exactly FALSE (null adds nothing), then ORDER_SUCCESS if the role's review status is
			// 2 (ALL_REVIEWED), else COMMENT_ACTION.
			if(OrderStateCode.isSuccess(order.getOrderStatus())){
				actions = new ArrayList<OrderAction>();
				if(Boolean.FALSE.equals(order.getRefundProcessed())){
					actions.add(OrderAction.UN_CLEARED_ACTION);
				}
				if(isSeller){
					if(order.getSellerReviewedStatus().equals(OrderReviewdStatus.ALL_REVIEWED)){
						actions.add(OrderAction.ORDER_SUCCESS);
					}else{
						actions.add(OrderAction.COMMENT_ACTION);
					}
				}else{
					if(order.getBuyerReviewedStatus().equals(OrderReviewdStatus.ALL_REVIEWED)){
						actions.add(OrderAction.ORDER_SUCCESS);
					}else{
						actions.add(OrderAction.COMMENT_ACTION);
					}
				}
			}else{
				// Only arbitration code 1 (buyer applied) is consulted here. A non-null action
				// list is returned at once; a null one falls through with a new empty list.
				if(order.getArbitrationStatus() != null && order.getArbitrationStatus() == 1){
					OrderState nos = ArbitrationStateFSM.getStateByCode(order.getArbitrationStatus());
					if(isSeller){
						actions = nos.getSellerAction(inRefund, order.getAgentUserId() != null);
					}else{
						actions = nos.getBuyerAction(inRefund, order.getAgentUserId() != null);
					}
					if(actions!=null) return actions;
					actions = new ArrayList<OrderAction>();
				}
				OrderState os = null;
				// The order machine is used when the order is finished or the cancel status is
				// null or 0; otherwise the cancel machine decides. The cancel machine receives
				// inCancle instead of inRefund.
				if(OrderStateCode.isSuccess(order.getOrderStatus()) || OrderStateCode.isFail(order.getOrderStatus()) || (order.getCancelStatus() == null || order.getCancelStatus() == 0)){
					os = IxdaFenOrderStateFSM.getStateByCode(order.getOrderStatus());
					if(isSeller){
						actions.addAll(os.getSellerAction(inRefund, order.getAgentUserId() != null));
					}else{
						actions.addAll(os.getBuyerAction(inRefund, order.getAgentUserId() != null));
					}
				}else{
					os = CancelStateFSM.getStateByCode(order.getCancelStatus());
					if(isSeller){
						actions.addAll(os.getSellerAction(inCancle, order.getAgentUserId() != null));
					}else{
						actions.addAll(os.getBuyerAction(inCancle, order.getAgentUserId() != null));
					}
				}
				// Arbitration is offered after the seller rejects a refund (2000) or a cancel
				// request (2001), or while goods are being returned after a failed inspection
				// (4003). Integer.valueOf(...).equals tolerates a null cancel status, but the ==
				// against the order status unboxes it.
				if(Integer.valueOf(CancelStateCode.REFUND_REJECTED_BY_SELLER).equals(order.getCancelStatus())||
						order.getOrderStatus() == OrderStateCode.CHECK_RESULT_REJECTED_BY_SELLER
						||Integer.valueOf(CancelStateCode.SELLER_REJECT_CANCEL_APPLY).equals(order.getCancelStatus())){
					// With no arbitration yet, the role's apply action is added; status 3 adds the
					// result check; statuses 1 and 2 add nothing.
					if(order.getArbitrationStatus()==null){
						if(!isSeller){
							actions.add(OrderAction.BUYER_APPLY_ARBITRITION_ACTION);
						}else{
							actions.add(OrderAction.SELLER_APPLY_ARBITRATION_ACTION);
						}
					}else if(order.getArbitrationStatus().equals(ArbitrationStateCode.PROCESSED))
					{
						actions.add(OrderAction.CHECK_ARBITRATION_RESULT_ACTION);
					}
				}
			}
		}
		return actions;
	}
	
	/**
	 * 获取当前订单下可执行的动作链
	 * @param isSeller 当前操作人是否是卖家
	 * @param clickable 是否处于取消事务中
	 * @param isAgent 当前操作人是否是代理人
	 */
	public static List<OrderAction> getActionList(Order order, boolean isSeller, boolean clickable,Boolean isAgent) {
		// Stays null only if a branch below assigns a null list from a state machine; every other
		// branch assigns a list.
		List<OrderAction> actions = null;
		boolean inRefund = CancelStateCode.inRefund(order.getCancelStatus());
		
		// 产品类型 2: 现货
		if(order.getProductType().intValue() == 2){
			actions = getIxdaFenActionList(order, isSeller, clickable, isAgent);
		}else{

			// The branches are tried in order. A finished order that this seller has not fully
			// reviewed comes first: failed orders first get the cancel machine's seller actions,
			// then COMMENT_ACTION is appended.
			if(isSeller && (OrderStateCode.isFail(order.getOrderStatus()) || OrderStateCode.isSuccess(order.getOrderStatus())) && !order.getSellerReviewedStatus().equals(OrderReviewdStatus.ALL_REVIEWED)){//如果是卖家,并且未做出责任评论
				actions = new ArrayList<OrderAction>();
				if(OrderStateCode.isFail(order.getOrderStatus())){
					actions.addAll(CancelStateFSM.getStateByCode(order.getCancelStatus()).getSellerAction(clickable, order.getAgentUserId()!=null));
				}
				actions.add(OrderAction.COMMENT_ACTION);
			}else if(!isSeller && (OrderStateCode.isFail(order.getOrderStatus()) || OrderStateCode.isSuccess(order.getOrderStatus())) && !order.getBuyerReviewedStatus().equals(OrderReviewdStatus.ALL_REVIEWED)){//如果是买家,并且未做出责任评论
				actions = new ArrayList<OrderAction>();
				if(OrderStateCode.isFail(order.getOrderStatus())){
    					actions.addAll(CancelStateFSM.getStateByCode(order.getCancelStatus()).getBuyerAction(clickable, order.getAgentUserId()!=null));
				}
				actions.add(OrderAction.COMMENT_ACTION);
			}else if(clickable && order.getCancelStatus() != null && order.getCancelStatus() != 0){//在取消事务中,并且存在取消状态
				OrderState os = CancelStateFSM.getStateByCode(order.getCancelStatus());
				if(isSeller){
					actions = os.getSellerAction(clickable, order.getAgentUserId()!=null);
				}else{
					actions = os.getBuyerAction(clickable, order.getAgentUserId()!=null);
				}
			}else if(OrderStateCode.isFail(order.getOrderStatus())){//当前订单处于订单状态的失败状态 下下下策,兼容所有失败订单的状态的动作
				actions = CancelStateFSM.getStateByCode(order.getCancelStatus()).getBuyerAction(clickable, order.getAgentUserId()!=null);
			}else{//如果不在取消事务内，通过状态获取
				// The host-stock machine handles the remaining cases; an unknown code yields an
				// empty list.
				OrderState os = HostStockOrderStateFSM.getStateByCode(order.getOrderStatus());
				if(os == null){
					actions = new ArrayList<OrderAction>();
				}else{
					if(isSeller){
						actions = os.getSellerAction(inRefund, order.getAgentUserId()!=null);
					}else{
						actions = os.getBuyerAction(inRefund, order.getAgentUserId()!=null);
					}
					if(inRefund){
						// Inserted at index 0 so REFUNDING is listed first; this changes the list
						// object returned by the state.
						actions.add(0, OrderAction.REFUNDING);
					}
				}
			}
		}
		return actions;
	}
}

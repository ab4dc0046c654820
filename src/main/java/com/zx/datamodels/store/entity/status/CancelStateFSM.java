/*
 * Defines the refund and cancellation states as shared static OrderState constants, wires each
 * one's allowed actions and its expected next action in a static block, then registers them in a
 * code-to-state map. getStateByCode resolves a stored code back to its state, and transformOK
 * checks a move between two codes using only the source state's allowed transforms; the expected
 * transforms set here are read through OrderState.getExpectTransform instead.
 */
package com.zx.datamodels.store.entity.status;

import com.zx.datamodels.store.entity.OrderAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CancelStateFSM {
    
    
    /**
     * Must be declared above the static block, since static initializers run in textual order and
     * registerState writes into it.
     */
    private static final Map<Integer, OrderState> codeStateMap = new HashMap<>();
    
    
    public static final OrderState BUYER_APPLIED_STATE = new OrderState(1000, "退款中");
    public static final OrderState CANCEL_SUCCESS_STATE = new OrderState(4000, "退款成功");
    public static final OrderState SELLER_REJECT_STATE = new OrderState(2000, "卖方驳回");
    public static final OrderState REFUND_FAILED_STATE = new OrderState(5000, "退款失败");
    public static final OrderState CANCELED_BY_SYSTEM_STATE = new OrderState(3000, "系统撤销");
    public static final OrderState BUYER_CANCELED_STATE = new OrderState(6000, "已撤销");

    public static final OrderState BUYER_APPLY_CANCEL_STATE = new OrderState(1001, "已申请撤单");

    public static final OrderState SELLER_REJECT_CANCEL_STATE = new OrderState(2001, "撤销申请被驳回");
    
    
    static {
        BUYER_APPLIED_STATE.addAllowedTransform(OrderAction.HANLE_APPLY_OF_REFUND, null);
        BUYER_APPLIED_STATE.addAllowedTransform(OrderAction.BUYER_CANCEL_REFUND, null);
        BUYER_APPLIED_STATE.addAllowedTransform(OrderAction.AGENT_SEE_BUYER_APPLY_REFUND, null);
        // Expected transforms record the intended next action and target, but transformOK never
        // reads them, so transformOK(1000, 4000) returns false even though this entry points to
        // 4000.
        BUYER_APPLIED_STATE.setExpectTransform(OrderAction.SELLER_CONFIRM_CANCEL, CANCEL_SUCCESS_STATE);

        CANCEL_SUCCESS_STATE.addAllowedTransform(OrderAction.REFUND_SUCCESS, null);
        CANCEL_SUCCESS_STATE.setExpectTransform(OrderAction.ORDER_FAIL, null);

        SELLER_REJECT_STATE.addAllowedTransform(OrderAction.REJECTED_APPLY_OF_CASH, null);
        // This is the only allowed transform in this class with a non-null target, so
        // transformOK(2000, 2000) is the one pair of registered codes for which transformOK
        // returns true.
        SELLER_REJECT_STATE.addAllowedTransform(OrderAction.CHECK_REFUND_REJECT_REASON, SELLER_REJECT_STATE); // 自转化表示查看后还是维持当前状态
        SELLER_REJECT_STATE.addAllowedTransform(OrderAction.AGENT_SEE_REJECTED_REFUND_APPLY, null);
        SELLER_REJECT_STATE.setExpectTransform(OrderAction.ORDER_FAIL, null);
      
        BUYER_APPLY_CANCEL_STATE.addAllowedTransform(OrderAction.AGENT_SEE_BUYER_APPLIED_CANCEL_ACTION, null);
        BUYER_APPLY_CANCEL_STATE.addAllowedTransform(OrderAction.BUYER_CANCEL_CANCEL, null);
        BUYER_APPLY_CANCEL_STATE.addAllowedTransform(OrderAction.HANDEL_APPLY_OF_CANCEL, null);
        BUYER_APPLY_CANCEL_STATE.setExpectTransform(OrderAction.SELLER_CONFIRM_CANCEL, CANCEL_SUCCESS_STATE);

        BUYER_CANCELED_STATE.addAllowedTransform(OrderAction.FAILED_DUE_BUYER_CANCEL_ACTION, null);
        BUYER_CANCELED_STATE.setExpectTransform(OrderAction.ORDER_FAIL, null);

        SELLER_REJECT_CANCEL_STATE.addAllowedTransform(OrderAction.SELLER_REJECT_CANCEl_APPLY_DESC, null);
        SELLER_REJECT_CANCEL_STATE.addAllowedTransform(OrderAction.BUYER_CHECK_CANCEL_REJECTION_REASON, null);
        SELLER_REJECT_CANCEL_STATE.setExpectTransform(OrderAction.BUYER_REVOKE_APPLICATION_ACTION, BUYER_APPLY_CANCEL_STATE);

        // REFUND_FAILED_STATE gets no expected transform, so getExpectTransform returns null for
        // code 5000.
        REFUND_FAILED_STATE.addAllowedTransform(OrderAction.GOTO_ORDER_DETAIL, null);

        CANCELED_BY_SYSTEM_STATE.addAllowedTransform(OrderAction.ALREADY_CANCELED, null);
        CANCELED_BY_SYSTEM_STATE.setExpectTransform(OrderAction.ORDER_FAIL, null);

        // The literal keys must equal the codes passed to the constructors above, because
        // transformOK looks up by key and then compares getStateCode(); registering the same key
        // twice would silently replace the earlier state.
        registerState(1000, BUYER_APPLIED_STATE);
        registerState(4000, CANCEL_SUCCESS_STATE);
        registerState(2000, SELLER_REJECT_STATE);
        registerState(5000, REFUND_FAILED_STATE);

        registerState(3000, CANCELED_BY_SYSTEM_STATE);
        registerState(6000, BUYER_CANCELED_STATE);
        registerState(1001, BUYER_APPLY_CANCEL_STATE);
        registerState(2001, SELLER_REJECT_CANCEL_STATE);
    }

    private static final void registerState(Integer stateCode, OrderState state) {
        codeStateMap.put(stateCode, state);
    }

    /**
     * 根据代码取得状态
     */
    public static OrderState getStateByCode(Integer stateCode) {
        return codeStateMap.get(stateCode);
    }
    

    /**
     * 根据当前状态识别是否可以转变为指定的目标状态
     * @param fromState 当前状态编码
     * @param toState 目标状态编码
     */
    public static boolean transformOK(Integer fromState, Integer toState) {
        OrderState fState = getStateByCode(fromState);
        OrderState tState = getStateByCode(toState);

        // A null code or one that was never registered yields a null state from the map, so the
        // method answers false instead of throwing.
        if (fState == null || tState == null) {
            return false;
        }

        List<StateTransformation> allowedActions = fState.getAllowedTransform();
        if (allowedActions == null || allowedActions.isEmpty()) {
            return false;
        }

        boolean found = false;
        for (StateTransformation transform : allowedActions) {
            if (transform.getTargetState() != null && transform.getTargetState().getStateCode() == toState) {
                found = true;
                break;
            }
        }
        return found;
    }
}

/*
 * Models an order lifecycle as shared static OrderState constants whose allowed transforms name
 * real target states, forming a path from 1000 or 1001 to 2000, then 2001, 3000 and finally 7000.
 * A static block wires each state's allowed and expected transforms and registers every state by
 * code; getStateByCode and transformOK then read that table. States 1000 through 7000 each have an
 * allowed transform pointing back at themselves, so transformOK(x, x) is true for them, while 6001
 * and 6003 have only null-target transforms and are never a target, so no transformOK call into or
 * out of them succeeds.
 */
package com.zx.datamodels.store.entity.status;

import com.zx.datamodels.store.entity.OrderAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostStockOrderStateFSM {

    /**
     * Declared first so the map exists before the static block calls registerState.
     */
    private static final Map<Integer, OrderState> codeStateMap = new HashMap<>();
    
    
    public static final OrderState NOT_PAIED_STATE = new OrderState(1000, "待付款");
    /**
     * Shares its display name with 1000 but is a separate code with its own transforms; lookups
     * and transformOK go by code only, never by name.
     */
    public static final OrderState WAITING_SELLER_CONFIRM_PAIED_STATE = new OrderState(1001, "待付款");
    public static final OrderState PAIED_STATE = new OrderState(2000, "待托管");
    public static final OrderState PAIED_BUYER_UPLOADED_STATE = new OrderState(2001, "待托管");
    public static final OrderState DELIVERED_STATE = new OrderState(3000, "待确认");
    public static final OrderState SUCCESS_STATE = new OrderState(7000, "交易成功");
    public static final OrderState FAIL_DUE_TO_BUYER_CANCEL_STATE = new OrderState(6001, "交易失败");
    public static final OrderState FAIL_DUE_TO_SYSTEM_CANCEL_STATE = new OrderState(6003, "交易失败");
    
    static {
        NOT_PAIED_STATE.addAllowedTransform(OrderAction.WAITING_PAY, NOT_PAIED_STATE);
        NOT_PAIED_STATE.addAllowedTransform(OrderAction.PAY_BY_YOUBIQUAN_GRANTEE_ACTION, PAIED_STATE);
        // Each expected transform here repeats one allowed transform, naming the main step
        // forward; getExpectTransform returns it because it is the first and only expected entry.
        NOT_PAIED_STATE.setExpectTransform(OrderAction.PAY_BY_YOUBIQUAN_GRANTEE_ACTION, PAIED_STATE);

        WAITING_SELLER_CONFIRM_PAIED_STATE.addAllowedTransform(OrderAction.WAITING_RECEIPT, WAITING_SELLER_CONFIRM_PAIED_STATE);
        WAITING_SELLER_CONFIRM_PAIED_STATE.addAllowedTransform(OrderAction.CONFIRM_RECEIPT, PAIED_STATE);
        WAITING_SELLER_CONFIRM_PAIED_STATE.setExpectTransform(OrderAction.CONFIRM_RECEIPT, PAIED_STATE);

        PAIED_STATE.addAllowedTransform(OrderAction.BUYER_CANCEL_PAIED_ACTION, PAIED_STATE);
        PAIED_STATE.addAllowedTransform(OrderAction.BUYER_UPLOAD_MATERIAL_ACTION, PAIED_BUYER_UPLOADED_STATE);
        PAIED_STATE.addAllowedTransform(OrderAction.SELLER_WAIT_BUYER_UPLOAD_ACTION, PAIED_STATE);
        PAIED_STATE.setExpectTransform(OrderAction.BUYER_UPLOAD_MATERIAL_ACTION, PAIED_BUYER_UPLOADED_STATE);

        PAIED_BUYER_UPLOADED_STATE.addAllowedTransform(OrderAction.WAIT_DELIVERY, PAIED_BUYER_UPLOADED_STATE);
        PAIED_BUYER_UPLOADED_STATE.addAllowedTransform(OrderAction.BUYER_CANCEL_PAIED_ACTION, PAIED_BUYER_UPLOADED_STATE);
        PAIED_BUYER_UPLOADED_STATE.addAllowedTransform(OrderAction.SELLER_UPLOAD_BAOTUO_RESULT_ACTION, DELIVERED_STATE);
        PAIED_BUYER_UPLOADED_STATE.setExpectTransform(OrderAction.SELLER_UPLOAD_BAOTUO_RESULT_ACTION, DELIVERED_STATE);

        DELIVERED_STATE.addAllowedTransform(OrderAction.WAITING_CONFIRM, DELIVERED_STATE);
        DELIVERED_STATE.addAllowedTransform(OrderAction.BUYER_CANCEL_PAIED_ACTION, DELIVERED_STATE);
        DELIVERED_STATE.addAllowedTransform(OrderAction.BUYER_CONFIRM_SUCCESS, SUCCESS_STATE);
        DELIVERED_STATE.setExpectTransform(OrderAction.BUYER_CONFIRM_SUCCESS, SUCCESS_STATE);

        SUCCESS_STATE.addAllowedTransform(OrderAction.ORDER_SUCCESS, SUCCESS_STATE);
        // The expected action targets null while the allowed one targets this state, so
        // getExpectTransform yields a transformation with no next state.
        SUCCESS_STATE.setExpectTransform(OrderAction.ORDER_SUCCESS, null);

        FAIL_DUE_TO_BUYER_CANCEL_STATE.addAllowedTransform(OrderAction.ORDER_FAIL, null);
        FAIL_DUE_TO_BUYER_CANCEL_STATE.setExpectTransform(OrderAction.ORDER_FAIL, null);

        FAIL_DUE_TO_SYSTEM_CANCEL_STATE.addAllowedTransform(OrderAction.ALREADY_CANCELED, null);
        FAIL_DUE_TO_SYSTEM_CANCEL_STATE.setExpectTransform(OrderAction.ORDER_FAIL, null);

        registerState(1000, NOT_PAIED_STATE);
        registerState(2000, PAIED_STATE);
        registerState(2001, PAIED_BUYER_UPLOADED_STATE);
        registerState(3000, DELIVERED_STATE);
        registerState(7000, SUCCESS_STATE);
        registerState(6001, FAIL_DUE_TO_BUYER_CANCEL_STATE);
        registerState(1001, WAITING_SELLER_CONFIRM_PAIED_STATE);
        registerState(6003, FAIL_DUE_TO_SYSTEM_CANCEL_STATE);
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
        // Example: transformOK(1000, 2000) finds an allowed transform targeting 2000 and returns
        // true, while transformOK(2000, 3000) returns false because the allowed targets of 2000
        // are only 2000 and 2001.
        OrderState fState = getStateByCode(fromState);
        OrderState tState = getStateByCode(toState);

        if (fState == null || tState == null) {
            return false;
        }

        List<StateTransformation> allowedActions = fState.getAllowedTransform();
        if (allowedActions == null || allowedActions.isEmpty()) {
            return false;
        }

        boolean found = false;
        for (StateTransformation transform : allowedActions) {
            // The null check must come first, since calling getStateCode() on a null target would
            // throw a NullPointerException; toState is unboxed, so codes match by value.
            if (transform.getTargetState() != null && transform.getTargetState().getStateCode() == toState) {
                found = true;
                break;
            }
        }
        return found;
    }

}

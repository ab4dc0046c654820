/*
 * Defines the order states of one trading flow as shared OrderState constants, each with an
 * integer code and a display label, and wires them into a state machine in the static initializer
 * at class load. Each state gets a list of allowed action-to-target transforms plus an expected
 * transform, and every state is then entered into a code-keyed map. Callers holding only stored
 * codes use getStateByCode to resolve them and transformOK to ask whether one code can lead to
 * another. The map is only read after the static block has filled it.
 */
package com.zx.datamodels.store.entity.status;

import com.zx.datamodels.store.entity.OrderAction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IxdaFenOrderStateFSM {

    /**
     * Filled only by registerState from the static block; it is declared above the constants and
     * the block, so static initialization in textual order creates it before any registration
     * runs.
     */
    private final static Map<Integer, OrderState> codeStateMap = new HashMap<Integer, OrderState>();

    public static final OrderState NOT_PAIED_STATE = new OrderState(1000, "待付款");

    public static final OrderState PAIED_STATE = new OrderState(2000, "待发货");

    /**
     * Shares its label with PAIED_STATE but has its own code 2003, so code lookups and transformOK
     * keep the two apart.
     */
    public static final OrderState WAIT_FOR_DELIVERY_STATE = new OrderState(2003, "待发货");

    public static final OrderState DELIVERED_STATE = new OrderState(3000, "待收货");

    /**
     * 买家已验货，待卖家确认
     */
    public static final OrderState BUYER_CHECKED_STATE = new OrderState(4002, "待确认");

    /**
     * 代理已确认，待买方确认收货
     */
    public static final OrderState AGENT_CHECKED_DELIVERY = new OrderState(4001, "待确认");

    public static final OrderState SUCCESS_STATE = new OrderState(7000, "交易成功");

    /**
     * 买方取消订单
     */
    public static final OrderState FAIL_DUE_TO_BUYER_CANCEL_STATE = new OrderState(6001, "交易失败");

    /**
     * 验货结果被卖方驳回
     */
    public static final OrderState CHECK_RESULT_REJECT_BY_SELLER_STATE  = new OrderState(4003, "验货被驳回");

    /**
     * No transform below targets it, so transformOK(x, 6003) is false for every x, though
     * getStateByCode(6003) still resolves it.
     */
    public static final OrderState FAIL_DUE_TO_SYSTEM_CANCEL_STATE = new OrderState(6003, "交易失败");

    /**
     * 代理确认无误，待买方确认收货
     */
    public static final OrderState AGENT_CHECKED_DELIVERY_STATE = new OrderState(4001, "待确认");

    /**
     * 买方在付款前取消订单，已撤销
     */
    public static final OrderState FAILED_DUE_BUYER_CANCEL_STATE = new OrderState(6005, "已撤销");

    /**
     * 由于卖方发布的订单中商品不合格，订单作废
     */
    public static final OrderState FAILED_DUE_GOODS_NOT_QUANLIFIED = new OrderState(6004, "订单失败");

    /**
     * 买方已上传支付凭证
     */
    public static final OrderState BUYER_UPLOADED_PAY_PROOF_STATE = new OrderState(1003, "支付待审核");

    static {

        // Each addAllowedTransform pairs an action with the state it leads to; a target equal to
        // the source records an action that leaves the state unchanged, and a null target records
        // an action that transformOK never counts. setExpectTransform is a separate call naming
        // one action and target.
        NOT_PAIED_STATE.addAllowedTransform(OrderAction.BUYER_CANCEL_ACTION, FAILED_DUE_BUYER_CANCEL_STATE);
        NOT_PAIED_STATE.addAllowedTransform(OrderAction.WAITING_PAY, NOT_PAIED_STATE);
        NOT_PAIED_STATE.addAllowedTransform(OrderAction.PAY_BY_YOUBIQUAN_GRANTEE_ACTION, PAIED_STATE);
        //代理等待付款
        NOT_PAIED_STATE.addAllowedTransform(OrderAction.AGENT_SEE_WAITING_PAY, NOT_PAIED_STATE);
        NOT_PAIED_STATE.setExpectTransform(OrderAction.PAY_BY_YOUBIQUAN_GRANTEE_ACTION, PAIED_STATE);


        BUYER_UPLOADED_PAY_PROOF_STATE.addAllowedTransform(OrderAction.BUYER_UPLOADED_PAY_PROOF_ACTION, PAIED_STATE);
        //等待付款
        BUYER_UPLOADED_PAY_PROOF_STATE.addAllowedTransform(OrderAction.WAITING_PAY, PAIED_STATE);
        //代理等待付款
        BUYER_UPLOADED_PAY_PROOF_STATE.addAllowedTransform(OrderAction.AGENT_SEE_WAITING_PAY, BUYER_UPLOADED_PAY_PROOF_STATE);
        // transformOK(1003, 2000) is true through the uploaded-proof and waiting-pay actions
        // allowed above.
        BUYER_UPLOADED_PAY_PROOF_STATE.setExpectTransform(OrderAction.YBQ_CHECK, PAIED_STATE);

        // Null target: the action is listed, but transformOK skips it, so it adds no reachable
        // code.
        PAIED_STATE.addAllowedTransform(OrderAction.BUYER_CANCEL_PAIED_ACTION, null);
        PAIED_STATE.addAllowedTransform(OrderAction.SG_WAITING_DELIVERY, PAIED_STATE);
        PAIED_STATE.addAllowedTransform(OrderAction.SG_DELIVERY_ACTION, DELIVERED_STATE);
        PAIED_STATE.addAllowedTransform(OrderAction.AGENT_SEE_WAITING_DELIVERY, PAIED_STATE);
        PAIED_STATE.setExpectTransform(OrderAction.SG_DELIVERY_ACTION, DELIVERED_STATE);

        WAIT_FOR_DELIVERY_STATE.addAllowedTransform(OrderAction.BUYER_CANCEL_ACTION, DELIVERED_STATE);
        WAIT_FOR_DELIVERY_STATE.addAllowedTransform(OrderAction.SG_DELIVERY_ACTION, DELIVERED_STATE);
        // This entry points back to PAIED_STATE, so transformOK(2003, 2000) is true.
        WAIT_FOR_DELIVERY_STATE.addAllowedTransform(OrderAction.SG_WAITING_DELIVERY, PAIED_STATE);
        WAIT_FOR_DELIVERY_STATE.addAllowedTransform(OrderAction.AGENT_SEE_WAITING_DELIVERY, WAIT_FOR_DELIVERY_STATE);
        WAIT_FOR_DELIVERY_STATE.setExpectTransform(OrderAction.SG_DELIVERY_ACTION, DELIVERED_STATE);

        // Its only transform has a null target, so transformOK from 6001 is false for every target
        // code.
        FAIL_DUE_TO_BUYER_CANCEL_STATE.addAllowedTransform(OrderAction.ORDER_FAIL, null);

        DELIVERED_STATE.addAllowedTransform(OrderAction.BUYER_CANCEL_PAIED_ACTION, null);
        DELIVERED_STATE.addAllowedTransform(OrderAction.BUYER_CHECK, BUYER_CHECKED_STATE);
        DELIVERED_STATE.addAllowedTransform(OrderAction.WAIT_FOR_BUYER_CHECK, DELIVERED_STATE);
        // The target is AGENT_CHECKED_DELIVERY, a separate object from
        // AGENT_CHECKED_DELIVERY_STATE with the same code 4001; only the latter is registered, but
        // transformOK compares codes, so transformOK(3000, 4001) is still true.
        DELIVERED_STATE.addAllowedTransform(OrderAction.AGENT_CHECK, AGENT_CHECKED_DELIVERY);
        DELIVERED_STATE.addAllowedTransform(OrderAction.BUYER_WAIT_FOR_AGENT_CHECK, DELIVERED_STATE);
        DELIVERED_STATE.addAllowedTransform(OrderAction.SELLER_WAIT_FOR_AGENT_CHECK, DELIVERED_STATE);
        DELIVERED_STATE.setExpectTransform(OrderAction.BUYER_CHECK, BUYER_CHECKED_STATE);
        DELIVERED_STATE.setExpectTransform(OrderAction.AGENT_CHECK, AGENT_CHECKED_DELIVERY_STATE);

        BUYER_CHECKED_STATE .addAllowedTransform(OrderAction.WAIT_FOR_SELLER_CONFIRM_BUYER_CHECK, BUYER_CHECKED_STATE);
        BUYER_CHECKED_STATE .addAllowedTransform(OrderAction.SELLER_CONFIRM_BUYER_CHECK, SUCCESS_STATE);
        BUYER_CHECKED_STATE .setExpectTransform(OrderAction.SELLER_CONFIRM_BUYER_CHECK, SUCCESS_STATE);

        CHECK_RESULT_REJECT_BY_SELLER_STATE.addAllowedTransform(OrderAction.BUYER_CANCEL_PAIED_ACTION, null);
        CHECK_RESULT_REJECT_BY_SELLER_STATE.addAllowedTransform(OrderAction.BUYER_CHECK, BUYER_CHECKED_STATE);
        // A rejected check can go back to DELIVERED_STATE or straight to BUYER_CHECKED_STATE, so
        // transformOK(4003, 3000) and transformOK(4003, 4002) are both true.
        CHECK_RESULT_REJECT_BY_SELLER_STATE.addAllowedTransform(OrderAction.WAIT_FOR_BUYER_CHECK_AGAIN, DELIVERED_STATE);

        FAILED_DUE_GOODS_NOT_QUANLIFIED.addAllowedTransform(OrderAction.FAILED_DUE_PRODUCT_CHECK_FAIL, null);

        AGENT_CHECKED_DELIVERY_STATE.addAllowedTransform(OrderAction.BUYER_CANCEL_PAIED_ACTION, null);
        AGENT_CHECKED_DELIVERY_STATE.addAllowedTransform(OrderAction.SELLER_WAIT_FOR_BUYER_CONFIRM, AGENT_CHECKED_DELIVERY_STATE);
        AGENT_CHECKED_DELIVERY_STATE.addAllowedTransform(OrderAction.BUYER_CONFIRM_DELIVERY, SUCCESS_STATE);
        AGENT_CHECKED_DELIVERY_STATE.addAllowedTransform(OrderAction.AGENT_SEE_SELLER_WAIT_FOR_BUYER_CONFIRM, null);
        AGENT_CHECKED_DELIVERY_STATE.setExpectTransform(OrderAction.BUYER_CONFIRM_DELIVERY, SUCCESS_STATE);

        // The self-loop makes transformOK(7000, 7000) true; no transform added here leads from
        // success to any other code.
        SUCCESS_STATE.addAllowedTransform(OrderAction.ORDER_SUCCESS, SUCCESS_STATE);
        SUCCESS_STATE.setExpectTransform(OrderAction.ORDER_SUCCESS, null);

        // The map holds one entry per code, so a second put for the same code replaces the first,
        // as with SUCCESS_STATE registered twice, and getStateByCode(4001) yields
        // AGENT_CHECKED_DELIVERY_STATE.
        registerState(NOT_PAIED_STATE.getStateCode(), NOT_PAIED_STATE);
        registerState(PAIED_STATE.getStateCode(), PAIED_STATE);
        registerState(DELIVERED_STATE.getStateCode(), DELIVERED_STATE);
        registerState(SUCCESS_STATE.getStateCode(), SUCCESS_STATE);
        registerState(FAIL_DUE_TO_BUYER_CANCEL_STATE.getStateCode(), FAIL_DUE_TO_BUYER_CANCEL_STATE);
        registerState(FAIL_DUE_TO_SYSTEM_CANCEL_STATE.getStateCode(), FAIL_DUE_TO_SYSTEM_CANCEL_STATE);
        registerState(BUYER_CHECKED_STATE.getStateCode(), BUYER_CHECKED_STATE);
        registerState(CHECK_RESULT_REJECT_BY_SELLER_STATE.getStateCode(), CHECK_RESULT_REJECT_BY_SELLER_STATE);
        registerState(AGENT_CHECKED_DELIVERY_STATE.getStateCode(), AGENT_CHECKED_DELIVERY_STATE);
        registerState(SUCCESS_STATE.getStateCode(), SUCCESS_STATE);
        registerState(FAILED_DUE_BUYER_CANCEL_STATE.getStateCode(), FAILED_DUE_BUYER_CANCEL_STATE);
        registerState(WAIT_FOR_DELIVERY_STATE.getStateCode(), WAIT_FOR_DELIVERY_STATE);
        registerState(BUYER_UPLOADED_PAY_PROOF_STATE.getStateCode(), BUYER_UPLOADED_PAY_PROOF_STATE);
        registerState(FAILED_DUE_GOODS_NOT_QUANLIFIED.getStateCode(), FAILED_DUE_GOODS_NOT_QUANLIFIED);
    }

    private static final void registerState(Integer stateCode, OrderState state) {

        codeStateMap.put(stateCode, state);
    }

    public static OrderState getStateByCode(Integer stateCode) {

        return codeStateMap.get(stateCode);
    }

    /**
     * Returns true when some allowed transform of the from state targets a state whose code equals
     * to; the action is not checked. Example: transformOK(2000, 3000) finds SG_DELIVERY_ACTION
     * leading to DELIVERED_STATE and returns true, while transformOK(2000, 1000) finds no match
     * and returns false.
     */
    public static boolean transformOK(Integer from, Integer to) {

        OrderState fromState = getStateByCode(from);
        OrderState toState = getStateByCode(to);
        // An unknown or null code on either side gives false; this check also guarantees to is
        // non-null before to.intValue() below.
        if(fromState != null && toState != null ) {
            List<StateTransformation> trs = fromState.getAllowedTransform();
            if(trs != null && !trs.isEmpty()) {
                Iterator<StateTransformation> iterator = trs.iterator();
                while(iterator.hasNext()) {
                    StateTransformation tr = iterator.next();
                    if(tr.getTargetState() != null && tr.getTargetState().getStateCode() == to.intValue()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

}

/*
 * Holds the two arbitration states as shared static OrderState constants, gives each a set of
 * allowed actions, and indexes both by state code in a static map when the class loads. Callers
 * resolve a stored code with getStateByCode, and transformOK decides whether one registered code
 * may move to another by scanning the allowed transforms of the source state.
 */
package com.zx.datamodels.store.entity.status;

import com.zx.datamodels.store.entity.OrderAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArbitrationStateFSM {
    
    
    /**
     * Declared above the state constants and the static block, because static initializers run top
     * to bottom and registerState writes into this map; declared later, it would still be null
     * when the static block runs.
     */
    private static final Map<Integer, OrderState> codeStateMap = new HashMap<>();
    
    
    public static final OrderState BUYER_APPLIED_ARBITRATION_STATE = new OrderState(1, "仲裁中");
    public static final OrderState SELLER_APPLIED_ARBITRATION_STATE = new OrderState(2, "仲裁中");
    static {
        BUYER_APPLIED_ARBITRATION_STATE.addAllowedTransform(OrderAction.BUYER_APPLIED_ARBITRITION, null);
        BUYER_APPLIED_ARBITRATION_STATE.addAllowedTransform(OrderAction.SELLER_SEE_ARBITRATION, null);
        BUYER_APPLIED_ARBITRATION_STATE.addAllowedTransform(OrderAction.AGENT_SEE_ARBITRATION, null);

        SELLER_APPLIED_ARBITRATION_STATE.addAllowedTransform(OrderAction.SELLER_APPLIED_ARBITRITION, null);
        SELLER_APPLIED_ARBITRATION_STATE.addAllowedTransform(OrderAction.BUYER_SEE_ARBITRATION, null);
        SELLER_APPLIED_ARBITRATION_STATE.addAllowedTransform(OrderAction.AGENT_SEE_ARBITRATION, null);
        // Keys come from each state's own getStateCode(), so the map key and the code that
        // transformOK compares can never disagree.
        registerState(BUYER_APPLIED_ARBITRATION_STATE.getStateCode(), BUYER_APPLIED_ARBITRATION_STATE);
        registerState(SELLER_APPLIED_ARBITRATION_STATE.getStateCode(), SELLER_APPLIED_ARBITRATION_STATE);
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

        if (fState == null || tState == null) {
            return false;
        }

        List<StateTransformation> allowedActions = fState.getAllowedTransform();
        if (allowedActions == null || allowedActions.isEmpty()) {
            return false;
        }

        boolean found = false;
        for (StateTransformation transform : allowedActions) {
            // Entries with a null target are skipped before the comparison, so only transforms
            // registered with a concrete target state can make this return true; toState is
            // unboxed here, so the match is by value.
            if (transform.getTargetState() != null && transform.getTargetState().getStateCode() == toState) {
                found = true;
                break;
            }
        }
        return found;
    }
}

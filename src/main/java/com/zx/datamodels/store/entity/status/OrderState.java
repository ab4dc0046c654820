/*
 * Represents one order state as a code, a display name and two lists of StateTransformation
 * entries: allowed transforms, listing the actions that may be taken in this state, and expected
 * transforms, marking the intended next step. The FSM classes fill these lists once through
 * addAllowedTransform and setExpectTransform and then read them back: transformOK scans the
 * allowed list, getExpectTransform picks an expected entry, and getBuyerAction, getSellerAction
 * and getAgentAction filter the allowed list by the action's operator role, refund applicability
 * and agent flag.
 */
package com.zx.datamodels.store.entity.status;

import com.zx.datamodels.store.entity.OrderAction;

import java.util.ArrayList;
import java.util.List;

public class OrderState {
    private int stateCode;
    private String stateName;
    /**
     * Both lists start empty; setExpectTransform appends without a null check, while the allowed
     * list can be swapped out through setAllowedTransform, which is why addAllowedTransform guards
     * against null.
     */
    private List<StateTransformation> expectTransform = new ArrayList();
    private List<StateTransformation> allowedTransform = new ArrayList();

    public OrderState(int stateCode, String stateName) {
        this.stateCode = stateCode;
        this.stateName = stateName;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    // operator role codes: 0 = system, 1 = buyer, 2 = seller, 4 = agent
    public StateTransformation getExpectTransform(Boolean applicableForAgent) {
        for (StateTransformation st : expectTransform) {
            if (Boolean.TRUE.equals(applicableForAgent)
                    && st.getAction().getOperatorRole() == 4) {
                return st;
            }
        }
        return expectTransform.isEmpty() ? null : expectTransform.get(0);
    }

    /**
     * Appends rather than replaces, so each call adds another candidate, and the earliest one wins
     * the fallback in getExpectTransform.
     */
    public void setExpectTransform(StateTransformation expectTransform) {
        this.expectTransform.add(expectTransform);
    }

    /**
     * Returns the internal list itself, so changes made through it alter this state's transitions
     * for every holder of the shared constant.
     */
    public List<StateTransformation> getAllowedTransform() {
        return allowedTransform;
    }

    public void setAllowedTransform(List<StateTransformation> allowedTransform) {
        this.allowedTransform = allowedTransform;
    }
    
    public void setExpectTransform(OrderAction action, OrderState nextState) {
        StateTransformation st = new StateTransformation();
        st.setAction(action);
        st.setTargetState(nextState);
        this.expectTransform.add(st);
    }
    
    public void addAllowedTransform(OrderAction action, OrderState targetState) {
        if (this.allowedTransform == null) {
            this.allowedTransform = new ArrayList<>();
        }

        StateTransformation st = new StateTransformation();
        st.setAction(action);
        st.setTargetState(targetState);
        this.allowedTransform.add(st);
    }

    /**
     * Keeps actions whose operator role is 0 or 1, in insertion order and including duplicates.
     * When isRefundAction is true, only actions with isApplicable4Refund pass. The agent filter
     * applies only when both applicableForAgent and the action's getApplicable4Agent are non-null,
     * and then requires them to be equal; if either is null the action is kept. Example:
     * applicableForAgent false drops an action flagged TRUE but keeps one flagged null.
     */
    public List<OrderAction> getBuyerAction(boolean isRefundAction, Boolean applicableForAgent) {
        List<OrderAction> availableBuyerAction = new ArrayList();

        for (StateTransformation transform : allowedTransform) {
            if (transform.getAction().getOperatorRole() != 0
                    && transform.getAction().getOperatorRole() != 1) {
                continue;
            }
            if (isRefundAction) {
                if (isRefundAction && transform.getAction().isApplicable4Refund()) {
                    if (applicableForAgent != null && (transform.getAction().getApplicable4Agent() != null)) {
                        if (applicableForAgent.equals(transform.getAction().getApplicable4Agent())) {
                            availableBuyerAction.add(transform.getAction());
                        }
                    }
                    else{
                        availableBuyerAction.add(transform.getAction());
                    }
                }
            } else {
                if (applicableForAgent != null && (transform.getAction().getApplicable4Agent() != null)) {
                        if (applicableForAgent.equals(transform.getAction().getApplicable4Agent())) {
                            availableBuyerAction.add(transform.getAction());
                        }
                    } else {
                    availableBuyerAction.add(transform.getAction());
                }
            }
        }

        return availableBuyerAction;
    }
    
    /**
     * Same filtering as getBuyerAction, but for operator roles 0 and 2.
     */
    public List<OrderAction> getSellerAction(boolean isRefundAction, Boolean applicableForAgent) {
        List<OrderAction> availableSellerAction = new ArrayList();

        for (StateTransformation transform : allowedTransform) {
            if (transform.getAction().getOperatorRole() != 0
                    && transform.getAction().getOperatorRole() != 2) {
                continue;
            }
            if (isRefundAction) {
                if (isRefundAction && transform.getAction().isApplicable4Refund()) {
                    if (applicableForAgent != null && (transform.getAction().getApplicable4Agent() != null)) {
                        if (applicableForAgent.equals(transform.getAction().getApplicable4Agent())) {
                            availableSellerAction.add(transform.getAction());
                        }
                    }
                    else{
                        availableSellerAction.add(transform.getAction());
                    }
                }
            } else {
                if (applicableForAgent != null && (transform.getAction().getApplicable4Agent() != null)) {
                        if (applicableForAgent.equals(transform.getAction().getApplicable4Agent())) {
                            availableSellerAction.add(transform.getAction());
                        }
                    } else {
                    availableSellerAction.add(transform.getAction());
                }
            }
        }

        return availableSellerAction;
    }

    /**
     * Keeps actions of operator role 0 or 4, restricted to refund-applicable ones when
     * isRefundAction is true, with no agent-flag filter; each call builds a new list.
     */
    public List<OrderAction> getAgentAction(boolean isRefundAction) {
        List<OrderAction> availableAgentAction = new ArrayList();

        for (StateTransformation transform : allowedTransform) {
            if (transform.getAction().getOperatorRole() != 0
                    && transform.getAction().getOperatorRole() != 4) {
                continue;
            }
            if (isRefundAction) {
                if (isRefundAction && transform.getAction().isApplicable4Refund()) {
                    availableAgentAction.add(transform.getAction());
                }
            } else {
                availableAgentAction.add(transform.getAction());
            }
        }

        return availableAgentAction;
    }

}

/*
 * Serializable pair linking an OrderAction to the target OrderState it leads to. The class holds
 * one such pairing and checks nothing, and OrderState comes from this same package, so it needs no
 * import.
 */
package com.zx.datamodels.store.entity.status;

import com.zx.datamodels.store.entity.OrderAction;

import java.io.Serializable;

public class StateTransformation implements Serializable {

	private static final long serialVersionUID = 290766906496124462L;

	private OrderAction action;
	private OrderState targetState;

	public OrderAction getAction() {
		return action;
	}

	public void setAction(OrderAction action) {
		this.action = action;
	}

	public OrderState getTargetState() {
		return targetState;
	}

	public void setTargetState(OrderState targetState) {
		this.targetState = targetState;
	}
}

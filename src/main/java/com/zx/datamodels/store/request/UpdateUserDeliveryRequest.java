/*
 * Wraps one UserDelivery for an update, and declares no validate override, so any checks come from
 * Request alone.
 */
package com.zx.datamodels.store.request;

import com.zx.datamodels.common.request.Request;
import com.zx.datamodels.store.entity.UserDelivery;

public class UpdateUserDeliveryRequest extends Request {

	private static final long serialVersionUID = -7546048151140467510L;

	private UserDelivery userDelivery;

	public UserDelivery getUserDelivery() {
		return userDelivery;
	}

	public void setUserDelivery(UserDelivery userDelivery) {
		this.userDelivery = userDelivery;
	}

}

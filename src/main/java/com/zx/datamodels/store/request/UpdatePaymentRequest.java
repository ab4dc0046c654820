/*
 * Request subclass carrying a single Payment object to update; every other field comes from
 * Request.
 */
package com.zx.datamodels.store.request;

import com.zx.datamodels.common.request.Request;
import com.zx.datamodels.store.entity.Payment;

public class UpdatePaymentRequest extends Request {

	private static final long serialVersionUID = 63087103797693431L;

	private Payment payment;

	public Payment getPayment() {
		return payment;
	}

	public void setPayment(Payment payment) {
		this.payment = payment;
	}
}

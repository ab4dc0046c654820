/*
 * Carries a merchant, its identification and its payment accounts on top of VCodeCheckRequest.
 * validate returns null when the data meets the rules for the identification's service, and
 * otherwise the message for the first failed rule. Which fields are required depends on whether
 * the service is HOST_STOCK_SERVICE.
 */
package com.zx.datamodels.store.request;

import com.zx.datamodels.store.entity.Identification;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.Payment;
import com.zx.datamodels.user.request.VCodeCheckRequest;
import com.zx.datamodels.utils.StringUtils;

import java.util.List;

public class MerchantIdentificationRequest extends VCodeCheckRequest {

	private static final long serialVersionUID = 7752077219329343940L;

	private Identification identification;
	private Merchant merchant;
	private List<Payment> payments;

	public List<Payment> getPayments() {
		return payments;
	}

	public void setPayments(List<Payment> payments) {
		this.payments = payments;
	}

	public Identification getIdentification() {
		return identification;
	}

	public void setIdentification(Identification identification) {
		this.identification = identification;
	}

	public Merchant getMerchant() {
		return merchant;
	}

	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}

	@Override
	public String validate() {
		if (merchant == null) {
			return "上传的Merchant信息为空";
		}
		if (identification == null) {
			return "上传的Identification信息为空";
		}
		// The constant sits on the left, so a null service goes to the else branch instead of
		// throwing.
		if (Identification.Service.HOST_STOCK_SERVICE.equals(identification.getIdentifyService())) {
			if (payments == null || payments.isEmpty()) {
				return "必须添加支付信息";
			}
			// Every payment must have a non-empty card number; the loop returns on the first
			// payment without one.
			for (Payment payment : payments) {
				if (!StringUtils.isEmpty(payment.getCardNumber())) {
					continue;
				}
				return "支付账号不能为空";
			}
			// This branch requires the id card as well as name and mobile; the other branch
			// requires only name and mobile.
			if (StringUtils.isEmpty(merchant.getMerchantName()) || StringUtils.isEmpty(merchant.getMerchantIdCard())
					|| StringUtils.isEmpty(merchant.getMerchantMobile())) {
				return "请输入完整的认证信息, 包括姓名，身份证信息，电话";
			}
		} else {
			if (StringUtils.isEmpty(merchant.getMerchantName()) || StringUtils.isEmpty(merchant.getMerchantMobile())) {
				return "请输入完整的认证信息, 包括姓名，身份证信息，电话";
			}
			// identifyUserId is required only for these two identify types; other types pass
			// without it.
			if (Identification.IdentifyType.FROM_YICHEN.equals(identification.getIdentifyType())
					|| Identification.IdentifyType.FROM_HU_DONG.equals(identification.getIdentifyType())) {
				if (identification.getIdentifyUserId() == null) {
					return "缺少identifyUserId";
				}
			}
		}
		return null;
	}

}

/*
 * Carries a merchant's price quotes together with option items and the delivery and payment
 * configuration ids for buyer, agent and seller. validate looks only at the quote list, so options
 * and the five ids are never checked. It returns null when every quote passes, and otherwise
 * returns the message for the first failure it meets.
 */
package com.zx.datamodels.store.request;

import com.zx.datamodels.goods.bean.entity.GoodsOptionItem;
import com.zx.datamodels.store.entity.ProductAvailability;
import com.zx.datamodels.store.query.MerchantRequest;

import java.util.Date;
import java.util.List;

public class HostProductPricesRequest extends MerchantRequest {

	private static final long serialVersionUID = -4413271564103421385L;

	private List<ProductAvailability> availabilities;
	private List<GoodsOptionItem> options;

	// 购买者交易流转方式
	private Long buyDeliveryId;
	// 代理商交易流转方式
	private Long agentDeliveryId;
	// 发布者交易流转方式
	private Long sellerDeliveryId;
	// 购买者收款配置
	private Long buyerPaymentId;
	// 发布者收款配置
	private Long sellerPaymentId;

	public List<ProductAvailability> getAvailabilities() {
		return availabilities;
	}

	public void setAvailabilities(List<ProductAvailability> availabilities) {
		this.availabilities = availabilities;
	}

	@Override
	public String validate() {
		// A null or empty list fails here, before any quote is looked at.
		if(availabilities == null || availabilities.isEmpty()){
			return "请求的数据不对, 不存在报价";
		}
		// Quotes are checked in list order, and each quote in the order price, quantity, date; the
		// first failing check returns at once. For example, if the first quote is fine and the
		// second has quantity 0, the quantity message is returned.
		for (ProductAvailability avai : availabilities) {
			// Zero counts as invalid: a price of 0 is rejected along with null and negative
			// prices.
			if(avai.getProductPrice() == null || avai.getProductPrice() <= 0){
				return "您必须提供价格，并且价格不能小于0元";
			} else if(!(avai.getQuantity() != null && avai.getQuantity() > 0)){
				return "发布的数量必须要大于0";
			} else if(!(avai.getDateAvailable() != null && avai.getDateAvailable().compareTo(new Date()) >= 0)){
				return "请输入正确的报价有效期，该日期必须在当前时间之后";
			}
		}
		return null;
	}

	public List<GoodsOptionItem> getOptions() {
		return options;
	}

	public void setOptions(List<GoodsOptionItem> options) {
		this.options = options;
	}

	public Long getBuyDeliveryId() {
		return buyDeliveryId;
	}

	public void setBuyDeliveryId(Long buyDeliveryId) {
		this.buyDeliveryId = buyDeliveryId;
	}

	public Long getAgentDeliveryId() {
		return agentDeliveryId;
	}

	public void setAgentDeliveryId(Long agentDeliveryId) {
		this.agentDeliveryId = agentDeliveryId;
	}

	public Long getSellerDeliveryId() {
		return sellerDeliveryId;
	}

	public void setSellerDeliveryId(Long sellerDeliveryId) {
		this.sellerDeliveryId = sellerDeliveryId;
	}

	public Long getBuyerPaymentId() {
		return buyerPaymentId;
	}

	public void setBuyerPaymentId(Long buyerPaymentId) {
		this.buyerPaymentId = buyerPaymentId;
	}

	public Long getSellerPaymentId() {
		return sellerPaymentId;
	}

	public void setSellerPaymentId(Long sellerPaymentId) {
		this.sellerPaymentId = sellerPaymentId;
	}

}

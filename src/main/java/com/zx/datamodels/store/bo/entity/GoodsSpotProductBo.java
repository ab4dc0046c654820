/*
 * Bundles one spot-goods transaction: the product, separate delivery records for buyer, agent and
 * seller, the agent merchant, and the buyer and seller payments. It is a plain mutable holder.
 * Fields stay null until set, and nothing checks that they are consistent with each other.
 */
package com.zx.datamodels.store.bo.entity;

import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.Payment;
import com.zx.datamodels.store.entity.Product;
import com.zx.datamodels.store.entity.ProductRecieiveDelivery;

import java.io.Serializable;

public class GoodsSpotProductBo  implements Serializable {
	
	
	/**
	 * Java serialization writes every non-null field. It throws NotSerializableException if a
	 * field's runtime type does not implement Serializable.
	 */
	private static final long serialVersionUID = 4960309745850870760L;
	
	private Product product;
	/**
	 * The three delivery fields share one type. Only the field used tells whose delivery a record
	 * is, so the setter chosen decides the role.
	 */
	private ProductRecieiveDelivery buyerDelivery;
	private ProductRecieiveDelivery agentDelivery;
	private ProductRecieiveDelivery sellerDelivery;
	private Merchant agent;
	private Payment buyerPayment;
	private Payment sellerPayment;

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public ProductRecieiveDelivery getBuyerDelivery() {
		return buyerDelivery;
	}

	public void setBuyerDelivery(ProductRecieiveDelivery buyerDelivery) {
		this.buyerDelivery = buyerDelivery;
	}

	public ProductRecieiveDelivery getAgentDelivery() {
		return agentDelivery;
	}

	public void setAgentDelivery(ProductRecieiveDelivery agentDelivery) {
		this.agentDelivery = agentDelivery;
	}

	public ProductRecieiveDelivery getSellerDelivery() {
		return sellerDelivery;
	}

	public void setSellerDelivery(ProductRecieiveDelivery sellerDelivery) {
		this.sellerDelivery = sellerDelivery;
	}

	public Merchant getAgent() {
		return agent;
	}

	public void setAgent(Merchant agent) {
		this.agent = agent;
	}

	public Payment getBuyerPayment() {
		return buyerPayment;
	}

	public void setBuyerPayment(Payment buyerPayment) {
		this.buyerPayment = buyerPayment;
	}

	public Payment getSellerPayment() {
		return sellerPayment;
	}

	public void setSellerPayment(Payment sellerPayment) {
		this.sellerPayment = sellerPayment;
	}
	
	

}

/*
 * Serializable named group of GoodsMeta entries: a recommendation name plus the list.
 * setGoodsMetas stores the caller's list itself, so later changes to that list show through
 * getGoodsMetas.
 */
package com.zx.datamodels.goods.bean.entity;

import java.io.Serializable;
import java.util.List;

public class RecommendGoods implements Serializable {

	private static final long serialVersionUID = 809418195168493045L;

	private String recommendName;
	private List<GoodsMeta> goodsMetas;

	public String getRecommendName() {
		return recommendName;
	}

	public void setRecommendName(String recommendName) {
		this.recommendName = recommendName;
	}

	public List<GoodsMeta> getGoodsMetas() {
		return goodsMetas;
	}

	public void setGoodsMetas(List<GoodsMeta> goodsMetas) {
		this.goodsMetas = goodsMetas;
	}
}

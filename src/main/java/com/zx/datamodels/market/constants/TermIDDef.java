/*
 * Two int term identifiers, each labelled by its comment.
 */
package com.zx.datamodels.market.constants;

public class TermIDDef {
	/**
	 * 中签查询
	 */
	public final static int SPECIAL_SUBJECT = 11;

	/**
	 * 盘后价
	 */
	public final static int MARKET_PRICE = 9;

}

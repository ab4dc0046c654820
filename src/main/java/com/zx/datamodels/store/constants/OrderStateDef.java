/*
 * Lists int order-state codes from 0 to 14 with no gaps or repeats, so a new state needs an unused
 * number.
 */
package com.zx.datamodels.store.constants;

/**
 * 订单状态
 *
 */
public class OrderStateDef {

	
	
	
	public static final int ALL=0;
	public static final int UN_PAID=1;
	public static final int TO_DELIVER=2;
	public static final int TO_CONFIRM=3;
	public static final int TO_COMMENT=4;

	/**
	 * Numbering continues from 5 in the same int range as codes 0 to 4.
	 */
	public static final int AGENT_ALL = 5;
	public static final int AGENT_TO_CHECK = 6;
	public static final int IN_ARBITRATION = 7;	// 仲裁中
	public static final int TO_CONFIRM_CHECK = 8;	// 待仲裁认定
	public static final int AGENT_FINISHED = 9;
	public static final int SP_TO_CONFIRM = 10;
	public static final int SP_WAIT_FOR_CHECK = 11;	// 待仲裁认定
	public static final int DELETED = 12; // 已删除
	public static final int AGENT_DELETED = 13; // 代拍已删除
	public static final int UNCLEARED = 14;   //  未清算




}

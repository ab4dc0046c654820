/*
 * Ties each alert message kind to a numeric type id, a label and the AlertMessage subclass that
 * carries its data. Lookups run both ways: messageType turns a stored id into its constant, and
 * getType turns a message class into its id. Each message class shown overrides getType to return
 * its own constant's id, so the class-based lookup and the instance method give the same number.
 */
package com.zx.datamodels.quote.alert.message;

import com.zx.datamodels.quote.alert.messages.AvgCrossMessage;
import com.zx.datamodels.quote.alert.messages.BigDealMessage;
import com.zx.datamodels.quote.alert.messages.BigOrderMessage;
import com.zx.datamodels.quote.alert.messages.CloseLimitMessage;
import com.zx.datamodels.quote.alert.messages.DealFastRiseMessage;
import com.zx.datamodels.quote.alert.messages.FastRiseFallMessage;
import com.zx.datamodels.quote.alert.messages.NearLimitMessage;
import com.zx.datamodels.quote.alert.messages.OpenLimitMessage;
import com.zx.datamodels.quote.alert.messages.OpenUpLimitMessage;

/**
 * 消息类型
 */
@SuppressWarnings("Duplicates")
public enum MessageType {
	FAST_RISE_FALL(1,"急涨急跌",FastRiseFallMessage.class),
	OPEN_UP_LIMIT(2,"开板",OpenUpLimitMessage.class),
	OPEN_LIMIT(3,"打开涨跌停",OpenLimitMessage.class),
	NEAR_LIMIT(4,"即将涨跌停",NearLimitMessage.class),
	CLOSE_LIMIT(5,"封涨跌停",CloseLimitMessage.class),
	BIG_ORDER(6,"大单挂",BigOrderMessage.class),
	BIG_DEAL(7,"大单成交",BigDealMessage.class),
	DEAL_FAST_RISE(8,"成交骤增",DealFastRiseMessage.class),
	AVG_CROSS(9,"均线金叉死叉",AvgCrossMessage.class)
	;
	
	private int type;
	private String name;
	private Class<? extends AlertMessage> clz = null; 
	
	MessageType(int type,String name,Class<? extends AlertMessage> clz){
		this.type = type;
		this.name = name;
		this.clz = clz;
	}

	public int type(){
		return this.type;
	}

	public String getName() {
		return name;
	}

	public Class<? extends AlertMessage> clz(){
		return this.clz;
	}

	/**
	 * 根据警报的type字段，获取对应的预警记录类型（即对应的对象的类型）
	 * @param typeId 预警类型ID
	 * @return 预警记录的类型
	 */
	public static MessageType messageType(int typeId) {
		// Scans the nine constants in order. messageType(4) gives NEAR_LIMIT, while an id with no
		// match, such as 0 or 10, leaves null.
		MessageType messageType=null;
		for(MessageType type:values()){
			if(type.type==typeId){
				messageType = type;
				break;
			}			
		}
		return messageType;
	}
	
	/**
	 * 根据消息类获取Type数值
	 * @param c 消息类
	 * @return Type值
	 */
	public static int getType(Class<? extends AlertMessage> c){
		int result = 0;
		for(MessageType type:values()){
			// Class equality requires an exact match. A subclass of a listed class, or a null
			// argument, leaves result at 0, which no constant uses.
			if(type.clz.equals(c)){
				result = type.type();
				break;
			}
		}
		return result;
	}
	
}

/*
 * Lists the states an alert message can report, each with a numeric id and a label, and builds a
 * static id map so that fromId resolves an id with a single hash lookup.
 */
package com.zx.datamodels.quote.alert.message;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("Duplicates")
public enum  MessageState {
	NORMAL(0,"普通"), 							//普通
	FAST_RISE(101, "急涨"),	 					//急涨
	FAST_FALL(102, "急跌"),						//急跌
	OPEN_UP_LIMIT(201, "开板"), 				//开板
	TODAY_OPEN_UP_LIMIT(301, "打开涨停"),		//打开涨停板
	TODAY_OPEN_DOWN_LIMIT(302, "打开跌停"),		//打开跌停板
	NEAR_UP_LIMIT(401, "即将涨停"),			//即将涨停
	NEAR_DOWN_LIMIT(402, "即将跌停"),			//即将跌停
	CLOSE_UP_LIMIT(501, "封涨停"),				//封涨停
	CLOSE_DOWN_LIMIT(502, "封跌停"),			//封跌停
	BIG_ORDER_BUY(601, "挂大买单"), 				//挂大买单
	BIG_ORDER_SELL(602, "挂大卖单"), 				//挂大卖单
	BIG_ORDER_ALL(603, "挂大买卖单"), 			//挂大买单和卖单
	BIG_DEAL(701, "大单成交"), 					//大单成交
	DEAL_FAST_RISE(801, "成交骤增"),				//成交骤增
	AVG_CROSS_GOLD(901,"均线金叉"), 				//均线金叉
	AVG_CROSS_DEAD(902,"均线死叉")				//均线死叉
	;

	static Map<Integer,MessageState> idMap = new HashMap<>();
	static{
		for(MessageState m:values()){
			idMap.put(m.id, m);
		}
	}

    private int id;
    private String desc;

    MessageState(int id,String desc){
    	this.id = id;
    	this.desc = desc;
    }

    public int id(){
    	return this.id;
    }

    public String desc(){
    	return this.desc;
    }

    /**
     * An unknown id, such as 100, returns null.
     */
    public static MessageState fromId(int id) {
		return idMap.get(id);
	}

}

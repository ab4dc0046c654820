/*
 * Maps sort-field names for market lists to numeric indexes and back, through one ordered array
 * that ORDER_INDEX_OF searches and ORDER_BY indexes.
 */
package com.zx.datamodels.market.constants;

import com.zx.datamodels.utils.StringUtils;

public class MarketOrderByDef {
	/**
	 * 编号
	 */
	public static final String  MARKET_POSITION     = "position";
	
	/**
	 * 总成交金额
	 */
	public static final String  MARKET_ZCJJE       = "marketzcjje";
	
	/**
	 * 涨跌幅
	 */
	public static final String  MARKET_ZDF      = "marketzdf";
	
	/**
	 * 市值（亿元）
	 */
	public static final String  MARKET_ZSHZ          = "marketzshz";
	
	
	/**
	 * The array order, not the declaration order, fixes the indexes: marketzshz is 2 and marketzdf
	 * is 3.
	 */
	private static final String[] ORDERBY_COLUMNS = { MARKET_POSITION, MARKET_ZCJJE, MARKET_ZSHZ, MARKET_ZDF  };
	
	/**
	 * A null, empty or unknown name returns 0, the same as position.
	 */
	public static final int ORDER_INDEX_OF(String orderBy) {
		int  index = 0;
		
		if (!StringUtils.isEmpty(orderBy)) {
			for(int i=0; i<ORDERBY_COLUMNS.length; i++) {
				if (orderBy.equals(ORDERBY_COLUMNS[i])) {
					index = i;
					break;
				}
			}
		}
		
		return index;
	}

	public static final String ORDER_BY(int index) {
		// An index outside 0..3 gives null.
		return ((index >= 0) && (index <= ORDERBY_COLUMNS.length - 1)) ? ORDERBY_COLUMNS[index] : null;
	}
}

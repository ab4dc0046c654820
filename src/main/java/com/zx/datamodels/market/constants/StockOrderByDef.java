/*
 * Maps stock column names to indexes the same way MarketOrderByDef does: ORDER_INDEX_OF returns 0
 * for a null, empty or unmatched name, and ORDER_BY returns null outside 0..3.
 */
package com.zx.datamodels.market.constants;

import com.zx.datamodels.utils.StringUtils;

public class StockOrderByDef {
	/**
	 * 股票代码
	 */
	public static final String  STOCKCODE     = "stockCode";
	
	/**
	 * 股票现价
	 */
	public static final String  STOCKZXJ       = "stockzxj";
	
	/**
	 * 涨跌幅
	 */
	public static final String  STOCKZDF      = "stockZdf";
	
	/**
	 * 股票总价
	 */
	public static final String  TOTALVALUE          = "stock_total_price";
	
	/**
	 * The array order sets the indexes: stock_total_price is 2 and stockZdf is 3, the reverse of
	 * their declaration order.
	 */
	private static final String[] ORDERBY_COLUMNS = { STOCKCODE, STOCKZXJ, TOTALVALUE, STOCKZDF  };
	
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
		return ((index >= 0) && (index <= ORDERBY_COLUMNS.length - 1)) ? ORDERBY_COLUMNS[index] : null;
	}
}

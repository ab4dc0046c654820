/*
 * Translates quote sort fields between snake_case names, numeric indexes and camelCase names.
 * ORDER_INDEX_OF and ORDER_BY use ORDERBY_COLUMNS, while GetNewOrderField reads
 * NEW_ORDERBY_COLUMNS, whose entries share the same indexes.
 */
package com.zx.datamodels.market.constants;

import com.zx.datamodels.utils.StringUtils;

public class QuoteOrderByDef {
	
	/**
	 * 股票代码
	 */
	public static final String  STOCKCODE     = "code";
	/**
	 * Holds the same value as STOCKCODE and appears in neither array.
	 */
	public static final String  NEW_CODE    = "code";
	
	/**
	 * 股票现价
	 */
	public static final String  STOCKZXJ       = "current_price";
	
	/**
	 * 涨跌幅
	 */
	public static final String  STOCKZDF      = "wave_rate";
	
	/**
	 * 股票总价
	 */
	public static final String  TOTALVALUE          = "total_amount";
	
	private static final String[] ORDERBY_COLUMNS = { STOCKCODE, STOCKZXJ, TOTALVALUE, STOCKZDF  };
	
	/**
	 * Lines up by position with ORDERBY_COLUMNS: index 2 is total_amount there and capital here.
	 */
	private static final String[] NEW_ORDERBY_COLUMNS = { STOCKCODE, "currentPrice", "capital", "waveRate"  };
	
	/**
	 * A null, empty or unknown name falls back to index 0, which is code.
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
		return ((index >= 0) && (index <= ORDERBY_COLUMNS.length - 1)) ? ORDERBY_COLUMNS[index] : null;
	}
	
	/**
	 * 获取新排序字段
	 */
	public static final String GetNewOrderField(int orderField) {
		// Only -1 means no ordering. Other negatives, 0, and any value from 4 up map to code,
		// while 1 to 3 pick the matching camelCase name.
		if (orderField == -1) {
			return null;
		}
		if (orderField <= 0 || orderField >=NEW_ORDERBY_COLUMNS.length) {
			return NEW_ORDERBY_COLUMNS[0];
		} else {
			return NEW_ORDERBY_COLUMNS[orderField];
		}
	}
}

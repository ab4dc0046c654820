/*
 * String codes for the two securities markets.
 */
package app.account;

/**
 * 证券市场
 */

public interface MarketCodes {
	public static final String MARKET_HS = "hs";
	public static final String MARKET_ZD = "zd";
}

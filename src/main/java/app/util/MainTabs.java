/*
 * String identifiers for the five main tabs, shared as constants.
 */
package app.util;

/**
 * 统一主页面标识
 */
public interface MainTabs {

  String MAIN = "main";
  String MARKET = "market";
  String TRENDS = "trends";
  String ELECTIVE = "elective";
  String TRADE = "trade";
}

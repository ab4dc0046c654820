/*
 * Keeps a process-wide table of exchanges keyed by trade name and maps trade request actions to
 * the server URL category each one uses. It also offers small helpers for '#'-joined route keys,
 * response codes and times. getServerUrl chains the two tables: action name to URL key, then that
 * key in the exchange's srvURLMap. loadClientExchanges replaces the table under a class lock,
 * while registerExchange and the lookups use the concurrent map without it.
 */
package app.exchange;

import com.velnorel.trade.mebs.response.MEBSResponse;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.trade.entity.TradeExchCat;
import com.zx.datamodels.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExchangeRegistry {
    private static final String SEPARATOR = "#";

    /**
     * ConcurrentHashMap rejects null keys and values, so an exchange with a null trade name makes
     * put or putAll throw NullPointerException.
     */
    private static final Map<String, Exchange> exchangesByName = new ConcurrentHashMap<>();

    /**
     * The class lock serialises loads with each other. New entries are added before stale ones are
     * removed, so a concurrent reader never finds the table empty mid-reload: old {A, B} and new
     * {B', C} give {A, B', C} and then {B', C}. Only "client" exchanges are kept, and for a
     * repeated trade name the later one in the list wins.
     */
    public static void loadClientExchanges(List<TradeExchCat> exchCats) {
        synchronized (ExchangeRegistry.class) {
            Map<String, Exchange> loaded = new HashMap<>();
            for (TradeExchCat cat : exchCats) {
                for (Exchange exchange : cat.getExchs()) {
                    if ("client".equals(exchange.getTradeType())) {
                        loaded.put(exchange.getTradeName(), exchange);
                    }
                }
            }
            exchangesByName.putAll(loaded);
            exchangesByName.keySet().retainAll(loaded.keySet());
        }
    }

    public static void registerExchange(Exchange exchange) {
        exchangesByName.put(exchange.getTradeName(), exchange);
    }

    public static Exchange getExchange(String name) {
        return exchangesByName.get(name);
    }

    /**
     * Linear scan that returns null when nothing matches. When several exchanges share a market
     * id, which one is returned depends on the map's iteration order.
     */
    public static Exchange findExchangeByMarketId(int marketId) {
        for (Exchange exchange : exchangesByName.values()) {
            if (exchange.getMarketId() == marketId) {
                return exchange;
            }
        }
        return null;
    }

    /**
     * For "order_submit" the URL key is "trade", so the result is the exchange's srvURLMap entry
     * under "trade".
     */
    public static String getServerUrl(String tradeName, String action) {
        Exchange exchange = exchangesByName.get(tradeName);
        return exchange.getSrvURLMap().get(actionUrlKeys.get(action));
    }

    // quotKey is stored before terminalType
    public static String buildRouteKey(String marketUID, String sno, String terminalType, String quotKey) {
        // Example: ("M1", "7", "T", "Q") gives "M1#7#Q#T".
        return marketUID + SEPARATOR + sno + SEPARATOR + quotKey + SEPARATOR + terminalType;
    }

    /**
     * split takes a regular expression, in which '#' has no special meaning; trailing empty parts
     * are dropped, so "M1#7##" splits into just two parts.
     */
    public static String getFirstPart(String routeKey) {
        String[] splits = routeKey.split(SEPARATOR);
        return splits.length >= 1 ? splits[0] : "";
    }
    public static String getSecondPart(String routeKey) {
        String[] splits = routeKey.split(SEPARATOR);
        return splits.length >= 2 ? splits[1] : "";
    }
    /**
     * The third part holds quotKey, following buildRouteKey's order.
     */
    public static String getThirdPart(String routeKey) {
        String[] splits = routeKey.split(SEPARATOR);
        return splits.length >= 4 ? splits[2] : "";
    }
    public static String getFourthPart(String routeKey) {
        String[] splits = routeKey.split(SEPARATOR);
        return splits.length >= 4 ? splits[3] : "";
    }

    public static boolean isClientExchange(Exchange exchange) {
        return "client".equals(exchange.getTradeType());
    }

    /**
     * A null return code counts as failure; zero and above count as success.
     */
    public static boolean isSuccess(MEBSResponse response) {
        return response.getRetCode() != null && response.getRetCode() >= 0;
    }

    /**
     * BUY is 1 and SELL is 2, the same codes OrderValidator uses for the order side.
     */
    public enum OrderSide {
        BUY(1), SELL(2);

        private int val;

        OrderSide(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    public static final String unknownErrorMsg = "未知错误，请稍后再试";
    /**
     * Returns the time of day of a "yyyy-MM-dd HH:mm:ss" string as an int, so 09:30:05 becomes
     * 93005 with the leading zero lost. Empty or unparseable text gives 0. Formatters are created
     * per call, so no SimpleDateFormat, a class that is not thread-safe, is shared.
     */
    public static int parseTimeToHhmmss(String timeStr) {
        int time = 0;
        if (!StringUtils.isEmpty(timeStr)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf2 = new SimpleDateFormat("HHmmss");

            try {
                time = Integer.valueOf(sdf2.format(sdf.parse(timeStr)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return time;
    }
    /**
     * These values are the URL keys stored in actionUrlKeys and looked up in an exchange's
     * srvURLMap.
     */
    public static final String tradeCategory = "trade";
    public static final String moneyCategory = "money";
    public static final String bindUrlKey = "bind_url";
    /**
     * Each constant pairs an action name with the URL key that getServerUrl resolves it to.
     */
    public enum TradeRequest2 {
        LOGIN("user_login", tradeCategory),
        CHECK_USER("check_user", tradeCategory),
        USER_LOGOFF("user_logoff", tradeCategory),
        CHANGE_PASSWORD("change_password", tradeCategory),
        HQJMC("hqjmc", bindUrlKey),
        FIRM_INFO("firm_info", tradeCategory),
        HOLDING_QUERY("holding_query", tradeCategory),
        ORDER_SUBMIT("order_submit", tradeCategory),
        ORDER_CANCEL("order_cancel", tradeCategory),
        MY_ORDER_QUERY("my_order_query", tradeCategory),
        QUERY_TRADE("query_trade", tradeCategory),
        QUERY_COMMODITYREQ("query_commodity", tradeCategory),
        COMMODITY_DATA_QUERY("commodity_data_query", tradeCategory),
        MONEY_CHECK_USER("check_user", moneyCategory),
        INIT_MONEY_PWD("init_money_pwd", moneyCategory),
        FIRM_BANKS_QUERY("firm_banks_query", moneyCategory),
        FUNDS_RECORDS("funds_records", moneyCategory),
        IN_OUT_FUNDS("in_out_funds", moneyCategory),
        CHANGE_FUND_PASSWORD("change_funds_password", moneyCategory),
        SYS_TIME_QUERY("sys_time_query", tradeCategory);

        String actionName;
        String urlKey;

        TradeRequest2(String actionName, String urlKey) {
            this.actionName = actionName;
            this.urlKey = urlKey;
        }

        public String getAction() {
            return actionName;
        }
        public String getUrlKey() {
            return urlKey;
        }
    }

    /**
     * The static block below runs after tradeCategory, moneyCategory and bindUrlKey are assigned,
     * so the enum constants read them set. They are constants, so the enum reads them without
     * initialising this class.
     */
    private static Map<String, String> actionUrlKeys = new HashMap<>();
    static {
        // Runs once at class initialisation, so the map is complete before any static method can
        // read it.
        for(TradeRequest2 tradeRequest : TradeRequest2.values()) {
            // For a duplicate action name the first constant keeps it, so "check_user" maps to
            // tradeCategory; MEBSMoneyCheckUserRequest names the money server itself.
            if (!actionUrlKeys.containsKey(tradeRequest.actionName)) {
                actionUrlKeys.put(tradeRequest.actionName, tradeRequest.urlKey);
            }
        }
    }
}

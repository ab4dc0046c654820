/*
 * Stand-in for the app's servers: the market routes of the backend stand-in (exchanges, markets,
 * newest prices, quotes and K-line data computed from the market data file, and each user's
 * followed markets, watch-list and price alerts).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * exchange/pull answers the exchanges shown in the app (front use, not deleted) in their order;
 * market/pull the markets.
 * <p>
 * Quotes (under {@link Backend#MARKET}) are computed from a stock's row in market-data.json (the
 * newest day) and its daily K-line rows: the minute line of a day runs from the open through the
 * day's low and high (high first on a falling day) to the close over the 241 minutes 09:30-11:30,
 * 13:00-15:00, the volume spread evenly; the order book and the ticks are taken from that line.
 * Sort fields and directions are the app's StockOrderByDef / MarketOrderByDef indexes (direction 0
 * ascending, 1 descending).
 * <p>
 * Per account it keeps the followed stocks in the user's order and the price alerts; the followed
 * markets are the account's marketFollows in {@link Store}. Comments on stocks (object type 1, id
 * "market-code") are kept by the stand-in's comment routes.
 */
public class MarketRoutes {
    /** Rows a page of a price list holds. */
    static final int PAGE_SIZE = 20;
    /** Points of a trading day's minute line. */
    static final int MINUTES = 241;
    /** Points per day of the 5-day line (every 5th minute). */
    static final int FIVE_DAY_STEP = 5;
    /** Comment object type of a stock; its object id is "market-code". */
    static final int OBJ_TYPE_STOCK = 1;

    private final Backend backend;
    private final Store store;
    private final Map<Long, List<String>> follows = new LinkedHashMap<Long, List<String>>();
    private final Map<Long, List<JsonObject>> alerts = new LinkedHashMap<Long, List<JsonObject>>();

    /** A copy of the exchange; a "client" (MEBS) one gets the URLs of this stand-in's MEBS server. */
    private JsonObject withSrvUrls(JsonObject exchange) {
        JsonObject copy = exchange.deepCopy();
        if ("client".equals(copy.get("tradeType").getAsString())) {
            copy.add("srvURLMap", Codec.GSON.toJsonTree(MebsExchange.srvUrlMap(backend.baseUrl(), copy.get("tradeName").getAsString())));
        }
        return copy;
    }

    MarketRoutes(final Backend backend) {
        this.backend = backend;
        this.store = backend.store();

        backend.json(Backend.FRONTEND + "exchange/pull", new Route() {
            @Override
            public Object answer(Call call) {
                List<JsonObject> shown = new ArrayList<JsonObject>();
                for (JsonObject exchange : store.market.exchanges()) {
                    if (exchange.get("frontUse").getAsBoolean() && !"Y".equals(exchange.get("isDel").getAsString())) {
                        shown.add(withSrvUrls(exchange));
                    }
                }
                Collections.sort(shown, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return a.get("position").getAsInt() - b.get("position").getAsInt();
                    }
                });
                return shown;
            }
        });

        backend.json(Backend.FRONTEND + "market/pull", new Route() {
            @Override
            public Object answer(Call call) {
                return store.market.markets();
            }
        });

        // IDRequest: idText = the followed market ids in the user's order, "2,1"
        backend.json(Backend.FRONTEND + "market/follow", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                String ids = call.text("idText") == null ? "" : call.text("idText").trim();
                for (String id : ids.split(",")) {
                    if (id.length() > 0 && (!id.matches("\\d+") || store.market.market(Integer.parseInt(id)) == null)) {
                        throw new Refusal(Refusal.FAILED, "市场不存在");
                    }
                }
                synchronized (store) {
                    account.marketFollows = ids;
                }
                return null;
            }
        });

        // ----- newest prices

        // TypePagingRequest: type = market id (0 all markets), orderBy, orderDir
        backend.json(Backend.MARKET + "market/price/newest", new Route() {
            @Override
            public Object answer(Call call) {
                int marketId = call.integer("type", 0);
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject market : store.market.markets()) {
                    if (marketId <= 0 || market.get("marketId").getAsInt() == marketId) {
                        rows.add(marketPriceHD(market));
                    }
                }
                sortMarkets(rows, call.integer("orderBy", 0), call.integer("orderDir", 0));
                return rows;
            }
        });

        // IDPagingRequest: idText = market id, orderBy, orderDir, page
        backend.json(Backend.MARKET + "stock/price/newest", new Route() {
            @Override
            public Object answer(Call call) {
                int marketId = (int) call.number("idText", 0);
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject stock : store.market.stocks()) {
                    if (stock.get("marketId").getAsInt() == marketId) {
                        rows.add(marketPriceDT(stock));
                    }
                }
                sortStocks(rows, call.integer("orderBy", -1), call.integer("orderDir", 0));
                return new Codec.Page(rows, call.integer("page", 0), PAGE_SIZE);
            }
        });

        // SpecificStockRequest: stocks = [{market, stockCode}], answered in that order
        backend.json(Backend.MARKET + "stock/price/newest/specific", new Route() {
            @Override
            public Object answer(Call call) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonElement element : call.array("stocks")) {
                    JsonObject simple = element.getAsJsonObject();
                    JsonObject stock = store.market.stock(intOf(simple, "market"), textOf(simple, "stockCode"));
                    if (stock != null) {
                        rows.add(marketPriceDT(stock));
                    }
                }
                return rows;
            }
        });

        // IDPagingRequest: idText = account id whose watch-list is shown, orderBy (-1: the user's
        // order), orderDir, page
        backend.json(Backend.MARKET + "stock/price/newest/followed", new Route() {
            @Override
            public Object answer(Call call) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject stock : followedStocks(call.number("idText", 0))) {
                    rows.add(marketPriceDT(stock));
                }
                sortStocks(rows, call.integer("orderBy", -1), call.integer("orderDir", 0));
                return new Codec.Page(rows, call.integer("page", 0), PAGE_SIZE);
            }
        });

        // IDPagingRequest: idText = market id, orderBy, orderDir: the codes in list order
        backend.json(Backend.MARKET + "stock/code/newest", new Route() {
            @Override
            public Object answer(Call call) {
                int marketId = (int) call.number("idText", 0);
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject stock : store.market.stocks()) {
                    if (stock.get("marketId").getAsInt() == marketId) {
                        rows.add(marketPriceDT(stock));
                    }
                }
                sortStocks(rows, call.integer("orderBy", -1), call.integer("orderDir", 0));
                return simpleStocks(rows);
            }
        });

        // IDPagingRequest: idText = account id, orderBy, orderDir
        backend.json(Backend.MARKET + "stock/code/newest/followed", new Route() {
            @Override
            public Object answer(Call call) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject stock : followedStocks(call.number("idText", 0))) {
                    rows.add(marketPriceDT(stock));
                }
                sortStocks(rows, call.integer("orderBy", -1), call.integer("orderDir", 0));
                return simpleStocks(rows);
            }
        });

        // ----- quotes

        // StockRequest: marketId, stockCode
        backend.json(Backend.MARKET + "quote/stock/snap", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                return quoteSnap(stockOf(call));
            }
        });

        backend.json(Backend.MARKET + "quote/stock/info", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                return stockInfo(stockOf(call));
            }
        });

        // MarketRequest: marketId
        backend.json(Backend.MARKET + "quote/market/info", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                JsonObject market = store.market.market(call.integer("marketId", 0));
                if (market == null) {
                    throw new Refusal(Refusal.GONE, "市场不存在");
                }
                return marketInfo(market);
            }
        });

        // StockRequest: QuoteAll = market info, stock info, snap and today's minute line
        backend.json(Backend.MARKET + "quote/stock/all", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                JsonObject stock = stockOf(call);
                JsonObject all = new JsonObject();
                all.add("marketInfo", marketInfo(store.market.market(stock.get("marketId").getAsInt())));
                all.add("stockInfo", stockInfo(stock));
                all.add("snap", quoteSnap(stock));
                all.add("minKs", minutes(stock, today(stock), 1, 0));
                return all;
            }
        });

        // MinKRequest: marketId, stockCode, startTime (HHmm; the points from it on, 0 all)
        backend.json(Backend.MARKET + "quote/stock/mink", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                JsonObject stock = stockOf(call);
                return minutes(stock, today(stock), 1, call.integer("startTime", 0));
            }
        });

        // StockRequest: the last five days' minute lines, every 5th minute
        backend.json(Backend.MARKET + "quote/stock/mink5Days", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                JsonObject stock = stockOf(call);
                List<Day> days = days(stock);
                JsonArray answer = new JsonArray();
                for (Day day : days.subList(Math.max(0, days.size() - 5), days.size())) {
                    JsonObject minK1Day = new JsonObject();
                    minK1Day.addProperty("date", day.date);
                    minK1Day.add("minKs", minutes(stock, day, FIVE_DAY_STEP, 0));
                    answer.add(minK1Day);
                }
                return answer;
            }
        });

        // DayKRequest: type 0 daily bars, 1 weekly, 2 monthly; page (0 the newest) of pageSize
        // bars (0 all), each page oldest first
        backend.json(Backend.MARKET + "quote/stock/dayk", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                JsonObject stock = stockOf(call);
                return kPage(stock, merge(days(stock), call.integer("type", 0)), call.integer("page", 0), call.integer("pageSize", 0));
            }
        });

        // MergeKRequest: type 1 weekly bars, 2 monthly; paged as dayk
        backend.json(Backend.MARKET + "quote/stock/mergek", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                JsonObject stock = stockOf(call);
                return kPage(stock, merge(days(stock), call.integer("type", 1)), call.integer("page", 0), call.integer("pageSize", 0));
            }
        });

        // DealDetailRequest: endTimestamp (the deals before it, 0 from the last), count; newest first
        backend.json(Backend.MARKET + "quote/stock/dealDetails", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                JsonObject stock = stockOf(call);
                long end = call.number("endTimestamp", 0);
                int count = Math.max(1, call.integer("count", 15));
                JsonArray line = minutes(stock, today(stock), 1, 0);
                JsonArray deals = new JsonArray();
                for (int i = line.size() - 1; i >= 0 && deals.size() < count; i--) {
                    JsonObject minK = line.get(i).getAsJsonObject();
                    long timestamp = timestamp(minK.get("d").getAsInt(), minK.get("t").getAsInt());
                    if (end > 0 && timestamp >= end) {
                        continue;
                    }
                    double price = minK.get("p").getAsDouble();
                    double before = i == 0 ? minK.get("pp").getAsDouble() : line.get(i - 1).getAsJsonObject().get("p").getAsDouble();
                    JsonObject deal = quoteBase(stock, minK.get("d").getAsInt());
                    deal.addProperty("time", minK.get("t").getAsInt() * 100);
                    deal.addProperty("timestamp", timestamp);
                    deal.addProperty("currentPrice", price);
                    deal.addProperty("amount", minK.get("am").getAsLong());
                    // 0 a buy (the price went up or stayed), 1 a sell
                    deal.addProperty("dealType", price >= before ? 0 : 1);
                    deals.add(deal);
                }
                return deals;
            }
        });

        // ----- stock details, the watch-list

        // TypeIDRequest: idText = code, type = market id
        backend.json(Backend.FRONTEND + "stock/basic_info", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                JsonObject stock = stockOfTypeId(call);
                Store.Account account = call.account();
                String key = key(stock);
                JsonObject info = new JsonObject();
                JsonObject market = store.market.market(stock.get("marketId").getAsInt());
                info.add("exchange", withSrvUrls(store.market.exchange(market.get("exchangeId").getAsInt())));
                info.addProperty("commentNum", commentCount(call, objId(stock)));
                info.addProperty("followed", account != null && followKeys(account.userId).contains(key));
                info.addProperty("alert", account != null && !alertsOf(account.userId, key).isEmpty());
                return info;
            }
        });

        // TypeIDRequest: idText = code, type = market id; the stock goes to the end of the list
        backend.json(Backend.FRONTEND + "stock/follow", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                String key = key(stockOfTypeId(call));
                synchronized (follows) {
                    List<String> keys = followList(account.userId);
                    if (keys.contains(key)) {
                        throw new Refusal(Refusal.FAILED, "已在自选中");
                    }
                    keys.add(key);
                }
                return null;
            }
        });

        backend.json(Backend.FRONTEND + "stock/deFollow", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                String key = key(stockOfTypeId(call));
                synchronized (follows) {
                    if (!followList(account.userId).remove(key)) {
                        throw new Refusal(Refusal.FAILED, "不在自选中");
                    }
                }
                return null;
            }
        });

        // StockFollowRequest: simpleStocks = the whole watch-list in the user's order
        backend.json(Backend.FRONTEND + "stock/follow/update", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                List<String> keys = new ArrayList<String>();
                for (JsonElement element : call.array("simpleStocks")) {
                    JsonObject simple = element.getAsJsonObject();
                    JsonObject stock = store.market.stock(intOf(simple, "market"), textOf(simple, "stockCode"));
                    if (stock == null) {
                        throw new Refusal(Refusal.FAILED, "藏品不存在");
                    }
                    if (!keys.contains(key(stock))) {
                        keys.add(key(stock));
                    }
                }
                synchronized (follows) {
                    List<String> list = followList(account.userId);
                    list.clear();
                    list.addAll(keys);
                }
                return null;
            }
        });

        // ----- price alerts

        // PriceAlertRequest: priceAlert = market, stockCode and the values set
        backend.json(Backend.FRONTEND + "alert/add", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                JsonObject sent = call.object("priceAlert");
                JsonObject stock = sent == null ? null : store.market.stock(intOf(sent, "market"), textOf(sent, "stockCode"));
                if (stock == null) {
                    throw new Refusal(Refusal.FAILED, "藏品不存在");
                }
                JsonObject alert = new JsonObject();
                alert.addProperty("priceAlertId", store.nextId());
                alert.addProperty("market", stock.get("marketId").getAsInt());
                alert.addProperty("stockCode", stock.get("code").getAsString());
                alert.addProperty("isAlert", "1");
                copyAlertValues(sent, alert);
                synchronized (alerts) {
                    alertList(account.userId).add(alert);
                }
                return null;
            }
        });

        // PriceAlertRequest: priceAlert = priceAlertId and the values that change
        backend.json(Backend.FRONTEND + "alert/update", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                JsonObject sent = call.object("priceAlert");
                long id = sent == null || !sent.has("priceAlertId") ? 0 : sent.get("priceAlertId").getAsLong();
                synchronized (alerts) {
                    JsonObject alert = alertOf(account.userId, id);
                    copyAlertValues(sent, alert);
                }
                return null;
            }
        });

        // IDRequest: idText = priceAlertId
        backend.json(Backend.FRONTEND + "alert/remove", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                synchronized (alerts) {
                    alertList(account.userId).remove(alertOf(account.userId, call.number("idText", 0)));
                }
                return null;
            }
        });

        // PagingRequest: page; the user's alerts, newest first, with the stock's newest price
        backend.json(Backend.FRONTEND + "alert/mine/all", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                List<JsonObject> rows = new ArrayList<JsonObject>();
                synchronized (alerts) {
                    for (JsonObject alert : alertList(account.userId)) {
                        rows.add(0, withPrice(alert));
                    }
                }
                return new Codec.Page(rows, call.integer("page", 0), PAGE_SIZE);
            }
        });

        // TypeIDRequest: idText = code, type = market id
        backend.json(Backend.FRONTEND + "alert/mine/stock", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject alert : alertsOf(account.userId, key(stockOfTypeId(call)))) {
                    rows.add(withPrice(alert));
                }
                return rows;
            }
        });

        backend.json(Backend.FRONTEND + "alert/mine/stock/check", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                return !alertsOf(account.userId, key(stockOfTypeId(call))).isEmpty();
            }
        });

        // the stocks the user has alerts on, in the order of the alert list
        backend.json(Backend.FRONTEND + "alert/mine/all/codes", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = call.login();
                List<JsonObject> rows = new ArrayList<JsonObject>();
                List<String> seen = new ArrayList<String>();
                synchronized (alerts) {
                    for (JsonObject alert : alertList(account.userId)) {
                        String key = alert.get("market").getAsInt() + ":" + alert.get("stockCode").getAsString();
                        if (!seen.contains(key)) {
                            seen.add(key);
                            JsonObject simple = new JsonObject();
                            simple.addProperty("market", alert.get("market").getAsInt());
                            simple.addProperty("stockCode", alert.get("stockCode").getAsString());
                            rows.add(simple);
                        }
                    }
                }
                return rows;
            }
        });
    }

    // ----- what tests read and seed

    /** The stocks the account follows, "market:code", in the user's order. */
    public List<String> followKeys(long userId) {
        synchronized (follows) {
            List<String> keys = follows.get(userId);
            return keys == null ? new ArrayList<String>() : new ArrayList<String>(keys);
        }
    }

    /** Adds the stock to the end of the account's watch-list, as stock/follow does. */
    public void follow(long userId, int marketId, String code) {
        synchronized (follows) {
            List<String> keys = followList(userId);
            if (!keys.contains(marketId + ":" + code)) {
                keys.add(marketId + ":" + code);
            }
        }
    }

    /** Copies of the account's price alerts (fields of the app's PriceAlert), oldest first. */
    public List<JsonObject> alerts(long userId) {
        List<JsonObject> copies = new ArrayList<JsonObject>();
        synchronized (alerts) {
            for (JsonObject alert : alertList(userId)) {
                copies.add(alert.deepCopy());
            }
        }
        return copies;
    }

    /**
     * How many comments the stock has: the comments are kept by the stand-in's comment routes
     * (comment/post, comment/pull, for every kind of object), which are asked.
     */
    private int commentCount(Call call, String objId) throws Refusal {
        Route pull = backend.route(Backend.FRONTEND + "comment/pull");
        if (pull == null) {
            return 0;
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("type", OBJ_TYPE_STOCK);
        fields.addProperty("idText", objId);
        Object page = pull.answer(new Call(backend, Backend.FRONTEND + "comment/pull", fields));
        return page instanceof Codec.Page ? ((Codec.Page) page).totalCount : 0;
    }

    // ----- the watch-list and alerts

    private List<String> followList(long userId) {
        List<String> keys = follows.get(userId);
        if (keys == null) {
            keys = new ArrayList<String>();
            follows.put(userId, keys);
        }
        return keys;
    }

    private List<JsonObject> followedStocks(long userId) {
        List<JsonObject> stocks = new ArrayList<JsonObject>();
        for (String key : followKeys(userId)) {
            int colon = key.indexOf(':');
            JsonObject stock = store.market.stock(Integer.parseInt(key.substring(0, colon)), key.substring(colon + 1));
            if (stock != null) {
                stocks.add(stock);
            }
        }
        return stocks;
    }

    private List<JsonObject> alertList(long userId) {
        List<JsonObject> list = alerts.get(userId);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            alerts.put(userId, list);
        }
        return list;
    }

    private List<JsonObject> alertsOf(long userId, String key) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        synchronized (alerts) {
            for (JsonObject alert : alertList(userId)) {
                if (key.equals(alert.get("market").getAsInt() + ":" + alert.get("stockCode").getAsString())) {
                    found.add(alert);
                }
            }
        }
        return found;
    }

    private JsonObject alertOf(long userId, long id) throws Refusal {
        for (JsonObject alert : alertList(userId)) {
            if (alert.get("priceAlertId").getAsLong() == id) {
                return alert;
            }
        }
        throw new Refusal(Refusal.GONE, "预警不存在");
    }

    /** Takes the prices, percents and switch that were sent; the others stay. */
    private static void copyAlertValues(JsonObject sent, JsonObject alert) {
        for (String name : new String[]{"destBuyPrice", "destSalePrice", "upPercent", "downPercent", "isAlert", "devToken"}) {
            if (sent != null && sent.has(name) && !sent.get(name).isJsonNull()) {
                alert.add(name, sent.get(name).deepCopy());
            }
        }
    }

    private JsonObject withPrice(JsonObject alert) {
        JsonObject row = alert.deepCopy();
        JsonObject stock = store.market.stock(alert.get("market").getAsInt(), alert.get("stockCode").getAsString());
        if (stock != null) {
            row.add("newestPrice", marketPriceDT(stock));
        }
        row.add("marketInfo", store.market.market(alert.get("market").getAsInt()));
        return row;
    }

    // ----- stocks and their prices

    private JsonObject stockOf(Call call) throws Refusal {
        JsonObject stock = store.market.stock(call.integer("marketId", 0), call.text("stockCode"));
        if (stock == null) {
            throw new Refusal(Refusal.GONE, "藏品不存在");
        }
        return stock;
    }

    private JsonObject stockOfTypeId(Call call) throws Refusal {
        JsonObject stock = store.market.stock(call.integer("type", 0), call.text("idText"));
        if (stock == null) {
            throw new Refusal(Refusal.GONE, "藏品不存在");
        }
        return stock;
    }

    private static String key(JsonObject stock) {
        return stock.get("marketId").getAsInt() + ":" + stock.get("code").getAsString();
    }

    private static String objId(JsonObject stock) {
        return stock.get("marketId").getAsInt() + "-" + stock.get("code").getAsString();
    }

    private static int intOf(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsInt() : 0;
    }

    private static String textOf(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    /** Market value: the price times the stock's shares (its day's volume when the file has none). */
    private static double totalValue(JsonObject stock) {
        double shares = stock.has("shares") ? stock.get("shares").getAsDouble() : stock.get("volume").getAsDouble();
        return round(stock.get("price").getAsDouble() * shares);
    }

    /** The app's MarketPriceDT of a stock. */
    JsonObject marketPriceDT(JsonObject stock) {
        JsonObject row = new JsonObject();
        double price = stock.get("price").getAsDouble();
        double preClose = stock.get("preClose").getAsDouble();
        row.addProperty("market", stock.get("marketId").getAsInt());
        row.addProperty("stockCode", stock.get("code").getAsString());
        row.addProperty("stockName", stock.get("name").getAsString());
        row.addProperty("stockzsp", preClose);
        row.addProperty("stockjkp", stock.get("open").getAsDouble());
        row.addProperty("stockzxj", price);
        row.addProperty("stockzdf", round(MarketData.changeRate(stock)));
        row.addProperty("stockZzdf", round(MarketData.changeRate(stock)));
        row.addProperty("stockzgj", stock.get("high").getAsDouble());
        row.addProperty("stockzdj", stock.get("low").getAsDouble());
        row.addProperty("stockcjl", stock.get("volume").getAsDouble());
        row.addProperty("stockcjlStr", units(stock.get("volume").getAsDouble()));
        row.addProperty("stockcjje", stock.get("turnover").getAsDouble());
        row.addProperty("stockcjjeStr", units(stock.get("turnover").getAsDouble()));
        row.addProperty("stockZdeStr", String.format(Locale.US, "%.2f", price - preClose));
        row.addProperty("totalValue", totalValue(stock));
        row.addProperty("totalValueStr", units(totalValue(stock)));
        row.add("marketInfo", store.market.market(stock.get("marketId").getAsInt()));
        return row;
    }

    private static List<JsonObject> simpleStocks(List<JsonObject> rows) {
        List<JsonObject> simple = new ArrayList<JsonObject>();
        for (JsonObject row : rows) {
            JsonObject stock = new JsonObject();
            stock.addProperty("market", row.get("market").getAsInt());
            stock.addProperty("stockCode", row.get("stockCode").getAsString());
            simple.add(stock);
        }
        return simple;
    }

    /** StockOrderByDef: 0 code, 1 newest price, 2 market value, 3 change; -1 leaves the order. */
    private static void sortStocks(List<JsonObject> rows, int orderBy, int orderDir) {
        final String field;
        switch (orderBy) {
            case 0: field = "stockCode"; break;
            case 1: field = "stockzxj"; break;
            case 2: field = "totalValue"; break;
            case 3: field = "stockzdf"; break;
            default: return;
        }
        sort(rows, field, orderDir);
    }

    /** MarketOrderByDef: 0 position, 1 turnover, 2 market value, 3 change. */
    private static void sortMarkets(List<JsonObject> rows, int orderBy, int orderDir) {
        final String field;
        switch (orderBy) {
            case 1: field = "marketZcjje"; break;
            case 2: field = "marketZshz"; break;
            case 3: field = "marketZdf"; break;
            default: field = "position"; break;
        }
        sort(rows, field, orderDir);
    }

    private static void sort(List<JsonObject> rows, final String field, final int orderDir) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                JsonElement x = a.get(field);
                JsonElement y = b.get(field);
                int order;
                if (x.getAsJsonPrimitive().isNumber()) {
                    order = Double.compare(x.getAsDouble(), y.getAsDouble());
                } else {
                    order = x.getAsString().compareTo(y.getAsString());
                }
                return orderDir == 1 ? -order : order;
            }
        });
    }

    /**
     * The app's MarketPriceHD of a market: its index is 1000 times the sum of its stocks' prices
     * over the sum of their previous closes; turnover, volume and market value are the sums.
     */
    private JsonObject marketPriceHD(JsonObject market) {
        int marketId = market.get("marketId").getAsInt();
        double price = 0, preClose = 0, open = 0, high = 0, low = 0, turnover = 0, volume = 0, value = 0;
        for (JsonObject stock : store.market.stocks()) {
            if (stock.get("marketId").getAsInt() == marketId) {
                price += stock.get("price").getAsDouble();
                preClose += stock.get("preClose").getAsDouble();
                open += stock.get("open").getAsDouble();
                high += stock.get("high").getAsDouble();
                low += stock.get("low").getAsDouble();
                turnover += stock.get("turnover").getAsDouble();
                volume += stock.get("volume").getAsDouble();
                value += totalValue(stock);
            }
        }
        double index = preClose == 0 ? 0 : round(1000 * price / preClose);
        JsonObject row = new JsonObject();
        row.addProperty("marketPriceHDId", marketId);
        row.addProperty("market", marketId);
        row.addProperty("position", positionOf(market));
        row.addProperty("openStatus", 0);
        row.addProperty("marketzsp", preClose == 0 ? 0 : 1000d);
        row.addProperty("marketjkp", preClose == 0 ? 0 : round(1000 * open / preClose));
        row.addProperty("marketzgj", preClose == 0 ? 0 : round(1000 * high / preClose));
        row.addProperty("marketzdj", preClose == 0 ? 0 : round(1000 * low / preClose));
        row.addProperty("marketzxj", index);
        row.addProperty("marketZdf", preClose == 0 ? 0 : round((index - 1000) / 10));
        row.addProperty("marketZdeStr", String.format(Locale.US, "%.2f", index - 1000));
        row.addProperty("marketZcjje", round(turnover));
        row.addProperty("marketZcjjeStr", units(turnover));
        row.addProperty("marketZcjl", volume);
        row.addProperty("marketZcjlStr", units(volume));
        row.addProperty("marketZshz", round(value));
        row.addProperty("marketZshzStr", units(value));
        row.add("marketInfo", market);
        return row;
    }

    private int positionOf(JsonObject market) {
        JsonObject exchange = store.market.exchange(market.get("exchangeId").getAsInt());
        return exchange != null && exchange.has("position") ? exchange.get("position").getAsInt() : market.get("marketId").getAsInt();
    }

    // ----- quotes

    /** m, n, c, d: market, name, code and trading day of the app's quote classes. */
    private static JsonObject quoteBase(JsonObject stock, int date) {
        JsonObject quote = new JsonObject();
        quote.addProperty("m", stock.get("marketId").getAsInt());
        quote.addProperty("n", stock.get("name").getAsString());
        quote.addProperty("c", stock.get("code").getAsString());
        quote.addProperty("d", date);
        return quote;
    }

    /** MarketInfo: 241 minute points a day, labelled at 09:30, 11:30/13:00 and 15:00. */
    private JsonObject marketInfo(JsonObject market) {
        JsonObject info = new JsonObject();
        info.addProperty("m", market.get("marketId").getAsInt());
        info.addProperty("n", market.get("name").getAsString());
        info.addProperty("d", lastDate());
        info.addProperty("s", 0);
        info.addProperty("mr", 0.1f);
        info.addProperty("mf", -0.1f);
        info.addProperty("mc", MINUTES);
        info.addProperty("mg", 60);
        info.addProperty("fn", 2);
        JsonObject labels = new JsonObject();
        labels.addProperty("0", "09:30");
        labels.addProperty("120", "11:30/13:00");
        labels.addProperty("240", "15:00");
        info.add("tl", labels);
        return info;
    }

    private JsonObject stockInfo(JsonObject stock) {
        JsonObject info = quoteBase(stock, today(stock).date);
        info.addProperty("t", 0);
        info.addProperty("s", 0);
        List<Day> days = days(stock);
        info.addProperty("ls", days.get(0).open);
        info.addProperty("ld", days.get(0).date);
        return info;
    }

    /** QuoteSnap of the stock's newest day, with a five-level order book around the price. */
    private JsonObject quoteSnap(JsonObject stock) {
        Day day = today(stock);
        double price = stock.get("price").getAsDouble();
        double preClose = stock.get("preClose").getAsDouble();
        long volume = stock.get("volume").getAsLong();
        double turnover = stock.get("turnover").getAsDouble();
        JsonObject snap = quoteBase(stock, day.date);
        snap.addProperty("ut", System.currentTimeMillis());
        snap.addProperty("pp", preClose);
        snap.addProperty("op", stock.get("open").getAsDouble());
        snap.addProperty("np", price);
        snap.addProperty("hp", stock.get("high").getAsDouble());
        snap.addProperty("lp", stock.get("low").getAsDouble());
        snap.addProperty("p", price);
        snap.addProperty("bp", volume == 0 ? price : round(turnover / volume));
        snap.addProperty("ca", volume / MINUTES);
        snap.addProperty("tm", turnover);
        snap.addProperty("ta", volume);
        snap.addProperty("oa", volume / 2 + volume % 2);
        snap.addProperty("ia", volume / 2);
        snap.addProperty("w", round(price - preClose));
        snap.addProperty("wr", round(MarketData.changeRate(stock)));
        snap.addProperty("tw", round(MarketData.changeRate(stock)));
        snap.addProperty("ap", preClose == 0 ? 0 : round((stock.get("high").getAsDouble() - stock.get("low").getAsDouble()) * 100 / preClose));
        snap.addProperty("cp", totalValue(stock));
        snap.addProperty("mx", round(preClose * 1.1));
        snap.addProperty("mi", round(preClose * 0.9));
        List<Day> days = days(stock);
        snap.addProperty("ls", days.get(0).open);
        snap.addProperty("ld", days.get(0).date);
        JsonArray buyPrices = new JsonArray();
        JsonArray buyAmounts = new JsonArray();
        JsonArray sellPrices = new JsonArray();
        JsonArray sellAmounts = new JsonArray();
        // the levels are a price step apart: the tick the market's exchange trades in, else 0.01
        double tick = 0.01;
        for (TradeBook.Desk desk : TradeBook.get().desks()) {
            if (desk.marketId == stock.get("marketId").getAsInt()) {
                tick = desk.commodities.get(stock.get("code").getAsString()).tick;
            }
        }
        for (int level = 1; level <= 5; level++) {
            buyPrices.add(round(price - tick * level));
            sellPrices.add(round(price + tick * level));
            // the nearer a level, the more waits there: a fifth of a minute's volume per level
            buyAmounts.add(Math.max(1, volume / MINUTES * (6 - level) / 5));
            sellAmounts.add(Math.max(1, volume / MINUTES * (6 - level) / 5));
        }
        snap.add("bps", buyPrices);
        snap.add("bas", buyAmounts);
        snap.add("sps", sellPrices);
        snap.add("sas", sellAmounts);
        return snap;
    }

    // ----- minute lines and K data

    /** One daily bar. */
    static class Day {
        int date;
        double open, high, low, close, preClose;
        long volume;
    }

    /**
     * The stock's daily bars, oldest first: its K-line rows, with the newest day (its price row)
     * last; the previous close of a bar is the close of the one before.
     */
    List<Day> days(JsonObject stock) {
        List<Day> days = new ArrayList<Day>();
        for (JsonArray row : store.market.kline(stock.get("marketId").getAsInt(), stock.get("code").getAsString())) {
            Day day = new Day();
            day.date = Integer.parseInt(row.get(0).getAsString().replace("-", ""));
            day.open = row.get(1).getAsDouble();
            day.high = row.get(2).getAsDouble();
            day.low = row.get(3).getAsDouble();
            day.close = row.get(4).getAsDouble();
            day.volume = row.get(5).getAsLong();
            days.add(day);
        }
        int newest = lastDate();
        if (days.isEmpty() || days.get(days.size() - 1).date < newest) {
            Day day = new Day();
            day.date = newest;
            day.open = stock.get("open").getAsDouble();
            day.high = stock.get("high").getAsDouble();
            day.low = stock.get("low").getAsDouble();
            day.close = stock.get("price").getAsDouble();
            day.volume = stock.get("volume").getAsLong();
            days.add(day);
        }
        // the first bar has nothing before it: its previous close is taken as its open
        for (int i = 0; i < days.size(); i++) {
            days.get(i).preClose = i == 0 ? days.get(0).open : days.get(i - 1).close;
        }
        // the newest day's previous close is the one the file gives
        days.get(days.size() - 1).preClose = stock.get("preClose").getAsDouble();
        return days;
    }

    private Day today(JsonObject stock) {
        List<Day> days = days(stock);
        return days.get(days.size() - 1);
    }

    /** The newest trading day of the market data (yyyyMMdd). */
    private int lastDate() {
        int last = 0;
        for (JsonObject stock : store.market.stocks()) {
            for (JsonArray row : store.market.kline(stock.get("marketId").getAsInt(), stock.get("code").getAsString())) {
                last = Math.max(last, Integer.parseInt(row.get(0).getAsString().replace("-", "")));
            }
        }
        return last;
    }

    /** HHmm of minute point i (0..240): 09:30-11:30, then 13:00-15:00. */
    static int minuteTime(int i) {
        int minutes = i <= 120 ? 9 * 60 + 30 + i : 13 * 60 + (i - 120);
        return minutes / 60 * 100 + minutes % 60;
    }

    /** The price at minute i: open, then the first extreme at a quarter, the second at three quarters, then the close. */
    static double minutePrice(Day day, int i) {
        double first = day.close >= day.open ? day.low : day.high;
        double second = day.close >= day.open ? day.high : day.low;
        double[] at = {0, 60, 180, MINUTES - 1};
        double[] value = {day.open, first, second, day.close};
        for (int k = 1; k < at.length; k++) {
            if (i <= at[k]) {
                double share = (i - at[k - 1]) / (at[k] - at[k - 1]);
                return round(value[k - 1] + (value[k] - value[k - 1]) * share);
            }
        }
        return day.close;
    }

    /** The day's minute line (MinK), every step-th minute, from time startTime (HHmm) on. */
    private JsonArray minutes(JsonObject stock, Day day, int step, int startTime) {
        JsonArray line = new JsonArray();
        long perMinute = day.volume / MINUTES;
        long total = 0;
        double money = 0;
        for (int i = 0; i < MINUTES; i++) {
            double price = minutePrice(day, i);
            long amount = i == MINUTES - 1 ? day.volume - perMinute * (MINUTES - 1) : perMinute;
            total += amount;
            money += price * amount;
            if (i % step != 0 && i != MINUTES - 1 || minuteTime(i) < startTime) {
                continue;
            }
            JsonObject minK = quoteBase(stock, day.date);
            minK.addProperty("t", minuteTime(i));
            minK.addProperty("i", i);
            minK.addProperty("pp", day.preClose);
            minK.addProperty("to", day.open);
            minK.addProperty("tc", day.close);
            minK.addProperty("op", i == 0 ? day.open : minutePrice(day, i - 1));
            minK.addProperty("hp", Math.max(price, i == 0 ? day.open : minutePrice(day, i - 1)));
            minK.addProperty("lp", Math.min(price, i == 0 ? day.open : minutePrice(day, i - 1)));
            minK.addProperty("p", price);
            minK.addProperty("bp", total == 0 ? price : round(money / total));
            minK.addProperty("am", amount);
            minK.addProperty("ca", amount);
            minK.addProperty("mo", round(price * amount));
            minK.addProperty("ta", total);
            minK.addProperty("tm", round(money));
            minK.addProperty("w", round(price - day.preClose));
            minK.addProperty("wr", day.preClose == 0 ? 0 : round((price - day.preClose) * 100 / day.preClose));
            line.add(minK);
        }
        return line;
    }

    /** Daily bars (unit 0), or merged into weeks (1, Monday to Sunday) or months (2). */
    private static List<Day> merge(List<Day> days, int unit) {
        if (unit != 1 && unit != 2) {
            return days;
        }
        List<Day> merged = new ArrayList<Day>();
        Day current = null;
        long currentPeriod = -1;
        for (Day day : days) {
            long period = unit == 2 ? day.date / 100 : weekOf(day.date);
            if (current == null || period != currentPeriod) {
                current = new Day();
                current.date = day.date;
                current.open = day.open;
                current.high = day.high;
                current.low = day.low;
                current.preClose = day.preClose;
                merged.add(current);
                currentPeriod = period;
            }
            current.date = day.date;
            current.high = Math.max(current.high, day.high);
            current.low = Math.min(current.low, day.low);
            current.close = day.close;
            current.volume += day.volume;
        }
        return merged;
    }

    /** Days since the epoch of the Monday of the date's week. */
    private static long weekOf(int date) {
        java.util.Calendar calendar = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        calendar.clear();
        calendar.set(date / 10000, date / 100 % 100 - 1, date % 100);
        long day = calendar.getTimeInMillis() / 86400000L;
        // 1970-01-01 was a Thursday
        return day - ((day + 3) % 7);
    }

    /** Page (0 the newest) of pageSize bars (0 all), oldest first within the page, as KData. */
    private static Codec.Page kPage(JsonObject stock, List<Day> bars, int page, int pageSize) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (int i = 0; i < bars.size(); i++) {
            all.add(kData(stock, bars, i));
        }
        // newest first for paging, each page put back in time order
        Collections.reverse(all);
        Codec.Page answer = new Codec.Page(all, page, pageSize <= 0 ? Math.max(1, all.size()) : pageSize);
        Collections.reverse(answer.items);
        return answer;
    }

    private static JsonObject kData(JsonObject stock, List<Day> bars, int i) {
        Day bar = bars.get(i);
        JsonObject k = quoteBase(stock, bar.date);
        k.addProperty("pp", bar.preClose);
        k.addProperty("op", bar.open);
        k.addProperty("hp", bar.high);
        k.addProperty("lp", bar.low);
        k.addProperty("cp", bar.close);
        k.addProperty("p", bar.close);
        k.addProperty("ta", bar.volume);
        k.addProperty("tm", round(bar.volume * (bar.open + bar.close) / 2));
        k.addProperty("bp", round((bar.open + bar.close + bar.high + bar.low) / 4));
        k.addProperty("w", round(bar.close - bar.preClose));
        k.addProperty("wr", bar.preClose == 0 ? 0 : round((bar.close - bar.preClose) * 100 / bar.preClose));
        k.addProperty("m5", mean(bars, i, 5));
        k.addProperty("m1", mean(bars, i, 10));
        k.addProperty("m2", mean(bars, i, 20));
        return k;
    }

    /** The mean close of the n bars up to i; 0 (not drawn) until there are n. */
    private static double mean(List<Day> bars, int i, int n) {
        if (i + 1 < n) {
            return 0;
        }
        double sum = 0;
        for (int k = i - n + 1; k <= i; k++) {
            sum += bars.get(k).close;
        }
        return round(sum / n);
    }

    /** Epoch milliseconds of HHmm on the day yyyyMMdd, Beijing time. */
    private static long timestamp(int date, int time) {
        java.util.Calendar calendar = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"), Locale.US);
        calendar.clear();
        calendar.set(date / 10000, date / 100 % 100 - 1, date % 100, time / 100, time % 100);
        return calendar.getTimeInMillis();
    }

    static double round(double value) {
        return Math.round(value * 100) / 100d;
    }

    /** "2403150" gives "240.32万"; over 10^8 in 亿. */
    static String units(double value) {
        if (value > 100000000) {
            return String.format(Locale.US, "%.2f亿", value / 100000000);
        } else if (value > 10000) {
            return String.format(Locale.US, "%.2f万", value / 10000);
        }
        return String.format(Locale.US, "%.2f", value);
    }
}

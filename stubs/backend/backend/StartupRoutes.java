/*
 * Stand-in for the app's servers: the routes the app calls while starting (start-screen ad,
 * settings, home page terms) in the backend stand-in.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * screen_ad/pull answers the newest ad stored with {@link Store#addScreenAd} (none: no data);
 * home/config the stored settings; home/terms the home page sections, built from the market data.
 */
public class StartupRoutes {
    /** DeepLinkRouter's link type that opens the market tab (with an empty link). */
    static final int LINK_MARKET = 1;

    private final Store store;

    StartupRoutes(Backend backend) {
        this.store = backend.store();

        backend.json(Backend.FRONTEND + "screen_ad/pull", new Route() {
            @Override
            public Object answer(Call call) {
                return store.newestScreenAd();
            }
        });

        backend.json(Backend.FRONTEND + "home/config", new Route() {
            @Override
            public Object answer(Call call) {
                return store.systemConfig();
            }
        });

        backend.json(Backend.FRONTEND + "home/terms", new Route() {
            @Override
            public Object answer(Call call) {
                List<JsonObject> terms = new ArrayList<JsonObject>();
                terms.add(electronicDashboard(terms.size() + 1));
                return terms;
            }
        });
    }

    /**
     * The "电子盘" section: one entry per market, with the average change of its stocks and
     * their summed turnover.
     */
    private JsonObject electronicDashboard(int seq) {
        JsonArray items = new JsonArray();
        for (JsonObject market : store.market.markets()) {
            int marketId = market.get("marketId").getAsInt();
            double rateSum = 0;
            double turnover = 0;
            int count = 0;
            for (JsonObject stock : store.market.stocks()) {
                if (stock.get("marketId").getAsInt() == marketId) {
                    rateSum += MarketData.changeRate(stock);
                    turnover += stock.get("turnover").getAsDouble();
                    count++;
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("objType", LINK_MARKET);
            item.addProperty("objId", "");
            item.addProperty("itemName", market.get("shortName").getAsString());
            item.addProperty("itemImage", market.get("logo").getAsString());
            item.addProperty("marketName", market.get("name").getAsString());
            item.addProperty("priceChangeRate", count == 0 ? 0f : round(rateSum / count));
            item.addProperty("turnOver", new BigDecimal(turnover).setScale(0, RoundingMode.HALF_UP).toPlainString());
            items.add(item);
        }
        JsonObject term = new JsonObject();
        term.addProperty("termId", seq);
        term.addProperty("termType", "dashboard_electronic");
        term.addProperty("title", "电子盘");
        term.addProperty("seq", seq);
        term.addProperty("isDel", false);
        term.add("termItems", items);
        return term;
    }

    private static float round(double value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).floatValue();
    }
}

/*
 * Stand-in for the app's servers: the market routes of the backend stand-in (exchanges and
 * markets), answered from the market data file.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * exchange/pull answers the exchanges shown in the app (front use, not deleted) in their order;
 * market/pull the markets.
 */
public class MarketRoutes {
    private final Store store;

    MarketRoutes(Backend backend) {
        this.store = backend.store();

        backend.json(Backend.FRONTEND + "exchange/pull", new Route() {
            @Override
            public Object answer(Call call) {
                List<JsonObject> shown = new ArrayList<JsonObject>();
                for (JsonObject exchange : store.market.exchanges()) {
                    if (exchange.get("frontUse").getAsBoolean() && !"Y".equals(exchange.get("isDel").getAsString())) {
                        shown.add(exchange);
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
    }
}

/*
 * Stand-in for the app's servers: the market data of the backend stand-in, read from the
 * market-data.json file that ships beside this class.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Exchanges, markets and stocks (field names of the app's Exchange and Market entities; a stock
 * has marketId, code, name, preClose, open, high, low, price, volume, turnover) and daily K-line
 * rows per stock ({@code [day, open, high, low, close, volume]}, oldest first).
 */
public class MarketData {
    private static final String FILE = "market-data.json";

    private final JsonObject root;

    MarketData(JsonObject root) {
        this.root = root;
    }

    /** Reads market-data.json from the class path, or from stubs/backend/backend/ under the working directory. */
    static MarketData load() {
        try {
            InputStream in = MarketData.class.getResourceAsStream(FILE);
            if (in == null) {
                in = new FileInputStream(new File("stubs/backend/backend", FILE));
            }
            try {
                return new MarketData(JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("market data not readable: " + FILE, e);
        }
    }

    public List<JsonObject> exchanges() {
        return objects("exchanges");
    }

    public List<JsonObject> markets() {
        return objects("markets");
    }

    public List<JsonObject> stocks() {
        return objects("stocks");
    }

    public JsonObject exchange(int exchangeId) {
        return find(exchanges(), "exchangeId", exchangeId);
    }

    public JsonObject market(int marketId) {
        return find(markets(), "marketId", marketId);
    }

    public JsonObject stock(int marketId, String code) {
        for (JsonObject stock : stocks()) {
            if (stock.get("marketId").getAsInt() == marketId && stock.get("code").getAsString().equals(code)) {
                return stock;
            }
        }
        return null;
    }

    /** Change against the previous close, in percent, e.g. 128.50 to 132.40 gives 3.035. */
    public static double changeRate(JsonObject stock) {
        double preClose = stock.get("preClose").getAsDouble();
        double price = stock.get("price").getAsDouble();
        return preClose == 0 ? 0 : (price - preClose) * 100 / preClose;
    }

    /** The stock's daily rows, oldest first; empty when the file has none. */
    public List<JsonArray> kline(int marketId, String code) {
        List<JsonArray> rows = new ArrayList<JsonArray>();
        JsonObject kline = root.getAsJsonObject("kline");
        JsonElement series = kline == null ? null : kline.get(marketId + ":" + code);
        if (series != null) {
            for (JsonElement row : series.getAsJsonArray()) {
                rows.add(row.getAsJsonArray().deepCopy());
            }
        }
        return rows;
    }

    private List<JsonObject> objects(String name) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement element : root.getAsJsonArray(name)) {
            list.add(element.getAsJsonObject().deepCopy());
        }
        return list;
    }

    private static JsonObject find(List<JsonObject> list, String idField, int id) {
        for (JsonObject object : list) {
            if (object.has(idField) && object.get(idField).getAsInt() == id) {
                return object;
            }
        }
        return null;
    }
}

package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The rules the market jobs rest on, asked of the stand-in over HTTP as the app asks it: sorting
 * by the app's column indexes, the watch-list and alerts need a login and name existing stocks,
 * an alert update changes only what is sent, the minute line runs through the day's open,
 * extremes and close, K bars page from the newest, and a stock's detail counts its comments.
 */
public class MarketRoutesTest {
    private Backend backend;
    private Store.Account ann;
    private String annToken;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ann = backend.store().createAccount("13300000001", "secret88", "ann");
        annToken = backend.store().issueToken(ann);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private JsonObject post(String base, String path, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + base + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private JsonObject quote(String path, JsonObject body) throws Exception {
        return post(Backend.MARKET, path, body);
    }

    private JsonObject front(String path, JsonObject body) throws Exception {
        return post(Backend.FRONTEND, path, body);
    }

    private static JsonObject body(Object... pairs) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Number) {
                body.addProperty((String) pairs[i], (Number) value);
            } else if (value instanceof JsonElement) {
                body.add((String) pairs[i], (JsonElement) value);
            } else {
                body.addProperty((String) pairs[i], (String) value);
            }
        }
        return body;
    }

    private static String codes(JsonObject reply, String field) {
        StringBuilder codes = new StringBuilder();
        for (JsonElement row : reply.getAsJsonArray("data")) {
            codes.append(codes.length() > 0 ? "," : "").append(row.getAsJsonObject().get(field).getAsString());
        }
        return codes.toString();
    }

    @Test
    public void pricesSortByTheAppsColumnIndexes() throws Exception {
        // StockOrderByDef: 0 code, 1 price, 2 market value, 3 change; 0 ascending, 1 descending
        assertEquals("600001,600002,600003", codes(quote("stock/price/newest", body("idText", "1", "orderBy", 0, "orderDir", 0)), "stockCode"));
        assertEquals("600003,600001,600002", codes(quote("stock/price/newest", body("idText", "1", "orderBy", 1, "orderDir", 1)), "stockCode"));
        assertEquals("600002,600003,600001", codes(quote("stock/price/newest", body("idText", "1", "orderBy", 3, "orderDir", 0)), "stockCode"));
        // MarketOrderByDef: 0 position, 3 change
        assertEquals("1,2,3", codes(quote("market/price/newest", body("type", 0, "orderBy", 0, "orderDir", 0)), "market"));
        assertEquals("3,1,2", codes(quote("market/price/newest", body("type", 0, "orderBy", 3, "orderDir", 1)), "market"));
        // a page holds 20 rows: market 1's three fit in one, which ends the list
        JsonObject page = quote("stock/price/newest", body("idText", "1", "page", 0));
        assertTrue(page.get("ended").getAsBoolean());
    }

    @Test
    public void watchListNeedsALoginAndAnExistingStock() throws Exception {
        JsonObject guest = front("stock/follow", body("idText", "600001", "type", 1));
        assertEquals(1, guest.get("code").getAsInt());
        assertEquals("请先登录", guest.get("msg").getAsString());
        JsonObject unknown = front("stock/follow", body("token", annToken, "idText", "999999", "type", 1));
        assertEquals(Refusal.GONE, unknown.get("code").getAsInt());
        assertEquals(0, front("stock/follow", body("token", annToken, "idText", "600001", "type", 1)).get("code").getAsInt());
        // following twice is refused, and the list keeps it once
        assertEquals(1, front("stock/follow", body("token", annToken, "idText", "600001", "type", 1)).get("code").getAsInt());
        assertEquals(Arrays.asList("1:600001"), backend.markets().followKeys(ann.userId));
        // anyone may look at ann's list, in her order
        assertEquals("600001", codes(quote("stock/price/newest/followed", body("idText", String.valueOf(ann.userId))), "stockCode"));
        // the detail tells a logged-in user it is followed
        JsonObject info = front("stock/basic_info", body("token", annToken, "idText", "600001", "type", 1));
        assertTrue(info.getAsJsonObject("data").get("followed").getAsBoolean());
        assertEquals("client", info.getAsJsonObject("data").getAsJsonObject("exchange").get("tradeType").getAsString());
        // a market follow names markets that exist
        assertEquals(1, front("market/follow", body("token", annToken, "idText", "1,9")).get("code").getAsInt());
        assertEquals("", ann.marketFollows);
        assertEquals(0, front("market/follow", body("token", annToken, "idText", "3,1")).get("code").getAsInt());
        assertEquals("3,1", ann.marketFollows);
    }

    @Test
    public void anAlertUpdateChangesOnlyWhatIsSent() throws Exception {
        JsonObject alert = body("market", 1, "stockCode", "600001", "destSalePrice", 140.0, "upPercent", 5.0);
        assertEquals(0, front("alert/add", body("token", annToken, "priceAlert", alert)).get("code").getAsInt());
        long id = backend.markets().alerts(ann.userId).get(0).get("priceAlertId").getAsLong();
        // the list's switch sends the id and the switch only
        front("alert/update", body("token", annToken, "priceAlert", body("priceAlertId", id, "isAlert", "0")));
        JsonObject saved = backend.markets().alerts(ann.userId).get(0);
        assertEquals("0", saved.get("isAlert").getAsString());
        assertEquals(140.0, saved.get("destSalePrice").getAsDouble(), 0.001);
        assertEquals(5.0, saved.get("upPercent").getAsDouble(), 0.001);
        // an unknown alert is refused; another user's list is empty
        assertEquals(Refusal.GONE, front("alert/update", body("token", annToken, "priceAlert", body("priceAlertId", id + 1000))).get("code").getAsInt());
        JsonObject list = front("alert/mine/all", body("token", annToken));
        assertEquals("132.4", list.getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("newestPrice").get("stockzxj").getAsString());
        assertEquals(1, codes(front("alert/mine/all/codes", body("token", annToken)), "stockCode").split(",").length);
        assertEquals(0, front("alert/remove", body("token", annToken, "idText", String.valueOf(id))).get("code").getAsInt());
        assertTrue(backend.markets().alerts(ann.userId).isEmpty());
    }

    @Test
    public void theMinuteLineRunsThroughTheDaysPrices() throws Exception {
        JsonArray line = quote("quote/stock/mink", body("marketId", 1, "stockCode", "600001")).getAsJsonArray("data");
        assertEquals(241, line.size());
        double high = 0, low = Double.MAX_VALUE;
        for (JsonElement minute : line) {
            high = Math.max(high, minute.getAsJsonObject().get("p").getAsDouble());
            low = Math.min(low, minute.getAsJsonObject().get("p").getAsDouble());
        }
        JsonObject first = line.get(0).getAsJsonObject();
        JsonObject last = line.get(240).getAsJsonObject();
        assertEquals(129.0, first.get("p").getAsDouble(), 0.001);
        assertEquals(930, first.get("t").getAsInt());
        assertEquals(132.4, last.get("p").getAsDouble(), 0.001);
        assertEquals(1500, last.get("t").getAsInt());
        assertEquals(133.8, high, 0.001);
        assertEquals(127.6, low, 0.001);
        // the whole day's volume
        assertEquals(18250, last.get("ta").getAsLong());
        // from a time on: the points from 14:58
        assertEquals(3, quote("quote/stock/mink", body("marketId", 1, "stockCode", "600001", "startTime", 1458)).getAsJsonArray("data").size());
        // an unknown stock is gone
        assertEquals(Refusal.GONE, quote("quote/stock/all", body("marketId", 1, "stockCode", "123456")).get("code").getAsInt());
    }

    @Test
    public void kBarsPageFromTheNewest() throws Exception {
        JsonObject first = quote("quote/stock/dayk", body("marketId", 1, "stockCode", "600001", "type", 0, "page", 0, "pageSize", 5));
        JsonArray bars = first.getAsJsonArray("data");
        assertEquals(5, bars.size());
        assertFalse(first.get("ended").getAsBoolean());
        // oldest first within the page, the newest day last
        assertEquals(20160303, bars.get(0).getAsJsonObject().get("d").getAsInt());
        assertEquals(20160309, bars.get(4).getAsJsonObject().get("d").getAsInt());
        assertEquals(132.4, bars.get(4).getAsJsonObject().get("cp").getAsDouble(), 0.001);
        // the five-day mean from the fifth bar on
        assertEquals((122.7 + 126.2 + 125.1 + 128.5 + 132.4) / 5, bars.get(4).getAsJsonObject().get("m5").getAsDouble(), 0.01);
        JsonObject second = quote("quote/stock/dayk", body("marketId", 1, "stockCode", "600001", "type", 0, "page", 1, "pageSize", 5));
        assertEquals(2, second.getAsJsonArray("data").size());
        assertTrue(second.get("ended").getAsBoolean());
        // weeks: 1-4 March and 7-9 March
        JsonArray weeks = quote("quote/stock/mergek", body("marketId", 1, "stockCode", "600001", "type", 1)).getAsJsonArray("data");
        assertEquals(2, weeks.size());
        assertEquals(133.8, weeks.get(1).getAsJsonObject().get("hp").getAsDouble(), 0.001);
        // a month: March's bars of 600002 in one, its volume their sum
        JsonArray months = quote("quote/stock/mergek", body("marketId", 1, "stockCode", "600002", "type", 2)).getAsJsonArray("data");
        assertEquals(1, months.size());
        long volume = 0;
        for (JsonElement day : quote("quote/stock/dayk", body("marketId", 1, "stockCode", "600002", "type", 0)).getAsJsonArray("data")) {
            volume += day.getAsJsonObject().get("ta").getAsLong();
        }
        assertEquals(volume, months.get(0).getAsJsonObject().get("ta").getAsLong());
        assertEquals(53.8, months.get(0).getAsJsonObject().get("cp").getAsDouble(), 0.001);
    }

    @Test
    public void aStocksDetailCountsItsComments() throws Exception {
        assertEquals(0, front("stock/basic_info", body("idText", "600001", "type", 1)).getAsJsonObject("data").get("commentNum").getAsInt());
        // comments on a stock: object type 1, object id "market-code"
        assertEquals(0, front("comment/post", body("token", annToken, "objType", 1, "objId", "1-600001", "content", "第一")).get("code").getAsInt());
        assertEquals(0, front("comment/post", body("token", annToken, "objType", 1, "objId", "1-600001", "content", "第二")).get("code").getAsInt());
        assertEquals(0, front("comment/post", body("token", annToken, "objType", 1, "objId", "1-600002", "content", "别的")).get("code").getAsInt());
        assertEquals(2, front("stock/basic_info", body("idText", "600001", "type", 1)).getAsJsonObject("data").get("commentNum").getAsInt());
        JsonArray comments = front("comment/pull", body("type", 1, "idText", "1-600001")).getAsJsonArray("data");
        assertEquals("第二", comments.get(0).getAsJsonObject().getAsJsonObject("comment").get("postContent").getAsString());
    }
}

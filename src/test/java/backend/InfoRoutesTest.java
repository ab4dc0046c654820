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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

/**
 * The rules the information screens rest on, asked of the stand-in as the app asks it: notices by
 * exchange and type, news by category with its top article, the encyclopedia filters, fund
 * appointments and their refusals, and the subscription days, alerts and calculator.
 */
public class InfoRoutesTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private JsonObject ask(String path, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + Backend.FRONTEND + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        in.close();
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static JsonObject body(Object... pairs) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) {
                body.add((String) pairs[i], (JsonElement) value);
            } else if (value instanceof Number) {
                body.addProperty((String) pairs[i], (Number) value);
            } else {
                body.addProperty((String) pairs[i], String.valueOf(value));
            }
        }
        return body;
    }

    private static List<String> texts(JsonObject reply, String field) {
        List<String> texts = new ArrayList<String>();
        for (JsonElement item : reply.getAsJsonArray("data")) {
            texts.add(item.getAsJsonObject().get(field).getAsString());
        }
        return texts;
    }

    private static int code(JsonObject reply) {
        return reply.get("code").getAsInt();
    }

    private String token(String phone) {
        Store.Account account = backend.store().createAccount(phone, "secret", "用户" + phone.substring(7));
        return backend.store().issueToken(account);
    }

    @Test
    public void noticesByExchangeAndType() throws Exception {
        List<String> all = texts(ask("notice/pull", body("idText", "0", "type", 0)), "noticeTitle");
        assertEquals(7, all.size());
        // newest first
        assertEquals("东方邮币关于戊戌狗年生肖邮票等藏品申购的公告", all.get(0));

        List<String> south = texts(ask("notice/pull", body("idText", "2", "type", 0)), "noticeTitle");
        assertEquals(2, south.size());
        List<String> southSubscriptions = texts(ask("notice/pull", body("idText", "2", "type", 2)), "noticeTitle");
        assertEquals(1, southSubscriptions.size());
        assertEquals("华南文交关于山水画份额申购的公告", southSubscriptions.get(0));
        assertTrue(ask("notice/pull", body("idText", "2", "type", 3)).getAsJsonArray("data").size() == 0);

        JsonObject detail = ask("notice/detail", body("idText", "3101")).getAsJsonObject("data");
        assertTrue(detail.get("calculatable").getAsBoolean());
        assertEquals("东方邮币", detail.getAsJsonObject("exchange").get("shortName").getAsString());
        assertEquals(1, InfoRoutes.of(backend).readCount(3101));
        assertEquals(Refusal.GONE, code(ask("notice/detail", body("idText", "9999"))));
    }

    @Test
    public void newsByCategoryWithItsTopArticle() throws Exception {
        List<String> categories = texts(ask("dict/query", body("idText", "blogType")), "dictKeyDesc");
        assertEquals(3, categories.size());
        assertEquals("收藏知识", categories.get(1));

        assertEquals(3, ask("blog/pull", body("type", 0)).getAsJsonArray("data").size());
        assertEquals(2, ask("blog/pull", body("type", 2)).getAsJsonArray("data").size());
        assertEquals("如何辨别生肖邮票的品相", ask("blog/pull/top", body("idText", "2")).getAsJsonObject("data").get("blogTitle").getAsString());
        // no top article: no data
        assertFalse(ask("blog/pull/top", body("idText", "3")).has("data"));
    }

    @Test
    public void encyclopediaFilters() throws Exception {
        assertEquals(3, ask("baike/pull", body("type", 2, "idText", "0")).getAsJsonArray("data").size());
        List<String> notes = texts(ask("baike/pull", body("type", 2, "idText", "22")), "gdName");
        assertEquals(1, notes.size());
        assertEquals("第五套人民币壹佰元", notes.get(0));
        List<String> east = texts(ask("baike/pull", body("type", 3, "idText", "0", "cateLocate", "华东")), "gdName");
        assertEquals(1, east.size());
        assertEquals("上海外滩邮资片", east.get(0));
        assertEquals(0, ask("baike/pull", body("type", 3, "idText", "322", "cateLocate", "华东")).getAsJsonArray("data").size());
        assertEquals(2, ask("baike/pull/recommend", body()).getAsJsonArray("data").size());
    }

    @Test
    public void aFundAppointmentNeedsEveryFieldAndTheSmsCode() throws Exception {
        String phone = "13800000901";
        String token = token(phone);
        ask("verification/send", body("idText", phone, "type", 3));
        String sms = backend.store().smsCode(phone);

        assertEquals(Refusal.FAILED, code(ask("funds/apply", body("idText", phone, "vCode", sms, "fundId", 801, "type", 3))));
        assertEquals(Refusal.FAILED, code(ask("funds/apply", body("idText", phone, "vCode", "000000", "userName", "王", "fundId", 801))));
        assertEquals(Refusal.FAILED, code(ask("funds/apply", body("idText", phone, "vCode", sms, "userName", "王", "fundId", 802))));
        assertTrue(InfoRoutes.of(backend).appointments().isEmpty());

        assertEquals(0, code(ask("funds/apply", body("token", token, "idText", phone, "vCode", sms, "userName", "王", "fundId", 801))));
        assertEquals(1, InfoRoutes.of(backend).appointments().size());
        assertTrue(ask("funds/detail", body("token", token, "idText", "801")).getAsJsonObject("data").get("ordered").getAsBoolean());
        assertFalse(ask("funds/detail", body("idText", "801")).getAsJsonObject("data").get("ordered").getAsBoolean());
    }

    @Test
    public void subscriptionDaysAlertsAndTheCalculator() throws Exception {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -10);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DATE, 10);
        JsonArray days = ask("subscription/pull/open_dates", body("startTime", from.getTimeInMillis(), "endTime", to.getTimeInMillis())).getAsJsonArray("data");
        assertEquals(4, days.size());
        JsonArray south = new JsonArray();
        south.add(2);
        assertEquals(3, ask("subscription/pull/open_dates", body("ids", south, "startTime", from.getTimeInMillis(), "endTime", to.getTimeInMillis())).getAsJsonArray("data").size());

        JsonArray today = ask("subscription/pull", body("startTime", System.currentTimeMillis())).getAsJsonArray("data");
        assertEquals(2, today.size());
        assertEquals("东方邮币", today.get(0).getAsJsonObject().get("exchangeName").getAsString());
        assertEquals(1, ask("subscription/pull", body("ids", south, "startTime", System.currentTimeMillis())).getAsJsonArray("data").size());

        // an alert needs a user
        assertEquals(Refusal.FAILED, code(ask("subscription/alert/open", body("idText", "3101"))));
        String token = token("13800000902");
        assertEquals("已打开申购提醒", ask("subscription/alert/open", body("token", token, "idText", "3101")).get("msg").getAsString());
        assertTrue(ask("subscription/pull", body("token", token, "startTime", System.currentTimeMillis())).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("alertOpen").getAsBoolean());
        ask("subscription/alert/close", body("token", token, "idText", "3101"));
        assertFalse(ask("subscription/pull", body("token", token, "startTime", System.currentTimeMillis())).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("alertOpen").getAsBoolean());

        JsonObject result = ask("subscription/pull/cal", body("idText", "3101", "holdingMarketValue", 5000, "subscribeMoney", 20000)).getAsJsonObject("data");
        JsonObject first = result.getAsJsonArray("subscriptionStocks").get(0).getAsJsonObject();
        assertEquals(4, first.get("winAmountForMV").getAsInt());
        assertEquals(5, first.get("winAmountForMoney").getAsInt());
        assertEquals(9, first.get("winTotalAmount").getAsInt());
        assertEquals(Refusal.GONE, code(ask("subscription/pull/detail", body("idText", "3103"))));
    }
}

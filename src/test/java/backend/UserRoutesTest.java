package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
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

/**
 * The rules the people jobs rest on, asked of the stand-in over HTTP as the app asks it: follows
 * are per user and not of oneself, the sign-in counts once a day, muting is for administrators,
 * reports name an existing user, and uploads need a token the stand-in handed out for that key.
 */
public class UserRoutesTest {
    private Backend backend;
    private Store.Account ann;
    private Store.Account bob;
    private String annToken;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ann = backend.store().createAccount("13100000001", "secret88", "ann");
        bob = backend.store().createAccount("13100000002", "secret88", "bob");
        annToken = backend.store().issueToken(ann);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private JsonObject post(String path, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + Backend.FRONTEND + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        return JsonParser.parseString(read(connection.getInputStream())).getAsJsonObject();
    }

    private JsonObject as(String token, String... pairs) {
        JsonObject body = new JsonObject();
        if (token != null) {
            body.addProperty("token", token);
        }
        for (int i = 0; i < pairs.length; i += 2) {
            body.addProperty(pairs[i], pairs[i + 1]);
        }
        return body;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void followsAreCountedAndSeenFromEachSide() throws Exception {
        assertEquals(0, post("follow", as(annToken, "idText", String.valueOf(bob.userId))).get("code").getAsInt());
        // following twice keeps one follow
        assertEquals(0, post("follow", as(annToken, "idText", String.valueOf(bob.userId))).get("code").getAsInt());
        JsonObject bobSeenByAnn = post("account/user_info", as(annToken, "idText", String.valueOf(bob.userId))).getAsJsonObject("data");
        assertTrue(bobSeenByAnn.get("ifollowed").getAsBoolean());
        assertFalse(bobSeenByAnn.get("followMe").getAsBoolean());
        assertEquals(1, bobSeenByAnn.getAsJsonObject("user").get("fansnum").getAsInt());
        JsonObject fans = post("follow/pull", as(annToken, "idText", String.valueOf(bob.userId), "type", "1"));
        assertEquals(1, fans.getAsJsonArray("data").size());
        assertEquals("ann", fans.getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("user").get("userName").getAsString());
        assertTrue(fans.get("ended").getAsBoolean());
    }

    @Test
    public void nobodyFollowsThemselvesOrAGhost() throws Exception {
        JsonObject self = post("follow", as(annToken, "idText", String.valueOf(ann.userId)));
        assertEquals(Refusal.FAILED, self.get("code").getAsInt());
        assertEquals("不能关注自己", self.get("msg").getAsString());
        assertEquals(Refusal.GONE, post("follow", as(annToken, "idText", "999999")).get("code").getAsInt());
        assertEquals("请先登录", post("follow", as(null, "idText", String.valueOf(bob.userId))).get("msg").getAsString());
        assertTrue(backend.users().followingIds(ann.userId).isEmpty());
    }

    @Test
    public void theSignInCountsOnceADay() throws Exception {
        assertEquals(0, post("credit/sign_in", as(annToken)).get("code").getAsInt());
        JsonObject again = post("credit/sign_in", as(annToken));
        assertEquals(Refusal.FAILED, again.get("code").getAsInt());
        assertEquals("今天已经签到过了", again.get("msg").getAsString());
        assertEquals(UserRoutes.SIGN_IN_CREDIT, ann.credit);
        JsonObject info = post("account/user_info", as(annToken, "idText", String.valueOf(ann.userId))).getAsJsonObject("data");
        assertFalse(info.get("signInable").getAsBoolean());
    }

    @Test
    public void onlyAdministratorsMute() throws Exception {
        JsonObject refused = post("admin/user/silence", as(annToken, "idText", String.valueOf(bob.userId), "type", "0"));
        assertEquals("没有权限", refused.get("msg").getAsString());
        assertFalse(backend.users().isMuted(bob.userId));
        ann.userFunction = "1000,1001";
        assertEquals(0, post("admin/user/silence", as(annToken, "idText", String.valueOf(bob.userId), "type", "0")).get("code").getAsInt());
        assertTrue(backend.users().isMuted(bob.userId));
        assertEquals("", bob.userFunction);
    }

    @Test
    public void reportsNameAnExistingUser() throws Exception {
        JsonObject body = as(annToken, "objId", "424242");
        body.addProperty("objType", 40);
        body.addProperty("type", 2);
        assertEquals(Refusal.GONE, post("report/create", body).get("code").getAsInt());
        assertTrue(backend.users().reports().isEmpty());
    }

    @Test
    public void offeredTagsPutTheUsedOnesFirst() throws Exception {
        bob.tags = "老纸币,邮票";
        ann.tags = "老纸币";
        JsonArray tags = post("account/tags", as(annToken)).getAsJsonArray("data");
        assertEquals("老纸币", tags.get(0).getAsString());
        assertTrue(tags.toString().contains("钱币"));
    }

    @Test
    public void uploadsNeedTheirOwnToken() throws Exception {
        JsonObject request = as(null, "bucket", "youbiquan");
        JsonArray keys = new JsonArray();
        keys.add("avatar/a.jpg");
        request.add("keys", keys);
        String token = post("7niu/token", request).getAsJsonArray("data").get(0).getAsString();
        assertEquals(3, token.split(":").length);

        assertEquals(401, upload("forged:token:e30=", "avatar/a.jpg"));
        assertEquals(401, upload(token, "avatar/other.jpg"));
        assertEquals(200, upload(token, "avatar/a.jpg"));
        assertEquals("picture", new String(backend.users().file("avatar/a.jpg"), StandardCharsets.UTF_8));
        // a token serves one upload
        assertEquals(401, upload(token, "avatar/a.jpg"));
    }

    private int upload(String token, String key) throws Exception {
        String boundary = "b0undary";
        StringBuilder body = new StringBuilder();
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n").append(token).append("\r\n");
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n").append(key).append("\r\n");
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n")
                .append("Content-Type: application/octet-stream\r\n\r\npicture\r\n");
        body.append("--").append(boundary).append("--\r\n");
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + UserRoutes.UPLOAD_PATH).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        return connection.getResponseCode();
    }
}

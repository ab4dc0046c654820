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
import java.util.Arrays;

/**
 * The rules the group jobs rest on, asked of the stand-in over HTTP as the app asks it: a group
 * needs a name of 1 to 10 characters; only its creator edits it, invites, removes members and
 * dismisses it, and he cannot quit or remove himself; one joins a group once; the invitable users
 * are the creator's fans outside the group; a dismissed group is gone (code 20).
 */
public class GroupRoutesTest {
    private Backend backend;
    private Store.Account ann;
    private Store.Account bob;
    private Store.Account cid;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ann = backend.store().createAccount("13100000001", "secret88", "ann");
        bob = backend.store().createAccount("13100000002", "secret88", "bob");
        cid = backend.store().createAccount("13100000003", "secret88", "cid");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private JsonObject post(Store.Account who, String path, JsonObject body) throws Exception {
        if (who != null) {
            body.addProperty("token", backend.store().issueToken(who));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + Backend.FRONTEND + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject body(String... pairs) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            body.addProperty(pairs[i], pairs[i + 1]);
        }
        return body;
    }

    private long create(Store.Account who, String name) throws Exception {
        JsonObject reply = post(who, "group/create", body("groupName", name, "groupDesc", "intro"));
        assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
        return reply.getAsJsonObject("data").get("usergroupid").getAsLong();
    }

    private static int code(JsonObject reply) {
        return reply.get("code").getAsInt();
    }

    private GroupRoutes groups() {
        return GroupRoutes.of(backend);
    }

    @Test
    public void aGroupNeedsANameOfOneToTenCharacters() throws Exception {
        assertEquals(1, code(post(ann, "group/create", body("groupName", "  "))));
        assertEquals(1, code(post(ann, "group/create", body("groupName", "一二三四五六七八九十一"))));
        assertEquals(1, code(post(null, "group/create", body("groupName", "邮票"))));
        assertTrue(groups().all().isEmpty());
        long id = create(ann, "一二三四五六七八九十");
        assertEquals(Arrays.asList(ann.userId), groups().memberIds(id));

        JsonObject rename = body("groupId", String.valueOf(id));
        rename.add("usergroup", body("groupname", ""));
        assertEquals(1, code(post(ann, "group/update", rename)));
        assertEquals("一二三四五六七八九十", groups().find(id).name);
    }

    @Test
    public void onlyTheCreatorManagesHisGroup() throws Exception {
        long id = create(ann, "邮票");
        assertEquals(0, code(post(bob, "group/join", body("idText", String.valueOf(id)))));
        assertEquals(1, code(post(bob, "group/join", body("idText", String.valueOf(id)))));

        JsonObject rename = body("groupId", String.valueOf(id));
        rename.add("usergroup", body("groupname", "bob的"));
        assertEquals(1, code(post(bob, "group/update", rename)));
        assertEquals(1, code(post(bob, "group/member/remove", body("groupId", String.valueOf(id), "idText", String.valueOf(ann.userId)))));
        assertEquals(1, code(post(bob, "group/dismiss", body("idText", String.valueOf(id)))));
        assertEquals(1, code(post(ann, "group/quit", body("idText", String.valueOf(id)))));
        assertEquals(1, code(post(ann, "group/member/remove", body("groupId", String.valueOf(id), "idText", String.valueOf(ann.userId)))));
        assertEquals(Arrays.asList(ann.userId, bob.userId), groups().memberIds(id));

        // the detail tells each caller whether he is in the group
        JsonObject seenByCid = post(cid, "group/detail", body("idText", String.valueOf(id))).getAsJsonObject("data");
        assertFalse(seenByCid.get("inGroup").getAsBoolean());
        assertEquals(2, seenByCid.getAsJsonObject("userGroup").get("number").getAsInt());
        assertEquals("ann", seenByCid.getAsJsonObject("userGroup").getAsJsonObject("creator").get("userName").getAsString());

        assertEquals(0, code(post(ann, "group/dismiss", body("idText", String.valueOf(id)))));
        assertEquals(20, code(post(cid, "group/detail", body("idText", String.valueOf(id)))));
        assertEquals(20, code(post(bob, "group/quit", body("idText", String.valueOf(id)))));
    }

    @Test
    public void theCreatorInvitesHisFansOutsideTheGroup() throws Exception {
        assertEquals(0, code(post(bob, "follow", body("idText", String.valueOf(ann.userId)))));
        assertEquals(0, code(post(cid, "follow", body("idText", String.valueOf(ann.userId)))));
        long id = create(ann, "邮票");
        post(cid, "group/join", body("idText", String.valueOf(id)));

        JsonArray invitable = post(ann, "group/member/pull/to_invite", body("idText", String.valueOf(id))).getAsJsonArray("data");
        assertEquals(1, invitable.size());
        assertEquals("bob", invitable.get(0).getAsJsonObject().get("userName").getAsString());
        assertEquals(1, code(post(bob, "group/member/pull/to_invite", body("idText", String.valueOf(id)))));

        assertEquals(0, code(post(ann, "group/member/invite_fans", body("idText", String.valueOf(id)))));
        assertEquals(Arrays.asList(ann.userId, cid.userId, bob.userId), groups().memberIds(id));
        assertEquals(1, groups().invitations().size());
        assertEquals(0, post(ann, "group/member/pull/to_invite", body("idText", String.valueOf(id))).getAsJsonArray("data").size());

        JsonArray found = post(ann, "group/member/search", body("idText", String.valueOf(id), "searchKey", "bo")).getAsJsonArray("data");
        assertEquals(1, found.size());
        assertEquals(bob.userId, found.get(0).getAsJsonObject().get("guser").getAsLong());

        // my groups: created and joined ones apart
        assertEquals(1, post(bob, "group/mine", body("type", "1")).getAsJsonArray("data").size());
        assertEquals(0, post(bob, "group/mine", body("type", "0")).getAsJsonArray("data").size());
    }
}

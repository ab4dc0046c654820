/*
 * Stand-in for the app's servers: the JSON wire format of the backend stand-in.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads what the app's RequestParams sends and writes what its callers parse.
 * <p>
 * In: a POST whose body is the Request bean as one JSON object ({@code application/json}), or
 * the bean's fields URL-encoded ({@code application/x-www-form-urlencoded}); parameters in the
 * query string are added to the fields.
 * <p>
 * Out: {@code {"code":0,"msg":"ok","sign":"...","data":...}} for an answer, {@code {"code":n,
 * "msg":"...","sign":"..."}} (plus {@code errorNo} when given) for a refusal; dates are epoch
 * milliseconds, as the app's Gson reads them. Every reply carries a fresh sign, which the app
 * sends back with its next request.
 */
public class Codec {
    public static final Gson GSON = new GsonBuilder().create();

    static Call readCall(Backend backend, String path, String rawQuery, String contentType, byte[] body) {
        JsonObject fields = new JsonObject();
        try {
            String text = new String(body, "UTF-8").trim();
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                addForm(fields, text);
            } else if (text.startsWith("{")) {
                fields = JsonParser.parseString(text).getAsJsonObject();
            }
            if (rawQuery != null) {
                addForm(fields, rawQuery);
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return new Call(backend, path, fields);
    }

    private static void addForm(JsonObject fields, String form) throws UnsupportedEncodingException {
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            fields.addProperty(name, value);
        }
    }

    static Backend.Reply answer(Route route, Call call) {
        JsonObject reply = new JsonObject();
        try {
            Object data = route.answer(call);
            reply.addProperty("code", 0);
            reply.addProperty("msg", "ok");
            if (data instanceof Page) {
                Page page = (Page) data;
                reply.add("data", toJson(page.items));
                reply.addProperty("ended", page.ended);
                reply.addProperty("startPos", page.startPos);
                reply.addProperty("totalCount", page.totalCount);
                if (page.matchSearching != null) {
                    reply.addProperty("matchSearching", page.matchSearching);
                }
            } else if (data instanceof Message) {
                Message message = (Message) data;
                reply.addProperty("msg", message.msg);
                reply.addProperty("dataVer", message.dataVer);
                if (message.data != null) {
                    reply.add("data", toJson(message.data));
                }
            } else if (data != null) {
                reply.add("data", toJson(data));
            }
        } catch (Refusal refusal) {
            reply.addProperty("code", refusal.code);
            reply.addProperty("msg", refusal.getMessage());
            if (refusal.errorNo != null) {
                reply.addProperty("errorNo", refusal.errorNo);
            }
        }
        reply.addProperty("sign", call.store().newSign());
        try {
            return new Backend.Reply(200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * One page of a list: the reply's data is the items, with DataResponse's paging fields
     * ("ended", "startPos": where the next page starts, "totalCount") beside it.
     */
    public static class Page {
        final List<?> items;
        final boolean ended;
        final String startPos;
        final int totalCount;
        /** DataResponse's "matchSearching": whether an item matches the searched words exactly (unset: not sent). */
        Boolean matchSearching;

        /** Page {@code page} (from 0) of {@code size} items out of all of them. */
        public Page(List<?> all, int page, int size) {
            int from = Math.min(all.size(), Math.max(0, page) * size);
            int to = Math.min(all.size(), from + size);
            this.items = new ArrayList<Object>(all.subList(from, to));
            this.ended = to >= all.size();
            this.startPos = String.valueOf(to);
            this.totalCount = all.size();
        }
    }

    /**
     * A reply's data with the server's own message and data version (DataResponse's "msg" and
     * "dataVer") in place of "ok" and none.
     */
    public static class Message {
        final Object data;
        final String msg;
        final int dataVer;

        public Message(Object data, String msg, int dataVer) {
            this.data = data;
            this.msg = msg;
            this.dataVer = dataVer;
        }
    }

    public static JsonElement toJson(Object data) {
        return data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data);
    }
}

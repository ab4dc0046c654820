/*
 * Stand-in for the app's servers: one JSON request as the backend stand-in reads it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The fields of the Request bean the app sent (its JSON body, or its form/query parameters), with
 * typed getters, and the account its token belongs to.
 */
public class Call {
    public final Backend backend;
    public final String path;
    public final JsonObject fields;

    Call(Backend backend, String path, JsonObject fields) {
        this.backend = backend;
        this.path = path;
        this.fields = fields;
    }

    public Store store() {
        return backend.store();
    }

    public boolean has(String name) {
        JsonElement value = fields.get(name);
        return value != null && !value.isJsonNull();
    }

    /** The field as text, or null when it was not sent. */
    public String text(String name) {
        if (!has(name)) {
            return null;
        }
        JsonElement value = fields.get(name);
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public long number(String name, long otherwise) {
        String value = text(name);
        if (value == null || value.trim().length() == 0) {
            return otherwise;
        }
        try {
            return (long) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    public int integer(String name, int otherwise) {
        return (int) number(name, otherwise);
    }

    public boolean flag(String name) {
        return "true".equalsIgnoreCase(text(name));
    }

    public JsonArray array(String name) {
        return has(name) && fields.get(name).isJsonArray() ? fields.getAsJsonArray(name) : new JsonArray();
    }

    public JsonObject object(String name) {
        return has(name) && fields.get(name).isJsonObject() ? fields.getAsJsonObject(name) : null;
    }

    /** A field that must be there and not blank. */
    public String required(String name, String msg) throws Refusal {
        String value = text(name);
        if (value == null || value.trim().length() == 0) {
            throw new Refusal(Refusal.FAILED, msg);
        }
        return value.trim();
    }

    /** The account of the token sent, or null for a guest. */
    public Store.Account account() {
        return store().accountOfToken(text("token"));
    }

    /** The account of the token sent; a request without a valid token is refused. */
    public Store.Account login() throws Refusal {
        Store.Account account = account();
        if (account == null) {
            throw new Refusal(Refusal.FAILED, "请先登录");
        }
        return account;
    }
}

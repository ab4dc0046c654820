/*
 * Builds two Gson instances on first use, caches them, and parses JSON with one of them chosen by
 * a flag. Both instances get the same setup: complex map keys, a yyyy-MM-dd date format, and
 * adapters that write Date and Timestamp as epoch milliseconds and read them back from a
 * primitive. TypedJsonRequest passes the flag through, and CacheDispatcher sets it when parsing
 * cached bytes.
 */
package app.callback;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.Date;

public class GsonHelper {
    private static Gson gson;

    private static Gson altGson;

    public static Gson getGson() {
        // Created on the first call and reused afterward; the static field holds the instance for
        // the life of the process.
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder().enableComplexMapKeySerialization().setDateFormat("yyyy-MM-dd")
                    .registerTypeAdapter(Timestamp.class, new TimestampAdapter()).registerTypeAdapter(Date.class, new DateAdapter());
            gson = gsonBuilder.create();
        }
        return gson;
    }

    public static Gson getAltGson() {
        if (altGson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder().enableComplexMapKeySerialization().setDateFormat("yyyy-MM-dd")
                    .registerTypeAdapter(Timestamp.class, new TimestampAdapter()).registerTypeAdapter(Date.class, new DateAdapter());
            altGson = gsonBuilder.create();
        }
        return altGson;
    }

    public static <T> T fromJson(String json, Class<T> type) throws JsonSyntaxException {
        // Same as passing false, so the default instance does the parsing.
        return fromJson(json, type, false);
    }

    public static <T> T fromJson(String json, Class<T> classOfT, boolean useAlt) throws JsonSyntaxException {
        return useAlt ? getAltGson().fromJson(json, classOfT) : getGson().fromJson(json, classOfT);
    }

    /**
     * The Type form lets callers parse generic types such as a list of models, which a Class
     * object cannot express.
     */
    public static <T> T fromJson(String json, Type typeOfT, boolean useAlt) throws JsonSyntaxException {
        return useAlt ? getAltGson().fromJson(json, typeOfT) : getGson().fromJson(json, typeOfT);
    }

    static class DateAdapter implements JsonDeserializer<Date> ,JsonSerializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type pType, JsonDeserializationContext context) throws JsonParseException {
            return deserializeDate(json, pType, context);
        }

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return serializeDate(src,typeOfSrc,context);
        }

        public JsonElement serializeDate(Date src, Type time, JsonSerializationContext context) {
            // Writes the date as a JSON number of milliseconds since the epoch; a Date at 1000 ms
            // becomes 1000.
            return new JsonPrimitive(src.getTime());
        }

        public Date deserializeDate(JsonElement json, Type time, JsonDeserializationContext context)
                throws JsonParseException {
            // Objects and arrays are rejected with an exception; any primitive, whether a number
            // or a string, goes on to parsing.
            if (!(json instanceof JsonPrimitive)) {
                throw new JsonParseException("The date should be a string value");
            }

            long value;
            Date timestamp = null;
            try {
                // getAsString accepts both 1000 and "1000", so either yields new Date(1000); text
                // such as "abc" or a decimal such as "1.5" fails parseLong.
                value = Long.parseLong(json.getAsString());
                timestamp = new Date(value);
            } catch (Exception e) {
                e.printStackTrace();
                // Unparsable input prints a stack trace and yields null, so the field is left null
                // instead of failing the whole parse.
                timestamp = null;
            }
            return timestamp;
        }
    }

    /**
     * Follows the same rules as DateAdapter but produces java.sql.Timestamp instead of Date.
     */
    static class TimestampAdapter implements JsonDeserializer<Timestamp> ,JsonSerializer<Timestamp> {

        @Override
        public Timestamp deserialize(JsonElement json, Type pType, JsonDeserializationContext context) throws JsonParseException {
            return deserializeTimestamp(json, pType, context);
        }

        @Override
        public JsonElement serialize(Timestamp src, Type typeOfSrc, JsonSerializationContext context) {
            return serializeTimestamp(src,typeOfSrc,context);
        }

        public JsonElement serializeTimestamp(Timestamp src, Type time, JsonSerializationContext context) {
            return new JsonPrimitive(src.getTime());
        }

        public Timestamp deserializeTimestamp(JsonElement json, Type time, JsonDeserializationContext context)
                throws JsonParseException {
            if (!(json instanceof JsonPrimitive)) {
                throw new JsonParseException("The date should be a string value");
            }

            long value;
            Timestamp timestamp = null;
            try {
                // A value of 1500 gives a Timestamp 1.5 s after the epoch; text that parseLong
                // rejects returns null.
                value = Long.parseLong(json.getAsString());
                timestamp = new Timestamp(value);
            } catch (Exception e) {
                e.printStackTrace();
                timestamp = null;
            }
            return timestamp;
        }
    }

    static class FieldExclusionStrategy implements ExclusionStrategy {

        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }

        public boolean shouldSkipField(FieldAttributes f) {
            return "lucky".equals(f.getName()) || "task_info".equals(f.getName());
        }
    }
}

package app.callback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zx.datamodels.common.request.Request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a request carries besides its URL: the {@link Request} bean (filled by
 * ApiHelper.fillCommonParams) and any plain parameters put here.
 * <p>
 * Wire format:
 * <ul>
 * <li>mode {@link #MODE_JSON} (the default): the body is the Request bean as one JSON object
 * (GsonHelper's Gson, so dates are epoch milliseconds), content type
 * {@code application/json; charset=UTF-8}; without a bean the body is a JSON object of the plain
 * parameters.</li>
 * <li>mode {@link #MODE_FORM}: the bean's fields (nested objects as JSON text) and the plain
 * parameters are URL-encoded as {@code a=1&b=2}, the body in
 * {@code application/x-www-form-urlencoded; charset=UTF-8}.</li>
 * </ul>
 * The query string holds the plain parameters, plus the bean's fields in form mode or when the
 * method sends no body (GET, DELETE, HEAD).
 */
public class RequestParams {
    public static final int MODE_JSON = 0;

    public static final int MODE_FORM = 1;

    private static final String CHARSET = "UTF-8";

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    private Request request;

    private int method = -1;

    private int mode = MODE_JSON;

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public byte[] getBody() throws IOException {
        if (mode == MODE_FORM) {
            return encode(true).getBytes(CHARSET);
        }
        JsonElement json = request != null ? GsonHelper.getGson().toJsonTree(request) : GsonHelper.getGson().toJsonTree(params);
        return GsonHelper.getGson().toJson(json).getBytes(CHARSET);
    }

    public String getContentType() throws IOException {
        return mode == MODE_FORM ? "application/x-www-form-urlencoded; charset=UTF-8" : "application/json; charset=UTF-8";
    }

    /**
     * The part a URL gets after "?".
     */
    public String toQueryString() {
        // 0 GET, 3 DELETE, 4 HEAD send no body
        return encode(mode == MODE_FORM || method == 0 || method == 3 || method == 4);
    }

    /**
     * Everything this request sends, as a query string, for the log.
     */
    public String getLogQueryString() {
        return encode(true);
    }

    private String encode(boolean withRequest) {
        Map<String, String> all = new LinkedHashMap<String, String>();
        if (withRequest && request != null) {
            JsonObject fields = GsonHelper.getGson().toJsonTree(request).getAsJsonObject();
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                JsonElement value = field.getValue();
                all.put(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        all.putAll(params);
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : all.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=').append(URLEncoder.encode(entry.getValue(), CHARSET));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}

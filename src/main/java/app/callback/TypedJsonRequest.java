/*
 * Volley request that decodes a JSON response into the type reported by its ResponseCallback. The
 * constructor takes the target type from the callback, gives the params the method, and sets
 * headers that ask for gzip. parseNetworkResponse gunzips when needed, decodes the text with the
 * charset from Content-Type, and picks String, JSONObject, JSONArray or Gson by the target type.
 * Any failure becomes a ParseError.
 */
package app.callback;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class TypedJsonRequest<T> extends AbstractParamRequest<T> {
    private Type responseType;

    public TypedJsonRequest(int method, String url, RequestParams params, CachePolicy cachePolicy, ResponseCallback<T> listener) {
        // The callback serves as both the success listener and the error listener.
        super(method, url, params, cachePolicy, listener, listener);

        if (params != null) {
            params.setMethod(method);
        }
        if (listener == null) {
            // With no callback, the body is parsed through Gson as a plain Object.
            responseType = TypeToken.get(Object.class).getType();
        } else {
            responseType = listener.getType();
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Charset", "UTF-8");
        // Because gzip is requested, parseNetworkResponse must check Content-Encoding and
        // decompress the body.
        headers.put("Accept-Encoding", "gzip");
        setHeaders(headers);
    }

    public TypedJsonRequest(String url, RequestParams params, CachePolicy cachePolicy, ResponseCallback<T> listener) {
        this(Method.GET, url, params, cachePolicy, listener);
    }

    @Override
    public String getCacheKey() {
        String cacheKey;
        if (getCachePolicy() == null) {
            cacheKey = super.getCacheKey();
        } else {
            String cacheKeySuffix = getCachePolicy().getCacheKeySuffix();
            if (!TextUtils.isEmpty(cacheKeySuffix)) {
                // A base key "/feed" with suffix "user1" becomes "/feed:user1", so the same URL
                // can hold separate cache entries per suffix.
                cacheKey = super.getCacheKey() + ":" + cacheKeySuffix;
            } else {
                cacheKey = super.getCacheKey();
            }
        }
        return cacheKey;
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response, boolean useAltGson) {
        Response<T> result;
        try {
            String jsonString;
            // Only a Content-Encoding value equal to gzip triggers decompression; any other value
            // decodes the bytes as they are.
            if (response.headers.containsKey("Content-Encoding") && "gzip".equals(response.headers.get("Content-Encoding"))) {
                ByteArrayBuffer buffer = new ByteArrayBuffer(4096);
                GZIPInputStream gzin = new GZIPInputStream(new ByteArrayInputStream(response.data));
                try {
                    byte[] tmp = new byte[4096];
                    int len;
                    // Reads in 4096-byte chunks until read returns -1, appending each chunk to the
                    // growing buffer; finally closes the stream even when reading fails.
                    while ((len = gzin.read(tmp)) != -1) {
                        buffer.append(tmp, 0, len);
                    }
                } finally {
                    gzin.close();
                }
                // parseCharset falls back to UTF-8 when Content-Type names no charset;
                // application/json;charset=ISO-8859-1 decodes as ISO-8859-1.
                jsonString = new String(buffer.toByteArray(), CharsetStringRequest.parseCharset(response.headers));
            } else {
                jsonString = new String(response.data, CharsetStringRequest.parseCharset(response.headers));
            }

            if (VolleyLog.DEBUG) {
                String reqMethod = "Other";
                // 0 and 1 are Volley's GET and POST method codes; every other method is logged as
                // Other.
                if (0 == getMethod()) {
                    reqMethod = "GET";
                } else if (1 == getMethod()) {
                    reqMethod = "POST";
                }
                android.util.Log.v(VolleyLog.TAG, String.format(Locale.getDefault(), "%s : %s", reqMethod, getUrl()));
                android.util.Log.v(VolleyLog.TAG, jsonString);
            }

            // These are exact identity checks on the type; a parameterized type never matches them
            // and is handled by Gson.
            if (String.class == responseType) {
                result = Response.success((T) jsonString, HttpHeaderParser.parseCacheHeaders(response));
            } else if (JSONObject.class == responseType) {
                result = (Response<T>) Response.success(new JSONObject(jsonString.trim()), HttpHeaderParser.parseCacheHeaders(response));
            } else if (JSONArray.class == responseType) {
                result = (Response<T>) Response.success(new JSONArray(jsonString.trim()), HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // useAltGson is true when CacheDispatcher parses a cached entry.
                result = Response.success(GsonHelper.fromJson(jsonString.trim(), responseType, useAltGson), HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            VolleyLog.e(e, "UnsupportedEncodingException");
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            VolleyLog.e(e, "JsonSyntaxException");
            result = Response.error(new ParseError(e));
        } catch (Exception e) {
            VolleyLog.e(e, "Exception");
            // Any other failure, such as a bad gzip stream or malformed JSON for the org.json
            // types, also becomes a ParseError instead of propagating.
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}

package app.callback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback of one request. The request classes call {@link #onResponse} or
 * {@link #onErrorResponse} on the main thread; these run the hooks a caller overrides:
 * {@link #onSuccess} with the parsed reply (a reply whose code is not 0 arrives here too, callers
 * check {@code success()}), {@link #onError} when no reply could be had or parsed, and
 * {@link #onFinish} after either of them.
 * <p>
 * The reply is parsed into {@link #getType()}: the type an API wrapper declares for its callback
 * (set with {@link #setType}), else the type argument of a parameterized subclass such as
 * {@code new ResponseCallback<Response>() {...}}, else Object.
 */
public class ResponseCallback<T> implements Response.Listener<T>, Response.ErrorListener {
    private Type type;

    /**
     * Makes the callback parse replies into the given type; a null callback is left alone.
     */
    public static <T> void setType(ResponseCallback<T> callback, TypeToken<T> typeToken) {
        if (callback != null) {
            callback.type = typeToken.getType();
        }
    }

    public Type getType() {
        if (type != null) {
            return type;
        }
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            if (argument instanceof Class || argument instanceof ParameterizedType) {
                return argument;
            }
        }
        return Object.class;
    }

    @Override
    public void onResponse(T response) {
        onSuccess(response);
        onFinish();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onError(error);
        onFinish();
    }

    protected void onSuccess(T response) {
    }

    protected void onError(VolleyError error) {
    }

    protected void onFinish() {
    }
}

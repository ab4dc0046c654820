package app.callback;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyLog;

import com.velnorel.common.utils.LogUtils;
import com.zx.datamodels.common.response.Response;

import java.io.IOException;

/**
 * Request with caching policy support whose URL parameters and body come from {@link RequestParams}.
 * 
 */
public abstract class AbstractParamRequest<T> extends CachingRequest<T> {
	/** Used when the cache policy is "cache then network" */
	boolean delivered = false;

	final com.android.volley.Response.Listener<T> listener;

	final RequestParams bodyProvider;

	public AbstractParamRequest(int method, String url, RequestParams params, CachePolicy cachePolicy,
			com.android.volley.Response.Listener<T> listener, com.android.volley.Response.ErrorListener errorListener) {
		// Params go into the URL only for methods 0, 3 and 4; for other methods the URL is left
		// unchanged.
		super(method, isSupportedMethod(method) ? buildUrl(url, params) : url, cachePolicy, errorListener);
		// Logs the URL built from the log query string, which can differ from the URL actually
		// requested.
		LogUtils.log("get-request-url: "+appendParams(url,params));
		this.bodyProvider = params;
		this.listener = listener;
	}

	private String appendParams(String mUrl, RequestParams extraParams) {

		if (mUrl == null) {
			return null;
		}

		if (extraParams != null) {
			String extraUrl = extraParams.getLogQueryString().trim();
			if (!extraUrl.equals("") && !extraUrl.equals("?")) {
				mUrl += mUrl.contains("?") ? "&" : "?";
				mUrl += extraUrl;
			}
		}
		return mUrl;
	}

	/**
	 * Under CACHE_THEN_NETWORK only the first response reaches the listener; other policies
	 * forward every response. delivered is set even when there is no listener.
	 */
	@Override
	public void deliverResponse(T response) {
		// discard later responses in cache then network once one was delivered
		if (CachePolicy.matchesPolicy(cachePolicy, CachePolicy.CACHE_THEN_NETWORK) && delivered) {

		} else {
			if (listener != null) {
				listener.onResponse(response);
				if(response instanceof Response){
					String sign=((Response) response).getSign();
					LogUtils.log("sign"+sign);
					// After the listener runs, each Response's sign is passed to the client as its
					// tag.
					VolleyClient.getInstance().setTag(sign);
				}

			}
			delivered = true;
		}
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (bodyProvider != null) {
			try {
				return bodyProvider.getBody();
			} catch (IOException e) {
				// An IOException is logged and reported as a request error.
				VolleyLog.d("%s", e.getMessage());
				throw new AuthFailureError(e.getMessage(), e);
			}
		}
		return super.getBody();
	}

	@Override
	public String getBodyContentType() {
		if (bodyProvider != null) {
			try {
				return bodyProvider.getContentType();
			} catch (IOException e) {
				VolleyLog.d("%s", e.getMessage());
			}
		}

		return super.getBodyContentType();
	}

	/**
	 * Append parameters in an appropriate way. If the URL already contains "?", append via "&"
	 */
	public static String buildUrl(String baseUrl, RequestParams extraParams) {
		// A null base gives null. A query that is empty or just "?" adds nothing. "x?a=1" plus
		// "b=2" gives "x?a=1&b=2".
		if (baseUrl == null) {
			return null;
		}

		if (extraParams != null) {
			String extraUrl = extraParams.toQueryString().trim();
			if (!extraUrl.equals("") && !extraUrl.equals("?")) {
				baseUrl += baseUrl.contains("?") ? "&" : "?";
				baseUrl += extraUrl;
			}
		}
		return baseUrl;
	}

	// methods whose parameters go into the URL
	private static boolean isSupportedMethod(int method) {
		if (method == Method.GET || method == Method.DELETE || method == Method.HEAD) {
			return true;
		}
		return false;
	}
}

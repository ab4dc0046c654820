/*
 * Builds and sends the app's API calls. Each sendRequest overload funnels into the ten-argument
 * version. That version turns an optional cache policy string into a CachePolicy and stamps the
 * shared client fields through fillCommonParams. It then resolves the full URL from host and path,
 * wraps the request in RequestParams and posts it through the VolleyClient singleton.
 * fillCommonParams reads login state from UserPrefs and device details from the platform, so every
 * request sent this way carries the same client metadata.
 */
package api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;


import app.callback.CachePolicy;
import app.callback.RequestParams;
import app.callback.ResponseCallback;
import app.callback.VolleyClient;

import com.velnorel.common.utils.AppInfo;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.common.utils.OpenUdidManager;
import com.velnorel.common.utils.StringUtils;
import com.zx.datamodels.common.request.PagingRequest;
import com.zx.datamodels.common.request.Request;

import app.prefs.UserPrefs;

import java.util.Locale;

/**
 * 调用接口时的辅助类，填充了一些公共参数
 *
 */
public abstract class ApiHelper {
	public static final String WEB_BASE_URL = "https://www.appsite.example/";
	public static final String MARKET_BASE_URL = "https://market.appsite.example/";
	public static final String TRADE_BASE_URL = "https://trade.appsite.example/";
	public static final String HOME_BASE_URL = "https://www.appsite.example/";
	// 营销消息和收益达人的相关接口
	public static final String PROMOTION_BASE_URL = "https://promotion.appsite.example/";

	public static final String WEB_FRONTEND_URL = WEB_BASE_URL + "frontend/";
	public static final String MARKET_FRONTEND_URL = MARKET_BASE_URL + "market-stock-frontend/";
	public static final String TRADE_FRONTEND_URL = TRADE_BASE_URL + "trade-frontend/";
	public static final String STORE_FRONTEND_URL = WEB_BASE_URL + "store-frontend/";
	// 营销消息和收益达人的相关接口
	public static final String PROMOTION_FRONTEND_URL = PROMOTION_BASE_URL + "promotion-frontend/";

	public static final String OS_NAME = "Android";
	public static final String APP_NAME = "SampleApp";

	protected static final String PARAM_SEPARATOR = "&";

	/**
	 * 填充了一些公共参数
	 *
	 */
	public static void fillCommonParams(Context context, Request request) {
		// A null context fails fast because every later lookup needs it, while a null request is
		// silently skipped.
		if (context == null) {
			throw new RuntimeException("context不能为空");
		}
		if (request != null) {
			String token = UserPrefs.getToken(context);
			// Token and user id are set only when stored, so a logged-out user's request keeps
			// whatever values it already had.
			if (token != null) {
				request.setToken(token);
			}
			long userId = UserPrefs.getUserId(context);
			if (userId > 0) {
				request.setUserId(userId);
			}

			LogUtils.log("setSign" + VolleyClient.getInstance().getTag());
			// The sign field takes the VolleyClient instance tag, so the client singleton is
			// touched before any request is posted.
			request.setSign(VolleyClient.getInstance().getTag());
			request.setAppVersion(AppInfo.getVersionName(context));
			request.setOpenUDID(OpenUdidManager.getInstance(context).getUdid().toString());
			request.setAppChannel(AppInfo.getChannel(context));
			request.setOs(OS_NAME);
			request.setApp(APP_NAME);
			request.setSystemVersion(StringUtils.toSafeString(Build.VERSION.RELEASE));
			request.setModel(StringUtils.toSafeString(Build.MODEL).toLowerCase(Locale.getDefault()));

		}
	}

	protected static void setPaging(PagingRequest request, int page, String startPoint) {
		request.setPage(page);
		// Start position is optional; a null or empty point leaves the request's existing value
		// untouched.
		if (!TextUtils.isEmpty(startPoint)) {
			request.setStartPos(startPoint);
		}
	}

	public static <T> com.android.volley.Request sendRequest(Request request, RequestParams params, String host, String url,
												Context context, String cachePolicyStr, ResponseCallback<T> callback, long customMaxAge,
												String cacheKeySuffix, int timeout) {
		// Caching applies only when the string is non-empty and CachePolicy accepts it; otherwise
		// null goes to post. A customMaxAge of -1 keeps the policy's own max age.
		CachePolicy cachePolicy = null;
		if (!TextUtils.isEmpty(cachePolicyStr) && CachePolicy.isValidPolicy(cachePolicyStr)) {
			cachePolicy = new CachePolicy(cachePolicyStr);
			if (customMaxAge != -1) {
				cachePolicy.setMaxAge(customMaxAge);
			}
			if (!TextUtils.isEmpty(cacheKeySuffix)) {
				cachePolicy.setCacheKeySuffix(cacheKeySuffix);
			}
		}

		// A missing request is replaced by a bare Request so the common parameters are still sent.
		if (request == null) {
			request = new Request();
		}
		fillCommonParams(context, request);

		// 将request转换成http要用的请求串
		String apiUrl;
		if (TextUtils.isEmpty(host)) {
			apiUrl = WEB_FRONTEND_URL + url;
		} else {
			apiUrl = host + url;
		}

		String tag = null;
		// The tag is the caller's simple class name, e.g. a context of class MainActivity yields
		// "MainActivity".
		if (context != null) {
			tag = context.getClass().getSimpleName();
		}

		if (params == null) {
			params = new RequestParams();
		}
		params.setRequest(request);

		LogUtils.log("body", params.getLogQueryString());
		return VolleyClient.getInstance().post( apiUrl,
				params, tag, cachePolicy, callback, timeout);

	}

	/**
	 * These overloads pass null params and host, so they always target WEB_FRONTEND_URL, and a
	 * timeout of 0 whose meaning is left to VolleyClient.post.
	 */
	public static <T> com.android.volley.Request sendRequest(Request request, String url, Context context, String cachePolicyStr,
												ResponseCallback<T> callback, long customMaxAge, String cacheKeySuffix) {
		return sendRequest(request, null, null, url, context, cachePolicyStr, callback, customMaxAge, cacheKeySuffix, 0);
	}

	public static <T> com.android.volley.Request sendRequest(Request request, String url, Context context, String cachePolicyStr,
												ResponseCallback<T> callback, long customMaxAge) {
		return sendRequest(request, null, null, url, context, cachePolicyStr, callback, customMaxAge, null, 0);
	}

	public static <T> com.android.volley.Request sendRequest(Request request, String url, Context context, String cachePolicyStr,
												ResponseCallback<T> callback, String cacheKeySuffix) {
		return sendRequest(request, null, null, url, context, cachePolicyStr, callback, -1, cacheKeySuffix, 0);
	}

	public static <T> com.android.volley.Request sendRequest(Request request, String url, Context context, String cachePolicyStr,
												ResponseCallback<T> callback) {
		return sendRequest(request, null, null, url, context, cachePolicyStr, callback, -1, null, 0);
	}

	/**
	 * Passes a null policy string, so no CachePolicy is built for this call.
	 */
	public static <T> com.android.volley.Request sendRequest(Request request, String url, Context context, int timeout,
												ResponseCallback<T> callback) {
		return sendRequest(request, null, null, url, context, null, callback, -1, null, timeout);
	}

	protected static String join(String... strings) {
		String s = "";
		if (strings != null && strings.length != 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < strings.length; i++) {
				// A colon precedes each item once the builder holds text, so join("a","b") gives
				// "a:b" but join("","b") gives "b".
				if (!TextUtils.isEmpty(sb)) {
					sb.append(":");
				}
				sb.append(strings[i]);
			}
			s = sb.toString();
		}
		return s;
	}

}

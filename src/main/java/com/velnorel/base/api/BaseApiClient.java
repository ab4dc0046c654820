/*
 * Builds and sends POST requests to the backend. Every post overload ends in the eight-argument
 * post, which does four things: it may build a CachePolicy, stamps a Request with user, device and
 * app fields through fillSystemParams, prefixes the path with BASE_URL, and hands the form data to
 * the VolleyClient singleton. Subclasses use the paging and cache-suffix helpers.
 */
package com.velnorel.base.api;

import android.content.Context;
import android.text.TextUtils;

import app.callback.CachePolicy;
import app.callback.RequestParams;
import app.callback.ResponseCallback;
import app.callback.VolleyClient;
import app.prefs.UserPrefs;
import com.velnorel.common.utils.AppInfo;
import com.velnorel.common.utils.OpenUdidManager;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.common.utils.StringUtils;
import com.zx.datamodels.common.request.PagingRequest;
import com.zx.datamodels.common.request.Request;

import java.util.Locale;

public abstract class BaseApiClient {

	protected static final String PARAMETER_SEPARATOR = "&";
	/**
	 * 接口请求地址
	 */
	public static final String BASE_HOST = "https://www.app-host.example/";
	/**
	 * A path p given to post is sent to BASE_HOST + "frontend/" + p.
	 */
	public static final String BASE_URL = BASE_HOST + "frontend/";
	/** 操作系统的名字 */
	public final static String OS = "Android";
	public final static String APP = "YouBiQuan";

	/**
	 * Throws on a null context but returns quietly on a null request. Token and user id are set
	 * only when stored (a non-null token, an id above zero), so a logged-out user leaves those
	 * fields untouched.
	 */
	public static void fillSystemParams(Context context, Request request) {
		if (context == null) {
			throw new RuntimeException("context不能为空");
		}
		if (request == null) {
			return;
		}
		String acToken = UserPrefs.getToken(context);
		if (acToken != null) {
			request.setToken(acToken);
		}
		long userId = UserPrefs.getUserId(context);
		if (userId > 0) {
			request.setUserId(userId);
		}
		LogUtils.info("setSign");
		// The sign is the VolleyClient singleton's tag, not anything derived from this request's
		// fields.
		request.setSign(VolleyClient.getInstance().getTag());
		request.setAppVersion(AppInfo.getVersionName(context));
		request.setOpenUDID(OpenUdidManager.getInstance(context).getUdid().toString());
		request.setAppChannel(AppInfo.getChannel(context));
		request.setOs(OS);
		request.setApp(APP);
		request.setSystemVersion(StringUtils.toSafeString(android.os.Build.VERSION.RELEASE));
		// The model is lowercased with the default locale, e.g. "Pixel 5" is sent as "pixel 5".
		request.setModel(StringUtils.toSafeString(android.os.Build.MODEL).toLowerCase(Locale.getDefault()));
	}

	/**
	 * A null or empty pos leaves the start position unset.
	 */
	protected static void fillPagingRequestParams(PagingRequest request, int page, String pos) {
		request.setPage(page);
		if (!TextUtils.isEmpty(pos)) {
			request.setStartPos(pos);
		}
	}

	/**
	 * A CachePolicy is built only for a non-empty type accepted by isValidPolicy; otherwise null
	 * goes to VolleyClient. A cacheTime of -1 keeps the policy's own max age. A null system or
	 * formData is replaced with a new one.
	 */
	public static <T> com.android.volley.Request post(Request system, RequestParams formData, String url, Context context,
			String sCachePolicyType, ResponseCallback<T> listener, long cacheTime, String cacheKeySuffix) {
		CachePolicy cachePolicy = null;
		if (!TextUtils.isEmpty(sCachePolicyType) && CachePolicy.isValidPolicy(sCachePolicyType)) {
			cachePolicy = new CachePolicy(sCachePolicyType);
			if (cacheTime != -1) {
				cachePolicy.setMaxAge(cacheTime);
			}
			if (!TextUtils.isEmpty(cacheKeySuffix)) {
				cachePolicy.setCacheKeySuffix(cacheKeySuffix);
			}
		}
		if (system == null) {
			system = new Request();
		}
		fillSystemParams(context, system);
		url = BASE_URL + url;
		String tag = null;
		if (context != null) {
			tag = context.getClass().getSimpleName();
		}
		if (formData == null) {
			formData = new RequestParams();
		}
		// Any request already on formData is replaced by the stamped system request.
		formData.setRequest(system);
		return VolleyClient.getInstance().post(url, formData, tag, cachePolicy, listener, 0);
	}

	public static <T> com.android.volley.Request post(Request system, String url, Context context, String sCachePolicyType,
			ResponseCallback<T> listener, long cacheTime, String cacheKeySuffix) {
		return post(system, null, url, context, sCachePolicyType, listener, cacheTime, cacheKeySuffix);
	}

	public static <T> com.android.volley.Request post(Request system, String url, Context context, String sCachePolicyType,
			ResponseCallback<T> listener, long cacheTime) {
		return post(system, null, url, context, sCachePolicyType, listener, cacheTime, null);
	}

	public static <T> com.android.volley.Request post(Request system, String url, Context context, String sCachePolicyType,
			ResponseCallback<T> listener, String cacheKeySuffix) {
		// A cacheTime of -1 leaves the max age as the policy sets it.
		return post(system, null, url, context, sCachePolicyType, listener, -1, cacheKeySuffix);
	}

	public static <T> com.android.volley.Request post(Request system, String url, Context context, String sCachePolicyType,
			ResponseCallback<T> listener) {
		// Passes a null suffix, which reaches the full overload with a cacheTime of -1.
		return post(system, url, context, sCachePolicyType, listener, null);
	}

	/**
	 * Joins with ":" and returns "" for no arguments, e.g. ("12", "3") gives "12:3". The separator
	 * is added only once the builder is non-empty, so ("", "a") gives "a".
	 */
	protected static String getCacheSuffix(String... params) {
		if (params == null || params.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			if (!TextUtils.isEmpty(sb)) {
				sb.append(":");
			}
			sb.append(params[i]);
		}
		return sb.toString();
	}

}

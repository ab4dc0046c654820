/*
 * Sends an XmlRequest as an XML body and parses the XML reply into the listener's target type,
 * gunzipping it first when needed. The constructor fixes the headers and the target type, getBody
 * serializes on send, parseNetworkResponse decodes and deserializes, and deliverResponse hands the
 * result to the listener. The cache key gains the policy's suffix, and under cache_then_network
 * the delivered flag lets only the first delivery through.
 */
package app.callback;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.nostra13.universalimageloader.utils.IoUtils;

import com.google.gson.reflect.TypeToken;
import com.velnorel.common.utils.LogUtils;
import com.zx.datamodels.common.request.XmlRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.TreeStrategy;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.Verbosity;

public class XmlCachedRequest<T> extends CachingRequest<T> {
	private final Response.Listener<T> listener;
	
    private Type type;
    private XmlRequest request;
    private boolean delivered=false;
    
    private static final String CLASS_PREFIX = "class ";


    /**
     * Without a listener the target type falls back to Object; caller headers are added last, so
     * they override Charset and Content-Type, and a null headers map would throw in putAll.
     */
    public XmlCachedRequest(int method, String url, XmlRequest request, Map<String, String> headers, CachePolicy cachePolicy, ResponseCallback<T> listener) {
        super(method, url, cachePolicy, listener);
        this.listener = listener;
    	if (listener == null) {
    		type = TypeToken.get(Object.class).getType();
    	} else {
    		type = listener.getType();
    	}
    	
        this.request = request;
        Map<String, String> internelHeaders = new HashMap<String, String>();
        internelHeaders.put("Charset", "UTF-8");
        internelHeaders.put("Content-Type", "text/xml");
        internelHeaders.putAll(headers);
        setHeaders(internelHeaders);
    }
    
    /**
     * Takes the headers from the XmlRequest and uses a network_only policy, so add() in
     * CachingRequestQueue sends it straight to the network.
     */
    public XmlCachedRequest(int method, String url,XmlRequest request,  ResponseCallback<T> listener) {
        this(method, url, request, request.getHeaders(), new CachePolicy("network_only"), listener);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
		byte[] body=null;
		// With no XmlRequest the body is empty rather than null.
		if(request==null){
			return new byte[0];
		}
		ByteArrayOutputStream out = null;
		try {
			Serializer serializer = new XmlPersister();
			out = new ByteArrayOutputStream();
			serializer.write(request, out);
			body = out.toByteArray();
			if(VolleyLog.DEBUG){
				String content=new String(body ,"UTF-8");
				VolleyLog.d("GNNT request body %s", content);
			}
		} catch (Exception e1) {
			VolleyLog.e("%s", e1.getMessage());
			// Serialization failures surface as an unchecked exception, since getBody only
			// declares AuthFailureError.
			throw new RuntimeException(e1);
		} finally {
			IoUtils.closeSilently(out);
		}
		return body;
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response, boolean isCache) {
		try {
			String body = decodeBody(response);
			if (VolleyLog.DEBUG) {
			    String method = null; 
			    if (getMethod() == Method.GET) {
			        method = "GET";
                } else if (Method.POST == getMethod()) {
                    method = "POST";
                } else {
                    method = "Other";
                }
			    Log.v(VolleyLog.TAG, String.format(Locale.getDefault(), "%s : %s", method, getUrl()));
			    Log.v(VolleyLog.TAG, body);
			}
			Serializer serializer = new XmlPersister();
			Type targetType = type;
			@SuppressWarnings("unchecked")
			T ret = (T) serializer.read(toClass(targetType), body, false);
			// No cache entry is attached to the success response.
			return Response.success(ret, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
    }

	/**
	 * Strips the "class " prefix that Class.toString adds, so a class type printing as "class a.B"
	 * yields "a.B"; a null type yields "".
	 */
	public static String typeName(Type type) {
		if (type == null) {
			return "";
		}
		String s = type.toString();
		if (s.startsWith(CLASS_PREFIX)) {
			s = s.substring(CLASS_PREFIX.length());
		}
		return s;
	}

	public static Class<?> toClass(Type targetType) throws ClassNotFoundException {
		String type = typeName(targetType);
		// An empty name returns null rather than calling Class.forName.
		if (type == null || type.isEmpty()) {
			return null;
		}
		return Class.forName(type);
	}

	private static String decodeBody(NetworkResponse response) throws Exception {
		String body = null;
		// The header must equal "gzip" exactly; any other value is read as plain bytes.
		if ("gzip".equals(response.headers.get("Content-Encoding"))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(response.data));
			try {
				byte[] buffer = new byte[4096];
				int count;
			    while ((count = in.read(buffer)) != -1) {
			    	out.write(buffer, 0, count);
			    }
			} finally {
				IoUtils.closeSilently(in);
			}
		    // Both branches pick the charset from the response headers through
		    // CharsetStringRequest.parseCharset.
		    body = new String(out.toByteArray(), CharsetStringRequest.parseCharset(response.headers));
		} else {
			body = new String(response.data, CharsetStringRequest.parseCharset(response.headers));
		}
		return body;
	}
    
    /**
     * For example, a base key "K" with suffix "s1" gives "K:s1"; a null policy or an empty suffix
     * keeps "K".
     */
    @Override
    public String getCacheKey() {
    	if (getCachePolicy() == null) {
    		return super.getCacheKey();
    	} else {
    		String cacheKey = getCachePolicy().getCacheKeySuffix();
    		if (TextUtils.isEmpty(cacheKey)) {
    			return super.getCacheKey();
    		} else {
    			return super.getCacheKey()+":"+cacheKey; 
    		}
    	}
    }
    /**
     * Inner, non-static class, so it is only created from an instance method such as getBody;
     * Format(0, Verbosity.LOW) means no indentation.
     */
    public class XmlPersister extends Persister {
        public XmlPersister() {
            this(new Format(0, Verbosity.LOW));
    	}
       	public XmlPersister(Format fmt) {
    		super(new TreeStrategy(), fmt);
    	}
	}
    
    @Override
    public void deliverResponse(T response) {
    	// Policies other than cache_then_network deliver every time; cache_then_network delivers
    	// only until the first response sets delivered.
    	if(!CachePolicy.matchesPolicy(cachePolicy, "cache_then_network")||!delivered){
    		if (listener != null) {
    			listener.onResponse(response);
    			// After the listener runs, a sign carried by a common Response is stored as the
    			// VolleyClient tag.
    			if(response instanceof com.zx.datamodels.common.response.Response){
    				String sign=((com.zx.datamodels.common.response.Response) response).getSign();
    				LogUtils.log("sign"+sign);
    				VolleyClient.getInstance().setTag(sign);
    			}
    		}
    		delivered=true;
    	}
    }
};

package app.callback;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

@Deprecated
public class RequestManager {
	private static final String TAG = RequestManager.class.getSimpleName();
	private CachingRequestQueue queue;
	private Context context;

	public RequestManager(Context mContext) {
		this.context = mContext;
		// Each manager builds and starts its own queue with its own worker threads.
		queue = RequestQueueFactory.newRequestQueue(this.context);
	}

	public CachingRequestQueue getQueue() {
		return queue;
	}

	/**
	 * Adds a request to the request queue with the specified tag. Requests added without a tag will get the default tag
	 * associated with this request manager
	 */
	public <T> Request<T> addRequest(Request<T> request, String tag) {
		// A null or empty tag becomes the default tag, so untagged requests are cancelled
		// together.
		request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		return getQueue().add(request);
	}

	/**
	 * Adds a request to the request queue with the default tag for this request manager
	 */
	public <T> Request<T> addRequest(Request<T> request) {
		request.setTag(TAG);
		return getQueue().add(request);
	}

	/**
	 * Cancels all request with that matches the tag specified
	 * 
	 * @param tag
	 *            the tag of the requests to cancel
	 */
	public void cancelRequests(Object tag) {
		if (queue != null) {
			queue.cancelAll(tag);
		}

	}

	/**
	 * Cancels all requests
	 */
	public void cancelAll() {
		if (queue != null) {
			// The filter accepts every request, so all are cancelled whatever their tag.
			queue.cancelAll(new RequestQueue.RequestFilter() {

				@Override
				public boolean apply(final Request<?> request) {
					return true;
				}
			});
		}
	}

}

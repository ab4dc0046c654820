package app.callback;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseDelivery;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * A RequestQueue that routes cache-aware requests through a cache dispatcher.
 */
public class CachingRequestQueue extends RequestQueue {
	private final PriorityBlockingQueue<CachingRequest<?>> cacheQueue = new PriorityBlockingQueue<CachingRequest<?>>();
	private CacheDispatcher dispatcher;
	final ResponseDelivery responseDelivery;
	
	/**
	 * @param cache the cache passed to the base queue
	 * @param network the network passed to the base queue
	 * @param threadPoolSize number of network dispatcher threads
	 * @param delivery the delivery used for posting responses and errors
	 */
	public CachingRequestQueue(Cache cache, Network network, int threadPoolSize,
			ResponseDelivery delivery) {
		super(cache, network, threadPoolSize, delivery);
		this.responseDelivery = delivery;
	}

	@Override
	public void start() {
		super.start();
		// Create cache dispatcher and start it.
		dispatcher = new CacheDispatcher(cacheQueue, this, responseDelivery);
		dispatcher.start();
	}
	
    /**
     * Stops the queue and the cache dispatcher.
     */
    @Override
    public void stop() {
        super.stop();
        if (dispatcher != null) {
            dispatcher.quit();
        }
    }

	@SuppressWarnings("unchecked")
	@Override
	public <T> Request<T> add(Request<T> request) {
		// Requests that opt out of caching, or are not a CachingRequest, skip the cache
		// dispatcher.
		if (!request.shouldCache()|| !(request instanceof CachingRequest)) {
			return addToNetwork(request);
		}
		CachingRequest<T> cachingRequest = (CachingRequest<T>) request; 
		CachePolicy cachePolicy = cachingRequest.getCachePolicy();
		
		// A null policy, network_only and network_else_cache go to the network first. Every other
		// policy is served by the cache dispatcher.
		if (cachePolicy != null && !(CachePolicy.matchesPolicy(cachePolicy, "network_only")) &&
					!(CachePolicy.matchesPolicy(cachePolicy, "network_else_cache"))) {
			cachingRequest.setRequestQueue(this);
			cachingRequest.setSequence(getSequenceNumber());
			cacheQueue.add(cachingRequest);
		} else {
			return addToNetwork(request);
		}
		return request;
	}

	protected <T> Request<T> addToNetwork(Request<T> request) {
		return super.add(request);
	}

	protected void enqueueCacheFallback(CachingRequest<?> request) {
		// Only network_else_cache requests get a cache fallback. Other requests are ignored.
		if (request.getCachePolicy() != null && CachePolicy.matchesPolicy(request.getCachePolicy(), "network_else_cache")) {
			cacheQueue.add(request);
		}
	}
}

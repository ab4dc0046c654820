package app.callback;

import android.text.TextUtils;

/**
 * Caching policy of a request, identified by one of the keys below.
 */
public class CachePolicy {
    /** Don't hit the network, just return whatever is in cache. If there is no cache then it will return a VolleyError */
    public static final String CACHE_ONLY = "cache_only";

    /** Return whatever is in the cache if a TTL is still valid otherwise go to network. */
    public static final String CACHE_ELSE_NETWORK = "cache_else_network";

    /**
     * Return whatever is in the cache as an intermediate response. Once a response was delivered, later ones are discarded.
     */
    public static final String CACHE_THEN_NETWORK = "cache_then_network";

    /**
     * Return whatever is in cache. Also hit the network in the background.
     */
    public static final String CACHE_THEN_NETWORK_2 = "cache_then_network_2";

    /**
     * Network first then fallback to cache.
     */
    public static final String NETWORK_ELSE_CACHE = "network_else_cache";

    /**
     * Network only.
     */
    public static final String NETWORK_ONLY = "network_only";

    private String key;

    private long maxAge;

    private String cacheKeySuffix;

    public CachePolicy(String key) {
        this.key = key;
        // The default maxAge is Integer.MAX_VALUE milliseconds, 2147483647 ms or about 24.8 days,
        // so entries expire after that unless setMaxAge is called.
        this.maxAge = Integer.MAX_VALUE;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only the key, so two policies with different maxAge or suffix are
        // equal.
        return o != null && o instanceof CachePolicy ? this.key.equals(((CachePolicy) o).key) : false;
    }

    public String getKey() {
        return key;
    }

    public String getCacheKeySuffix() {
        return cacheKeySuffix;
    }

    public CachePolicy setMaxAge(long ttl) {
        this.maxAge = ttl;
        return this;
    }

    public CachePolicy setCacheKeySuffix(String cacheKeySuffix) {
        this.cacheKeySuffix = cacheKeySuffix;
        return this;
    }

    public boolean isExpired(long createdOn) {
        // Expired only when the age is strictly greater than maxAge. With maxAge 60000, an entry
        // aged 60000 ms is still valid and one aged 60001 ms is expired.
        return System.currentTimeMillis() - createdOn > maxAge;
    }

    public static boolean matchesPolicy(CachePolicy cachePolicy, String policyKey) {
        // False for a null policy or an empty key, otherwise an exact, case-sensitive key
        // comparison.
        return cachePolicy != null && !TextUtils.isEmpty(policyKey) ? policyKey.equals(cachePolicy.getKey()) : false;
    }

    public static boolean isValidPolicy(String policyKey) {
        // Only the six keys declared above are accepted.
        return !TextUtils.isEmpty(policyKey)
                && (CACHE_ONLY.equals(policyKey) || CACHE_ELSE_NETWORK.equals(policyKey) || CACHE_THEN_NETWORK.equals(policyKey)
                        || CACHE_THEN_NETWORK_2.equals(policyKey) || NETWORK_ELSE_CACHE.equals(policyKey) || NETWORK_ONLY
                            .equals(policyKey));
    }
}

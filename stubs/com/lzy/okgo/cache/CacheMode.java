/*
 * Stand-in for OkGo's com.lzy.okgo.cache.CacheMode (OkGo is not served by any registry): how a request
 * uses the response cache kept by com.lzy.okgo.cache.CacheStore.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    /** no cache: the network only */
    NO_CACHE,
    /** the network; a successful response is stored */
    DEFAULT,
    /** the network; when it fails, the stored response is delivered instead */
    REQUEST_FAILED_READ_CACHE,
    /** the stored response when there is one, else the network */
    IF_NONE_CACHE_REQUEST,
    /** the stored response first (onCacheSuccess), then the network */
    FIRST_CACHE_THEN_REQUEST
}

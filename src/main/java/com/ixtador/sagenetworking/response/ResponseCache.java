/*
 * In-memory LRU map from Request to its Response, with per-request expiry checked on each read.
 */
package com.ixtador.sagenetworking.response;

import androidx.collection.LruCache;

import com.ixtador.sagenetworking.request.Request;

public class ResponseCache {

    /**
     * LruCache counts each entry as size one unless sizeOf is overridden, so this bounds the
     * number of entries, not bytes.
     */
    private static final int mCacheSize = 1024 * 1024 * 10;

    private LruCache<Request, Response> mResponseCache = new LruCache<>(mCacheSize);

    public synchronized Response getResponse(Request request) {
        Response cachedResponse = mResponseCache.get(request);
        // A negative expiration means never expire; with 60000 ms, an entry cached at time t is
        // dropped and reported missing from t+60000 on.
        if (cachedResponse != null && request.getResponseExpirationMillis() >= 0 && System.currentTimeMillis() - cachedResponse.getCachedTimeMillis() >= request.getResponseExpirationMillis() ){
            mResponseCache.remove(request);
            return null;
        }
        return cachedResponse;
    }

    public synchronized void putResponse(Request request, Response response) {
        // Only cacheable requests with status 200 are stored, and the timestamp is reset on every
        // put.
        if(request.getCacheable() && response.getStatusCode() == 200){
            response.setCachedTimeMillis();
            mResponseCache.put(request, response);
        }
    }

    public void destroy(){
        mResponseCache.evictAll();
    }
}

package com.ixtador.sagenetworking;

import android.content.Context;

import com.ixtador.disklrucache.DiskLruCache;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.request.RequestDispatcher;
import com.ixtador.sagenetworking.request.RequestQueue;
import com.ixtador.sagenetworking.request.RequestThreadPool;
import com.ixtador.sagenetworking.response.HttpResponseListener;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseCache;
import com.ixtador.sagenetworking.response.ResponseDispatcher;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.StringResponse;

import java.util.List;

/**
 * Process-wide singleton that ties together the request queue, dispatcher, thread pool, response
 * cache and event bus.
 */
public class SageNetworking implements HttpResponseListener {

    public static final String DISK_CACHE_KEY = "sagenetworking";         ///< Key for disk cache request queue
    public static final String DISK_CACHE_DIR = "sagenetworking";         ///< Directory for disk cache

    private RequestQueue        mReqQueue;
    private RequestDispatcher   mReqDispatcher;
    private RequestThreadPool   mRTP;
    private ResponseCache       mResCache;
    private ResponseEventBus    mResEventBus;
    private ResponseDispatcher  mResDispatcher;

    private static SageNetworking mInstance;

    /**
     * Uses the application context, so no activity is held by the singleton.
     */
    private SageNetworking(Context context) {
        // Retrieve request queue (if there is one) from disk cache in case we have backed up requests
        // from a previous startup
        DiskLruCache<String, RequestQueue> diskCache = new DiskLruCache<>(context.getApplicationContext(), DISK_CACHE_DIR);
        mReqQueue = diskCache.get(DISK_CACHE_KEY);
        if (mReqQueue == null) {
            // no cache exists, so make a new one
            mReqQueue = new RequestQueue();
        }
        mRTP = new RequestThreadPool();                    // thread pool for running http requests
        mReqDispatcher = new RequestDispatcher(mReqQueue, mRTP, this);  // request dispatcher that puts http requests into the RTP to be run

        mResCache = new ResponseCache();                    // response cache mapping response data to request
        mResEventBus = ResponseEventBus.getInstance(context.getApplicationContext());               // event bus providing channel for delivering responses to UI
        mResDispatcher = new ResponseDispatcher(mResEventBus);      // dispatching responses onto the response event bus
    }

    /**
     * Creates the instance on first use, so callers never get null unless onStop runs in between.
     */
    public static synchronized SageNetworking getInstance(Context context) {
        onStart(context);
        return mInstance;
    }
    public static synchronized void onStart(Context context) {
        if (mInstance == null) {
            mInstance = new SageNetworking(context);
        }
    }
    /**
     * Clears the response cache, stops dispatching and saves the pending queue to disk; the next
     * getInstance builds a new instance and reloads that queue.
     */
    public static synchronized void onStop(Context context) {
        // destroy the cache
        if (mInstance != null) {
            mInstance.mResCache.destroy();
        }

        // Runs even when no instance exists, so the event bus is always stopped.
        ResponseEventBus.onStop(context);

        if (mInstance != null) {
            DiskLruCache<String, RequestQueue> diskCache = new DiskLruCache<>(context.getApplicationContext(), DISK_CACHE_DIR);
            // stop dispatching requests from queue
            mInstance.mReqDispatcher.stopDispatching();
            // backup request queue to disk in case shutdown occurs before processing rest of requests
            diskCache.put(DISK_CACHE_KEY, mInstance.mReqQueue);
            // Cleared after the queue is saved, so a later onStart reads the saved queue back.
            mInstance = null;
        }
    }

    /**
     * Cacheable requests are answered from the cache if possible. Urgent ones run at once and then
     * drain the queue. All other requests are queued until processQueuedRequests or the next
     * urgent request runs.
     */
    public synchronized void handleRequest(Request req) {

        // 1. check the cache
        if (req.getCacheable() == true) {
            Response response = mResCache.getResponse(req);
            if (response != null) {
                // we have a match - dispatch cached response
                mResDispatcher.dispatchResponse(response, req.getResponseHandler());
                // A cache hit never reaches the network, and the priority is ignored.
                return;
            }
        }

        // 2. handle urgent or non-urgent request accordingly
        if (req.getPriority() == Priority.URGENT) {
            // hand the urgent request straight to the thread pool
            mReqDispatcher.dispatchUrgent(req);
            // then dispatch all queued requests
            try {
                // Runs on the caller's thread while holding this object's lock, until the queue is
                // empty or dispatching is stopped.
                mReqDispatcher.startDispatching();
            } catch (InterruptedException e) {
                Logger.logError(e.getMessage());
            }
        } else {
            try {
                // The queue has no capacity bound, so put does not block in practice.
                mReqQueue.put(req);
            } catch (InterruptedException e) {
                Logger.logError(e.getMessage());
            }
        }
    }

    /**
     * Drains the queue into the thread pool. Requests that arrive later wait for the next call.
     */
    public synchronized void processQueuedRequests() {
        try {
            mReqDispatcher.startDispatching();
        } catch (InterruptedException e) {
            Logger.logError(e.getMessage());
        }
    }

    public synchronized boolean isDispatchingRequests() {
        return (mReqDispatcher.isDispatching());
    }

    /**
     * Called from pool threads. Synchronization keeps cache writes and dispatch serialized with
     * handleRequest.
     */
    @Override
    public synchronized void onHttpResponse(okhttp3.Response response, Request request) {
        // A null response means building or executing the request failed, and the handler still
        // gets an event.
        if (response == null) {
            // dispatch event with no response
            mResDispatcher.dispatchResponse(null, request.getResponseHandler());
        } else {
            // dispatch the parsed response
            StringResponse stringResponse;
            List<String> headers = response.headers().values("Content-Type");
            // Any Content-Type value containing "json" gives a JsonResponse. No header, or no
            // match, gives a plain StringResponse.
            if (!headers.isEmpty()) {
                boolean containsJSON = false;
                for (String value: headers) {
                    if (value.contains("json")) {
                        containsJSON = true;
                    }
                }
                if (containsJSON) {
                    stringResponse = new JsonResponse(response);
                } else {
                    stringResponse = new StringResponse(response);
                }
            } else {
                stringResponse = new StringResponse(response);
            }
            // Every response is stored here, including ones from requests not marked cacheable.
            mResCache.putResponse(request, stringResponse);
            mResDispatcher.dispatchResponse(stringResponse, request.getResponseHandler());
        }


    }
}

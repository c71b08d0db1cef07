/*
 * Wraps a cached thread pool that runs each RequestRunnable on an idle or newly created thread, so
 * there is no fixed limit on concurrent requests.
 */
package com.ixtador.sagenetworking.request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestThreadPool {

    private ExecutorService mExecutorService;       ///< Executor service for thread pool

    public RequestThreadPool() {
        mExecutorService = Executors.newCachedThreadPool();
    }

    public void handleRequestRunnable(RequestRunnable runnable) {
        // The Future returned by submit is discarded, so any exception thrown by run stays inside
        // it and is not reported.
        mExecutorService.submit(runnable);
    }

}

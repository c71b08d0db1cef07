/*
 * Moves requests into the thread pool, each wrapped in a RequestRunnable that reports to the
 * listener. startDispatching drains the shared queue on the calling thread until the queue is
 * empty or stopDispatching clears the flag. dispatchUrgent skips the queue and submits its request
 * directly.
 */
package com.ixtador.sagenetworking.request;

import com.ixtador.sagenetworking.response.HttpResponseListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class RequestDispatcher {

    private RequestQueue            mQueue;
    private RequestThreadPool       mRTP;
    private AtomicBoolean           mStarted;               ///< True if this request dispatcher is currently dispatching requests
    private HttpResponseListener    mListener;              ///< Async http response handler

    public RequestDispatcher(RequestQueue queue, RequestThreadPool rtp, HttpResponseListener listener) {
        mQueue = queue;
        mRTP = rtp;
        mListener = listener;
        mStarted = new AtomicBoolean(false);
    }

    public void dispatchUrgent(Request request) {
        RequestRunnable runnable = new RequestRunnable(request, mListener);
        mRTP.handleRequestRunnable(runnable);
    }

    public void startDispatching() throws InterruptedException {
        mStarted.set(true);
        // Checking the size before take keeps take from blocking on an empty queue. Clearing the
        // flag from another thread stops the loop before its next take.
        while (mStarted.get() == true && mQueue.size() > 0) {

            Request req = mQueue.take();

            RequestRunnable runnable = new RequestRunnable(req, mListener);
            mRTP.handleRequestRunnable(runnable);
        }
        // The flag is cleared on exit, so isDispatching is true only while a drain loop is
        // running.
        mStarted.set(false);
    }

    public void stopDispatching() {
        mStarted.set(false);
    }

    public boolean isDispatching() {
        return mStarted.get();
    }

}

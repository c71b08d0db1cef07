/*
 * A pool task that runs one request's blocking execute and then passes the response, which may be
 * null, together with the request to the listener on the same worker thread.
 */
package com.ixtador.sagenetworking.request;

import com.ixtador.sagenetworking.response.HttpResponseListener;

import okhttp3.Response;

public class RequestRunnable implements Runnable {

    private Request mRequest;
    private HttpResponseListener mListener;

    public RequestRunnable(Request request, HttpResponseListener listener) {
        mRequest = request;
        mListener = listener;
    }

    @Override
    public void run() {
        Response response = mRequest.execute();
        mListener.onHttpResponse(response, mRequest);
    }

}

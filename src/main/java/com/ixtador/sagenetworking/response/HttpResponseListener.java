/*
 * Callback that receives the raw OkHttp response together with the Request that produced it.
 */
package com.ixtador.sagenetworking.response;

import com.ixtador.sagenetworking.request.Request;

public interface HttpResponseListener {
    void onHttpResponse(okhttp3.Response response, Request request);
}

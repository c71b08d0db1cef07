/*
 * Receives a response dispatched or queued for this listener's runtime class.
 */
package com.ixtador.sagenetworking.response;

public interface ResponseEventListener {
    void onResponse(Response response);
}

/*
 * Thin forwarder that passes each response and its target listener class to the event bus it was
 * built with.
 */
package com.ixtador.sagenetworking.response;

public class ResponseDispatcher {

    private ResponseEventBus mResponseEventBus;

    public ResponseDispatcher(ResponseEventBus responseEventBus){
        mResponseEventBus = responseEventBus;
    }

    public synchronized void dispatchResponse(Response response, Class registeredClass) {
        mResponseEventBus.handleResponse(response, registeredClass);
    }
}

/*
 * Base class for services that assemble a Request in three steps: getRequest takes headers from
 * getHeaders, a body from the subclass's getBody, and a config from getConfig. Subclasses override
 * these steps to change the authorization, the HTTP method or the endpoint root. A null from
 * getHeaders or getBody makes getRequest return null instead of a Request, which is how callers
 * learn that a token or usable body was missing.
 */
package com.ixtador.customerapp.network.service;

import android.content.Context;

import com.ixtador.customerapp.network.util.ConfigUtil;
import com.ixtador.customerapp.network.util.HeadersUtil;
import com.ixtador.sagenetworking.request.Config;
import com.ixtador.sagenetworking.request.Headers;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.request.body.Body;

public abstract class NetworkService {

    private Context mContext;

    public NetworkService(Context context) {
        this.mContext = context;
    }

    public Request getRequest(Priority priority, String endPoint, Object bodyData, Class classType) {
        Headers headers = getHeaders();
        Body body = null;
        // Headers are checked first, so getBody is never reached when a subclass finds no auth
        // token.
        if (headers == null) { return null; }
        if ((body = getBody(bodyData, headers)) == null) { return null; }
        // getBody runs again here with the same arguments; the body assigned above serves only the
        // null check.
        return new Request(getConfig(headers, endPoint), getBody(bodyData, headers), priority, classType);
    }

    public Context getContext() {
        return mContext;
    }

    Headers getHeaders() {
        return HeadersUtil.getBaseHeaders();
    }

    Config getConfig(Headers headers, String endPoint) {
        return ConfigUtil.getConfig(endPoint, headers);
    }

    abstract Body getBody(Object bodyData, Headers headers);
}

/*
 * Builds authenticated POST requests with their own header set and endpoint root. Headers are
 * built from scratch with a vendor JSON media type for both Accept and Content-Type plus a Bearer
 * token, rather than starting from the base headers. The config combines a fixed REST path with
 * the endpoint. A missing auth token makes getHeaders return null, so getRequest returns null.
 */
package com.ixtador.customerapp.network.service;

import android.content.Context;

import com.ixtador.customerapp.authentication.AuthenticationUtils;
import com.ixtador.customerapp.network.util.BearerAuth;
import com.ixtador.customerapp.network.util.ConfigUtil;
import com.ixtador.sagenetworking.request.Config;
import com.ixtador.sagenetworking.request.Header;
import com.ixtador.sagenetworking.request.Headers;
import com.ixtador.sagenetworking.request.HttpMethod;
import com.ixtador.sagenetworking.request.body.Body;
import com.ixtador.sagenetworking.request.body.BodyFactory;

public class PostDeviceIdService extends NetworkService {
    public PostDeviceIdService(Context context) {
        super(context);
    }

    @Override
    Headers getHeaders() {
        String authToken = AuthenticationUtils.getAuthToken(getContext());
        if (authToken == null) { return null; }
        // A fresh Headers object is used, so HeadersUtil's base headers are not included.
        Headers headers = new Headers();
        headers.addHeader(Header.ACCEPT, "application/vnd.push-server.v1+json");
        headers.addHeader(Header.CONTENT_TYPE, "application/vnd.push-server.v1+json");
        headers.addHeader(Header.AUTHORIZATION, BearerAuth.getBearerAuth(authToken));
        return headers;
    }

    @Override
    Body getBody(Object bodyData, Headers headers) {
        return BodyFactory.getBody(HttpMethod.POST, bodyData, headers);
    }

    @Override
    Config getConfig(Headers headers, String endPoint) {
        // Overrides the default config, which passes only the endpoint and headers, by supplying
        // this fixed path as well.
        return ConfigUtil.getConfig("/rest/SageRest/v1/public", endPoint, headers);
    }
}

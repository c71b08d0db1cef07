/*
 * Builds GET requests the way GetService does, but adds a Bearer Authorization header made from
 * the stored auth token, and builds no request when no token is stored.
 */
package com.ixtador.customerapp.network.service;

import android.content.Context;

import com.ixtador.customerapp.authentication.AuthenticationUtils;
import com.ixtador.customerapp.network.util.BearerAuth;
import com.ixtador.sagenetworking.request.Header;
import com.ixtador.sagenetworking.request.Headers;

public class GetAccessService extends GetService {
    public GetAccessService(Context context) {
        super(context);
    }

    @Override
    Headers getHeaders() {
        String authToken = AuthenticationUtils.getAuthToken(getContext());
        // A null return stops NetworkService.getRequest before any body is built, so it returns
        // null.
        if (authToken == null) { return null; }
        Headers headers = super.getHeaders();
        headers.addHeader(Header.AUTHORIZATION, BearerAuth.getBearerAuth(authToken));
        return headers;
    }
}

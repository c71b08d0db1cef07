/*
 * Builds DELETE requests the way DeleteService does, but adds a Bearer Authorization header made
 * from the stored auth token to the base headers, and builds no request when no token is stored.
 */
package com.ixtador.customerapp.network.service;

import android.content.Context;

import com.ixtador.customerapp.authentication.AuthenticationUtils;
import com.ixtador.customerapp.network.util.BearerAuth;
import com.ixtador.sagenetworking.request.Header;
import com.ixtador.sagenetworking.request.Headers;

public class DeleteAccessService extends DeleteService {
    public DeleteAccessService(Context context) {
        super(context);
    }

    @Override
    Headers getHeaders() {
        String authToken = AuthenticationUtils.getAuthToken(getContext());
        // Returning null here makes NetworkService.getRequest return null, so no unauthenticated
        // request is built.
        if (authToken == null) { return null; }
        Headers headers = super.getHeaders();
        headers.addHeader(Header.AUTHORIZATION, BearerAuth.getBearerAuth(authToken));
        return headers;
    }
}

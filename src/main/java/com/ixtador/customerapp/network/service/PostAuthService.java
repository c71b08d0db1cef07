/*
 * Builds POST requests with a Basic Authorization header, made from the username and password
 * given at construction, added to the base headers. Unlike the Bearer-token services, its
 * getHeaders never returns null.
 */
package com.ixtador.customerapp.network.service;

import android.content.Context;

import com.ixtador.customerapp.network.util.BasicAuth;
import com.ixtador.sagenetworking.request.Header;
import com.ixtador.sagenetworking.request.Headers;

public class PostAuthService extends PostService {
    private String mUsername;
    private String mPassword;

    public PostAuthService(Context context, String username, String password) {
        super(context);
        mUsername = username;
        mPassword = password;
    }

    @Override
    Headers getHeaders() {
        Headers headers = super.getHeaders();
        headers.addHeader(Header.AUTHORIZATION, BasicAuth.getBasicAuth(mUsername, mPassword));
        return headers;
    }
}

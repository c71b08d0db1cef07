/*
 * Supplies the POST body for NetworkService.getRequest through BodyFactory, keeping the default
 * base headers and config.
 */
package com.ixtador.customerapp.network.service;

import android.content.Context;

import com.ixtador.sagenetworking.request.Headers;
import com.ixtador.sagenetworking.request.HttpMethod;
import com.ixtador.sagenetworking.request.body.Body;
import com.ixtador.sagenetworking.request.body.BodyFactory;

public class PostService extends NetworkService {
    public PostService(Context context) {
        super(context);
    }

    @Override
    Body getBody(Object bodyData, Headers headers) {
        // A null from BodyFactory makes getRequest return null.
        return BodyFactory.getBody(HttpMethod.POST, bodyData, headers);
    }
}

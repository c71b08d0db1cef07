/*
 * Supplies the DELETE body for NetworkService.getRequest by passing the body data and headers to
 * BodyFactory, while headers and config keep the NetworkService defaults.
 */
package com.ixtador.customerapp.network.service;

import android.content.Context;

import com.ixtador.sagenetworking.request.Headers;
import com.ixtador.sagenetworking.request.HttpMethod;
import com.ixtador.sagenetworking.request.body.Body;
import com.ixtador.sagenetworking.request.body.BodyFactory;

public class DeleteService extends NetworkService {
    public DeleteService(Context context) {
        super(context);
    }

    @Override
    Body getBody(Object bodyData, Headers headers) {
        // A null from BodyFactory makes getRequest return null.
        return BodyFactory.getBody(HttpMethod.DELETE, bodyData, headers);
    }
}

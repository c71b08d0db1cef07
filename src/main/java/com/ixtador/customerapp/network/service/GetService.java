/*
 * Builds GET requests using the base headers and default config, creating a body only when the
 * body data is form data or a LinkedList.
 */
package com.ixtador.customerapp.network.service;

import android.content.Context;

import com.ixtador.sagenetworking.request.Headers;
import com.ixtador.sagenetworking.request.HttpMethod;
import com.ixtador.sagenetworking.request.body.Body;
import com.ixtador.sagenetworking.request.body.BodyFactory;
import com.ixtador.sagenetworking.request.body.BodyFormData;

import java.util.LinkedList;

public class GetService extends NetworkService {

    public GetService(Context context) {
        super(context);
    }

    @Override
    Body getBody(Object bodyData, Headers headers) {
        // Any other body data, including null, yields null, and NetworkService.getRequest then
        // returns null. For example, passing a plain model object gives no Request at all.
        return (bodyData instanceof BodyFormData || bodyData instanceof LinkedList) ? BodyFactory.getBody(HttpMethod.GET, bodyData, headers) : null;
    }
}

package com.ixtador.customerapp.network.util;

import com.ixtador.sagenetworking.request.Header;
import com.ixtador.sagenetworking.request.Headers;

public class HeadersUtil {

    /**
     * Standard header static values that should be used each server request.
     * These headers set the content type and accept headers to application/vnd.customer-app.v1+json.
     */
    public static Headers getBaseHeaders() {
        // A fresh Headers is built on each call, so callers may add their own headers without
        // affecting other requests.
        Headers headers = new Headers();
        headers.addHeader(Header.CONTENT_TYPE, "application/vnd.customer-app.v1+json");
        headers.addHeader(Header.ACCEPT, "application/vnd.customer-app.v1+json");
        return headers;
    }
}

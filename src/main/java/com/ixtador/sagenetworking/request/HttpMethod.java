package com.ixtador.sagenetworking.request;

/**
 * The HTTP methods a request body is built for.
 */
public enum HttpMethod {
    /**
     * BodyFactory picks the body kind from this together with the content-type header.
     */
    GET, POST, PUT, DELETE
}

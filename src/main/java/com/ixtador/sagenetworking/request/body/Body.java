/*
 * Abstract base for request bodies: it holds the HTTP method given at construction, and each
 * subclass decides what getBodyData returns and in which type.
 */
package com.ixtador.sagenetworking.request.body;

import com.ixtador.disklrucache.Cacheable;
import com.ixtador.sagenetworking.request.HttpMethod;

abstract public class Body implements Cacheable {

    private HttpMethod mMethod = null;

    public Body(HttpMethod method) {
        mMethod = method;
    }

    public abstract Object getBodyData();

    public HttpMethod getMethod(){
        return mMethod;
    }
}

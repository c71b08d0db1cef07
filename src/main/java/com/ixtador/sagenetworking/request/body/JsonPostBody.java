/*
 * Body that serializes an arbitrary object to JSON text with Gson.
 */
package com.ixtador.sagenetworking.request.body;

import com.google.gson.GsonBuilder;
import com.ixtador.sagenetworking.request.HttpMethod;

public class JsonPostBody extends Body {

    private Object mBodyData = null;

    public JsonPostBody(HttpMethod method, Object obj) {
        super(method);
        mBodyData = obj;
    }

    @Override
    public String getBodyData() {
        return mBodyData != null ? new GsonBuilder().create().toJson(mBodyData) : null;
    }
}

/*
 * String response whose body text can be deserialized from JSON.
 */
package com.ixtador.sagenetworking.response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixtador.disklrucache.Cacheable;

public class JsonResponse extends StringResponse implements Cacheable {

    public JsonResponse(okhttp3.Response response){
        super(response);
    }

    /**
     * Builds a new Gson on each call and maps the body string into cls; a null body gives null.
     */
    public <T> T getObjectFromBody(Class<T> cls){
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(getBody(), cls);
    }
}

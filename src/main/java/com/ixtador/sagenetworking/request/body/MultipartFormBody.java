/*
 * Holds the files to upload as a multipart form; getBodyData returns the MultipartFormData map
 * itself rather than an encoded string, so no encoding is done here.
 */
package com.ixtador.sagenetworking.request.body;

import com.ixtador.disklrucache.Cacheable;
import com.ixtador.sagenetworking.request.HttpMethod;

public class MultipartFormBody extends Body implements Cacheable{

    private MultipartFormData mMultiPartFormData;

    public MultipartFormBody(HttpMethod method, MultipartFormData multiPartFormData){
        super(method);
        mMultiPartFormData = multiPartFormData;
    }

    @Override
    public MultipartFormData getBodyData() {
        return mMultiPartFormData;
    }
}

/*
 * Turns a list of strings into path segments that are appended to a URL.
 */
package com.ixtador.sagenetworking.request.body;

import com.ixtador.disklrucache.Cacheable;
import com.ixtador.sagenetworking.request.HttpMethod;

import java.util.LinkedList;
import java.util.List;

public class GetPathAppendBody extends Body implements Cacheable {
    private List<String> mBodyData;

    public GetPathAppendBody(HttpMethod method, LinkedList<String> bodyData) {
        super(method);
        mBodyData = bodyData;
    }

    @Override
    public String getBodyData() {
        String result = "";
        if(mBodyData!=null && mBodyData.size()>0){
            for (String str : mBodyData) {
                result += "/" + str;
            }
        }
        return result;
    }
}

/*
 * Picks the Body subclass for a request from its HTTP method, the body object's runtime type and
 * the Content-Type header. GET and DELETE carry data in the URL, either as appended path segments
 * or as encoded pairs. POST and PUT encode a JSON or form body, and POST can also pass a file map
 * for a multipart upload.
 */
package com.ixtador.sagenetworking.request.body;

import com.ixtador.sagenetworking.request.Header;
import com.ixtador.sagenetworking.request.Headers;
import com.ixtador.sagenetworking.request.HttpMethod;

import java.util.LinkedList;
import java.util.Map;

public class BodyFactory {

    public static Body getBody(HttpMethod method, Object bodyObject, Headers headers) {
        switch (method) {
            case GET:
                // A LinkedList becomes path segments; any other object, including null, becomes
                // encoded pairs.
                if (bodyObject instanceof LinkedList) {
                    return new GetPathAppendBody(method, (LinkedList) bodyObject);
                } else {
                    return new GetPairedBody(method, bodyObject);
                }
            case POST:
                // Header names are compared case-sensitively with the Content-Type string, and the
                // first matching header decides; for example "application/json; charset=utf-8"
                // selects JSON. headers must be non-null here.
                for (Map.Entry<String, String> entry : headers.getHeaderArray().entrySet()) {
                    String name = entry.getKey();
                    String value = entry.getValue();
                    if (name.equals(Header.CONTENT_TYPE.getHeaderString()) && value.contains("json")) {
                        return new JsonPostBody(method, bodyObject);
                    } else if(name.equals(Header.CONTENT_TYPE.getHeaderString()) && value.contains("multipart/form-data")){
                        // bodyObject must be a MultipartFormData for this cast to succeed.
                        return new MultipartFormBody(method, (MultipartFormData)bodyObject);
                    }
                }
                // With no JSON or multipart Content-Type, or no headers at all, a form-encoded
                // body is used.
                return new FormPostBody(method, bodyObject);
            case PUT:
                // PUT checks only for JSON, so a multipart Content-Type here still yields a form
                // body.
                for (Map.Entry<String, String> entry : headers.getHeaderArray().entrySet()) {
                    String name = entry.getKey();
                    String value = entry.getValue();
                    if (name.equals(Header.CONTENT_TYPE.getHeaderString()) && value.contains("json")) {
                        return new JsonPostBody(method, bodyObject);
                    }
                }
                return new FormPostBody(method, bodyObject);
            case DELETE:
                for (Map.Entry<String, String> entry : headers.getHeaderArray().entrySet()) {
                    String name = entry.getKey();
                    String value = entry.getValue();
                    if (name.equals(Header.CONTENT_TYPE.getHeaderString()) && value.contains("json")) {
                        return new JsonPostBody(method, bodyObject);
                    }
                }
                // Without a JSON Content-Type, DELETE is built exactly like GET.
                if (bodyObject instanceof LinkedList) {
                    return new GetPathAppendBody(method, (LinkedList) bodyObject);
                } else {
                    return new GetPairedBody(method, bodyObject);
                }
            default:
                // Any other method gets no body object at all.
                return null;
        }
    }
}

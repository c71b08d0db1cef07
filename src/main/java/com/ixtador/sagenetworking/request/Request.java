/*
 * Describes one HTTP call (config, body, priority, response handler class and cache settings) and
 * runs it synchronously with OkHttp. execute builds a client with 20-second connect, write and
 * read timeouts, then chooses a builder from the body's method. It returns the raw response, or
 * null when the request cannot be built or the call fails. GET and DELETE can append body data to
 * the URL; POST sends multipart files or a UTF-8 string; PUT sends a UTF-8 string. Each builder
 * copies the Config's headers onto the request.
 */
package com.ixtador.sagenetworking.request;

import com.ixtador.disklrucache.Cacheable;
import com.ixtador.sagenetworking.Logger;
import com.ixtador.sagenetworking.request.body.Body;
import com.ixtador.sagenetworking.request.body.FormPostBody;
import com.ixtador.sagenetworking.request.body.GetPathAppendBody;
import com.ixtador.sagenetworking.request.body.JsonPostBody;
import com.ixtador.sagenetworking.request.body.MultipartFormBody;
import com.ixtador.sagenetworking.request.body.MultipartFormData;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class Request implements Cacheable {

    private Config mConfig;
    private Body   mBody;
    private Priority mPriority;
    private Class    mResponseHandler;     ///< Class that handles response to the http request asynchronously
    private boolean  mCacheable = false;    ///< True if response is to be cached, false otherwise
    private long     mResExpirationMillis = -1;     ///< Expiration time for cache in milliseconds (default is -1)

    public Request(Config config, Body body, Priority priority, Class responseHandler) {
        mConfig = config;
        mBody = body;
        mPriority = priority;
        mResponseHandler = responseHandler;
    }

    public okhttp3.Response execute() {
        // A new client with its own settings is built on every execute call; nothing is shared
        // between requests.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        okhttp3.Request request;

        // Both checked exceptions are logged and turned into a null return, which RequestRunnable
        // passes to the listener as "no response".
        try {
            request = this.getRequestForClient();
        } catch (URISyntaxException e) {
            Logger.logError(e.getMessage());
            return null;
        } catch (UnsupportedEncodingException e) {
            Logger.logError(e.getMessage());
            return null;
        }

        // Null means the body's method matched none of the four cases.
        if (request == null) {
            return null;
        }

        try {
            // Blocks the calling thread until the response arrives; when run by RequestRunnable,
            // that thread is a pool worker.
            return client.newCall(request).execute();
        } catch (IOException e) {
            Logger.logError(e.getMessage());
        }

        return null;
    }

    public Priority getPriority() {
        return mPriority;
    }
    public Class getResponseHandler() {
        return mResponseHandler;
    }
    public void setCacheable(boolean cacheable) {
        mCacheable = cacheable;
    }
    public boolean getCacheable() {
        return mCacheable;
    }
    public void setResponseExpirationMillis(long expirationMillis) {
        mResExpirationMillis = expirationMillis;
    }
    public long getResponseExpirationMillis() {
        return mResExpirationMillis;
    }

    /**
     * The switch has no default, so any other method value leaves the request null.
     */
    private okhttp3.Request getRequestForClient() throws URISyntaxException, UnsupportedEncodingException {
        okhttp3.Request request = null;
        switch (mBody.getMethod()) {
            case GET:
                request = buildGetRequest();
                break;
            case POST:
                request = buildPostRequest();
                break;
            case PUT:
                request = buildPutRequest();
                break;
            case DELETE:
                request = buildDeleteRequest();
        }
        return request;
    }

    private okhttp3.Request buildGetRequest() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        // query for the request url
        String query_string = (String) mBody.getBodyData();
        // Null body data means nothing is appended to the URL.
        if (query_string != null) {
            // Only append ? if query doesn't contain a /
            if (query_string.contains("/")) {
                query_string = "" + (String) mBody.getBodyData();
            }
            else {
                // For example, data "id=5" becomes "?id=5", while data "/5" is appended unchanged
                // as a path segment.
                query_string = "?" + (String) mBody.getBodyData();
            }
        }
        else {
            query_string = "";
        }
        // For a Config path "/items" and data "id=5", the URL is base + "/items?id=5".
        builder.url(mConfig.getUrlAndPath() + query_string);

        // set request headers for client
        Map<String, String> headers = mConfig.getHeaders();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // header() replaces any earlier value with the same name, which matches the Config
            // map's one value per key.
            builder.header(entry.getKey(), entry.getValue());
        }

        return builder.build();
    }

    private okhttp3.Request buildPostRequest() throws UnsupportedEncodingException {

        // if there is a file for multipart form data
        RequestBody postBody = null;
        // Multipart sends each entry's file contents under its key, with the file's name.
        if (mBody instanceof MultipartFormBody) {

            // FORM sets the multipart content type to multipart/form-data.
            MultipartBody.Builder multipartBuilder = (new MultipartBody.Builder()).setType(MultipartBody.FORM);

            // Assumes a MultipartFormBody's data is a MultipartFormData, whose entries map each
            // form field name to a File.
            Set<Map.Entry<String, File>> files = ((MultipartFormData) mBody.getBodyData()).entrySet();

            for (Map.Entry<String, File> file: files) {
                // Each part has a null media type and uses the file's own name as its filename.
                multipartBuilder.addFormDataPart(file.getKey(), file.getValue().getName(), RequestBody.create(file.getValue(), null));

            }
            // rebuild the multipart form request with the multipart form data
            postBody = multipartBuilder.build();

            // change the content-type
            mConfig.removeHeader(Header.CONTENT_TYPE.getHeaderString());
            // This edits the shared Config map, so the multipart content type stays on this Config
            // afterwards.
            mConfig.addHeader(Header.CONTENT_TYPE.getHeaderString(), "multipart/form-data");
        }
        else if (mBody instanceof JsonPostBody || mBody instanceof FormPostBody) {
            String json = (String) mBody.getBodyData();
            // A null media type is passed, so the Content-Type comes only from the Config headers;
            // the UTF-8 encoding is why this method declares UnsupportedEncodingException.
            postBody = RequestBody.create(json.getBytes("UTF-8"));
        }

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder.url(mConfig.getUrlAndPath());

        // set request headers for client
        Map<String, String> headers = mConfig.getHeaders();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }

        // postBody is still null here for any Body type other than the three checked above.
        builder.post(postBody);

        return builder.build();
    }

    private okhttp3.Request buildPutRequest() throws UnsupportedEncodingException {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder.url(mConfig.getUrlAndPath());

        // set request headers for client
        Map<String, String> headers = mConfig.getHeaders();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }

        // Every PUT treats the body data as a String and sends it as UTF-8 bytes with no media
        // type.
        String json = (String) mBody.getBodyData();
        RequestBody jsonBody = RequestBody.create(json.getBytes("UTF-8"));

        builder.put(jsonBody);

        return builder.build();
    }

    private okhttp3.Request buildDeleteRequest() throws UnsupportedEncodingException{

        // for a Delete request, either have url params or json body
        String url = "";
        String query_string = "";

        RequestBody jsonBody = null;
        // Path-append bodies add their data to the URL with the same "/" or "?" rule as GET and
        // send no body.
        if (mBody instanceof GetPathAppendBody) {
            // check if there is a path appended query to the url
            String params = (String) mBody.getBodyData();
            if (params != null) {
                // Only append ? if query doesn't contain a /
                if (params.contains("/")) {
                    query_string = "" + (String) mBody.getBodyData();
                } else {
                    query_string = "?" + (String) mBody.getBodyData();
                }
            } else {
                query_string = "";
            }
            url = mConfig.getUrlAndPath() + query_string;
        }
        else if (mBody instanceof JsonPostBody) {
            url = mConfig.getUrlAndPath();
            String json = (String) mBody.getBodyData();
            jsonBody = RequestBody.create(json.getBytes("UTF-8"));
        }

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder.url(url);

        // set request headers for client
        Map<String, String> headers = mConfig.getHeaders();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }

        // The no-argument delete() is used when no JSON body was built.
        if (jsonBody != null) {
            builder.delete(jsonBody);
        }
        else {
            builder.delete();
        }

        return builder.build();
    }

}

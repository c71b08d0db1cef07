/*
 * Holds a request's base URL, path and header map. The constructor copies the Headers into
 * string-keyed entries, and the add and remove methods edit that map in place, so changes carry
 * over to every later request built from this Config.
 */
package com.ixtador.sagenetworking.request;

import com.ixtador.disklrucache.Cacheable;

import java.util.Map;

public class Config implements Cacheable {

    private String                  mUrl;
    private String                  mPath;
    private Map<String, String>     mHeaders;

    public Config(String url, String path, Headers headers) {
        mUrl = url;
        mPath = path;
        // getHeaderArray builds a new map, so later edits here do not reach the Headers object.
        mHeaders = headers.getHeaderArray();
    }

    public String getUrl() {
        return mUrl;
    }
    public String getPath() {
        return mPath;
    }
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }
    public void removeHeader(String header) {
        mHeaders.remove(header);
    }

    /**
     * Plain concatenation with no separator added: url "a" and path "/b" give "a/b".
     */
    public String getUrlAndPath() {
        return mUrl + mPath;
    }

}

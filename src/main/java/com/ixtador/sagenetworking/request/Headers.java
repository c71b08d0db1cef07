/*
 * Collects header values keyed by the Header enum and converts them on demand into a map keyed by
 * each header's string name; Config takes that map when it is constructed.
 */
package com.ixtador.sagenetworking.request;

import com.ixtador.disklrucache.Cacheable;

import java.util.HashMap;
import java.util.Map;

public class Headers implements Cacheable {

    private Map<Header, String> mHeaders;

    public Headers() {
        mHeaders = new HashMap<>();
    }

    /**
     * Adding a header that is already present replaces its value, so each header holds at most one
     * value.
     */
    public void addHeader(Header header, String value) {
        mHeaders.put(header, value);
    }
    public void removeHeader(Header header) {
        mHeaders.remove(header);
    }

    public Map<String, String> getHeaderArray() {
        Map<String, String> headerArray = new HashMap<>();
        // Each call returns a new map, so callers can change it without affecting this object.
        for (Header header: mHeaders.keySet()) {
            headerArray.put(header.getHeaderString(), mHeaders.get(header));
        }
        return headerArray;
    }

}

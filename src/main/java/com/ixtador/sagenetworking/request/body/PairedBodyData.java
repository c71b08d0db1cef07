/*
 * Encodes key/value data as a URL-style query string for form bodies and for GET or DELETE.
 * getBodyData branches on the stored object: a BodyFormData is percent-encoded and joined with &,
 * while any other non-null object goes to processObj.
 */
package com.ixtador.sagenetworking.request.body;

import android.net.Uri;

import com.ixtador.disklrucache.Cacheable;
import com.ixtador.sagenetworking.request.HttpMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract public class PairedBodyData extends Body implements Cacheable {

    private Object mBodyDataObj = null;

    public PairedBodyData(HttpMethod method, Object object) {
        super(method);
        mBodyDataObj = object;
    }

    @Override
    public String getBodyData() {
        // A null body object yields null, so callers must handle a missing body.
        String result = null;
        if (mBodyDataObj != null) {
            if (mBodyDataObj instanceof BodyFormData)
                result = processMap();
            else
                result = processObj();
        }
        return result;
    }

    private String processMap() {
        BodyFormData formData = (BodyFormData) mBodyDataObj;
        // Pairs follow the map's iteration order, which a HashMap does not tie to insertion order.
        List<String> pairs = new ArrayList<>();
        for (Map.Entry entry : ((BodyFormData) mBodyDataObj).entrySet()) {
            // Keys and values are percent-encoded as UTF-8, so "a&b c" is sent as "a%26b%20c".
            pairs.add(Uri.encode(String.valueOf(entry.getKey())) + "=" + Uri.encode(String.valueOf(entry.getValue())));
        }
        StringBuilder sb = new StringBuilder();
        // The prefix is empty for the first pair and & afterwards, so {a=1, b=2} becomes "a=1&b=2"
        // with no leading or trailing separator.
        String prefix = "";
        for (String each : pairs) {
            sb.append(prefix);
            sb.append(each);
            prefix = "&";
        }
        String result = sb.toString();
        // An empty map yields null, not an empty string.
        if(result.isEmpty())
            result = null;
        return result;
    }

    private String processObj() {
        // TODO convert obj to string
        return "";
    }
}

/*
 * Paired body used for POST and PUT when no JSON Content-Type is set.
 */
package com.ixtador.sagenetworking.request.body;

import com.ixtador.sagenetworking.request.HttpMethod;

public class FormPostBody extends PairedBodyData {

    public FormPostBody(HttpMethod method, Object bodyObject) {
        super(method, bodyObject);
    }
}

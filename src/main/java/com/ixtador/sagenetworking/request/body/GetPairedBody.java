/*
 * Paired body used for GET and DELETE when the data is not a LinkedList.
 */
package com.ixtador.sagenetworking.request.body;

import com.ixtador.sagenetworking.request.HttpMethod;

public class GetPairedBody extends PairedBodyData {

    public GetPairedBody(HttpMethod method, Object bodyObject) {
        super(method, bodyObject);
    }
}

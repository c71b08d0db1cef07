/*
 * Builds an HTTP Basic authorization header value from a username and password.
 */
package com.ixtador.customerapp.network.util;

import android.util.Base64;

public class BasicAuth {

    public static String getBasicAuth(String username, String password) {
        // trim removes the trailing newline that Base64.DEFAULT appends.
        return "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.DEFAULT).trim();
    }
}

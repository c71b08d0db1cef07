/*
 * Prefixes a token with the Bearer scheme to form an authorization header value.
 */
package com.ixtador.customerapp.network.util;

public class BearerAuth {

    public static String getBearerAuth(String token) {
        return "Bearer " + token;
    }
}

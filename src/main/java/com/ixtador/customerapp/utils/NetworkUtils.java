/*
 * Checks reachability by resolving, through DNS, the backend host taken from the base URL. A host
 * that cannot be resolved gives false.
 */
package com.ixtador.customerapp.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkUtils {

    public static boolean hasInternetAccess() {
        try {
            // getByName blocks the calling thread until the lookup completes.
            InetAddress serverIpAddr = InetAddress.getByName(java.net.URI.create(com.ixtador.customerapp.Constants.getBaseUrl()).getHost());
            if(!serverIpAddr.equals("")) {
                return true;
            }
            else {
                return false;
            }

        } catch (UnknownHostException e) {
            return false;
        }
    }
}

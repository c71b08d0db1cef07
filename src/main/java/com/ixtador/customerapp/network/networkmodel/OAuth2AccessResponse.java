/*
 * Extends Response with an access-granted flag and a numeric error code.
 */
package com.ixtador.customerapp.network.networkmodel;

public abstract class OAuth2AccessResponse extends Response {

    public boolean accessGranted;

    public int errorCode;

}

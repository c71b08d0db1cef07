/*
 * Extends Response with an authentication-success flag and a numeric error code.
 */
package com.ixtador.customerapp.network.networkmodel;

public abstract class OAuth2AuthResponse extends Response {

    public boolean authSuccess;

    public int errorCode;

}

/*
 * Base reply shape: a reason string plus an error flag for failure.
 */
package com.ixtador.customerapp.network.networkmodel;

public abstract class Response {

    public String reason;

    public boolean error;


}

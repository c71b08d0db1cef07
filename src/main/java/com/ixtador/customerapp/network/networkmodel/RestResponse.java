package com.ixtador.customerapp.network.networkmodel;

/**
 * Base Rest Response object.
 *
 * Contains base values for the success or failure of the Api call
 */
public abstract class RestResponse {

    /**
     * Fields for an API result: type, title, status, detail. Subclasses expose _embedded through
     * getEmbedded.
     */
    public String type;

    public String title;

    public int status;

    public String detail;

    protected Object _embedded;

    public abstract Object getEmbedded();
}

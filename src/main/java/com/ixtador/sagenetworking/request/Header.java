package com.ixtador.sagenetworking.request;

/**
 * Lists the supported header names, each mapped to the string that Headers uses as its map key.
 */
public enum Header {

    AUTHORIZATION   ("Authorization"),
    CONTENT_TYPE    ("Content-Type"),
    ACCEPT          ("Accept")
    ;

    private String  mHeaderString;

    Header(String headerString) {
        this.mHeaderString = headerString;
    }

    public String getHeaderString() {
        return mHeaderString;
    }

}

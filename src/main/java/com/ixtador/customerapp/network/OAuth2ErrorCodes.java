/*
 * Holds nine integer codes, 0 through 8, for OAuth2 failures covering missing, invalid or expired
 * access and refresh tokens, missing or invalid grants, and invalid credentials.
 */
package com.ixtador.customerapp.network;

public class OAuth2ErrorCodes {
    public static final int ACCESS_TOKEN_EXPIRED = 0x0000;
    public static final int REFRESH_TOKEN_EXPIRED = 0x0001;
    public static final int ACCESS_TOKEN_INVALID = 0x0002;
    public static final int REFRESH_TOKEN_INVALID = 0x0003;
    public static final int ACCESS_TOKEN_MISSING = 0x0004;
    public static final int REFRESH_TOKEN_MISSING = 0x0005;
    public static final int GRANT_MISSING = 0x0006;
    public static final int GRANT_INVALID = 0x0007;
    public static final int CREDENTIALS_INVALID = 0x0008;
}

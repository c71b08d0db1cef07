package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;

import java.util.List;

/**
 * The signed-in account's OAuth tokens, filled by Gson from LoginResponse.credentials. Expiries
 * are "yyyy-MM-dd HH:mm:ss" strings; only one row is kept.
 */
public class Credentials extends SugarRecord {
    String accessToken;
    String refreshToken;
    String accessTokenExpiry;
    String refreshTokenExpiry;
    long partyId;

    public Credentials() {
    }

    public static Credentials getCredentials() {
        List<Credentials> credentials = listAll(Credentials.class);
        // Null when no row is stored; with several rows, the first that listAll returns is used.
        return credentials.isEmpty() ? null : credentials.get(0);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccessTokenExpiry() {
        return accessTokenExpiry;
    }

    public String getRefreshTokenExpiry() {
        return refreshTokenExpiry;
    }

    public long getPartyId() {
        return partyId;
    }
}

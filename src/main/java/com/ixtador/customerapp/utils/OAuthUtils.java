/*
 * Helpers for the OAuth token lifecycle. They decide from a token response whether to refresh,
 * test an epoch-millisecond expiry against the clock, parse expiry strings into calendars, and
 * read token fields from the stored credentials. Each getter returns null when no credentials are
 * stored.
 */
package com.ixtador.customerapp.utils;

import com.ixtador.customerapp.datamodel.Credentials;
import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OAuthUtils {

    public static boolean checkIfRefreshNeeded(OAuth2AccessResponse response) {
        // A null response gives false. Error codes 0 through 3 all ask for a refresh, and any
        // other code does not.
        if (response != null && (response.errorCode == 0 || response.errorCode==2 || response.errorCode == 1 || response.errorCode == 3)) {
            return true;
        }
        return false;
    }

    public static boolean checkExpiry(long expiry) {
        // True means still valid: an expiry equal to the current millisecond counts as not yet
        // expired.
        if (expiry >= System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    public static long convertCalendarToEpoch(Calendar date) {
        return date.getTimeInMillis();
    }

    public static Calendar convertExpiryStringToCalendar(String expiry) throws ParseException {
        // Parses in the device's default locale and time zone, so the same string gives different
        // instants on devices in different zones. Text that does not match the pattern throws
        // ParseException.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        Date date = formatter.parse(expiry);
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(date);
        return calendar;
    }

    public static String getOAuthAccessTokenExpiry() {
        Credentials credentials = Credentials.getCredentials();
        if (credentials != null) {
            return credentials.getAccessTokenExpiry();
        }
        return null;
    }

    public static String getOAuthRefreshToken() {
        Credentials credentials = Credentials.getCredentials();
        if (credentials != null) {
            return credentials.getRefreshToken();
        }
        return null;
    }

    public static String getOAuthRefreshTokenExpiry() {
        Credentials credentials = Credentials.getCredentials();
        if (credentials != null) {
            return credentials.getRefreshTokenExpiry();
        }
        return null;
    }

}

package com.ixtador.customerapp.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.SageLog;
import com.ixtador.customerapp.preferences.SageSharedPreferences;

/**
 * Reads the signed-in AccountManager account and its auth token.
 */
public class AuthenticationUtils {

    /**
     * The app's account (type com.ixtador) that is signed in, named by the stored username, or
     * null when signed out.
     */
    public static Account getCurrentAccount(Context context) {
        String username = SageSharedPreferences.getSharedPreferences(context).getUsername();
        for (Account account : AccountManager.get(context).getAccountsByType(Constants.ACCOUNT_TYPE)) {
            // Case-insensitive, so a stored username that differs only in case still finds the
            // account. A null username matches no account.
            if (account.name.equalsIgnoreCase(username)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Blocking: the authenticator may renew the token over the network, so call it off the UI
     * thread. Null when signed out or when no token can be had.
     */
    public static String getAuthToken(Context context) {
        Account account = getCurrentAccount(context);
        if (account == null) {
            return null;
        }
        try {
            // With notifyAuthFailure true, if the authenticator asks for the log-in screen, the
            // system posts a notification instead of returning a token.
            return AccountManager.get(context).blockingGetAuthToken(account, Constants.AUTH_TOKEN_TYPE, true);
        } catch (Exception e) {
            // Any failure (canceled, I/O or authenticator error) is logged and reported as null.
            SageLog.e("Could not get auth token: " + e.getMessage());
            return null;
        }
    }

    /**
     * Drops the stored token, so the next getAuthToken renews it.
     */
    public static void invalidateAuthToken(Context context) {
        Account account = getCurrentAccount(context);
        if (account != null) {
            AccountManager accountManager = AccountManager.get(context);
            // peekAuthToken reads the cached token without calling the authenticator; that exact
            // value is the one dropped.
            accountManager.invalidateAuthToken(Constants.ACCOUNT_TYPE,
                    accountManager.peekAuthToken(account, Constants.AUTH_TOKEN_TYPE));
        }
    }
}

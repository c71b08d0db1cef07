package com.ixtador.customerapp.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.SageLog;

/**
 * Reads the signed-in AccountManager account and its auth token.
 */
public class AuthenticationUtils {

    /**
     * The app's account (type com.ixtador), or null when signed out.
     */
    public static Account getCurrentAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(Constants.ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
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
            return AccountManager.get(context).blockingGetAuthToken(account, Constants.AUTH_TOKEN_TYPE, true);
        } catch (Exception e) {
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
            accountManager.invalidateAuthToken(Constants.ACCOUNT_TYPE,
                    accountManager.peekAuthToken(account, Constants.AUTH_TOKEN_TYPE));
        }
    }
}

/*
 * Answers the system's account requests for the app's accounts. getAuthToken tries the cached
 * token first, then two blocking network renewals. Only when all three come back empty does it
 * hand back an intent bundle for the log-in screen, and that intent carries the caller's response
 * so the screen can answer it. addAccount goes straight to that screen. editProperties is
 * unsupported, and hasFeatures always answers false.
 */
package com.ixtador.customerapp.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtador.customerapp.operations.OAuthRefreshOperation;
import com.ixtador.customerapp.operations.SimpleLoginOperation;
import com.ixtador.customerapp.ui.activity.LoginRegisterActivity;

/**
 * The AccountManager authenticator for accounts of type com.ixtador. A missing token is renewed
 * with the stored refresh token, then with the stored password; failing both, the log-in screen
 * is returned for the caller to show.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        return loginIntentBundle(response);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        AccountManager accountManager = AccountManager.get(mContext);
        // peekAuthToken only reads the cached token and does no network work; it yields nothing
        // once the token has been invalidated.
        String authToken = accountManager.peekAuthToken(account, authTokenType);

        // Each renewal step runs only while authToken is still empty, so a later step is skipped
        // as soon as an earlier one yields a token.
        if (TextUtils.isEmpty(authToken)) {
            Bundle data = new OAuthRefreshOperation(mContext).handleRefresh(true);
            // getString returns null when the key is absent, and TextUtils.isEmpty treats that the
            // same as an empty token.
            authToken = data.getString(OAuthRefreshOperation.KEY_AUTHTOKEN);
        }
        if (TextUtils.isEmpty(authToken)) {
            String password = accountManager.getPassword(account);
            // An account with no stored password skips this step and goes straight to the log-in
            // check below.
            if (password != null) {
                Bundle data = new SimpleLoginOperation(mContext).handleSimpleLogin(true, account.name, password);
                authToken = data.getString(SimpleLoginOperation.KEY_AUTHTOKEN);
            }
        }
        if (TextUtils.isEmpty(authToken)) {
            // All three sources failed, so the result holds KEY_INTENT instead of a token, and
            // AccountManager lets the caller start the log-in screen with it.
            return loginIntentBundle(response);
        }

        // A successful getAuthToken result needs the account name, the account type and the token
        // under these AccountManager keys.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return result;
    }

    private Bundle loginIntentBundle(AccountAuthenticatorResponse response) {
        Intent intent = new Intent(mContext, LoginRegisterActivity.class);
        // Passed along so the screen it opens can read the response back under the same key and
        // send its result to the original caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The label shown for a token type is the type string itself.
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // No feature is reported as supported, whatever features are asked about.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}

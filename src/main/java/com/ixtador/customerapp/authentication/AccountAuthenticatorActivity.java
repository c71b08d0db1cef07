/*
 * Relays this screen's outcome to the AccountManager request that opened it. onCreate picks the
 * response object out of the intent, and subclasses store a result bundle with
 * setAccountAuthenticatorResult. finish then sends that bundle, or sends a cancel error if no
 * bundle was set.
 */
package com.ixtador.customerapp.authentication;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.ixtador.customerapp.ui.activity.BaseActivity;

/**
 * A screen opened by the account authenticator: the result set here goes back to the
 * AccountManager caller when the screen finishes.
 */
public abstract class AccountAuthenticatorActivity extends BaseActivity {

    private AccountAuthenticatorResponse mResponse;
    private Bundle mResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mResponse != null) {
            // Tells the waiting caller that the request is still in progress while this screen is
            // shown.
            mResponse.onRequestContinued();
        }
    }

    public final void setAccountAuthenticatorResult(Bundle result) {
        mResult = result;
    }

    @Override
    public void finish() {
        if (mResponse != null) {
            if (mResult != null) {
                mResponse.onResult(mResult);
            } else {
                mResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Cleared after answering, so a second call to finish sends nothing more and the
            // response is answered at most once.
            mResponse = null;
        }
        super.finish();
    }
}

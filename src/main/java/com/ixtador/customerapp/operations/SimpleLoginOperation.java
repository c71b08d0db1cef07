/*
 * Logs in with a username and password through SimpleLoginHandler and reports the outcome as a
 * Bundle holding either an auth token or an error code and message. In non-blocking mode
 * handleSimpleLogin returns the shared bundle at once, and observers receive it when a listener
 * callback runs. In blocking mode the calling thread waits on mBlockingObj until a callback sets
 * mDone; observers are not notified, and the filled bundle is returned. A successful login
 * replaces any stored Credentials with the new record.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;
import android.os.Bundle;

import com.orm.SugarRecord;
import com.ixtador.customerapp.SageLog;
import com.ixtador.customerapp.datamodel.Credentials;
import com.ixtador.customerapp.network.handler.SimpleLoginHandler;
import com.ixtador.customerapp.network.networkmodel.login.LoginRequest;
import com.ixtador.customerapp.network.networkmodel.login.LoginResponse;

public class SimpleLoginOperation extends ObservableOperation {

    /**
     * These are the bundle keys read by callers and observers: the token key is written on success
     * and the error keys on failure.
     */
    public static final String KEY_AUTHTOKEN = "authToken";
    public static final String KEY_ERROR_CODE = "errorCode";
    public static final String KEY_ERROR_MESSAGE = "errorMessage";

    public static final String ERROR_MESSAGE_UNKNOWN = "Unknown error occurred";
    /**
     * This is the only error code ever written, so failures can be told apart only by their
     * message.
     */
    public static final int ERROR_CODE_UNKNOWN = -1;

    /**
     * The same Bundle is reused across calls, so a token from an earlier success can remain
     * alongside a later error.
     */
    private Bundle mRetData;
    /**
     * Serves as both lock and wait monitor, shared by the calling thread and the listener
     * callbacks in blocking mode.
     */
    private final Object mBlockingObj;
    /**
     * Set to true by a callback under mBlockingObj. It is reset at the start of each call so that
     * an earlier completion cannot release the wait.
     */
    private boolean mDone;

    public SimpleLoginOperation(Context context) {
        super(context);
        mRetData = new Bundle();
        mBlockingObj = new Object();
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver observer : getObservers()) {
            observer.update(mRetData);
        }
    }

    public Bundle handleSimpleLogin(final boolean isBlocking, String username, String password) {
        synchronized (mBlockingObj) {
            mDone = false;
        }
        LoginRequest loginRequest = new LoginRequest();
        // No fields of the LoginRequest are set here; the username and password reach the handler
        // through simpleLogin.
        SimpleLoginHandler simpleLoginHandler = new SimpleLoginHandler(getContext(), loginRequest,
                new SimpleLoginHandler.SimpleLoginListener() {
                    @Override
                    public void onSimpleLogin(LoginResponse response) {
                        // Put auth token into bundle
                        // only have one record
                        SugarRecord.deleteAll(Credentials.class);
                        response.credentials.save();
                        // Removing the error keys from an earlier failure keeps the bundle from
                        // carrying both a token and an error after a success.
                        mRetData.remove(KEY_ERROR_CODE);
                        mRetData.remove(KEY_ERROR_MESSAGE);
                        mRetData.putString(KEY_AUTHTOKEN, response.credentials.getAccessToken());

                        // In blocking mode the waiting caller reads the bundle itself, so
                        // observers are skipped.
                        if (isBlocking) {
                            synchronized (mBlockingObj) {
                                mDone = true;
                                mBlockingObj.notify();
                            }
                            return;
                        }
                        notifyObservers();
                    }

                    @Override
                    public void onSimpleLoginFailure(LoginResponse response) {
                        // put error code and error message into bundle
                        mRetData.putInt(KEY_ERROR_CODE, ERROR_CODE_UNKNOWN);
                        // A null response gets the fixed unknown message; otherwise the response's
                        // reason is stored as given.
                        if (response == null) {
                            mRetData.putString(KEY_ERROR_MESSAGE, ERROR_MESSAGE_UNKNOWN);
                        } else {
                            mRetData.putString(KEY_ERROR_MESSAGE, response.reason);
                        }

                        if (isBlocking) {
                            synchronized (mBlockingObj) {
                                mDone = true;
                                mBlockingObj.notify();
                            }
                            return;
                        }
                        notifyObservers();
                    }
                });
        simpleLoginHandler.simpleLogin(username, password);

        // The done flag covers a callback that fires before wait() begins; this wait has no
        // timeout.
        if (isBlocking) {
            synchronized (mBlockingObj) {
                try {
                    while (!mDone) {
                        mBlockingObj.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, and the bundle is returned as it stands,
                    // which may not yet hold this call's result.
                    SageLog.e(e.getMessage());
                }
            }
        }
        // In non-blocking mode this is returned before any callback runs, so it holds only what
        // earlier calls left in it.
        return mRetData;
    }
}

/*
 * Exchanges the stored OAuth refresh token for new credentials and reports the outcome in a Bundle
 * holding either an auth token or an error code and message. handleRefresh first checks that a
 * refresh token and its expiry are stored and not past. It then sends the request through
 * OAuthRefreshHandler. In non-blocking mode the callbacks pass results to observers. In blocking
 * mode the calling thread waits on mBlockingObj until a callback sets the done flag, then receives
 * the Bundle. One Bundle serves every call and callback on the instance.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.orm.SugarRecord;
import com.ixtador.customerapp.SageLog;
import com.ixtador.customerapp.datamodel.Credentials;
import com.ixtador.customerapp.network.handler.OAuthRefreshHandler;
import com.ixtador.customerapp.network.networkmodel.oauthrefresh.OAuthRefreshRequest;
import com.ixtador.customerapp.network.networkmodel.oauthrefresh.OAuthRefreshResponse;
import com.ixtador.customerapp.utils.OAuthUtils;

import java.text.ParseException;
import java.util.Calendar;

public class OAuthRefreshOperation extends ObservableOperation
{
    /**
     * Keys are added but never cleared. After a failed call followed by a successful one, the
     * Bundle holds KEY_AUTHTOKEN alongside the earlier error keys.
     */
    private Bundle mRetData;

    /**
     * Monitor used only for the blocking handshake between handleRefresh and the handler
     * callbacks.
     */
    private final Object mBlockingObj;

    public static final String KEY_AUTHTOKEN = "authToken";

    public static final String KEY_ERROR_CODE = "errorCode";

    public static final String KEY_ERROR_MESSAGE = "errorMessage";

    /**
     * Used when a failure response is null or an exception is caught. Codes 1 and 5 are set inline
     * in handleRefresh.
     */
    public static final int ERROR_CODE_UNKNOWN = -1;

    public static final String ERROR_MESSAGE_UNKNOWN = "Unknown error occurred";

    public OAuthRefreshOperation(Context context)
    {
        super(context);

        mRetData = new Bundle();

        mBlockingObj = new Object();
    }

    @Override
    public void notifyObservers()
    {
        for (OperationObserver observer : getObservers())
        {
            observer.update(mRetData);
        }
    }

    /**
     * Returns mRetData on every path. Notification varies by path: an expired token and caught
     * exceptions notify in both modes, while a missing token and callback results notify only in
     * non-blocking mode. If a refresh token exists but its expiry is empty, nothing is added and
     * no observer is told.
     */
    public Bundle handleRefresh(final boolean isBlocking)
    {
        String refreshToken = OAuthUtils.getOAuthRefreshToken();

        if(!TextUtils.isEmpty(refreshToken))
        {
            String refreshTokenExpiry = OAuthUtils.getOAuthRefreshTokenExpiry();

            // An empty expiry string skips the whole refresh and returns the Bundle unchanged.
            if(!TextUtils.isEmpty(refreshTokenExpiry))
            {
                try
                {
                    Calendar expiry = OAuthUtils.convertExpiryStringToCalendar(refreshTokenExpiry);
                    long epoch = OAuthUtils.convertCalendarToEpoch(expiry);

                    // Error 1 means expired (checkExpiry is true while still valid); observers are
                    // notified even in blocking mode, and the Bundle is returned right away.
                    if(!OAuthUtils.checkExpiry(epoch))
                    {
                        mRetData.putInt(KEY_ERROR_CODE, 1);
                        mRetData.putString(KEY_ERROR_MESSAGE, "Refresh token expired");

                        notifyObservers();
                    }
                    else
                    {
                        OAuthRefreshRequest request = new OAuthRefreshRequest();
                        request.refreshToken = refreshToken;
                        // A one-element array lets the anonymous listener set a flag held by this
                        // final local.
                        final boolean[] done = new boolean[1];

                        OAuthRefreshHandler handler = new OAuthRefreshHandler(getContext(), request, new OAuthRefreshHandler.OAuthRefreshListener() {
                            @Override
                            public void onOAuthRefresh(OAuthRefreshResponse response) {
                                // OAuth tokens are successfully refreshed
                                SugarRecord.deleteAll(Credentials.class);

                                // Saved right after deleteAll has removed every stored Credentials
                                // row, so only the newly received credentials remain stored.
                                response.credentials.save();

                                // response.credentials is read without a null check, so a success
                                // callback needs credentials present.
                                mRetData.putString(KEY_AUTHTOKEN, response.credentials.getAccessToken());

                                if(isBlocking)
                                {
                                    // The done flag is set under the lock, so a callback that runs
                                    // before the caller reaches wait() is still seen.
                                    synchronized (mBlockingObj)
                                    {
                                        // Notify the blocking thread that operation is complete.
                                        done[0] = true;
                                        mBlockingObj.notify();
                                    }
                                }
                                else
                                {
                                    notifyObservers();
                                }
                            }

                            @Override
                            public void onOAuthRefreshFailure(OAuthRefreshResponse response) {
                                // OAuth tokens could not be refreshed
                                if(response == null)
                                {
                                    // A null failure response carries no code, so the unknown code
                                    // and message stand in.
                                    mRetData.putInt(KEY_ERROR_CODE, ERROR_CODE_UNKNOWN);
                                    mRetData.putString(KEY_ERROR_MESSAGE, ERROR_MESSAGE_UNKNOWN);
                                }
                                else
                                {
                                    // The server's errorCode and reason are copied as given.
                                    mRetData.putInt(KEY_ERROR_CODE, response.errorCode);
                                    mRetData.putString(KEY_ERROR_MESSAGE, response.reason);
                                }

                                if(isBlocking)
                                {
                                    synchronized (mBlockingObj)
                                    {
                                        // Notify the blocking thread that operation is complete.
                                        done[0] = true;
                                        mBlockingObj.notify();
                                    }
                                }
                                else
                                {
                                    notifyObservers();
                                }
                            }
                        });

                        // In blocking mode the callback may arrive before or after the wait below;
                        // the done flag covers both cases.
                        handler.OAuthRefresh();

                        if(isBlocking)
                        {
                            // Block current thread until handler operation is completed.
                            synchronized (mBlockingObj)
                            {
                                // The loop also rechecks the flag after a spurious wakeup, since
                                // wait can return without notify.
                                while (!done[0])
                                {
                                    mBlockingObj.wait();
                                }
                            }
                        }
                    }
                }
                catch (ParseException pe)
                {
                    // A malformed expiry string lands here, and handleError notifies observers
                    // even in blocking mode.
                    handleError(pe.getMessage());

                    if (isBlocking) {
                        return mRetData;
                    }
                }
                catch (InterruptedException ie)
                {
                    // Reached if the waiting thread is interrupted. The Bundle then holds the
                    // unknown code and the exception's message, which may be null.
                    handleError(ie.getMessage());

                    if (isBlocking) {
                        return mRetData;
                    }
                }
            }
        }
        else
        {
            // Code 5 marks a missing refresh token. In blocking mode only the returned Bundle
            // carries it.
            mRetData.putInt(KEY_ERROR_CODE, 5);
            mRetData.putString(KEY_ERROR_MESSAGE, "Missing refresh token");

            if(!isBlocking)
            {
                notifyObservers();
            }
        }

        return mRetData;
    }

    /**
     * Logs the message, records it with ERROR_CODE_UNKNOWN and notifies observers regardless of
     * blocking mode.
     */
    private void handleError(String errorMessage)
    {
        // Log the error
        SageLog.e(errorMessage);

        mRetData.putInt(KEY_ERROR_CODE, ERROR_CODE_UNKNOWN);
        mRetData.putString(KEY_ERROR_MESSAGE, errorMessage);

        notifyObservers();
    }
}

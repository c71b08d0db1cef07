package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.OnlineOrderingLoginHandler;
import com.ixtador.customerapp.network.networkmodel.onlineorderinglogin.OnlineOrderingLoginResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

/**
 * Logs in to online ordering for one unit; observers receive the OnlineOrderingLoginResponse,
 * possibly null.
 */
public class OnlineOrderingLoginOperation extends ObservableOperation {

    private OnlineOrderingLoginResponse mResponse;

    /**
     * Never reset, so an instance retries at most once overall.
     */
    private int mRetries;

    public OnlineOrderingLoginOperation(Context context) {
        super(context);

        mRetries = 0;
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver observer : getObservers()) {
            observer.update(mResponse);
        }
    }

    public void onlineOrderingLogin(final long unitId) {
        OnlineOrderingLoginHandler handler =
                new OnlineOrderingLoginHandler(getContext(), new OnlineOrderingLoginHandler.OnlineOrderingLoginListener() {
                    @Override
                    public void onOnlineOrderingLogin(OnlineOrderingLoginResponse response) {
                        mResponse = response;

                        notifyObservers();
                    }

                    @Override
                    public void onOnlineOrderingLoginFailure(OnlineOrderingLoginResponse response) {
                        // Access denial triggers a token refresh and a single retry with the same
                        // unitId; notification waits for that retry.
                        boolean attemptRetry = false;

                        if (response != null) {
                            if (!response.accessGranted) {
                                attemptRetry = (mRetries == 0);
                                // Attempt to refresh the access token
                                new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                                    @Override
                                    public void onTokenRefresh(String accessToken) {
                                        // With no new token there is no retry, and this failure is
                                        // reported to observers instead.
                                        if ((accessToken != null) && (mRetries == 0)) {
                                            mRetries++;
                                            onlineOrderingLogin(unitId);
                                        } else if (mRetries == 0) {
                                            mResponse = response;
                                            notifyObservers();
                                        }
                                    }
                                }).execute((Void) null);
                            }
                        }

                        // Replaced by the retried call's response if there is one.
                        mResponse = response;

                        if (!attemptRetry) {
                            notifyObservers();
                        }
                    }
                });

        handler.onlineOrderingLogin(unitId);
    }
}

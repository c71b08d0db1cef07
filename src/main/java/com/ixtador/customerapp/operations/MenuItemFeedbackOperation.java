/*
 * Submits feedback on a menu item (a rating, a requested frequency, comments and an optional
 * photo) through MenuItemFeedbackHandler, then hands the response to observers. On success the
 * response is stored and broadcast. On a first access denial, notification waits for
 * RefreshTokenTask. A returned token makes setMenuItemFeedback run again with the same arguments,
 * and a null token reports the original failure. Only one retry ever happens per instance, because
 * mRetries is never reset.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixtador.customerapp.network.handler.MenuItemFeedbackHandler;
import com.ixtador.customerapp.network.networkmodel.menuitemfeedback.MenuItemFeedbackResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class MenuItemFeedbackOperation extends ObservableOperation {

    private MenuItemFeedbackResponse mResponse;

    /**
     * Reaches 1 after the single retry and stays there. From then on, access denials are reported
     * immediately without a retry.
     */
    private int mRetries;

    public MenuItemFeedbackOperation(Context context) {
        super(context);

        mRetries = 0;
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver observer : getObservers()) {
            observer.update(mResponse);
        }
    }

    public void setMenuItemFeedback(final long partyId, final long menuItemId, final int rating,
                                    final String requestedFrequency, final String comments,
                                    final Bitmap photoAttachment) {
        // The handler receives the raw arguments rather than a request object. The Bitmap is
        // passed through untouched, so a null photo goes to the handler as null.
        MenuItemFeedbackHandler handler =
                new MenuItemFeedbackHandler(getContext(), new MenuItemFeedbackHandler.MenuItemFeedbackListener() {
                    @Override
                    public void onMenuItemFeedback(MenuItemFeedbackResponse response) {
                        mResponse = response;

                        notifyObservers();
                    }

                    @Override
                    public void onMenuItemFeedbackFailure(MenuItemFeedbackResponse response) {
                        boolean attemptRetry = false;

                        if (response != null) {
                            if (!response.accessGranted) {
                                // True only on the first denial. At mRetries 1, a refresh task
                                // still runs, but its callback neither retries nor notifies, and
                                // the notification below covers the failure.
                                attemptRetry = (mRetries == 0);
                                // Attempt to refresh the access token
                                new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                                    @Override
                                    public void onTokenRefresh(String accessToken) {
                                        // A null token stops the retry, so observers are notified
                                        // of the original failure here instead.
                                        if ((accessToken != null) && (mRetries == 0)) {
                                            mRetries++;
                                            setMenuItemFeedback(partyId, menuItemId, rating, requestedFrequency, comments, photoAttachment);
                                        } else if (mRetries == 0) {
                                            mResponse = response;
                                            notifyObservers();
                                        }
                                    }
                                }).execute((Void) null);
                            }
                        }

                        // A null response never enters the refresh branch, so observers receive
                        // null.
                        mResponse = response;

                        if (!attemptRetry) {
                            notifyObservers();
                        }
                    }
                });

        // Each call builds a fresh handler, and the retry re-enters this method.
        handler.setMenuItemFeedback(partyId, menuItemId, rating, requestedFrequency, comments, photoAttachment);
    }
}

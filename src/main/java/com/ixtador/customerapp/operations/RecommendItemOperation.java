/*
 * Tells the server to apply an action to a menu item for a student and reports the response to
 * observers. The request takes the ids of both objects. Success notifies at once. On a first
 * access denial, notification waits while RefreshTokenTask runs, and a returned token re-runs
 * recommendItem with the same menu, student and action. A null token reports the failure instead.
 * mRetries caps this at one retry per instance.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.network.handler.RecommendItemHandler;
import com.ixtador.customerapp.network.networkmodel.recommenditem.RecommendItemRequest;
import com.ixtador.customerapp.network.networkmodel.recommenditem.RecommendItemResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class RecommendItemOperation extends ObservableOperation {

    private RecommendItemResponse mResponse;

    /**
     * Becomes 1 after the only retry and is never reset, so later denials on this instance go
     * straight to observers.
     */
    private int mRetries;

    public RecommendItemOperation(Context context) {
        super(context);

        mRetries = 0;
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver observer : getObservers()) {
            observer.update(mResponse);
        }
    }

    public void recommendItem(final MenuItem menu, final Student student, final String action) {
        RecommendItemRequest request = new RecommendItemRequest();
        // Both menu and student must be non-null, since their ids are read before any request is
        // sent.
        request.menuItemId = menu.getId();
        request.studentId = student.getId();
        request.action = action;

        RecommendItemHandler handler = new RecommendItemHandler(getContext(), request, new RecommendItemHandler.RecommendItemListener() {
            @Override
            public void onRecommendItem(RecommendItemResponse response) {
                mResponse = response;

                notifyObservers();
            }

            @Override
            public void onRecommendItemFailure(RecommendItemResponse response) {
                boolean attemptRetry = false;

                if (response != null) {
                    if (!response.accessGranted) {
                        // Defers notification only on the first denial. When mRetries is already
                        // 1, the refresh task still runs but its callback takes neither branch.
                        attemptRetry = (mRetries == 0);
                        // Attempt to refresh the access token
                        new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                            @Override
                            public void onTokenRefresh(String accessToken) {
                                // A null token cancels the retry, and observers receive this
                                // failure instead.
                                if ((accessToken != null) && (mRetries == 0)) {
                                    mRetries++;
                                    recommendItem(menu, student, action);
                                } else if (mRetries == 0) {
                                    mResponse = response;
                                    notifyObservers();
                                }
                            }
                        }).execute((Void) null);
                    }
                }

                // Stored even when a retry is pending. A null response skips the refresh path and
                // reaches observers as null.
                mResponse = response;

                if (!attemptRetry) {
                    notifyObservers();
                }
            }
        });

        handler.recommendItem();
    }
}

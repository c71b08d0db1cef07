/*
 * Uploads or fetches a user's profile image through UserProfileImageHandler and hands the response
 * to every registered observer. Both requests share one failure path. When the response reports
 * access not granted and no retry has happened yet, observers are held back while RefreshTokenTask
 * runs. A returned token then re-sends the same request once. The mRetries counter is shared by
 * both methods and never reset, so an instance retries at most once in total, and any later access
 * failure reaches observers straight away.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixtador.customerapp.network.handler.UserProfileImageHandler;
import com.ixtador.customerapp.network.networkmodel.userProfileImage.UserProfileImageResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class UserProfileImageOperation extends ObservableOperation {
    /**
     * Holds the latest response from either request. notifyObservers sends it, so observers may
     * receive null if the handler reports a failure without a response.
     */
    private UserProfileImageResponse mResponse;
    /**
     * Counts the token-refresh retries. A retry is allowed only while this is 0, and it is never
     * set back to 0.
     */
    private int mRetries = 0;

    public UserProfileImageOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for(OperationObserver observer : getObservers()) {
            // Each observer gets the same stored response object, whether it came from a success
            // or a failure.
            observer.update(mResponse);
        }
    }

    public void uploadUserProfileImage(final Bitmap image, final Long studentId) {
        new UserProfileImageHandler(getContext(), new UserProfileImageHandler.UserProfileImageListener() {
            @Override
            public void onUserProfileImage(UserProfileImageResponse response) {
                mResponse = response;
                notifyObservers();
            }

            @Override
            public void onUserProfileImageFailure(UserProfileImageResponse response) {
                // isRefreshing is true only for an access failure while mRetries is 0. In that
                // case notification is left to the refresh callback, so observers hear once, after
                // the outcome is known.
                boolean isRefreshing = false;
                if (response != null && !response.accessGranted) {
                    isRefreshing = mRetries == 0;
                    new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                        @Override
                        public void onTokenRefresh(String tokenString) {
                            // With a token and no earlier retry, the counter goes up before the
                            // request is re-sent, so a second access failure cannot start another
                            // retry. Without a token, the original failure is reported. If
                            // mRetries is already 1, neither branch runs, because observers were
                            // notified when the failure arrived.
                            if (tokenString != null && mRetries == 0) {
                                mRetries++;
                                uploadUserProfileImage(image, studentId);
                            } else if (mRetries == 0) {
                                mResponse = response;
                                notifyObservers();
                            }
                        }
                    }).execute((Void) null);
                }
                // The response is stored even while a refresh is pending, so mResponse always
                // reflects the most recent callback.
                mResponse = response;
                if (!isRefreshing) {
                    notifyObservers();
                }
            }
        }).uploadUserProfileImage(image, studentId);
    }

    public void getUserProfileImage(final long userId) {
        new UserProfileImageHandler(getContext(), new UserProfileImageHandler.UserProfileImageListener() {
            @Override
            public void onUserProfileImage(UserProfileImageResponse response) {
                mResponse = response;
                notifyObservers();
            }

            @Override
            public void onUserProfileImageFailure(UserProfileImageResponse response) {
                boolean isRefreshing = false;
                // This follows the same single-retry rule as the upload, and it shares the same
                // mRetries counter, so an earlier upload retry uses up the retry here too.
                if (response != null && !response.accessGranted) {
                    isRefreshing = mRetries == 0;
                    new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                        @Override
                        public void onTokenRefresh(String tokenString) {
                            if (tokenString != null && mRetries == 0) {
                                mRetries++;
                                getUserProfileImage(userId);
                            } else if (mRetries == 0) {
                                mResponse = response;
                                notifyObservers();
                            }
                        }
                    }).execute((Void) null);
                }
                mResponse = response;
                if (!isRefreshing) {
                    notifyObservers();
                }
            }
        }).getUserProfileImage(userId);
    }
}

/*
 * Searches for schools by name and passes each lookup response to the registered observers.
 * findSchool puts the name into a request and hands both the request and a listener to the
 * handler. Success stores the response in mResponse and notifies. An access-denied failure on the
 * first attempt waits on a token refresh, and a fresh token repeats the search once with the same
 * name. Any other failure is reported straight away.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.FindSchoolForNameHandler;
import com.ixtador.customerapp.network.networkmodel.findschool.FindSchoolRequest;
import com.ixtador.customerapp.network.networkmodel.findschool.FindSchoolResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class FindSchoolForNameOperation extends ObservableOperation {
    private FindSchoolResponse mResponse;

    /**
     * Grows to 1 after the single allowed repeat and is never reset. After that, denials no longer
     * wait for a refresh.
     */
    private int mRetries = 0;

    public FindSchoolForNameOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver opo : getObservers()) {
            opo.update(mResponse);
        }
    }

    /**
     * schoolName is final so the refresh callback can search again for the same name.
     */
    public void findSchool(final String schoolName) {
        FindSchoolRequest request = new FindSchoolRequest();
        request.name = schoolName;

        FindSchoolForNameHandler handler = new FindSchoolForNameHandler(getContext(),
                request,
                new FindSchoolForNameHandler.FindSchoolListener() {
                    @Override
                    public void onFindSchool(FindSchoolResponse response) {
                        mResponse = response;
                        notifyObservers();
                    }

                    @Override
                    public void onFindSchoolFailure(FindSchoolResponse response) {
                        boolean refreshToken = false;

                        // Example: a first denial (mRetries 0) sets refreshToken, so the notify
                        // below is skipped until the refresh answers. A denial with mRetries 1 is
                        // reported immediately.
                        if (response != null && !response.accessGranted) {
                            refreshToken = mRetries == 0;

                            new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                                public void onTokenRefresh(String token) {
                                    // A null token drops the retry, and observers get the held
                                    // back result.
                                    if (token != null && mRetries == 0) {
                                        mRetries ++;
                                        findSchool(schoolName);
                                    } else if (mRetries == 0) {
                                        mResponse = response;
                                        notifyObservers();
                                    }
                                }
                            }).execute((Void)null);
                        }

                        // Stored even when notifying is deferred; the refresh callback later
                        // re-assigns the same response if no retry happens.
                        mResponse = response;

                        if (!refreshToken) {
                            notifyObservers();
                        }
                    }
                });

        handler.findSchool();
    }
}

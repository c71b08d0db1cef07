/*
 * Sends requests about linking an existing student account through RequestExistingStudentHandler
 * and passes each response to registered observers. Both public paths build a
 * RequestExistingStudentRequest, give it to a new handler along with a listener, and start the
 * handler, so results arrive only through the listener callbacks. A failure whose response has
 * accessGranted false starts a RefreshTokenTask. If that task returns a token, the same call is
 * repeated once with the same arguments. Both paths share mResponse and mRetries, so a retry used
 * by one path leaves none for the other on the same instance.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.RequestExistingStudentHandler;
import com.ixtador.customerapp.network.networkmodel.requestexistingstudent.RequestExistingStudentRequest;
import com.ixtador.customerapp.network.networkmodel.requestexistingstudent.RequestExistingStudentResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class RequestExistingStudentOperation extends ObservableOperation {

    /**
     * Holds the latest response from either path and is read by notifyObservers; each listener
     * callback assigns it before notifying.
     */
    private RequestExistingStudentResponse mResponse;

    /**
     * Counts the retries made after a token refresh. It is only ever incremented and never reset,
     * so after one retry every later denial on either path goes straight to observers.
     */
    private int mRetries = 0;

    public RequestExistingStudentOperation(Context context) {
        super(context);
    }

    /**
     * Every observer receives the same mResponse object, which is null when the handler reported a
     * failure without a response.
     */
    @Override
    public void notifyObservers() {
        for (OperationObserver observer : getObservers()) {
            observer.update(mResponse);
        }
    }

    /**
     * Sends the request with a null requesting parent username, through the three-argument form.
     */
    public void requestExistingStudent(final String action, final String requestedStudentUsername) {
        requestExistingStudent(action, requestedStudentUsername, null);
    }

    /**
     * As above, also naming the requesting parent, for a grant or deny of that parent's request.
     */
    public void requestExistingStudent(final String action, final String requestedStudentUsername, final String requesterParentUsername) {
        RequestExistingStudentRequest request = new RequestExistingStudentRequest();
        request.action = action;
        request.requestedStudentUsername = requestedStudentUsername;
        request.requesterParentUsername = requesterParentUsername;

        // The listener captures the arguments as finals so that a retry after a token refresh
        // resends exactly the same request.
        RequestExistingStudentHandler requestExistingStudentHandler = new RequestExistingStudentHandler(getContext(), request,
                new RequestExistingStudentHandler.RequestExistingStudentListener() {
                    @Override
                    public void onRequestExistingStudent(RequestExistingStudentResponse response) {
                        mResponse = response;
                        notifyObservers();
                    }

                    @Override
                    public void onRequestExistingStudentFailure(RequestExistingStudentResponse response) {
                        // unauthorized marks a first denial that is held back from observers while
                        // the token refresh decides between retrying and reporting. Example: with
                        // mRetries 0 a denial sets it true and nothing is notified here; with
                        // mRetries 1 it ends false and observers hear the denial at once.
                        boolean unauthorized = false;
                        if (response != null && !response.accessGranted) {
                            unauthorized = true;
                            if (mRetries != 0) {
                                unauthorized = false;
                            }

                            // The refresh runs on every denial, including the one after a retry,
                            // but its callback acts only while mRetries is 0.
                            new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                                @Override
                                public void onTokenRefresh(String token) {
                                    // A null token means the refresh failed; observers were
                                    // skipped for the first denial, so they get it now.
                                    if (token != null && mRetries == 0) {
                                        // The count is raised before resending so that a second
                                        // denial of the resent request is reported instead of
                                        // looping.
                                        mRetries++;
                                        requestExistingStudent(action, requestedStudentUsername, requesterParentUsername);
                                    } else if (token == null && mRetries == 0) {
                                        mResponse = response;
                                        notifyObservers();
                                    }
                                }
                            }).execute((Void) null);
                        }

                        // This is assigned even when notification is deferred. The refresh
                        // callback reassigns the same captured response before notifying, so
                        // observers see it either way.
                        mResponse = response;
                        if (!unauthorized) {
                            notifyObservers();
                        }
                    }
                });
        requestExistingStudentHandler.requestExistingStudent();
    }

    /**
     * Grants or denies a pending request identified by id rather than by usernames. Its failure
     * handling matches the path above and shares the same retry count.
     */
    public void grantDenyExistingStudent(final String action, final long id) {
        RequestExistingStudentRequest request = new RequestExistingStudentRequest();
        request.action = action;
        request.id = id;

        // The same handler type and start method serve this path; only the request fields differ.
        RequestExistingStudentHandler requestExistingStudentHandler = new RequestExistingStudentHandler(getContext(), request,
                new RequestExistingStudentHandler.RequestExistingStudentListener() {
                    @Override
                    public void onRequestExistingStudent(RequestExistingStudentResponse response) {
                        mResponse = response;
                        notifyObservers();
                    }

                    @Override
                    public void onRequestExistingStudentFailure(RequestExistingStudentResponse response) {
                        boolean unauthorized = false;
                        if (response != null && !response.accessGranted) {
                            unauthorized = true;
                            if (mRetries != 0) {
                                unauthorized = false;
                            }

                            new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                                @Override
                                public void onTokenRefresh(String token) {
                                    // As on the other path, a token with no retry used yet resends
                                    // the grant or deny once, while a missing token reports the
                                    // held-back denial.
                                    if (token != null && mRetries == 0) {
                                        mRetries++;
                                        grantDenyExistingStudent(action, id);
                                    } else if (token == null && mRetries == 0) {
                                        mResponse = response;
                                        notifyObservers();
                                    }
                                }
                            }).execute((Void) null);
                        }

                        mResponse = response;
                        if (!unauthorized) {
                            notifyObservers();
                        }
                    }
                });
        requestExistingStudentHandler.requestExistingStudent();
    }
}

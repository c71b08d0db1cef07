/*
 * Changes a first and last name, optionally for a given student, and passes the server response to
 * registered observers. updateName fills an UpdateNameRequest and passes it to
 * UpdateNameHandler.updateName. A denial with accessGranted false triggers a RefreshTokenTask, and
 * a fresh token resends the same names once.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.UpdateNameHandler;
import com.ixtador.customerapp.network.networkmodel.updatename.UpdateNameRequest;
import com.ixtador.customerapp.network.networkmodel.updatename.UpdateNameResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class UpdateNameOperation extends ObservableOperation {

    private UpdateNameResponse mResponse;

    /**
     * Incremented only, never reset, so this instance makes at most one retry.
     */
    private int mRetries = 0;

    public UpdateNameOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver observer : getObservers()) {
            observer.update(mResponse);
        }
    }

    public void updateName(final String firstName, final String lastName, final Long studentId) {
        UpdateNameRequest request = new UpdateNameRequest();
        request.firstName = firstName;
        request.lastName = lastName;
        request.studentId = studentId;
        // The handler gets only the context and the listener here; the request is supplied when
        // updateName is called below.
        UpdateNameHandler updateNameHandler = new UpdateNameHandler(getContext(),
                new UpdateNameHandler.UpdateNameListener() {
                    @Override
                    public void onUpdateName(UpdateNameResponse response) {
                        mResponse = response;
                        notifyObservers();
                    }

                    @Override
                    public void onUpdateNameFailure(UpdateNameResponse response) {
                        // Example: the first denial leaves unauthorized true, so no notification
                        // happens here. If the resent update is denied too, mRetries is 1 and that
                        // response is reported right away.
                        boolean unauthorized = false;
                        if (response != null && !response.accessGranted) {
                            unauthorized = true;
                            if (mRetries != 0) {
                                unauthorized = false;
                            }

                            new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                                @Override
                                public void onTokenRefresh(String token) {
                                    if (token != null && mRetries == 0) {
                                        mRetries++;
                                        updateName(firstName, lastName, studentId);
                                    } else if (mRetries == 0) {
                                        mResponse = response;
                                        notifyObservers();
                                    }
                                }
                            }).execute((Void) null);
                        }

                        // Stored in all failure cases so that observers notified from either path
                        // read this response.
                        mResponse = response;
                        if (!unauthorized) {
                            notifyObservers();
                        }

                    }
                });
        updateNameHandler.updateName(request);
    }
}

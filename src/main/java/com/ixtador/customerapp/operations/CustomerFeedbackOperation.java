/*
 * Submits customer feedback, with an optional photo, to the server and passes the result to every
 * attached observer. sendCustomerFeedback gives all the fields to a CustomerFeedbackHandler
 * together with a listener. That listener stores the response in mResponse and notifies, except on
 * a first access denial. In that case a token refresh runs and, if it yields a token, the whole
 * submission is sent again once.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixtador.customerapp.network.handler.CustomerFeedbackHandler;
import com.ixtador.customerapp.network.networkmodel.customerFeedback.CustomerFeedbackResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

import java.util.List;

public class CustomerFeedbackOperation extends ObservableOperation {

    private CustomerFeedbackResponse mResponse;
    private int mRetries = 0;

    public CustomerFeedbackOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        List<OperationObserver> observers = getObservers();
        for (OperationObserver o : observers) {
            o.update(mResponse);
        }
    }

    /**
     * All ten arguments are final so the refresh callback can resend the identical feedback, photo
     * included.
     */
    public void sendCustomerFeedback(final String firstName, final String lastName,
                                     final String emailAddress, final String phoneNumber,
                                     final String who, final String locationSubtopic,
                                     final String sageLocation, final String sageManager,
                                     final String message, final Bitmap photoAttachment) {
        // Request CustomerFeedback from the server
        CustomerFeedbackHandler.CustomerFeedbackListener listener =
                new CustomerFeedbackHandler.CustomerFeedbackListener() {
            @Override
            public void onCustomerFeedback(CustomerFeedbackResponse response) {
                mResponse = response;
                notifyObservers();
            }

            @Override
            public void onCustomerFeedbackFailure(CustomerFeedbackResponse response) {
                boolean retriesInProgress = false;
                // A denial triggers a refresh only when a response object exists; a null response
                // is delivered to observers as it is.
                if (response != null && !response.accessGranted) {
                    // Observers wait here only on the first denial. Once mRetries is 1, a later
                    // denial is delivered at once and its refresh callback does nothing.
                    retriesInProgress = mRetries == 0;
                    RefreshTokenTask.TokenRefreshListener listener = new RefreshTokenTask.TokenRefreshListener() {
                        @Override
                        public void onTokenRefresh(String access_token) {
                            if (access_token != null && mRetries == 0) {
                                // The counter goes up before the resend, so a denial of the resent
                                // feedback takes the no-retry path.
                                mRetries++;
                                sendCustomerFeedback(firstName, lastName, emailAddress, phoneNumber,
                                        who, locationSubtopic, sageLocation, sageManager, message, photoAttachment);
                            } else if (mRetries == 0) {
                                mResponse = response;
                                notifyObservers();
                            }
                        }
                    };
                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getContext(), listener);
                    refreshTokenTask.execute((Void) null);
                }
                mResponse = response;
                if (!retriesInProgress) {
                    notifyObservers();
                }
            }
        };
        CustomerFeedbackHandler handler = new CustomerFeedbackHandler(getContext(), listener);
        handler.sendCustomerFeedback(firstName, lastName, emailAddress, phoneNumber,
                who, locationSubtopic, sageLocation, sageManager, message, photoAttachment);
    }
}

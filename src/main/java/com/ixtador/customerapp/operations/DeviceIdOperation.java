/*
 * Registers a device id with the server and passes the response to every attached observer.
 * setDeviceId puts the id in a request and gives both the request and a listener to a
 * DeviceIdHandler. The listener notifies on success and on ordinary failure. On a first access
 * denial it refreshes the token and calls setDeviceId once more with the same id.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.DeviceIdHandler;
import com.ixtador.customerapp.network.networkmodel.deviceId.DeviceIdRequest;
import com.ixtador.customerapp.network.networkmodel.deviceId.DeviceIdResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

import java.util.List;

public class DeviceIdOperation extends ObservableOperation {

    private DeviceIdResponse mResponse;
    /**
     * Never reset, so only the first access denial on this object can lead to a retry.
     */
    private int mRetries = 0;

    public DeviceIdOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        List<OperationObserver> observers = getObservers();
        for (OperationObserver o : observers) {
            o.update(mResponse);
        }
    }

    public void setDeviceId(final String deviceId) {
        DeviceIdRequest deviceIdRequest = new DeviceIdRequest();
        deviceIdRequest.deviceId = deviceId;
        DeviceIdHandler.DeviceIdListener listener = new DeviceIdHandler.DeviceIdListener() {

            @Override
            public void onDeviceId(DeviceIdResponse response) {
                mResponse = response;
                notifyObservers();
            }

            @Override
            public void onDeviceIdFailure(DeviceIdResponse response) {
                boolean retriesInProgress = false;
                // A null response, or a failure that is not an access denial, is stored and sent
                // to observers without a refresh.
                if (response != null && !response.accessGranted) {
                    // While this is true the failure is not sent yet, because the refresh callback
                    // will either resend the id or report this response.
                    retriesInProgress = mRetries == 0;
                    RefreshTokenTask.TokenRefreshListener listener = new RefreshTokenTask.TokenRefreshListener() {
                        @Override
                        public void onTokenRefresh(String access_token) {
                            // When the refresh yields no token, no retry runs and the observers
                            // get the held-back failure.
                            if (access_token != null && mRetries == 0) {
                                mRetries++;
                                setDeviceId(deviceId);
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
        // Unlike most handlers here, this one takes the request in its constructor, and
        // setDeviceId takes no arguments.
        DeviceIdHandler deviceIdHandler = new DeviceIdHandler(getContext(), deviceIdRequest, listener);
        deviceIdHandler.setDeviceId();
    }
}

/*
 * Sends the DeviceIdRequest given at construction as a POST to "/device-id" and reports the result
 * to a DeviceIdListener. setDeviceId builds and submits the request on a background thread.
 * onResponse judges the reply only by its HTTP status and never parses a body. The handler
 * registers on the ResponseEventBus in its constructor and unregisters once it has handled a
 * reply.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.deviceId.DeviceIdRequest;
import com.ixtador.customerapp.network.networkmodel.deviceId.DeviceIdResponse;
import com.ixtador.customerapp.network.service.PostDeviceIdService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class DeviceIdHandler implements ResponseEventListener {
    public interface DeviceIdListener {
        public void onDeviceId(DeviceIdResponse response);
        public void onDeviceIdFailure(DeviceIdResponse response);
    }

    private Context mContext;
    /**
     * Kept from construction so setDeviceId can send it later from its worker thread.
     */
    private DeviceIdRequest mRequest;
    private DeviceIdListener mListener;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    public DeviceIdHandler(Context context, DeviceIdRequest request, DeviceIdListener listener) {
        mContext = context;
        mRequest = request;
        mListener = listener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(mContext);
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        // Only status 201 counts as success. A 200, any other code, or a null response goes to the
        // failure callback with null.
        if ((response != null) && (response.getStatusCode() == 201)) {
            // The success object is built here rather than read from the body: access granted, no
            // error.
            DeviceIdResponse deviceIdResponse = new DeviceIdResponse();
            deviceIdResponse.accessGranted = true;
            deviceIdResponse.error = false;
            mListener.onDeviceId(deviceIdResponse);
            mEventBus.unregister(this);
        }
        else {
            mListener.onDeviceIdFailure(null);
            mEventBus.unregister(this);
        }
    }

    public void setDeviceId() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                PostDeviceIdService postDeviceIdService = new PostDeviceIdService(mContext);
                Request deviceIdRequestJson = postDeviceIdService.getRequest(
                                                      Priority.URGENT,
                                                      "/device-id",
                                                      mRequest,
                                                      DeviceIdHandler.class);
                // Once submitted, the outcome comes back through onResponse, not from this method.
                if (deviceIdRequestJson != null) {
                    mSageNetworking.handleRequest(deviceIdRequestJson);
                }
                else {
                    // Called on the worker thread when no Request could be built; the handler
                    // stays registered on this path.
                    mListener.onDeviceIdFailure(null);
                }
            }
        });

        thread.start();
    }
}

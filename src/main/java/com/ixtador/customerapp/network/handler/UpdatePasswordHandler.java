/*
 * Sends a password change to the server and tells a listener how it went. The handler registers on
 * the shared response bus in its constructor. updatePassword then builds an urgent POST for
 * "/updatePassword" on a new thread and passes it to the networking singleton. When onResponse is
 * called, the body is parsed into an UpdatePasswordResponse, the error flag picks onUpdatePassword
 * or onUpdatePasswordFailure, and the handler leaves the bus.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.updatepassword.UpdatePasswordRequest;
import com.ixtador.customerapp.network.networkmodel.updatepassword.UpdatePasswordResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class UpdatePasswordHandler implements ResponseEventListener {
    private Context mContext;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    private UpdatePasswordListener mListener;

    public interface UpdatePasswordListener {
        void onUpdatePassword(UpdatePasswordResponse updatePasswordResponse);

        void onUpdatePasswordFailure(UpdatePasswordResponse updatePasswordResponse);
    }

    public UpdatePasswordHandler(Context context, UpdatePasswordListener updatePasswordListener) {

        mContext = context;

        mListener = updatePasswordListener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(context);
        // Registration is done here, before updatePassword is called, so a reply to the queued
        // request can reach onResponse.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {

        // A null response reports failure with a null argument and unregisters before returning.
        if (response == null) {
            mListener.onUpdatePasswordFailure(null);
            mEventBus.unregister(UpdatePasswordHandler.this);
            return;
        }

        JsonResponse jsonResponse = (JsonResponse) response;

        UpdatePasswordResponse updatePasswordResponse = (UpdatePasswordResponse) jsonResponse.getObjectFromBody(UpdatePasswordResponse.class);

        // When the body does not parse into an UpdatePasswordResponse, the listener gets null, so
        // callers should not rely on an object in the failure callback.
        if (updatePasswordResponse == null) {
            mListener.onUpdatePasswordFailure(null);
            mEventBus.unregister(UpdatePasswordHandler.this);
            return;
        }

        // The error flag alone decides the callback. A parsed response with error true is passed
        // to onUpdatePasswordFailure with its contents.
        if (updatePasswordResponse.error) {
            mListener.onUpdatePasswordFailure(updatePasswordResponse);
        } else {
            mListener.onUpdatePassword(updatePasswordResponse);
        }

        mEventBus.unregister(UpdatePasswordHandler.this);
    }

    /**
     * The call returns immediately, and the outcome is delivered later through the listener. If no
     * request can be built, the failure callback runs on the worker thread.
     */
    public void updatePassword(UpdatePasswordRequest updatePasswordRequest) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                PostAccessService postAccessService = new PostAccessService(mContext);

                Request request = postAccessService.getRequest(
                        Priority.URGENT,
                        "/updatePassword",
                        updatePasswordRequest,
                        UpdatePasswordHandler.class);

                // A null request from the service skips the network call and reports failure
                // straight away.
                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    mListener.onUpdatePasswordFailure(null);
                }
            }
        }).start();
    }
}

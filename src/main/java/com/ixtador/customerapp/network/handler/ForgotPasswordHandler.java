/*
 * Asks the "/forgotPassword" endpoint to start a password reset for an email address and relays
 * the decoded outcome to a listener. It follows the same sequence as the other handlers here. The
 * constructor registers on the response bus, the request is submitted from a fresh thread, and
 * onResponse() decodes, dispatches and unregisters.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.forgotPassword.ForgotPasswordResponse;
import com.ixtador.customerapp.network.service.GetService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

import java.util.LinkedList;
import java.util.List;

public class ForgotPasswordHandler implements ResponseEventListener {

    private Context mContext;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;
    private ForgotPasswordListener mListener;

    /**
     * onForgotPasswordFailure gets null for a null response, an unbuilt request or an undecodable
     * body, and gets the decoded object when its error flag is set, so implementations must check
     * for null.
     */
    public interface ForgotPasswordListener {
        void onForgotPassword(ForgotPasswordResponse passwordResponse);
        void onForgotPasswordFailure(ForgotPasswordResponse passwordResponse);
    }

    public ForgotPasswordHandler(Context context, ForgotPasswordListener listener) {

        mContext = context;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(mContext);
        mEventBus = ResponseEventBus.getInstance(mContext);
        mEventBus.register(this);
    }

    /**
     * emailAddress is final so the anonymous Runnable can capture it; each call starts its own
     * thread.
     */
    public void sendPasswordResetRequest(final String emailAddress) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetService getService = new GetService(mContext);
                // The address travels as the single element of a path list rather than as form
                // data, unlike the form-data handlers here.
                List<String> path = new LinkedList<>();
                path.add(emailAddress);

                Request request = getService.getRequest(Priority.URGENT, "/forgotPassword", path, ForgotPasswordHandler.class);
                if(request == null) {
                    mListener.onForgotPasswordFailure(null);
                } else {
                    mSageNetworking.handleRequest(request);
                }
            }
        }).start();
    }

    @Override
    public void onResponse(Response response) {
        // A null response still unregisters before returning, so this instance leaves the bus even
        // when nothing arrived.
        if(response == null) {
            mListener.onForgotPasswordFailure(null);
            mEventBus.unregister(this);
            return;
        }
        JsonResponse jsonResponse = (JsonResponse) response;
        ForgotPasswordResponse passwordResponse = (ForgotPasswordResponse) jsonResponse.getObjectFromBody(ForgotPasswordResponse.class);
        if (passwordResponse == null) {
            mListener.onForgotPasswordFailure(null);
            mEventBus.unregister(this);
            return;
        }
        if(passwordResponse.error) {
            mListener.onForgotPasswordFailure(passwordResponse);
        } else {
            mListener.onForgotPassword(passwordResponse);
        }
        mEventBus.unregister(this);
    }
}

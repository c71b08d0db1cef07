/*
 * Asks the server to check a password and reports the verdict to a listener. The handler registers
 * on the shared response bus in its constructor. validatePassword builds an urgent POST for
 * "/validatePassword" on a new thread and passes it to the networking singleton. onResponse parses
 * the body into a ValidatePasswordResponse, calls the success or failure callback depending on the
 * error flag, and unregisters the handler.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.validatepassword.ValidatePasswordRequest;
import com.ixtador.customerapp.network.networkmodel.validatepassword.ValidatePasswordResponse;
import com.ixtador.customerapp.network.service.PostService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class ValidatePasswordHandler implements ResponseEventListener {

    private Context mContext;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    private ValidatePasswordListener mListener;

    public interface ValidatePasswordListener {
        void onValidatePassword(ValidatePasswordResponse validatePasswordResponse);

        void onValidatePasswordFailure(ValidatePasswordResponse validatePasswordResponse);
    }

    public ValidatePasswordHandler(Context context, ValidatePasswordListener validatePasswordListener) {

        mContext = context;

        mListener = validatePasswordListener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(context);
        // The handler joins the bus before validatePassword runs, because onResponse is the only
        // path from the reply to the listener.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {

        // No response at all is reported as failure with a null argument, and the handler is
        // unregistered before returning.
        if(response == null){
            mListener.onValidatePasswordFailure(null);
            mEventBus.unregister(ValidatePasswordHandler.this);
            return;
        }

        JsonResponse jsonResponse = (JsonResponse) response;

        ValidatePasswordResponse validatePasswordResponse = (ValidatePasswordResponse) jsonResponse.getObjectFromBody(ValidatePasswordResponse.class);

        // If the body does not parse into a ValidatePasswordResponse, the listener again gets null
        // rather than an object.
        if(validatePasswordResponse == null){
            mListener.onValidatePasswordFailure(null);
            mEventBus.unregister(ValidatePasswordHandler.this);
            return;
        }

        // error true sends the parsed response to onValidatePasswordFailure, and false sends it to
        // onValidatePassword; the server's verdict reaches the caller inside the response object.
        if(validatePasswordResponse.error){
            mListener.onValidatePasswordFailure(validatePasswordResponse);
        }
        else{
            mListener.onValidatePassword(validatePasswordResponse);
        }

        mEventBus.unregister(ValidatePasswordHandler.this);

    }

    /**
     * Returns at once, with the result delivered later through the listener. When building fails,
     * that delivery happens on the worker thread.
     */
    public void validatePassword(ValidatePasswordRequest validatePasswordRequest){
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Unlike the other POST handlers here, this one builds its request with
                // PostService instead of PostAccessService.
                PostService postService = new PostService(mContext);

                Request request = postService.getRequest(
                        Priority.URGENT,
                        "/validatePassword",
                        validatePasswordRequest,
                        ValidatePasswordHandler.class);

                // The request goes to the networking singleton only if the service produced one.
                // Otherwise failure is reported with null.
                if(request != null){
                    mSageNetworking.handleRequest(request);
                }
                else{
                    mListener.onValidatePasswordFailure(null);
                }

            }
        }).start();
    }

}

/*
 * Checks a username with the server and hands the answer to a listener. The constructor registers
 * the handler on the shared response bus. validateUsername builds an urgent GET for
 * "/validateUsername" on a new thread, with the username as its only path item, and passes it to
 * the networking singleton. onResponse parses the body into a ValidateUsernameResponse, calls
 * onValidateUsername or onValidateUsernameFailure depending on the error flag, and unregisters the
 * handler.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.validateusername.ValidateUsernameResponse;
import com.ixtador.customerapp.network.service.GetService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

import java.util.LinkedList;

public class ValidateUsernameHandler implements ResponseEventListener {

    private Context mContext;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    private ValidateUsernameListener mListener;

    public interface ValidateUsernameListener {
        void onValidateUsername(ValidateUsernameResponse validateUsernameResponse);

        void onValidateUsernameFailure(ValidateUsernameResponse validateUsernameResponse);
    }

    public ValidateUsernameHandler(Context context, ValidateUsernameListener validateUsernameListener) {

        mContext = context;

        mListener = validateUsernameListener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(context);
        // Registering here makes sure the handler is listening before validateUsername sends
        // anything.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {

        // A null response ends in failure with null, and the handler unregisters so it stops
        // listening.
        if(response == null){
            mListener.onValidateUsernameFailure(null);
            mEventBus.unregister(ValidateUsernameHandler.this);
            return;
        }

        JsonResponse jsonResponse = (JsonResponse) response;

        ValidateUsernameResponse validateUsernameResponse = (ValidateUsernameResponse) jsonResponse.getObjectFromBody(ValidateUsernameResponse.class);

        // A body that does not parse into a ValidateUsernameResponse is treated like a missing
        // one: failure with null, then unregister.
        if(validateUsernameResponse == null){
            mListener.onValidateUsernameFailure(null);
            mEventBus.unregister(ValidateUsernameHandler.this);
            return;
        }

        // Only the error flag is checked here. Any other field, such as whether the name is taken,
        // is for the listener to read from the response.
        if(validateUsernameResponse.error){
            mListener.onValidateUsernameFailure(validateUsernameResponse);
        }
        else{
            mListener.onValidateUsername(validateUsernameResponse);
        }

        mEventBus.unregister(ValidateUsernameHandler.this);

    }

    /**
     * username is used exactly as given, with no trimming or null check, and it is read on the
     * worker thread.
     */
    public void validateUsername(final String username){
        new Thread(new Runnable() {
            @Override
            public void run() {

                GetService getService = new GetService(mContext);

                // The username is sent as a path item, not a body, so "alice" becomes the
                // one-element list ["alice"].
                LinkedList<String> pathItems = new LinkedList<String>();

                pathItems.add(username);

                // This uses the plain GetService rather than the access GET service used by some
                // other handlers here.
                Request request = getService.getRequest(
                        Priority.URGENT,
                        "/validateUsername",
                        pathItems,
                        ValidateUsernameHandler.class);

                // The network call is made only for a non-null request. A null one is reported as
                // failure from this worker thread.
                if(request != null){
                    mSageNetworking.handleRequest(request);
                }
                else{
                    mListener.onValidateUsernameFailure(null);
                }

            }
        }).start();
    }
}

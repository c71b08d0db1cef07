/*
 * Logs in through the /login endpoint with a username and password and reports the LoginResponse
 * to a listener. The LoginRequest given at construction is marked simpleLogin and posted from a
 * worker thread through PostAuthService, which receives the credentials directly; onResponse then
 * parses the JSON body, calls one callback and unregisters from the ResponseEventBus it joined in
 * the constructor.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.login.LoginRequest;
import com.ixtador.customerapp.network.networkmodel.login.LoginResponse;
import com.ixtador.customerapp.network.service.PostAuthService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class SimpleLoginHandler implements ResponseEventListener {

    private Context mContext;
    private ResponseEventBus mEventBus;
    /**
     * Stored as given, not copied; simpleLogin sets a flag on this same object before sending.
     */
    private LoginRequest mRequest;
    private SimpleLoginListener mListener;
    private SageNetworking mSageNetworking;

    public SimpleLoginHandler(Context context, LoginRequest request, SimpleLoginListener listener) {
        mContext = context;
        mRequest = request;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(context);
        mEventBus = ResponseEventBus.getInstance(context);
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        // Null response: failure callback with null, then unregister.
        if (response == null) {
            mListener.onSimpleLoginFailure(null);
            mEventBus.unregister(this);
            return;
        }

        JsonResponse jsonResponse = (JsonResponse)response;
        LoginResponse bodyResponse = (LoginResponse)jsonResponse.getObjectFromBody(LoginResponse.class);
        if (bodyResponse == null) {
            mListener.onSimpleLoginFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // A LoginResponse flagged as an error goes to the failure callback with its contents.
        if (bodyResponse.error) {
            mListener.onSimpleLoginFailure(bodyResponse);
        } else {
            mListener.onSimpleLogin(bodyResponse);
        }

        mEventBus.unregister(this);
    }

    /**
    * Login with simple authentication using the given credentials
    * @param username user name for authentication
    * @param password password for authentication
    */
    public void simpleLogin(final String username, final String password) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = null;
                // Username and password go to the service constructor, not into the request model.
                PostAuthService service = new PostAuthService(mContext, username, password);
                // Mutates the stored request on the worker thread, so the flag stays set on that
                // object after the call.
                mRequest.simpleLogin = true;
                request = service.getRequest(Priority.URGENT, "/login", mRequest, SimpleLoginHandler.class);

                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    // No request built: failure is reported from the worker thread and the handler
                    // is left registered.
                    mListener.onSimpleLoginFailure(null);
                }
            }
        });
        thread.start();
    }

    public interface SimpleLoginListener {
        void onSimpleLogin(LoginResponse response);
        void onSimpleLoginFailure(LoginResponse response);
    }
}

/*
 * Sends a login request for a username and password and reports the parsed result through
 * LoginListener. The constructor registers the handler on the shared ResponseEventBus. login()
 * builds and submits the request on a new thread. onResponse() then parses the JSON body, picks
 * the success or failure callback and unregisters the handler, so one instance serves a single
 * round trip.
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

public class LoginHandler implements ResponseEventListener {

    /**
     * Exactly one callback fires per delivered response. The failure callback gets null when
     * nothing could be parsed, or the parsed response when its error flag is set.
     */
    public interface LoginListener {
        void onLogin(LoginResponse loginResponse);
        void onLoginFailure(LoginResponse loginResponse);
    }

    private Context mContext;
    private LoginRequest mRequest;
    private LoginListener mListener;

    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    public LoginHandler(Context context, LoginRequest request, LoginListener listener) {

        mContext = context;
        mRequest = request;
        mListener = listener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(context);
        // Registering in the constructor means the handler is already listening before login()
        // submits anything.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {

        if(response == null) {
            mListener.onLoginFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // The cast assumes a JSON response; any other Response subtype throws ClassCastException
        // here.
        JsonResponse jsonResponse = (JsonResponse) response;

        LoginResponse loginResponse = jsonResponse.getObjectFromBody(LoginResponse.class);

        if(loginResponse == null) {
            mListener.onLoginFailure(null);
            mEventBus.unregister(this);
            return;
        }

        if(loginResponse.error) {
            mListener.onLoginFailure(loginResponse);
        } else {
            mListener.onLogin(loginResponse);
        }
        mEventBus.unregister(this);
    }

    public void login(final String username, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PostAuthService service = new PostAuthService(mContext, username, password);

                // This writes to the caller's own LoginRequest object, so the cleared flag stays
                // set on it after the call.
                mRequest.simpleLogin = false;

                // The handler's class is passed along with the request, together with the body
                // built from mRequest.
                Request request = service.getRequest(Priority.URGENT, "/login", mRequest, LoginHandler.class);
                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    // This runs on the worker thread, so the listener must move to the main thread
                    // before touching views.
                    mListener.onLoginFailure(null);
                }
            }
        }).start();
    }
}

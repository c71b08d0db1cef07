/*
 * Posts one of three registration request models to the /register endpoint and reports the
 * server's answer to a single listener. The constructor registers the handler with the
 * ResponseEventBus; registerParent, registerStudent and registerUser each build a request on a new
 * thread with PostService and hand it to SageNetworking. Every result, whichever method sent it,
 * arrives in the shared onResponse, which maps the JSON body to RegisterResponse, picks success or
 * failure by its error flag and unregisters.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.register.RegisterParentRequest;
import com.ixtador.customerapp.network.networkmodel.register.RegisterResponse;
import com.ixtador.customerapp.network.networkmodel.register.RegisterStudentRequest;
import com.ixtador.customerapp.network.networkmodel.register.RegisterUserRequest;
import com.ixtador.customerapp.network.service.PostService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class RegisterHandler implements ResponseEventListener {

    private Context mContext;
    private ResponseEventBus mEventBus;
    private RegisterListener mListener;
    private SageNetworking mSageNetworking;

    /**
     * One listener and one bus registration serve all three register methods of a handler
     * instance.
     */
    public RegisterHandler(Context context, RegisterListener listener) {
        mContext = context;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(context);
        mEventBus = ResponseEventBus.getInstance(context);
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        // A null response is reported as failure with a null body.
        if (response == null) {
            mListener.onRegisterFailure(null);
            mEventBus.unregister(this);
            return;
        }

        JsonResponse jsonResponse = (JsonResponse)response;
        // Whether the request was for a parent, student or user, the body is read as the same
        // RegisterResponse type.
        RegisterResponse bodyResponse = (RegisterResponse)jsonResponse.getObjectFromBody(RegisterResponse.class);
        if (bodyResponse == null) {
            mListener.onRegisterFailure(null);
            mEventBus.unregister(this);
            return;
        }

        if (bodyResponse.error) {
            mListener.onRegisterFailure(bodyResponse);
        } else {
            mListener.onRegister(bodyResponse);
        }

        // Unregistering after any outcome means one handler instance listens for a single
        // response, even though it has three sending methods.
        mEventBus.unregister(this);
    }

    /**
    * Register a new parent account
    * @param parentRequest containing data for this request
    */
    public void registerParent(final RegisterParentRequest parentRequest) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = null;
                PostService service = new PostService(mContext);
                // The three register methods differ only in the payload model; path, priority and
                // handler class are the same.
                request = service.getRequest(Priority.URGENT, "/register", parentRequest, RegisterHandler.class);

                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    // When no request is built, the failure callback runs on this worker thread
                    // and the handler stays registered.
                    mListener.onRegisterFailure(null);
                }
            }
        });
        thread.start();
    }

    /**
    * Register a new student account
    * @param studentRequest containing data for this request
    */
    public void registerStudent(final RegisterStudentRequest studentRequest) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = null;
                PostService service = new PostService(mContext);
                // Same /register path as registerParent; only the payload type tells the requests
                // apart.
                request = service.getRequest(Priority.URGENT, "/register", studentRequest, RegisterHandler.class);

                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    mListener.onRegisterFailure(null);
                }
            }
        });
        thread.start();
    }

    /**
    * Register user on unit
    * @param userRequest containing data for this request
    */
    public void registerUser(final RegisterUserRequest userRequest) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = null;
                PostService service = new PostService(mContext);
                // Again /register, here with a RegisterUserRequest as payload.
                request = service.getRequest(Priority.URGENT, "/register", userRequest, RegisterHandler.class);

                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    mListener.onRegisterFailure(null);
                }
            }
        });
        thread.start();
    }

    /**
     * The failure callback gets null when there was no usable body, or the parsed response when
     * its error flag was set.
     */
    public interface RegisterListener {
        void onRegister(RegisterResponse response);
        void onRegisterFailure(RegisterResponse response);
    }
}

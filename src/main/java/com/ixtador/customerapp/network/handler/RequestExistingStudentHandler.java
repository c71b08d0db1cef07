/*
 * Posts a RequestExistingStudentRequest, given at construction, to /requestexistingstudent and
 * relays the parsed outcome to a listener. Construction registers the handler on the
 * ResponseEventBus; requestExistingStudent sends from a new thread via PostAccessService and
 * SageNetworking; onResponse reads the JSON body, calls one listener method and unregisters.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.requestexistingstudent.RequestExistingStudentRequest;
import com.ixtador.customerapp.network.networkmodel.requestexistingstudent.RequestExistingStudentResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class RequestExistingStudentHandler implements ResponseEventListener {

    private Context mContext;
    private ResponseEventBus mEventBus;
    private RequestExistingStudentListener mListener;
    private SageNetworking mSageNetworking;
    /**
     * Fixed at construction; every requestExistingStudent call sends this object.
     */
    private RequestExistingStudentRequest mRequest;

    public RequestExistingStudentHandler(Context context, RequestExistingStudentRequest request, RequestExistingStudentListener listener) {
        mContext = context;
        mRequest = request;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(context);
        mEventBus = ResponseEventBus.getInstance(context);
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        // Missing response: failure with a null argument, then unregister.
        if (response == null) {
            mListener.onRequestExistingStudentFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // The cast throws if the response is not a JsonResponse, and a body not mappable to
        // RequestExistingStudentResponse comes back null.
        JsonResponse jsonResponse = (JsonResponse)response;
        RequestExistingStudentResponse bodyResponse = (RequestExistingStudentResponse)jsonResponse.getObjectFromBody(RequestExistingStudentResponse.class);
        if (bodyResponse == null) {
            mListener.onRequestExistingStudentFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // A parsed body with error set is still handed over, through the failure callback.
        if (bodyResponse.error) {
            mListener.onRequestExistingStudentFailure(bodyResponse);
        } else {
            mListener.onRequestExistingStudent(bodyResponse);
        }

        // Shared by the success and error-flag branches; the earlier returns unregister on their
        // own.
        mEventBus.unregister(this);
    }

    /**
    * Request that an existing student be added to the parent's account, using the request passed to the constructor
    */
    public void requestExistingStudent() {
        // Reference captured for the Runnable.
        final RequestExistingStudentRequest finalRequest = mRequest;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = null;
                PostAccessService service = new PostAccessService(mContext);
                // Path, payload and handler class go to PostAccessService; a null result means the
                // request could not be built.
                request = service.getRequest(Priority.URGENT, "/requestexistingstudent", finalRequest, RequestExistingStudentHandler.class);

                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    // Called on the worker thread; nothing was sent and the handler is still
                    // registered.
                    mListener.onRequestExistingStudentFailure(null);
                }
            }
        });
        thread.start();
    }

    /**
     * Implementations must accept null in the failure callback.
     */
    public interface RequestExistingStudentListener {
        void onRequestExistingStudent(RequestExistingStudentResponse response);
        void onRequestExistingStudentFailure(RequestExistingStudentResponse response);
    }
}

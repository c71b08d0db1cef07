/*
 * POSTs a DisassociateStudentRequest to "/disassociateStudent" through PostAccessService and
 * reports the parsed DisassociateStudentResponse to a DisassociateStudentListener. The constructor
 * registers the handler on the ResponseEventBus. disassociateStudent submits the request from a
 * new thread. onResponse gives the listener exactly one callback per reply and then unregisters.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.disassociatestudent.DisassociateStudentRequest;
import com.ixtador.customerapp.network.networkmodel.disassociatestudent.DisassociateStudentResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class DisassociateStudentHandler implements ResponseEventListener {
    public interface DisassociateStudentListener {
        public void onDisassociateStudent(DisassociateStudentResponse disassociateStudentResponse);
        public void onDisassociateStudentFailure(DisassociateStudentResponse disassociateStudentResponse);
    }

    private Context mContext;
    private DisassociateStudentListener mListener;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    /**
     * The listener is stored before registration, so it is in place before any reply can reach
     * onResponse.
     */
    public DisassociateStudentHandler(Context context, DisassociateStudentListener listener) {
        mContext = context;
        mListener = listener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(mContext);
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        // No response at all: the listener gets a failure with null and the handler stops
        // listening.
        if (response == null) {
            mListener.onDisassociateStudentFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // The reply must be a JsonResponse; any other Response type makes this cast throw
        // ClassCastException.
        JsonResponse jsonResponse = (JsonResponse)response;
        DisassociateStudentResponse disassociateStudentResponse = (DisassociateStudentResponse)jsonResponse.getObjectFromBody(DisassociateStudentResponse.class);
        // Null here means the body could not be parsed into DisassociateStudentResponse, so no
        // details can be passed on.
        if (disassociateStudentResponse == null) {
            mListener.onDisassociateStudentFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // The server's error flag routes the parsed response to the failure callback; otherwise it
        // goes to the success callback.
        if (disassociateStudentResponse.error) {
            mListener.onDisassociateStudentFailure(disassociateStudentResponse);
        }
        else {
            mListener.onDisassociateStudent(disassociateStudentResponse);
        }
        mEventBus.unregister(this);
    }

    public void disassociateStudent(DisassociateStudentRequest disassociateStudentRequest) {
        // A final local is needed for capture by the anonymous Runnable below.
        final DisassociateStudentRequest fDisassociateStudentRequest = disassociateStudentRequest;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The service is created on the worker thread with the handler's Context, and the
                // request object is sent as the POST body.
                PostAccessService postAccessService = new PostAccessService(mContext);
                Request postAccessServiceRequestJson = postAccessService.getRequest(
                                                               Priority.URGENT,
                                                               "/disassociateStudent",
                                                               fDisassociateStudentRequest,
                                                               DisassociateStudentHandler.class);
                if (postAccessServiceRequestJson != null) {
                    mSageNetworking.handleRequest(postAccessServiceRequestJson);
                }
                else {
                    // If the service returns no Request, the failure is reported from this worker
                    // thread with null.
                    mListener.onDisassociateStudentFailure(null);
                }
            }
        });

        thread.start();
    }
}

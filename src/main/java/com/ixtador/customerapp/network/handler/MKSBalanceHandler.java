/*
 * Fetches a student's balance from the "/odin/getBalance" endpoint and reports the parsed result
 * through MKSBalanceListener. The constructor registers the handler on the shared
 * ResponseEventBus. getBalance() copies three identifying fields from the request model into a
 * form body and submits it from a new thread. onResponse() parses the JSON body, calls the success
 * or failure callback and then unregisters the handler, so each instance handles one response.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.mksbalance.MKSBalanceRequest;
import com.ixtador.customerapp.network.networkmodel.mksbalance.MKSBalanceResponse;
import com.ixtador.customerapp.network.service.GetAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.request.body.BodyFormData;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class MKSBalanceHandler implements ResponseEventListener {

    /**
     * The failure callback receives null when no body could be parsed or no request could be
     * built, and the parsed object when the server set its error flag.
     */
    public interface MKSBalanceListener {
        void onMKSBalance(MKSBalanceResponse response);
        void onMKSBalanceFailure(MKSBalanceResponse response);
    }

    private Context mContext;
    private MKSBalanceListener mListener;

    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    public MKSBalanceHandler(Context context, MKSBalanceListener listener) {

        mContext = context;
        mListener = listener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(context);
        // Registration happens before any request is sent, so no response can arrive before the
        // handler is listening.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {

        if(response == null) {
            mListener.onMKSBalanceFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // The cast throws ClassCastException if a non-JSON response is delivered.
        JsonResponse jsonResponse = (JsonResponse) response;

        MKSBalanceResponse mksBalanceResponse = jsonResponse.getObjectFromBody(MKSBalanceResponse.class);

        if(mksBalanceResponse == null) {
            mListener.onMKSBalanceFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // A parsed body can still be a failure: the error flag decides which callback runs.
        if(mksBalanceResponse.error) {
            mListener.onMKSBalanceFailure(mksBalanceResponse);
        } else {
            mListener.onMKSBalance(mksBalanceResponse);
        }
        mEventBus.unregister(this);
    }

    public void getBalance(final MKSBalanceRequest mksBalanceRequest) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetAccessService service = new GetAccessService(mContext);

                // The request model is not posted as-is; only its school id, student id number and
                // last name are copied into form fields.
                BodyFormData body = new BodyFormData();
                body.put("schoolId", mksBalanceRequest.schoolId);
                body.put("studentIdNum", mksBalanceRequest.studentIdNum);
                body.put("studentLastName", mksBalanceRequest.studentLastName);

                Request request = service.getRequest(Priority.URGENT, "/odin/getBalance", body, MKSBalanceHandler.class);
                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    // This runs on the worker thread rather than the caller's thread.
                    mListener.onMKSBalanceFailure(null);
                }
            }
        }).start();
    }
}

/*
 * Fetches one page of a student's transactions from "/odin/getTransactions" and reports the parsed
 * result through MKSTransactionsListener. The constructor registers the handler on the shared
 * ResponseEventBus. getTransactions() turns the request model into form fields, sending the date
 * range only when a start date exists, and submits the request from a new thread. onResponse()
 * parses the JSON reply, chooses the success or failure callback and unregisters the handler
 * afterwards.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;
import android.text.TextUtils;

import com.ixtador.customerapp.network.networkmodel.mkstransactions.MKSTransactionsRequest;
import com.ixtador.customerapp.network.networkmodel.mkstransactions.MKSTransactionsResponse;
import com.ixtador.customerapp.network.service.GetAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.request.body.BodyFormData;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class MKSTransactionsHandler implements ResponseEventListener {

    /**
     * Failure is reported with null when no response could be parsed or built, and with the parsed
     * object when its error flag is set.
     */
    public interface MKSTransactionsListener {
        void onMKSTransactions(MKSTransactionsResponse response);
        void onMKSTransactionsFailure(MKSTransactionsResponse response);
    }

    private Context mContext;
    private MKSTransactionsListener mListener;

    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    public MKSTransactionsHandler(Context context, MKSTransactionsListener listener) {

        mContext = context;
        mListener = listener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(context);
        // The handler subscribes here, before any request exists, and unsubscribes only inside
        // onResponse().
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {

        if(response == null) {
            mListener.onMKSTransactionsFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // Any Response that is not a JsonResponse makes this cast throw.
        JsonResponse jsonResponse = (JsonResponse) response;

        MKSTransactionsResponse mksTransactionsResponse = jsonResponse.getObjectFromBody(MKSTransactionsResponse.class);

        if(mksTransactionsResponse == null) {
            mListener.onMKSTransactionsFailure(null);
            mEventBus.unregister(this);
            return;
        }

        if(mksTransactionsResponse.error) {
            mListener.onMKSTransactionsFailure(mksTransactionsResponse);
        } else {
            mListener.onMKSTransactions(mksTransactionsResponse);
        }
        mEventBus.unregister(this);
    }

    public void getTransactions(final MKSTransactionsRequest mksTransactionsRequest) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetAccessService service = new GetAccessService(mContext);

                BodyFormData body = new BodyFormData();
                body.put("studentIdNum", mksTransactionsRequest.studentIdNum);
                body.put("studentLastName", mksTransactionsRequest.studentLastName);
                body.put("schoolId", mksTransactionsRequest.schoolId);
                // Form fields are strings, so the page number is converted; pageNum 3 is sent as
                // "3".
                body.put("pageNum", String.valueOf(mksTransactionsRequest.pageNum));
                // The date filter depends on fromDate. With fromDate set and toDate empty, only
                // fromDate is sent. With fromDate empty, neither date is sent, even if toDate is
                // filled. TextUtils.isEmpty treats null and "" alike.
                if (!TextUtils.isEmpty(mksTransactionsRequest.fromDate)) {
                    body.put("fromDate", mksTransactionsRequest.fromDate);
                    if (!TextUtils.isEmpty(mksTransactionsRequest.toDate)) {
                        body.put("toDate", mksTransactionsRequest.toDate);
                    }
                }

                Request request = service.getRequest(Priority.URGENT, "/odin/getTransactions", body, MKSTransactionsHandler.class);
                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    // This is reached on the worker thread, so the listener must switch threads
                    // before touching the UI.
                    mListener.onMKSTransactionsFailure(null);
                }
            }
        }).start();
    }
}

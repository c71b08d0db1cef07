/*
 * Fetches one student by the username in a StudentFetchRequest and reports the result to a
 * StudentFetchListener. The constructor stores the request and registers the handler on the shared
 * ResponseEventBus. fetchStudent builds a GET request and submits it on a new thread. onResponse
 * then parses the reply as a StudentResponse, calls either the success or the failure callback,
 * and unregisters the handler. The handler must be constructed before fetchStudent so it is
 * listening when the reply comes back.
 */
package com.ixtador.customerapp.network.handler.student;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.student.StudentFetchRequest;
import com.ixtador.customerapp.network.networkmodel.student.StudentResponse;
import com.ixtador.customerapp.network.service.GetAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

import java.util.LinkedList;

public class StudentFetchHandler implements ResponseEventListener {

    private Context mContext;
    private StudentFetchListener mListener;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;
    private StudentFetchRequest mRequest;

    /**
     * Each outcome unregisters the handler, so an instance serves one reply. A missing response or
     * a body that does not parse gives onStudentFetchFailure(null), and a parsed body with error
     * true goes to the failure callback with the parsed object.
     */
    @Override
    public void onResponse(Response response) {

        // Check if response is not null
        if(response == null) {
            mListener.onStudentFetchFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // Get response
        StudentResponse checkMenuLastUpdateResponse = (StudentResponse) ((JsonResponse)response).getObjectFromBody(StudentResponse.class);

        // Check if response parsed properly
        if(checkMenuLastUpdateResponse == null) {
            mListener.onStudentFetchFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // Fail if student fetch request fails
        if (checkMenuLastUpdateResponse.error)
            mListener.onStudentFetchFailure(checkMenuLastUpdateResponse);
        else
            mListener.onStudentFetch(checkMenuLastUpdateResponse);

        mEventBus.unregister(this);
    }

    public StudentFetchHandler(Context context, StudentFetchRequest request, StudentFetchListener listener) {
        mContext = context;
        // The request is kept and only read when fetchStudent's thread runs, so it must be
        // non-null, with username set, by then.
        mRequest = request;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(context);
        mEventBus = ResponseEventBus.getInstance(context);
        mEventBus.register(this);
    }

    public void fetchStudent() {

        // The work runs on a new thread, so if the service returns no request, the failure
        // callback fires on that thread rather than on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {

                GetAccessService getAccessService = new GetAccessService(mContext);
                String urlPath = "/student";

                LinkedList<String> pathVariables = new LinkedList<>();
                pathVariables.add(mRequest.username);

                Request request = getAccessService.getRequest(Priority.URGENT, urlPath, pathVariables, StudentFetchHandler.class);
                // Handle Request
                if(request != null) {
                    mSageNetworking.handleRequest(request);
                }
                else
                    mListener.onStudentFetchFailure(null);
            }
        }).start();

    }

    public interface StudentFetchListener {
        public void onStudentFetch(StudentResponse response);

        public void onStudentFetchFailure(StudentResponse response);
    }

}

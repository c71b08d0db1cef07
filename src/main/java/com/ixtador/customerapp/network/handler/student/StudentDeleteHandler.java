/*
 * Deletes a student by username over the network and reports the outcome to a
 * StudentDeleteListener. The constructor registers the handler on the shared ResponseEventBus.
 * deleteStudent then builds and submits the request on a new thread. onResponse later parses the
 * reply, calls one listener method and unregisters the handler. Create the handler before calling
 * deleteStudent so it is already listening when the reply arrives.
 */
package com.ixtador.customerapp.network.handler.student;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.student.StudentDeleteResponse;
import com.ixtador.customerapp.network.service.DeleteAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

import java.util.LinkedList;

public class StudentDeleteHandler implements ResponseEventListener {

    private Context mContext;
    private StudentDeleteListener mListener;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    /**
     * Every path through this method ends by unregistering, so one instance handles a single
     * reply. A null response and an unparseable body both give onStudentDeleteFailure(null), while
     * a parsed body with error set to true is passed to the failure callback.
     */
    @Override
    public void onResponse(Response response) {

        // Check if response is not null
        if(response == null) {
            mListener.onStudentDeleteFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // Get response
        StudentDeleteResponse cfr = (StudentDeleteResponse) ((JsonResponse)response).getObjectFromBody(StudentDeleteResponse.class);

        // Check if response parsed properly
        if(cfr == null) {
            mListener.onStudentDeleteFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // Fail if student delete request fails
        if (cfr.error)
            mListener.onStudentDeleteFailure(cfr);
        else
            mListener.onStudentDelete(cfr);

        mEventBus.unregister(this);
    }

    public StudentDeleteHandler(Context context, StudentDeleteListener listener) {
        mContext = context;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(context);
        mEventBus = ResponseEventBus.getInstance(context);
        mEventBus.register(this);
    }

    public void deleteStudent(final String username) {

        // The request is built and submitted off the caller's thread, so when the service returns
        // null the failure callback runs on this worker thread, not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {

                DeleteAccessService accessService = new DeleteAccessService(mContext);
                String urlPath = "/student";

                LinkedList<String> pathVariables = new LinkedList<>();
                // The username goes to the service as a path variable, with the fixed path
                // /student, rather than being concatenated into the path string.
                pathVariables.add(username);

                Request request = accessService.getRequest(Priority.URGENT, urlPath, pathVariables, StudentDeleteHandler.class);
                // Handle Request
                if(request != null) {
                    mSageNetworking.handleRequest(request);
                }
                else
                    mListener.onStudentDeleteFailure(null);
            }
        }).start();

    }


    public interface StudentDeleteListener {
        public void onStudentDelete(StudentDeleteResponse response);

        public void onStudentDeleteFailure(StudentDeleteResponse response);
    }

}

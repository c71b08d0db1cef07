/*
 * Posts a StudentAccessRequest, supplied at construction, to /studentaccess and relays the result
 * to a listener. The handler joins the ResponseEventBus when created; studentAccess sends from a
 * worker thread through PostAccessService and SageNetworking, and onResponse maps the JSON body to
 * StudentAccessResponse, picks success or failure by its error flag, and unregisters.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.studentaccess.StudentAccessRequest;
import com.ixtador.customerapp.network.networkmodel.studentaccess.StudentAccessResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class StudentAccessHandler implements ResponseEventListener {

    private Context mContext;
    private ResponseEventBus mEventBus;
    private StudentAccessListener mListener;
    private SageNetworking mSageNetworking;
    /**
     * Set once in the constructor and sent by each studentAccess call.
     */
    private StudentAccessRequest mRequest;

    public StudentAccessHandler(Context context, StudentAccessRequest request, StudentAccessListener listener) {
        mContext = context;
        mRequest = request;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(context);
        mEventBus = ResponseEventBus.getInstance(context);
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        // No response is reported as failure with a null argument.
        if (response == null) {
            mListener.onStudentAccessFailure(null);
            mEventBus.unregister(this);
            return;
        }

        JsonResponse jsonResponse = (JsonResponse)response;
        StudentAccessResponse bodyResponse = (StudentAccessResponse)jsonResponse.getObjectFromBody(StudentAccessResponse.class);
        // A body that cannot be mapped to the model is treated the same way as no response.
        if (bodyResponse == null) {
            mListener.onStudentAccessFailure(null);
            mEventBus.unregister(this);
            return;
        }

        if (bodyResponse.error) {
            mListener.onStudentAccessFailure(bodyResponse);
        } else {
            mListener.onStudentAccess(bodyResponse);
        }

        // After either branch the handler leaves the bus, so it handles a single response.
        mEventBus.unregister(this);
    }

    /**
    * Switch to a student account, using the request passed to the constructor
    */
    public void studentAccess() {
        // Captured once for use inside the Runnable.
        final StudentAccessRequest finalRequest = mRequest;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = null;
                PostAccessService service = new PostAccessService(mContext);
                request = service.getRequest(Priority.URGENT, "/studentaccess", finalRequest, StudentAccessHandler.class);

                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    // Runs on the worker thread; nothing was sent and the handler is not
                    // unregistered.
                    mListener.onStudentAccessFailure(null);
                }
            }
        });
        thread.start();
    }

    /**
     * The failure callback receives null, or the parsed body when its error flag was set.
     */
    public interface StudentAccessListener {
        void onStudentAccess(StudentAccessResponse response);
        void onStudentAccessFailure(StudentAccessResponse response);
    }
}

/*
 * Sends a customer feedback form, with an optional photo, as a POST to "/customerFeedback" and
 * reports the outcome to a CustomerFeedbackListener. The constructor registers the handler on the
 * shared ResponseEventBus. sendCustomerFeedback builds and submits the request on a new background
 * thread. onResponse turns the reply into one success or failure callback. Each path that ends the
 * exchange, including a request that could not be built, unregisters the handler, after which it
 * stops listening on the bus.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.ixtador.customerapp.network.networkmodel.customerFeedback.CustomerFeedbackRequest;
import com.ixtador.customerapp.network.networkmodel.customerFeedback.CustomerFeedbackResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

import java.io.ByteArrayOutputStream;

public class CustomerFeedbackHandler implements ResponseEventListener {
    /**
     * Failure callbacks get null when there is no usable reply: no response, an unparseable body,
     * or a request that could not be built. They get the parsed response when the server set its
     * error flag, so implementations must handle both.
     */
    public interface CustomerFeedbackListener {
        public void onCustomerFeedback(CustomerFeedbackResponse response);
        public void onCustomerFeedbackFailure(CustomerFeedbackResponse response);
    }

    private Context mContext;
    private CustomerFeedbackListener mListener;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    public CustomerFeedbackHandler(Context context, CustomerFeedbackListener listener) {
        mContext = context;
        mListener = listener;

        mSageNetworking = SageNetworking.getInstance(context);

        // Registering here, before any request is sent, means the handler is already listening
        // when sendCustomerFeedback submits its request.
        mEventBus = ResponseEventBus.getInstance(mContext);
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        if (response == null) {
            mListener.onCustomerFeedbackFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // Assumes every non-null reply is a JsonResponse; any other Response subtype makes this
        // cast throw ClassCastException.
        JsonResponse jsonResponse = (JsonResponse)response;
        CustomerFeedbackResponse customerFeedbackResponse = (CustomerFeedbackResponse)
                jsonResponse.getObjectFromBody(CustomerFeedbackResponse.class);
        // A null result means the body could not be turned into a CustomerFeedbackResponse, and it
        // is reported like a missing response, with null.
        if (customerFeedbackResponse == null) {
            mListener.onCustomerFeedbackFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // The server's error flag picks the callback; the parsed object is passed either way so
        // the listener can read what came back.
        if (customerFeedbackResponse.error) {
            mListener.onCustomerFeedbackFailure(customerFeedbackResponse);
        }
        else {
            mListener.onCustomerFeedback(customerFeedbackResponse);
        }
        mEventBus.unregister(this);
    }

    public void sendCustomerFeedback(
        String firstName,
        String lastName,
        String emailAddress,
        String phoneNumber,
        String who,
        String subtopic,
        String sageLocation,
        String sageManager,
        String message,
        Bitmap photoAttachment) {

        // Final copies are needed because the anonymous Runnable below can only capture final
        // locals.
        final String fFirstName = firstName;
        final String fLastName = lastName;
        final String fEmailAddress = emailAddress;
        final String fPhoneNumber = phoneNumber;
        final String fWho = who;
        final String fSubtopic = subtopic;
        final String fSageLocation = sageLocation;
        final String fSageManager = sageManager;
        final String fMessage = message;
        final Bitmap fPhotoAttachment = photoAttachment;

        // The photo's JPEG compression, its Base64 encoding and the request building all run off
        // the caller's thread, and the method returns before anything is sent.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                CustomerFeedbackRequest customerFeedbackRequest = new CustomerFeedbackRequest();

                customerFeedbackRequest.firstName = fFirstName;
                customerFeedbackRequest.lastName = fLastName;
                customerFeedbackRequest.emailAddress = fEmailAddress;
                customerFeedbackRequest.phoneNumber = fPhoneNumber;
                customerFeedbackRequest.who = fWho;
                customerFeedbackRequest.subtopic = fSubtopic;
                customerFeedbackRequest.sageLocation = fSageLocation;
                customerFeedbackRequest.sageManager = fSageManager;
                customerFeedbackRequest.message = fMessage;

                if (fPhotoAttachment != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality 70 on the 0–100 JPEG scale; a null attachment skips this block and
                    // leaves image unset.
                    fPhotoAttachment.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                    // Base64.DEFAULT pads the output and breaks it into lines of 76 characters.
                    customerFeedbackRequest.image = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                }

                PostAccessService postAccessService = new PostAccessService(mContext);
                Request customerFeedbackRequestJson = postAccessService.getRequest(
                                                              Priority.URGENT,
                                                              "/customerFeedback",
                                                              customerFeedbackRequest,
                                                              CustomerFeedbackHandler.class);
                // A null Request means the service could not build one; the failure callback and
                // the unregister then run on this worker thread, not the caller's.
                if (customerFeedbackRequestJson != null) {
                    mSageNetworking.handleRequest(customerFeedbackRequestJson);
                }
                else {
                    mListener.onCustomerFeedbackFailure(null);
                    mEventBus.unregister(CustomerFeedbackHandler.this);
                }
            }
        });

        thread.start();
    }
}

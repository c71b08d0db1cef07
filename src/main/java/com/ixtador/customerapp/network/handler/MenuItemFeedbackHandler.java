/*
 * Submits feedback for a menu item, with an optional photo, to "/menuItemFeedback" and reports the
 * parsed reply through MenuItemFeedbackListener. The constructor registers the handler on the
 * shared ResponseEventBus. setMenuItemFeedback() builds the request model from its arguments on a
 * new thread, encodes any photo, and submits it. onResponse() parses the JSON body, calls the
 * success or failure callback and unregisters the handler.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.ixtador.customerapp.network.networkmodel.menuitemfeedback.MenuItemFeedbackRequest;
import com.ixtador.customerapp.network.networkmodel.menuitemfeedback.MenuItemFeedbackResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

import java.io.ByteArrayOutputStream;

public class MenuItemFeedbackHandler implements ResponseEventListener {

    /**
     * onMenuItemFeedbackFailure receives null when nothing could be parsed or no request could be
     * built, and the parsed response when its error flag is set.
     */
    public interface MenuItemFeedbackListener {
        void onMenuItemFeedback(MenuItemFeedbackResponse menuItemFeedbackResponse);
        void onMenuItemFeedbackFailure(MenuItemFeedbackResponse menuItemFeedbackResponse);
    }

    private Context mContext;
    private MenuItemFeedbackListener mListener;

    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    public MenuItemFeedbackHandler(Context context, MenuItemFeedbackListener listener) {

        mContext = context;
        mListener = listener;

        mSageNetworking = SageNetworking.getInstance(mContext);

        mEventBus = ResponseEventBus.getInstance(mContext);
        // The handler stays registered from here until a response arrives or building the request
        // fails.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {

        if(response == null) {
            mListener.onMenuItemFeedbackFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // A Response that is not a JsonResponse throws here.
        JsonResponse jsonResponse = (JsonResponse) response;

        MenuItemFeedbackResponse menuItemFeedbackResponse = jsonResponse.getObjectFromBody(MenuItemFeedbackResponse.class);

        if(menuItemFeedbackResponse == null) {
            mListener.onMenuItemFeedbackFailure(null);
            mEventBus.unregister(this);
            return;
        }

        if(menuItemFeedbackResponse.error) {
            mListener.onMenuItemFeedbackFailure(menuItemFeedbackResponse);
        } else {
            mListener.onMenuItemFeedback(menuItemFeedbackResponse);
        }
        mEventBus.unregister(this);
    }

    /**
     * All arguments are final so the anonymous Runnable can read them. photoAttachment may be
     * null, in which case no photo field is set.
     */
    public void setMenuItemFeedback(final long partyId, final long menuItemId, final int rating, final String requestedFrequency, final String comments, final Bitmap photoAttachment) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MenuItemFeedbackRequest feedbackRequest = new MenuItemFeedbackRequest();
                feedbackRequest.partyId = partyId;
                feedbackRequest.menuItemId = menuItemId;
                feedbackRequest.rating = rating;
                feedbackRequest.requestedFrequency = requestedFrequency;
                feedbackRequest.comments = comments;
                if(photoAttachment != null) {
                    // Compression and encoding run on the worker thread, which keeps the caller's
                    // thread free while a large bitmap is processed.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The bitmap is sent as JPEG at quality 70 out of 100.
                    photoAttachment.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    // Base64.DEFAULT adds line breaks to long output, so the photo string sent in
                    // the request may contain newlines.
                    feedbackRequest.attachedPhoto = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                }

                PostAccessService service = new PostAccessService(mContext);
                Request request = service.getRequest(Priority.URGENT, "/menuItemFeedback", feedbackRequest, MenuItemFeedbackHandler.class);
                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    mListener.onMenuItemFeedbackFailure(null);
                    // The listener is told first, then the handler leaves the bus, because no
                    // response will ever arrive for this attempt.
                    mEventBus.unregister(MenuItemFeedbackHandler.this);
                }
            }
        }).start();
    }
}

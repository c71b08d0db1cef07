/*
 * Uploads a profile picture and fetches one back, reporting both through the same listener. The
 * handler registers on the shared response bus in the constructor. uploadUserProfileImage
 * compresses a Bitmap to JPEG, Base64-encodes it into a POST body for "/userProfilePicture", and
 * sends it from a new thread. getUserProfileImage sends a GET to the same path with the user id as
 * a path item. Replies to both calls go through onResponse, which parses a
 * UserProfileImageResponse, picks a callback from its error flag, and unregisters the handler.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.ixtador.customerapp.network.networkmodel.userProfileImage.UserProfileImageRequest;
import com.ixtador.customerapp.network.networkmodel.userProfileImage.UserProfileImageResponse;
import com.ixtador.customerapp.network.service.GetAccessService;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

public class UserProfileImageHandler implements ResponseEventListener {

    /**
     * Context and listener are final because every request and callback in this handler depends on
     * them.
     */
    private final Context mContext;
    private final UserProfileImageListener mListener;
    private ResponseEventBus mEventBus;
    private SageNetworking mSageNetworking;

    public interface UserProfileImageListener {
        void onUserProfileImage(UserProfileImageResponse userProfileImageResponse);

        void onUserProfileImageFailure(UserProfileImageResponse userProfileImageResponse);
    }

    public UserProfileImageHandler(Context context, UserProfileImageListener userProfileImageListener) {

        mContext = context;

        mListener = userProfileImageListener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(context);
        // Registering here means a reply from either the upload or the fetch can reach onResponse.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {

        // A null response reports failure with null and unregisters, so after this the handler
        // receives no more responses.
        if(response == null){
            mListener.onUserProfileImageFailure(null);
            mEventBus.unregister(UserProfileImageHandler.this);
            return;
        }

        JsonResponse jsonResponse = (JsonResponse) response;

        UserProfileImageResponse userProfileImageResponse = (UserProfileImageResponse) jsonResponse.getObjectFromBody(UserProfileImageResponse.class);

        if(userProfileImageResponse == null){
            mListener.onUserProfileImageFailure(null);
            mEventBus.unregister(UserProfileImageHandler.this);
            return;
        }

        // A parsed body with error set goes to the failure callback, and one without it goes to
        // onUserProfileImage; unregistering follows in both cases.
        if(userProfileImageResponse.error){
            mListener.onUserProfileImageFailure(userProfileImageResponse);
        }
        else{
            mListener.onUserProfileImage(userProfileImageResponse);
        }

        mEventBus.unregister(UserProfileImageHandler.this);

    }

    /**
     * image must be non-null, because it is compressed on the worker thread before any request or
     * callback exists. studentId is stored as given, null included.
     */
    public void uploadUserProfileImage(final Bitmap image, final Long studentId) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                UserProfileImageRequest request1 = new UserProfileImageRequest();
                request1.studentId = studentId;

                ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                // The JPEG is written at quality 100, the highest setting, so the encoded body can
                // be large.
                image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);

                byte[] b = byteArrayBitmapStream.toByteArray();
                // Base64 turns every 3 bytes into 4 characters, so a 30,000-byte JPEG becomes
                // 40,000 characters; with the DEFAULT flag, line breaks are also added.
                String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

                request1.image = encodedImage;

                PostAccessService postAccessService = new PostAccessService(mContext);

                // The upload uses the access POST service with the filled-in request object as the
                // payload.
                Request request = postAccessService.getRequest(
                        Priority.URGENT,
                        "/userProfilePicture",
                        request1,
                        UserProfileImageHandler.class);

                if(request != null){
                    mSageNetworking.handleRequest(request);
                }
                else{
                    // No request could be built, so nothing is sent and failure is reported from
                    // this worker thread.
                    mListener.onUserProfileImageFailure(null);
                }
            }
        }).start();
    }

    /**
     * The fetch sends no body; the only input is the user id, carried as a path item.
     */
    public void getUserProfileImage(final long userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetAccessService getAccessService = new GetAccessService(mContext);
                LinkedList<String> pathItems = new LinkedList<String>();
                // The id is turned into text with Long.toString, so 42 becomes the single path
                // item "42".
                pathItems.add(Long.toString(userId));


                // Uses the access GET service with the same "/userProfilePicture" path as the
                // upload.
                Request request = getAccessService.getRequest(Priority.URGENT, "/userProfilePicture", pathItems, UserProfileImageHandler.class);

                if(request != null){
                    mSageNetworking.handleRequest(request);
                }
                else{
                    mListener.onUserProfileImageFailure(null);
                }
            }
        }).start();
    }
}

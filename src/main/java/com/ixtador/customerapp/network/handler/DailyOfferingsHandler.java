/*
 * Asks "/dailyOfferings" for the offerings of one menu id and hands the parsed
 * DailyOfferingsResponse to a DailyOfferingsListener. The constructor registers on the
 * ResponseEventBus. dailyOfferings builds a form body and submits a GetAccessService request on a
 * background thread. onResponse maps the reply to one success or failure callback and then
 * unregisters.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.dailyofferings.DailyOfferingsResponse;
import com.ixtador.customerapp.network.service.GetAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.request.body.BodyFormData;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class DailyOfferingsHandler implements ResponseEventListener {
    public interface DailyOfferingsListener {
        public void onDailyOfferings(DailyOfferingsResponse response);
        public void onDailyOfferingsFailure(DailyOfferingsResponse response);
    }

    private Context mContext;
    private DailyOfferingsListener mListener;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    public DailyOfferingsHandler(Context context, DailyOfferingsListener listener) {
        mContext = context;
        mListener = listener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(mContext);
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        // With no response there is nothing to parse, so the listener gets null and the handler
        // stops listening.
        if (response == null) {
            mListener.onDailyOfferingsFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // Assumes the bus delivers a JsonResponse; another Response subtype would throw
        // ClassCastException on this cast.
        JsonResponse jsonResponse = (JsonResponse)response;
        DailyOfferingsResponse dailyOfferingResponse = (DailyOfferingsResponse)jsonResponse.getObjectFromBody(DailyOfferingsResponse.class);
        // An unparseable body yields null and is reported as a failure with no response object.
        if (dailyOfferingResponse == null) {
            mListener.onDailyOfferingsFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // When the error flag is set, the parsed response still goes to the listener so it can
        // inspect the server's reply.
        if (dailyOfferingResponse.error) {
            mListener.onDailyOfferingsFailure(dailyOfferingResponse);
        }
        else {
            mListener.onDailyOfferings(dailyOfferingResponse);
        }
        mEventBus.unregister(this);
    }

    public void dailyOfferings(long menuId) {
        // Copied into a final local so the anonymous Runnable can capture it.
        final long fMenuId = menuId;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Request dailyOfferingsRequestJson = null;

                BodyFormData bodyFormData = new BodyFormData();
                // The id is sent as text, so menuId 42 becomes the form value "42".
                bodyFormData.put("menuId", Long.toString(fMenuId));

                GetAccessService getAccessService = new GetAccessService(mContext);
                dailyOfferingsRequestJson = getAccessService.getRequest(
                        Priority.URGENT,
                        "/dailyOfferings",
                        bodyFormData,
                        DailyOfferingsHandler.class);
                if (dailyOfferingsRequestJson != null) {
                    mSageNetworking.handleRequest(dailyOfferingsRequestJson);
                }
                else {
                    // Runs on the worker thread when no Request could be built; listener code that
                    // updates UI has to switch to the main thread itself.
                    mListener.onDailyOfferingsFailure(null);
                }
            }
        });

        thread.start();
    }
}

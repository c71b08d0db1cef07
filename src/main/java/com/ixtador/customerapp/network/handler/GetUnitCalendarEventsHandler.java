/*
 * Fetches calendar events for one unit from "/getUnitCalendarEvents" and reports the decoded
 * response to a listener. It sends the unit id and today's date as form data. The constructor
 * registers on the response bus, getUnitCalendarEvents() assembles and submits the request on a
 * new thread, and onResponse() decodes, picks a callback and unregisters.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.getunitcalendarevents.GetUnitCalendarEventsResponse;
import com.ixtador.customerapp.network.service.GetAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.request.body.BodyFormData;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

import org.joda.time.LocalDate;

public class GetUnitCalendarEventsHandler implements ResponseEventListener {

    private Context mContext;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;
    private GetUnitCalendarEventsListener mListener;

    public interface GetUnitCalendarEventsListener {
        void onGetUnitCalendarEvents(GetUnitCalendarEventsResponse response);
        void onGetUnitCalendarEventsFailure(GetUnitCalendarEventsResponse response);
    }

    public GetUnitCalendarEventsHandler(Context context, GetUnitCalendarEventsListener listener) {

        mContext = context;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(mContext);
        mEventBus = ResponseEventBus.getInstance(mContext);
        mEventBus.register(this);
    }

    public void getUnitCalendarEvents(final long unitId) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                GetAccessService getAccessService = new GetAccessService(mContext);

                BodyFormData bodyFormData = new BodyFormData();
                // Long.toString gives plain decimal text, so unitId 1001 becomes "1001".
                bodyFormData.put("unitId", Long.toString(unitId));
                // The date is computed on the worker thread when the request is built, not when
                // the handler is created.
                bodyFormData.put("currentDate", buildCurrentDateString());

                Request request = getAccessService.getRequest(Priority.URGENT, "/getUnitCalendarEvents", bodyFormData, GetUnitCalendarEventsHandler.class);
                // A request that could not be built is reported as failure with null, from the
                // worker thread.
                if(request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    mListener.onGetUnitCalendarEventsFailure(null);
                }
            }
        }).start();
    }

    /**
     * Joda's LocalDate.now() uses the default time zone, so this is the device's local day; the
     * pattern gives a four-digit year and a two-digit month and day joined by hyphens.
     */
    private static String buildCurrentDateString() {
        final LocalDate currentDate = LocalDate.now();
        return currentDate.toString("yyyy-MM-dd");
    }

    @Override
    public void onResponse(Response response) {
        if(response == null) {
            mListener.onGetUnitCalendarEventsFailure(null);
            mEventBus.unregister(this);
            return;
        }
        JsonResponse jsonResponse = (JsonResponse) response;
        // The cast and decode assume a JSON body that maps to GetUnitCalendarEventsResponse; a
        // null decode is reported as failure with null.
        GetUnitCalendarEventsResponse pojoResponse = (GetUnitCalendarEventsResponse) jsonResponse.getObjectFromBody(GetUnitCalendarEventsResponse.class);
        if (pojoResponse == null) {
            mListener.onGetUnitCalendarEventsFailure(null);
            mEventBus.unregister(this);
            return;
        }
        if(pojoResponse.error) {
            mListener.onGetUnitCalendarEventsFailure(pojoResponse);
        } else {
            mListener.onGetUnitCalendarEvents(pojoResponse);
        }
        mEventBus.unregister(this);
    }
}

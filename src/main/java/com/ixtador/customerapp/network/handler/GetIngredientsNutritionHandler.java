/*
 * Fetches ingredient and nutrition data for one item of one menu from "/getingredientsnutrition"
 * and passes the decoded response to a listener. The constructor registers on the response bus.
 * getIngredientsNutrition() builds the form data and submits through GetAccessService on a new
 * thread. onResponse() then chooses the callback and unregisters.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.getingredientsnutrition.GetIngredientsNutritionResponse;
import com.ixtador.customerapp.network.service.GetAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.request.body.BodyFormData;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class GetIngredientsNutritionHandler implements ResponseEventListener {

    private Context mContext;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;
    private GetIngredientsNutritionListener mListener;

    public interface GetIngredientsNutritionListener {
        void onGetIngredientsNutrition(GetIngredientsNutritionResponse getIngredientsResponse);
        void onGetIngredientsNutritionFailure(GetIngredientsNutritionResponse getIngredientsResponse);
    }

    public GetIngredientsNutritionHandler(Context context, GetIngredientsNutritionListener listener) {
        mContext = context;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(mContext);
        mEventBus = ResponseEventBus.getInstance(mContext);
        mEventBus.register(this);
    }

    /**
     * Both ids are sent as decimal strings, so menuId 12 and menuItemId 345 become the fields "12"
     * and "345". The form data is created inside each thread, so separate calls never share it.
     */
    public void getIngredientsNutrition(final long menuId, final long menuItemId) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                GetAccessService getAccessService = new GetAccessService(mContext);

                Request request;
                BodyFormData bodyFormData = new BodyFormData();
                bodyFormData.put("menuId", Long.toString(menuId));
                bodyFormData.put("menuItemId", Long.toString(menuItemId));
                request = getAccessService.getRequest(Priority.URGENT, "/getingredientsnutrition", bodyFormData, GetIngredientsNutritionHandler.class);
                // The branches are ordered opposite to FindSchoolForZipHandler but behave the
                // same: submit when a request exists, otherwise report failure with null from the
                // worker thread.
                if(request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    mListener.onGetIngredientsNutritionFailure(null);
                }
            }
        }).start();
    }

    @Override
    public void onResponse(Response response) {
        if(response == null) {
            mListener.onGetIngredientsNutritionFailure(null);
            mEventBus.unregister(this);
            return;
        }
        // The cast assumes a JsonResponse; whatever getObjectFromBody yields is null-checked next,
        // and a null result reaches the failure callback as null.
        JsonResponse jsonResponse = (JsonResponse) response;
        GetIngredientsNutritionResponse pojoResponse = (GetIngredientsNutritionResponse) jsonResponse.getObjectFromBody(GetIngredientsNutritionResponse.class);
        if (pojoResponse == null) {
            mListener.onGetIngredientsNutritionFailure(null);
            mEventBus.unregister(this);
            return;
        }
        if(pojoResponse.error) {
            mListener.onGetIngredientsNutritionFailure(pojoResponse);
        } else {
            mListener.onGetIngredientsNutrition(pojoResponse);
        }
        // Unregistering comes after the callback, so a listener that throws leaves the handler
        // registered.
        mEventBus.unregister(this);
    }
}

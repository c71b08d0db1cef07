/*
 * Loads ingredient and nutrition data for one menu item and passes each response to the registered
 * observers. getIngredientsNutrition hands the menu and item ids straight to the handler and
 * builds no request object. Success stores the response in mResponse and notifies. An
 * access-denied failure on the first attempt is held back while a token refresh runs. A new token
 * repeats the fetch once with the same ids.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.GetIngredientsNutritionHandler;
import com.ixtador.customerapp.network.networkmodel.getingredientsnutrition.GetIngredientsNutritionResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class GetIngredientsNutritionOperation extends ObservableOperation {
    private GetIngredientsNutritionResponse mResponse;

    /**
     * Never reset, so this instance repeats a denied fetch at most once over its lifetime.
     */
    private int mRetries = 0;

    public GetIngredientsNutritionOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver opo : getObservers()) {
            opo.update(mResponse);
        }
    }

    public void getIngredientsNutrition(final long menuId, final long menuItemId) {
        GetIngredientsNutritionHandler handler = new GetIngredientsNutritionHandler(getContext(),
            new GetIngredientsNutritionHandler.GetIngredientsNutritionListener() {
                @Override
                public void onGetIngredientsNutrition(GetIngredientsNutritionResponse response) {
                    mResponse = response;
                    notifyObservers();
                }

                @Override
                public void onGetIngredientsNutritionFailure(final GetIngredientsNutritionResponse response) {
                    boolean refreshToken = false;

                    if (response != null && !response.accessGranted) {
                        // Example: with mRetries 0 the denial waits for the refresh. After the one
                        // retry, mRetries is 1, so a further denial is reported below at once.
                        refreshToken = mRetries == 0;

                        new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                            public void onTokenRefresh(String token) {
                                // With no token the retry is skipped and observers get the
                                // held-back failure.
                                if (token != null && mRetries == 0) {
                                    mRetries ++;
                                    getIngredientsNutrition(menuId, menuItemId);
                                } else if (token == null && mRetries == 0) {
                                    mResponse = response;
                                    notifyObservers();
                                }
                            }
                        }).execute((Void)null);
                    }

                    // Failures that are not access denials, including a null response, are
                    // notified directly after this assignment.
                    mResponse = response;

                    if (!refreshToken) {
                        notifyObservers();
                    }
                }
            });

        handler.getIngredientsNutrition(menuId, menuItemId);
    }
}

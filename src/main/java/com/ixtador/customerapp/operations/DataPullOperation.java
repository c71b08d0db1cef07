/*
 * Pulls the signed-in party's data from the server, stores the school and its nutrition program
 * locally, and then notifies every attached observer. dataPull sends an empty request through a
 * DataPullHandler. On success the listener saves the school, writes the nutrition program to
 * shared preferences and, when the school has no performance spotlight, clears the spotlight
 * values of the party's allergen profile. Access-denied failures go through one token refresh and
 * one repeat of dataPull.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.datamodel.AllergenProfile;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.network.handler.DataPullHandler;
import com.ixtador.customerapp.network.networkmodel.datapull.DataPullRequest;
import com.ixtador.customerapp.network.networkmodel.datapull.DataPullResponse;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.task.RefreshTokenTask;

import java.util.List;

public class DataPullOperation extends ObservableOperation {

    private DataPullResponse mResponse;
    private int mRetries = 0;

    public DataPullOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        List<OperationObserver> observers = getObservers();
        for (OperationObserver o : observers) {
            o.update(mResponse);
        }
    }

    public void dataPull() {
        // Setup request
        DataPullRequest dataPullRequest = new DataPullRequest();

        // Request DataPull from the server
        DataPullHandler.DataPullListener listener = new DataPullHandler.DataPullListener() {

            @Override
            public void onDataPull(DataPullResponse response) {
                mResponse = response;
                // Assumes a successful response always carries a school; the code does not check
                // for null.
                School school = mResponse.school;
                school.save();
                SageSharedPreferences sharedPreferences = SageSharedPreferences.getSharedPreferences(getContext());
                sharedPreferences.setNutritionProgram(school.getNutritionProgram());
                // apply writes the preferences asynchronously, so a read right after may come from
                // memory rather than disk.
                sharedPreferences.apply();
                if (!school.hasPerformanceSpotlight()) {
                    // If school has a performance spotlight program, then keep the performance spotlight values if there are any.
                    // If school doesn't have a performance spotlight program, then null out the performance spotlight values of the allergen profile.
                    AllergenProfile allergenProfile = AllergenProfile.findByPartyId(mResponse.partyId);
                    // A party without a stored allergen profile simply skips the cleanup.
                    if (allergenProfile != null) {
                        allergenProfile.deletePerformanceSpotlight();
                    }
                }
                // Observers are notified only after the local state is updated, so they can read
                // the saved school and preferences.
                notifyObservers();
            }

            @Override
            public void onDataPullFailure(DataPullResponse response) {
                boolean retriesInProgress = false;
                // Only an access denial with a response object leads to a refresh; other failures
                // go to the observers at once.
                if (response != null && !response.accessGranted) {
                    // On the first denial, notification waits for the refresh callback. When the
                    // repeated pull is denied too, mRetries is 1, so observers get that failure
                    // here directly.
                    retriesInProgress = mRetries == 0;
                    RefreshTokenTask.TokenRefreshListener listener = new RefreshTokenTask.TokenRefreshListener() {
                        @Override
                        public void onTokenRefresh(String access_token) {
                            if (access_token != null && mRetries == 0) {
                                mRetries++;
                                dataPull();
                            } else if (mRetries == 0) {
                                mResponse = response;
                                notifyObservers();
                            }
                        }
                    };
                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getContext(), listener);
                    refreshTokenTask.execute((Void) null);
                }
                mResponse = response;
                if (!retriesInProgress) {
                    notifyObservers();
                }
            }
        };
        DataPullHandler handler = new DataPullHandler(getContext(), listener);
        handler.dataPull(dataPullRequest);
    }
}

/*
 * Looks up schools by zip code and passes each response to the registered observers. findSchool
 * puts the zip into a request and hands it to the handler along with a listener. On both success
 * and failure the listener stores the response in mResponse and notifies. There is no token
 * refresh or retry.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.FindSchoolForZipHandler;
import com.ixtador.customerapp.network.networkmodel.findschool.FindSchoolRequest;
import com.ixtador.customerapp.network.networkmodel.findschool.FindSchoolResponse;

public class FindSchoolForZipOperation extends ObservableOperation {
    private FindSchoolResponse mResponse;

    public FindSchoolForZipOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver opo : getObservers()) {
            opo.update(mResponse);
        }
    }

    public void findSchool(final String zip) {
        FindSchoolRequest request = new FindSchoolRequest();
        request.zip = zip;

        FindSchoolForZipHandler handler = new FindSchoolForZipHandler(getContext(), request,
                new FindSchoolForZipHandler.FindSchoolListener() {
                    @Override
                    public void onFindSchool(FindSchoolResponse response) {
                        mResponse = response;
                        notifyObservers();
                    }

                    // Failures are reported exactly like successes, so observers must tell them
                    // apart from the response itself.
                    @Override
                    public void onFindSchoolFailure(FindSchoolResponse response) {
                        mResponse = response;
                        notifyObservers();
                    }
                });

        handler.findSchool();
    }
}

package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.MenuPlanHandler;
import com.ixtador.customerapp.network.networkmodel.menuplan.MenuPlanResponse;

/**
 * Fetches a student's menu plan and passes the response, which may be null, to observers; there is
 * no token retry.
 */
public class MenuPlanOperation extends ObservableOperation {
    private MenuPlanResponse mResponse;

    public MenuPlanOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver opo : getObservers()) {
            opo.update(mResponse);
        }
    }

    public void menuPlan(int partyId, long menuId) {
        MenuPlanHandler handler = new MenuPlanHandler(getContext(), new MenuPlanHandler.MenuPlanListener() {
            @Override
            public void onMenuPlan(MenuPlanResponse response) {
                mResponse = response;
                notifyObservers();
            }

            @Override
            public void onMenuPlanFailure(MenuPlanResponse response) {
                mResponse = response;
                notifyObservers();
            }
        });

        handler.createMenuPlan(partyId, menuId);
    }
}

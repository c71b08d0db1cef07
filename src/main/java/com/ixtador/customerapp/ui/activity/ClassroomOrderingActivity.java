package com.ixtador.customerapp.ui.activity;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.R;

/**
 * The drawer's Classroom Order screen: the ordering screen signed in the same way, opening the
 * classroom ordering site.
 */
public class ClassroomOrderingActivity extends OnlineOrderingActivity {

    /**
     * Only the address and title differ from the ordering screen; the sign-in flow is inherited.
     */
    @Override
    protected String getOrderingPath() {
        return Constants.CLASSROOM_ORDERING_URL;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_classroom_ordering;
    }
}

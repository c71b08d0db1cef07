package com.ixtador.customerapp.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.ui.activity.LoginRegisterActivity;
import com.ixtador.sagepushnotification.SagePushNotification;

public class LogOutUtils {

    /**
     * Removes the signed-in account, ends its push session, wipes the user's data and returns to
     * the log-in screen as the only screen of the task.
     */
    @SuppressWarnings("deprecation")
    public static void logOut(Activity activity) {
        AccountManager accountManager = AccountManager.get(activity);
        for (Account account : accountManager.getAccountsByType(Constants.ACCOUNT_TYPE)) {
            // The deprecated overload with no callback returns without waiting, so removal may
            // still be running during the next steps.
            accountManager.removeAccount(account, null, null);
        }

        SagePushNotification.destroyInstance();
        // Runs before the log-in screen starts, so that screen never sees the previous user's
        // records or preferences.
        DataUtils.clearAll(activity);

        Intent intent = new Intent(activity, LoginRegisterActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK. Both finish every screen of the
        // task, so Back can't return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}

package com.ixtador.customerapp.receiver;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.orm.SugarRecord;
import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.authentication.AuthenticationUtils;
import com.ixtador.customerapp.controller.alertnotification.AlertNotificationController;
import com.ixtador.customerapp.datamodel.MKSAccount;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.MenuItemFavorite;
import com.ixtador.customerapp.network.handler.MKSBalanceHandler;
import com.ixtador.customerapp.network.networkmodel.mksbalance.MKSBalanceRequest;
import com.ixtador.customerapp.network.networkmodel.mksbalance.MKSBalanceResponse;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.service.DailyNotificationService;
import com.ixtador.customerapp.service.HourlyNotificationService;
import com.ixtador.customerapp.ui.activity.MKSActivity;
import com.ixtador.customerapp.ui.activity.MenuActivity;
import com.ixtador.customerapp.utils.DateUtils;
import com.ixtador.customerapp.utils.MKSAccountUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Handles the favorites, sync and low-balance alarms, and receives balance callbacks for
 * low-balance checks.
 */
public class AlarmReceiver extends BroadcastReceiver implements MKSBalanceHandler.MKSBalanceListener {
    private Context mContext;
    /** The accounts whose balance is still to be asked for by the low-balance check. */
    private Iterator<MKSAccount> mMKSAccounts;
    /** Keeps the low-balance broadcast alive until the last account's answer is in. */
    private PendingResult mPendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context is kept because the balance callbacks arrive outside onReceive.
        mContext = context;

        SageSharedPreferences sharedPrefs =
                SageSharedPreferences.getSharedPreferences(context);

        // A broadcast with a null action throws here, and unknown actions are ignored.
        switch (intent.getAction()) {
            case "com.ixtador.customerapp.ACTION_FAVORITES_CHECK_ALARM":
                // we only check for favorite menu items if the logged in user is not a parent
                if (!sharedPrefs.getAccountType().equals("parent")) {
                    List<MenuItem> favoriteMenuItems = new ArrayList<>();

                    long preferredMenuId = sharedPrefs.getPreferredMenuId();
                    // A negative id means no preferred menu is set, so no check runs and no alert
                    // is sent.
                    if (preferredMenuId >= 0) {
                        // preferred/active menu id is available, get menu items for today
                        Menu menu = SugarRecord.findById(Menu.class, preferredMenuId);
                        if (menu != null) {
                            Calendar cal = Calendar.getInstance(TimeZone.getDefault());

                            // retrieve current week for date
                            int week = DateUtils.getWeekForDate(menu.getMenuFirstDate(),
                                    cal.get(Calendar.MONTH), cal.get(Calendar.DATE), cal.get(Calendar.YEAR));
                            // retrieve today's menu items
                            int sageDay = DateUtils.convertDayToSageDay(cal);
                            List<MenuItem> dailyItems = MenuItem.getMenuItems(menu.getId(), sageDay, week);
                            // check if there are any items on the menu today that
                            // the user has marked as a favorite
                            if (dailyItems != null) {
                                Iterator<MenuItemFavorite> favorites =
                                        SugarRecord.findAll(MenuItemFavorite.class);
                                // This compares every favorite with every daily item, so a single
                                // match is enough for the alert.
                                while (favorites.hasNext()) {
                                    MenuItem serverMenuItem = favorites.next().getMenuItem();
                                    for (MenuItem dailyItem : dailyItems) {
                                        // if the favorite's recipe id is same as a daily menuitem's
                                        // recipe id then a favorite was found on the menu
                                        if (serverMenuItem != null
                                                && dailyItem.getRecipeId() == serverMenuItem.getRecipeId()) {
                                            favoriteMenuItems.add(dailyItem);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Only one generic alert is sent, however many favorites match.
                    if (favoriteMenuItems.size() > 0) {
                        AlertNotificationController.alert(context,
                                Constants.FAVORITE_ITEM_NOTIFY_ID,
                                "One or more of your favorite menu items are on the menu today!",
                                MenuActivity.class,
                                null);
                    }
                }
                break;
            case "com.ixtador.customerapp.ACTION_MENU_ITEM_SYNC_ALARM":
                // request an immediate sync for the current account
                Account currentAccount = AuthenticationUtils.getCurrentAccount(context);
                if (currentAccount != null) {
                    Bundle syncExtras = new Bundle();
                    // force and expedited make the sync run now instead of waiting for the
                    // scheduled period.
                    syncExtras.putBoolean("force", true);
                    syncExtras.putBoolean("expedited", true);
                    ContentResolver.requestSync(currentAccount, "com.ixtador.customerapp.provider", syncExtras);
                }
                break;
            case "com.ixtador.customerapp.ACTION_MKS_LOW_BALANCE_ALERT":
                if (sharedPrefs.getMKSAlertLowBalance()) {
                    mMKSAccounts = MKSAccount.listAll(MKSAccount.class).iterator();

                    // invalidate the current auth token before requesting balances
                    AuthenticationUtils.invalidateAuthToken(mContext);

                    // Each account sends its own request through a handler of its own once the
                    // previous answer is in, and results come back one at a time through
                    // onMKSBalance, after onReceive has returned.
                    mPendingResult = goAsync();
                    requestNextBalance();
                } else {
                    // alert disabled, kill the alarm
                    MKSAccountUtils.killLowBalanceAlertAlarm(mContext);
                }
                break;
            case "com.ixtador.customerapp.ACTION_HOURLY_NOTIFICATION_CHECK_ALARM":
                ContextCompat.startForegroundService(context, new Intent(context, HourlyNotificationService.class));
                break;
            case "com.ixtador.customerapp.ACTION_DAILY_NOTIFICATION_CHECK_ALARM":
                ContextCompat.startForegroundService(context, new Intent(context, DailyNotificationService.class));
                break;
            default:
        }
    }

    /**
     * Arms a repeating broadcast of the action to this receiver, first one interval from now;
     * nothing changes while the alarm for that action is armed.
     */
    public static void setupAlarm(Context context, String action, long interval) {
        if (getAlarmIntent(context, action, PendingIntent.FLAG_NO_CREATE) == null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + interval, interval, getAlarmIntent(context, action, 0));
        }
    }

    public static void cancelAlarm(Context context, String action) {
        PendingIntent alarmIntent = getAlarmIntent(context, action, PendingIntent.FLAG_NO_CREATE);
        if (alarmIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent);
            alarmIntent.cancel();
        }
    }

    private static PendingIntent getAlarmIntent(Context context, String action, int flags) {
        // The package lets the manifest's receiver get the broadcast.
        return PendingIntent.getBroadcast(context, 0, new Intent(action).setPackage(context.getPackageName()),
                PendingIntent.FLAG_IMMUTABLE | flags);
    }

    private void requestNextBalance() {
        if (mMKSAccounts.hasNext()) {
            MKSAccount mksAccount = mMKSAccounts.next();
            // setup and dispatch request
            MKSBalanceRequest request = new MKSBalanceRequest();
            request.schoolId = mksAccount.schoolId;
            request.studentLastName = mksAccount.studentLastName;
            request.studentIdNum = mksAccount.studentIdNum;
            new MKSBalanceHandler(mContext, this).getBalance(request);
        } else {
            mPendingResult.finish();
        }
    }

    @Override
    public void onMKSBalance(MKSBalanceResponse response) {
        SageSharedPreferences sharedPrefs =
                SageSharedPreferences.getSharedPreferences(mContext);

        float defBal = sharedPrefs.getMKSDefaultBalanceThreshold();
        // The response is matched to a stored account by student id number, and unknown ids are
        // ignored.
        MKSAccount mksAccount = MKSAccount.getAccountForStudentIdNum(response.studentIdNum);
        if (mksAccount != null) {
            // a negative account threshold falls back to the default threshold
            float balThreshold = mksAccount.balanceThreshold;
            // For example, if the account threshold is -1 and the default is 10.0, the threshold
            // used is 10.0.
            if (balThreshold < 0) {
                balThreshold = defBal;
            }
            // A non-numeric balance string throws NumberFormatException.
            float bal = Float.parseFloat(response.accountBalance);
            // The comparison is inclusive, so a balance equal to the threshold also alerts.
            if (bal <= balThreshold) {
                String contentText = "MyKidsSpending account balance for "
                        + response.studentName + " has fallen below threshold. "
                        + "Current balance is $" + response.accountBalance;

                // handle low balance event
                AlertNotificationController.alert(mContext,
                        12006,
                        contentText,
                        MKSActivity.class,
                        null);
            }
        }
        requestNextBalance();
    }

    /**
     * Failures are dropped, and no alert or retry happens until the next alarm; the next account
     * is still asked for.
     */
    @Override
    public void onMKSBalanceFailure(MKSBalanceResponse response) {
        // balance failure while updating account as part of alarm event
        requestNextBalance();
    }
}

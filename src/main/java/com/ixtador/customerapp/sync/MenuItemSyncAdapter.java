/*
 * Refreshes stored menu data from the server and schedules the broadcast that requests later
 * refreshes. onPerformSync gets an auth token first, and only if one comes back does it visit
 * every stored Menu and fetch that menu's current week. For that menu and week it replaces the
 * items and the station and concept definitions, plus the item allergen mappings and the menu's
 * daily offerings, in the SugarRecord database. setupMenuItemSyncAlarm is static and independent:
 * it registers a half-day repeating alarm unless a matching pending intent already exists.
 */
package com.ixtador.customerapp.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.orm.SugarRecord;
import com.ixtador.customerapp.SageLog;
import com.ixtador.customerapp.datamodel.Allergen;
import com.ixtador.customerapp.datamodel.ConceptDefinition;
import com.ixtador.customerapp.datamodel.DailyOffering;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.MenuItemAllergen;
import com.ixtador.customerapp.datamodel.VariableStationDefinition;
import com.ixtador.customerapp.network.networkmodel.getmenuitems.GetMenuItemsResponse;
import com.ixtador.customerapp.operations.GetMenuItemsOperation;
import com.ixtador.customerapp.utils.DateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * SyncAdapter for retrieving and updating all menu items
 */
public class MenuItemSyncAdapter
        extends AbstractThreadedSyncAdapter {

    public MenuItemSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String s, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        AccountManager accountManager = AccountManager.get(getContext());
        String authToken = null;
        try {
            // With notifyAuthFailure true, a needed credential prompt becomes a notification and
            // the call returns null, so nothing syncs.
            authToken = accountManager.blockingGetAuthToken(account, "com.ixtador", true);
        } catch (OperationCanceledException | IOException | AuthenticatorException e) {
            // Failures are only logged; authToken stays null and the database is untouched.
            SageLog.e(e.getMessage());
        }

        if (authToken != null) {
            // Calendar.MONTH is zero-based, so in March DateUtils receives 2.
            Calendar now = Calendar.getInstance(TimeZone.getDefault());
            Iterator<Menu> menuIter = SugarRecord.findAll(Menu.class);
            while (menuIter.hasNext()) {
                Menu menu = menuIter.next();
                int week = DateUtils.getWeekForDate(menu.getMenuFirstDate(), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.YEAR));
                // The token is not passed on; it only gates whether this loop runs.
                GetMenuItemsResponse response = new GetMenuItemsOperation(getContext()).getItems(true, menu, week);
                // A null or error response skips only this menu, keeping what is stored for it.
                if (response != null && !response.error) {
                    // Flush and reload data
                    SugarRecord.deleteAll(MenuItem.class, "MENU_ID=? AND WEEK=?", menu.getId().toString(), String.valueOf(week));
                    // Each delete binds menu id and week, e.g. menu 7 in week 2 gives "7" and "2",
                    // so other weeks survive; rows are removed even if the response's list for
                    // that type is null.
                    SugarRecord.deleteAll(VariableStationDefinition.class, "MENU_ID=? AND WEEK=?", menu.getId().toString(), String.valueOf(week));
                    SugarRecord.deleteAll(ConceptDefinition.class, "MENU_ID=? AND WEEK=?", menu.getId().toString(), String.valueOf(week));

                    // Save items
                    if (response.items != null) {
                        SugarRecord.saveInTx(response.items);

                        // Save allergens of each item
                        for (MenuItem dbItem : response.items) {
                            List<Allergen> allergens = dbItem.getAllergens();

                            // Items with no allergens keep their old mapping rows, since the
                            // delete below runs only here.
                            if (allergens != null && allergens.size() > 0) {
                                // The recipe's old mapping rows go first, so a new sync adds no
                                // copies of them.
                                SugarRecord.deleteAll(MenuItemAllergen.class, "RECIPE_ID=?", String.valueOf(dbItem.getRecipeId()));
                                SugarRecord.saveInTx(allergens);

                                // Create a MenuItemAllergen mapping entry for each allergen of the item
                                List<MenuItemAllergen> menuItemAllergens = new ArrayList<>();
                                for (Allergen allergen : allergens) {
                                    // One mapping per list entry, so an allergen listed twice
                                    // gives two rows.
                                    menuItemAllergens.add(MenuItemAllergen.buildMenuItemAllergen(allergen, dbItem));
                                }

                                // Save allergen mapping
                                SugarRecord.saveInTx(menuItemAllergens);
                            }
                        }
                    }

                    // Save variable definition items
                    if (response.variableStationDefinitions != null) {
                        SugarRecord.saveInTx(response.variableStationDefinitions);
                    }

                    // Save concept items
                    if (response.conceptDefinitions != null) {
                        SugarRecord.saveInTx(response.conceptDefinitions);
                    }

                    // Save daily offering data objects
                    if (response.dailyOfferings != null && response.dailyOfferings.size() > 0) {
                        // Offerings are cleared for the whole menu, across all weeks, and only
                        // when the response has at least one; otherwise the old ones stay.
                        SugarRecord.deleteAll(DailyOffering.class, "MENU_ID=?", menu.getId().toString());
                        SugarRecord.saveInTx(response.dailyOfferings);
                    }
                }
            }
        }
    }

    /**
     * Registers the repeating sync broadcast only when no PendingIntent with the same action,
     * package and request code 0 already exists.
     */
    public static void setupMenuItemSyncAlarm(Context context) {
        // Setup new alarm manager to sync menu items on a 12 hour basis
        int pendingIntentFlag = 0;

        // This flag goes into both getBroadcast calls, so the lookup and the creation match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlag = PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // FLAG_NO_CREATE only looks up an existing pending intent
        boolean alarmUp = (PendingIntent.getBroadcast(context, 0,
                new Intent("com.ixtador.customerapp.ACTION_MENU_ITEM_SYNC_ALARM").setPackage(context.getPackageName()),
                pendingIntentFlag | PendingIntent.FLAG_NO_CREATE) != null);

        if (!alarmUp) {
            SageLog.i("MenuItemSyncAdapter - setupMenuItemSyncAlarm: Initializing alarm");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME_WAKEUP counts from boot, sleep included, and wakes the device;
            // INTERVAL_HALF_DAY is 43,200,000 ms, so at elapsedRealtime 5,000 the first trigger is
            // at 43,205,000, then roughly every 12 hours as the system batches it.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_DAY, AlarmManager.INTERVAL_HALF_DAY,
                    PendingIntent.getBroadcast(context, 0,
                            new Intent("com.ixtador.customerapp.ACTION_MENU_ITEM_SYNC_ALARM").setPackage(context.getPackageName()),
                            pendingIntentFlag));
        } else {
            SageLog.i("MenuItemSyncAdapter - setupMenuItemSyncAlarm: Alarm already active");
        }
    }
}

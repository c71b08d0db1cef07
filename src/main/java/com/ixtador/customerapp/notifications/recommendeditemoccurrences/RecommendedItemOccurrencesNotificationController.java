/*
 * Raises an alert when items recommended for the preferred menu appear on today's menu. start()
 * launches a RecommendedItemOccurrencesOperation for the preferred menu id, with this controller
 * as observer. update() detaches it, stores the returned map of date strings to occurrences, and
 * builds an alert from today's entry. Occurrences become local MenuItems by recipe id, and the
 * match count chooses between plural, named and generic text. The operation field is non-null only
 * while a request is outstanding, which blocks overlapping requests.
 */
package com.ixtador.customerapp.notifications.recommendeditemoccurrences;

import android.content.Context;

import com.orm.SugarRecord;
import com.ixtador.customerapp.SageLog;
import com.ixtador.customerapp.controller.alertnotification.AlertNotificationController;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.network.networkmodel.recommendeditemoccurrences.RecommendedItemOccurrences;
import com.ixtador.customerapp.network.networkmodel.recommendeditemoccurrences.RecommendedItemOccurrencesResponse;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.operations.RecommendedItemOccurrencesOperation;
import com.ixtador.customerapp.preferences.SageSharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class RecommendedItemOccurrencesNotificationController implements OperationObserver {

    /**
     * Serves as the in-flight marker checked by getRecommendedItemOccurrences and cleared in
     * update().
     */
    private RecommendedItemOccurrencesOperation mRecommendedItemOccurrencesOperation;
    /**
     * The last successful response's occurrences keyed by date string; read only inside
     * showAlertIfPossible.
     */
    private Map<String, List<RecommendedItemOccurrences>> mRecommendedItemOccurrences;
    private Context mContext;

    public RecommendedItemOccurrencesNotificationController(Context context) {
        mContext = context;
    }

    @Override
    public void update(Object data) {
        // Clearing before inspecting the data means even an error or an unexpected type frees the
        // controller for the next start().
        if (mRecommendedItemOccurrencesOperation != null) {
            mRecommendedItemOccurrencesOperation.detach(this);
            mRecommendedItemOccurrencesOperation = null;
        }
        if (data instanceof RecommendedItemOccurrencesResponse) {
            RecommendedItemOccurrencesResponse response = (RecommendedItemOccurrencesResponse) data;
            // An error is logged and leaves any earlier map in place; a null occurrences map is
            // silently ignored.
            if (response.error) {
                SageLog.e(response.reason);
            } else if (response.occurrences != null) {
                mRecommendedItemOccurrences = response.occurrences;
                showAlertIfPossible();
            }
        }
    }

    public void start() {
        getRecommendedItemOccurrences();
    }

    private void getRecommendedItemOccurrences() {
        if (mRecommendedItemOccurrencesOperation != null) {
            return;
        }
        long menuId = getCurrentMenuId();
        // -1 is treated as no menu; any other id is sent without checking that a matching Menu is
        // stored.
        if (menuId != -1) {
            mRecommendedItemOccurrencesOperation = new RecommendedItemOccurrencesOperation(mContext);
            mRecommendedItemOccurrencesOperation.attach(this);
            mRecommendedItemOccurrencesOperation.recommendedItemOccurrences(menuId);
        }
    }

    private void showAlertIfPossible() {
        RecommendedItemOccurrencesNotification notification = getRecommendedItemOccurrencesNotification(getMenuItemsForCurrentDay());
        if (notification != null) {
            AlertNotificationController.alert(mContext, notification.getAlertNotification());
        }
    }

    private List<MenuItem> getMenuItemsForCurrentDay() {
        // The first key dated today wins; with no such key the empty list leads to no alert.
        for (String date_string : mRecommendedItemOccurrences.keySet()) {
            if (isDateEqualToNow(getDateForSQLString(date_string))) {
                return getMenuItemsForOccurrences(mRecommendedItemOccurrences.get(date_string));
            }
        }
        return new ArrayList<>();
    }

    private List<MenuItem> getMenuItemsForOccurrences(List<RecommendedItemOccurrences> recommendedItemOccurrences) {
        List<MenuItem> menuItems = new ArrayList<>();
        for (RecommendedItemOccurrences occurrence : recommendedItemOccurrences) {
            MenuItem menuItem = getMenuItemForOccurrence(occurrence);
            if (menuItem != null) {
                menuItems.add(menuItem);
            }
        }
        return menuItems;
    }

    private MenuItem getMenuItemForOccurrence(RecommendedItemOccurrences occurrence) {
        // An occurrence whose recipe id has no stored MenuItem yields null and is skipped by the
        // caller.
        List<MenuItem> menuItems = SugarRecord.find(MenuItem.class, "RECIPE_ID=?", Long.toString(occurrence.recipeId));
        if (menuItems.size() > 0) {
            return menuItems.get(0);
        }
        return null;
    }

    private boolean isDateEqualToNow(LocalDate date) {
        // Compares against the device's local date in its default time zone.
        LocalDate todaysDate = LocalDate.now();
        return todaysDate.equals(date);
    }

    private LocalDate getDateForSQLString(String date_string) {
        // parseLocalDate throws IllegalArgumentException for a key that does not fit this pattern.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("Y-M-d");
        LocalDate date = formatter.parseLocalDate(date_string);
        return date;
    }

    private RecommendedItemOccurrencesNotification getRecommendedItemOccurrencesNotification(List<MenuItem> menuItems) {
        int count = menuItems.size();
        // Example: one match gives a name and many false, while two matches give a null name and
        // many true.
        if (count > 0) {
            String menuItemName = getMenuItemName(menuItems);
            RecommendedItemOccurrencesNotification notification = new RecommendedItemOccurrencesNotification(menuItemName, count > 1);
            return notification;
        }
        return null;
    }

    private String getMenuItemName(List<MenuItem> menuItems) {
        String menuItemName = null;
        if (menuItems.size() == 1) {
            menuItemName = menuItems.get(0).getName();
        }
        return menuItemName;
    }

    /**
     * Unlike the favorites controller, this does not look at the account type; only the preferred
     * menu id is used.
     */
    private long getCurrentMenuId() {
        SageSharedPreferences sharedPreferences = SageSharedPreferences.getSharedPreferences(mContext);
        return sharedPreferences.getPreferredMenuId();
    }
}

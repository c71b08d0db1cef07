/*
 * Checks whether any of the user's stored favorite items are on today's menu and raises an alert
 * when they are. start() begins a FavoritesOccurrencesOperation for the current menu and stored
 * favorites, with this object attached as its observer. update() receives the response, detaches,
 * and keeps the map from date strings to occurrences. The entry dated today is resolved to locally
 * stored MenuItems by recipe id, and the number of matches picks the notification wording. The
 * operation field doubles as an in-flight flag, so only one request runs at a time.
 */
package com.ixtador.customerapp.notifications.favorites;

import android.content.Context;

import com.orm.SugarRecord;
import com.ixtador.customerapp.SageLog;
import com.ixtador.customerapp.controller.alertnotification.AlertNotificationController;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.MenuItemFavorite;
import com.ixtador.customerapp.network.networkmodel.favoritesOccurrences.FavoritesOccurrences;
import com.ixtador.customerapp.network.networkmodel.favoritesOccurrences.FavoritesOccurrencesResponse;
import com.ixtador.customerapp.operations.FavoritesOccurrencesOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.preferences.SageSharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FavoritesNotificationController implements OperationObserver {

    /**
     * Non-null while a request is outstanding, so start() does nothing until update() clears it.
     */
    private FavoritesOccurrencesOperation mFavoritesOccurrencesOperation;
    /**
     * Date keys from the last successful response, each mapped to that day's occurrences. Each
     * successful response replaces the map.
     */
    private Map<String, List<FavoritesOccurrences>> mFavoritesOccurrences;
    private Context mContext;

    public FavoritesNotificationController(Context context) {
        mContext = context;
    }

    @Override
    public void update(Object data) {
        // Detaching and clearing first lets a later start() issue a new request, whatever the
        // response turns out to be.
        if (mFavoritesOccurrencesOperation != null) {
            mFavoritesOccurrencesOperation.detach(this);
            mFavoritesOccurrencesOperation = null;
        }
        SageLog.d("FavoritesNotificationController: Fetched favorite occurrences");
        if (data instanceof FavoritesOccurrencesResponse) {
            FavoritesOccurrencesResponse response = (FavoritesOccurrencesResponse) data;
            // On an error, or a null occurrences map, the previous map is kept and no alert is
            // shown.
            if (response.error) {
                SageLog.e(response.reason);
            } else if (response.occurrences != null) {
                mFavoritesOccurrences = response.occurrences;
                showFavoritesAlertIfPossible();
            }
        }
    }

    public void start() {
        getFavoritesOccurrences();
    }

    private void getFavoritesOccurrences() {
        if (mFavoritesOccurrencesOperation != null) {
            return;
        }
        Menu menu = getMenu();
        List<MenuItemFavorite> menuItems = MenuItemFavorite.getMenuItemFavorites(null);
        // Nothing is requested without a resolved menu and at least one stored favorite.
        if (menu == null || menuItems.size() <= 0) {
            return;
        }
        SageLog.d("FavoritesNavigationController: Fetching favorites occurrences");
        mFavoritesOccurrencesOperation = new FavoritesOccurrencesOperation(mContext);
        mFavoritesOccurrencesOperation.attach(this);
        mFavoritesOccurrencesOperation.getFavoritesOccurrences(menu.getId(), menuItems);
    }

    private void showFavoritesAlertIfPossible() {
        FavoritesNotification notification = getFavoritesNotification(getMenuItemsForCurrentDay());
        if (notification != null) {
            AlertNotificationController.alert(mContext, notification.getAlertNotification());
        }
    }

    private List<MenuItem> getMenuItemsForCurrentDay() {
        // Uses the first key that parses to today. If no key matches, the empty list makes
        // getFavoritesNotification return null, so no alert is shown.
        for (String date_string : mFavoritesOccurrences.keySet()) {
            if (isDateEqualToNow(getDateForSQLString(date_string))) {
                return getMenuItemsForOccurrences(mFavoritesOccurrences.get(date_string));
            }
        }
        return new ArrayList<>();
    }

    private List<MenuItem> getMenuItemsForOccurrences(List<FavoritesOccurrences> favoritesOccurrences) {
        List<MenuItem> menuItems = new ArrayList<>();
        for (FavoritesOccurrences occurrence : favoritesOccurrences) {
            MenuItem menuItem = getMenuItemForOccurrence(occurrence);
            if (menuItem != null) {
                menuItems.add(menuItem);
            }
        }
        return menuItems;
    }

    private MenuItem getMenuItemForOccurrence(FavoritesOccurrences occurrence) {
        // Only the first MenuItem with the occurrence's recipe id is used. An occurrence with no
        // local item returns null and is dropped by the caller.
        List<MenuItem> menuItems = SugarRecord.find(MenuItem.class, "RECIPE_ID=?", Long.toString(occurrence.recipeId));
        if (menuItems.size() > 0) {
            return menuItems.get(0);
        }
        return null;
    }

    private FavoritesNotification getFavoritesNotification(List<MenuItem> menuItems) {
        int count = menuItems.size();
        // Example: with one match, its name is passed and many is false. With three matches,
        // getMenuItemName returns null and many is true, which selects the plural text.
        if (count > 0) {
            String menuItemName = getMenuItemName(menuItems);
            FavoritesNotification notification = new FavoritesNotification(menuItemName, count > 1);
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

    private boolean isDateEqualToNow(LocalDate date) {
        // LocalDate.now() uses the device's default time zone, so "today" is the device's local
        // day.
        LocalDate todaysDate = LocalDate.now();
        return todaysDate.equals(date);
    }

    private LocalDate getDateForSQLString(String date_string) {
        // Single-letter fields accept padded or unpadded numbers. parseLocalDate throws
        // IllegalArgumentException for a key that does not fit the pattern.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("Y-M-d");
        LocalDate date = formatter.parseLocalDate(date_string);
        return date;
    }

    private Menu getMenu() {
        SageSharedPreferences sharedPreferences = SageSharedPreferences.getSharedPreferences(mContext);
        String accountType = sharedPreferences.getAccountType();
        // With no stored account type, no menu is chosen and start() requests nothing.
        if (accountType == null) {
            return null;
        }
        long menuId;
        // Parent accounts use the parent menu id; every other account type uses the preferred menu
        // id.
        if (accountType.equals("parent")) {
            menuId = sharedPreferences.getParentMenuId();
        } else {
            menuId = sharedPreferences.getPreferredMenuId();
        }
        // A null result here also stops the request in getFavoritesOccurrences.
        Menu menu = SugarRecord.findById(Menu.class, Long.valueOf(menuId));
        return menu;
    }
}

/*
 * Builds the home-screen alert cards for favorited recipes that appear on today's menu. The
 * constructor does all the work at once. It reads the stored favorite recipe ids, loads today's
 * items from the preferred menu, keeps the items whose recipe id is a favorite, and turns each one
 * into a CardAlert. The alerts are wrapped in a single adapter created during construction.
 * Callers read it through getAdapter, which returns null when no alert was produced.
 */
package com.ixtador.customerapp.ui.controller;

import android.graphics.Color;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.CardAlert;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.MenuItemFavorite;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.BaseActivity;
import com.ixtador.customerapp.ui.adapter.CardAlertAdapter;
import com.ixtador.customerapp.utils.DateUtils;
import com.ixtador.customerapp.utils.MealUtils;
import com.ixtador.customerapp.utils.StationUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeStudentAlertsController {

    /**
     * Stays null unless init produced at least one alert, so every caller of getAdapter must
     * handle null.
     */
    private CardAlertAdapter mAdapter;

    private final BaseActivity mActivity;
    private SageSharedPreferences mPrefs;

    /**
     * Everything runs eagerly here on the calling thread, including the favorite and menu lookups,
     * so the adapter is final once construction returns.
     */
    public HomeStudentAlertsController(BaseActivity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        // Must be assigned before getFavoriteAlerts runs, because getMenuItemsForToday reads the
        // preferred menu id from it.
        mPrefs = mActivity.getSharedPreferences();
        List<CardAlert> alerts = new ArrayList<>();

        List<CardAlert> favoriteAlerts = getFavoriteAlerts();
        if (favoriteAlerts.size() > 0) {
            alerts.addAll(favoriteAlerts);
        }

        // Favorites are the only source of alerts, so this list is non-empty exactly when
        // favoriteAlerts is.
        if (alerts.size() > 0) {
            mAdapter = getAdapterForAlerts(alerts);
        }
    }

    public CardAlertAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Each early return hands back the same empty list, so the later lookups are skipped as soon
     * as one stage finds nothing.
     */
    private List<CardAlert> getFavoriteAlerts() {
        List<CardAlert> alerts = new ArrayList<>();

        List<Long> recipeIds = getMenuItemFavoritesRecipeIds();
        if (recipeIds.size() == 0) {
            return alerts;
        }

        List<MenuItem> menuItems = getMenuItemsForToday();
        if (menuItems.size() == 0) {
            return alerts;
        }

        List<MenuItem> favorites = getFavorites(recipeIds, menuItems);
        if (favorites.size() == 0) {
            return alerts;
        }

        if (favorites.size() == 0) {
            return alerts;
        }

        // Each favorite yields at most one alert. An item whose meal number does not convert is
        // skipped silently, so the result can be shorter than favorites.
        for (MenuItem menuItem : favorites) {
            CardAlert favoriteAlert = new CardAlert();
            favoriteAlert.setTitle("Favorite!");
            favoriteAlert.setTitleColor(Color.argb(76, 167, 6, 25));
            favoriteAlert.setIconRes(R.drawable.ic_favorite_black);

            MealUtils.Meal meal = MealUtils.convertFromInt(menuItem.getMeal());
            if (meal == null) {
                continue;
            }

            // The meal enum constant's name is lowercased, so an item named Tacos gives "Tacos" is
            // on the <meal> menu in <station> today, with quotes around the item name.
            favoriteAlert.setText("\"" + menuItem.getName() + "\" is on the " + meal.name().toLowerCase() + " menu in " + StationUtils.getStationNameForId(menuItem.getStation()) + " today");
            alerts.add(favoriteAlert);
        }
        return alerts;
    }

    /**
     * A null or empty result from listAll becomes a fresh empty list, so callers can call size()
     * safely. Two favorites for the same recipe just repeat an id, which is harmless to contains.
     */
    private List<Long> getMenuItemFavoritesRecipeIds() {
        List<MenuItemFavorite> menuItemFavorites = MenuItemFavorite.listAll(MenuItemFavorite.class);
        if (menuItemFavorites == null || menuItemFavorites.size() == 0) {
            return new ArrayList<>();
        }

        List<Long> recipeIds = new ArrayList<>();
        for (MenuItemFavorite menuItemFavorite : menuItemFavorites) {
            recipeIds.add(menuItemFavorite.getRecipeId());
        }

        return recipeIds;
    }

    /**
     * Preferred menu id -1 means none chosen, and a missing menu row also yields no items.
     */
    private List<MenuItem> getMenuItemsForToday() {
        long menuId = mPrefs.getPreferredMenuId();

        if (menuId == -1) {
            return new ArrayList<>();
        }

        Menu selectedMenu = Menu.findById(Menu.class, menuId);
        if (selectedMenu == null) {
            return new ArrayList<>();
        }
        // The week index counts from the menu's first date. Calendar.MONTH is zero-based, so March
        // is passed as 2, unchanged.
        Calendar today = Calendar.getInstance();
        int week = DateUtils.getWeekForDate(selectedMenu.getMenuFirstDate(), today.get(Calendar.MONTH), today.get(Calendar.DATE), today.get(Calendar.YEAR));
        int dayInWeek = DateUtils.convertDayToSageDay(today);
        return MenuItem.getMenuItems(selectedMenu.getId(), dayInWeek, week);
    }

    /**
     * Each menu item is checked against the id list and kept at most once, whatever duplicates the
     * ids hold. For ids [5, 9] and items with recipes 9, 3 and 9, two items are returned, in menu
     * order.
     */
    private List<MenuItem> getFavorites(List<Long> recipeIds, List<MenuItem> menuItems) {
        List<MenuItem> favorites = new ArrayList<>();
        for (MenuItem menuItem : menuItems) {
            boolean isMenuItemFavorite = recipeIds.contains(menuItem.getRecipeId());
            if (isMenuItemFavorite) {
                favorites.add(menuItem);
            }
        }
        return favorites;
    }

    private CardAlertAdapter getAdapterForAlerts(List<CardAlert> alerts) {
        return new CardAlertAdapter(mActivity, alerts);
    }
}

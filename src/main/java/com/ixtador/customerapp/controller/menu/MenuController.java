/*
 * Coordinates the menu screen by relaying calls between the activity, the calendar, the item
 * container and the allergen filter. When a day is loaded, getMenuItemsForDay first looks for that
 * day's items for the preferred menu in the local Sugar ORM database. Only when none are found
 * does it request the week from the network through GetMenuItemsOperation, with this class
 * registered as the observer. Results come back through update, which either hands database items
 * to the container or stores network items and reloads the day from the database. onCreate must
 * run before any day is loaded, since it creates the model and asks it for the preferred menu.
 */
package com.ixtador.customerapp.controller.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.MenuItem;

import androidx.collection.LruCache;

import com.orm.SugarRecord;
import com.ixtador.customerapp.datamodel.Allergen;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.datamodel.MenuItemAllergen;
import com.ixtador.customerapp.datamodel.RecommendedItem;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.model.menu.MenuModel;
import com.ixtador.customerapp.network.networkmodel.Response;
import com.ixtador.customerapp.network.networkmodel.getmenuitems.GetMenuItemsResponse;
import com.ixtador.customerapp.operations.GetMenuItemsOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.ui.MenuAllergenFilter;
import com.ixtador.customerapp.ui.MenuCalendar;
import com.ixtador.customerapp.ui.MenuItemContainer;
import com.ixtador.customerapp.ui.activity.MenuActivity;
import com.ixtador.customerapp.utils.DateUtils;
import com.ixtador.customerapp.utils.DotColorUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Controller class for {@link MenuActivity}. Passes messages between its sub-controllers
 */
public class MenuController implements OperationObserver {

    public final static int ANIMATION_DURATION = 500;
    private MenuItemContainer mMenuItemContainer;
    private MenuAllergenFilter mMenuAllergenFilter;
    private MenuCalendar mMenuCalendar;
    private MenuActivity mMenuActivity;
    private GetMenuItemsOperation mGetMenuItemsOperation;
    private MenuModel mMenuModel;
    private List<Integer> mAllergenIds;
    private Menu mPreferredMenu;
    /**
     * Records where the next response comes from, and getMenuItemsForDay sets it before every
     * lookup: true when a network request was made, so update stores the result, and false when
     * items came from the database, so update displays them.
     */
    private boolean mSaveToDB;
    /**
     * Stays null until the first getSharedPreferences call creates it.
     */
    private SharedPreferences mPrefs;

    public MenuController(
            MenuActivity activity,
            MenuItemContainer menuItemContainer,
            MenuAllergenFilter allergenFilter,
            MenuCalendar menuCalendar) {
        mMenuActivity = activity;
        this.mMenuItemContainer = menuItemContainer;
        this.mMenuAllergenFilter = allergenFilter;
        this.mMenuCalendar = menuCalendar;
    }

    /**
     * The model is created and the preferred menu is requested before the calendar and the
     * container start, so they see this controller with its menu already requested.
     */
    public void onCreate() {
        mMenuModel = new MenuModel(this);
        mMenuModel.setPreferredMenu();
        mMenuCalendar.onCreate(this);
        mMenuItemContainer.onCreate(this);
    }

    @Override
    public void update(Object object) {
        // A null notification is treated as a failed operation, and the alert is shown with no
        // reason text.
        if (object == null) {
            showErrorDialog(null);
            return;
        }
        if (object instanceof GetMenuItemsResponse) {
            showProgressBar(false);
            GetMenuItemsResponse getMenuItemsResponse = (GetMenuItemsResponse) object;
            // The finished operation is detached and dropped so that getMenuItemsForDay can start
            // a new one; while this field is non-null, further network loads are skipped.
            if (mGetMenuItemsOperation != null) {
                mGetMenuItemsOperation.detach(this);
                mGetMenuItemsOperation = null;
            }

            if (getMenuItemsResponse.error) {
                showErrorDialog(getMenuItemsResponse);
            } else {
                if (mSaveToDB) {
                    if (getMenuItemsResponse.items != null && getMenuItemsResponse.items.size() > 0) {
                        saveToDB(getMenuItemsResponse);
                        // After saving, the day is reloaded from the database only when it now has
                        // cached items, which clears mSaveToDB and displays them through update. An
                        // empty network result, or a day with no items, displays nothing.
                        List<com.ixtador.customerapp.datamodel.MenuItem> dayItems = com.ixtador.customerapp.datamodel.MenuItem.getMenuItems(getPreferredMenu().getId(), getSageDay(), getSageWeek());
                        if (dayItems != null && dayItems.size() > 0) {
                            getMenuItemsForDay();
                        }
                    }
                } else {
                    // Responses built from the database carry only items, because
                    // getMenuItemsForDay fills in no station or concept definitions.
                    mMenuItemContainer.setMeals(getMenuItemsResponse);
                }
            }
        }
    }

    public void setPreferredMenu(Menu preferredMenu) {
        mPreferredMenu = preferredMenu;
    }

    /**
     * Gets a context from the display layer of the app.
     *
     * @return Context object
     */
    public Context getContext() {
        return mMenuActivity.getBaseContext();
    }

    public Menu getPreferredMenu() {
        return mPreferredMenu;
    }

    public void showErrorDialog(Response response) {
        // A null response passes a null reason to the activity's alert.
        mMenuActivity.showErrorAlert(response != null ? response.reason : null);
    }

    public void showSelectMenuDialog(List<Menu> menuList, Student student) {
    }

    public void showProgressBar(final boolean shouldShow) {
        // The change is posted to the UI thread so it can also be called from operation callbacks.
        // The item container is hidden while loading and shown again when loading ends.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shouldShow) {
                    mMenuItemContainer.hideView();
                    mMenuActivity.showProgressBar();
                } else {
                    mMenuActivity.hideProgressBar();
                    mMenuItemContainer.showView();
                }
            }
        });
    }

    public MenuActivity getActivity() {
        return mMenuActivity;
    }

    public int[] getMonthDayYear() {
        return mMenuCalendar.getMonthDayYear();
    }

    public void setCalendarLockStatus(boolean locked) {
        mMenuCalendar.setCalendarLockStatus(locked);
    }

    public void notifyAdapterOfDataChange() {
        mMenuItemContainer.notifyAdapterOfDataChange();
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mMenuActivity.startActivityForResult(intent, requestCode);
    }

    public SharedPreferences getSharedPreferences() {
        if (mPrefs == null) {
            // The preferences are created once on first use, in private mode, and reused after
            // that.
            mPrefs = getContext().getSharedPreferences("customer_app_prefs", Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mMenuAllergenFilter.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return mMenuAllergenFilter.onOptionsItemSelected(item);
    }

    public void showSelectMenuDialog(List<Menu> menuList) {
        mMenuActivity.showSelectMenuDialog(menuList, false);
    }

    public void unshowSelectMenuDialog() {
        mMenuActivity.dismissSelectMenuDialog();
    }

    /**
     * The item container and the calendar are finished before the activity closes.
     */
    public void finish() {
        mMenuItemContainer.finish();
        mMenuCalendar.finish();
        mMenuActivity.finish();
    }

    public void reloadPreferredMenu() {
        mMenuModel.setPreferredMenu();
    }

    public LruCache<DotColorUtils.DotColor, Bitmap> getBitmapCache() {
        return mMenuItemContainer.getBitmapCache();
    }

    public RecommendedItem getRecommendedItem() {
        final long recommendedId = mMenuItemContainer.getRecommendedItemId();
        RecommendedItem recommendedItem = null;
        // A negative id from the container means no item is recommended, and null is returned
        // without a database lookup.
        if (recommendedId >= 0) {
            recommendedItem = RecommendedItem.findById(RecommendedItem.class, recommendedId);
            return recommendedItem;
        }
        return null;
    }

    public void calendarDayChanged() {
        getMenuItemsForDay();
    }

    /**
     * Builds a Calendar from the selected month, day and year and converts it with DateUtils. The
     * month goes straight into Calendar.MONTH, so it is zero-based, and the time of day stays at
     * the current moment. If any of the three values is -1, for example {-1, 5, y}, the method
     * returns -1.
     */
    public int getSageDay() {
        int[] monthDayYear = getMonthDayYear();
        if (monthDayYear[0] != -1 && monthDayYear[1] != -1 && monthDayYear[2] != -1) {
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.set(Calendar.MONTH, monthDayYear[0]);
            currentCalendar.set(Calendar.DAY_OF_MONTH, monthDayYear[1]);
            currentCalendar.set(Calendar.YEAR, monthDayYear[2]);
            return DateUtils.convertDayToSageDay(currentCalendar);
        }

        return -1;
    }

    /**
     * Gives the week number counted from the preferred menu's first date. It returns -1 when any
     * date part is -1 or when no preferred menu is set.
     */
    public int getSageWeek() {
        int[] monthDayYear = getMonthDayYear();
        if (monthDayYear[0] != -1 && monthDayYear[1] != -1 && monthDayYear[2] != -1) {
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.set(Calendar.MONTH, monthDayYear[0]);
            currentCalendar.set(Calendar.DAY_OF_MONTH, monthDayYear[1]);
            currentCalendar.set(Calendar.YEAR, monthDayYear[2]);
            Menu menu = getPreferredMenu();
            if (menu != null) {
                return DateUtils.getWeekForDate(menu.getMenuFirstDate(), monthDayYear[0], monthDayYear[1], monthDayYear[2]);

            }
        }

        return -1;
    }

    /**
     * Does nothing without a preferred menu. Otherwise it shows the progress bar and queries the
     * database for the selected menu, day and week. Cached items are passed to update directly.
     * When no items are cached, the week is requested from the network, and update later stores
     * the result and calls this method again, which then finds the saved items.
     */
    public void getMenuItemsForDay() {
        if (getPreferredMenu() != null) {
            showProgressBar(true);
            List<com.ixtador.customerapp.datamodel.MenuItem> itemList = com.ixtador.customerapp.datamodel.MenuItem.getMenuItems(getPreferredMenu().getId(), getSageDay(), getSageWeek());
            if (itemList != null && itemList.size() > 0) {
                mSaveToDB = false;
                // We have cached items
                GetMenuItemsResponse response = new GetMenuItemsResponse();
                response.items = itemList;
                // Goes through update just as a network response would, which hides the progress
                // bar and, because mSaveToDB is false, passes the items to the container.
                update(response);
            } else {
                // We need to go to the network
                mSaveToDB = true;
                int sageWeek = getSageWeek();
                // A negative week skips the request.
                if (sageWeek >= 0) {
                    // Only one request runs at a time, so a day change while one is pending does
                    // not start another.
                    if (mGetMenuItemsOperation == null) {
                        mGetMenuItemsOperation = new GetMenuItemsOperation(getContext());
                        mGetMenuItemsOperation.attach(this);
                        mGetMenuItemsOperation.getItems(false, getPreferredMenu(), sageWeek);
                    }
                }
            }
        }
    }

    public void setAllergenIds(List<Integer> allergenIds) {
        mAllergenIds = allergenIds;
    }

    public List<Integer> getAllergenIds() {
        return mAllergenIds;
    }

    /**
     * Stores a network response in the database. All items are saved in one transaction. Then, for
     * each item with allergens, the allergens and their item-to-allergen link rows are saved.
     * Station and concept definitions are saved afterwards, each only when it is non-empty.
     */
    private void saveToDB(GetMenuItemsResponse menuItemsResponse) {
        if (menuItemsResponse.items != null && menuItemsResponse.items.size() > 0) {
            SugarRecord.saveInTx(menuItemsResponse.items);
            for (com.ixtador.customerapp.datamodel.MenuItem menuItem : menuItemsResponse.items) {
                List<Allergen> allergenList = menuItem.getAllergens();
                if (allergenList != null && allergenList.size() > 0) {
                    // Old link rows for this recipe are deleted before the new ones are saved, so
                    // reloading the same items does not duplicate links. Items with no allergens
                    // keep their existing links.
                    SugarRecord.deleteAll(MenuItemAllergen.class, "RECIPE_ID=?", String.valueOf(menuItem.getRecipeId()));
                    SugarRecord.saveInTx(allergenList);
                    List<MenuItemAllergen> menuItemAllergenList = new ArrayList<>();
                    for (Allergen allergen : allergenList) {
                        menuItemAllergenList.add(MenuItemAllergen.buildMenuItemAllergen(allergen, menuItem));

                    }
                    SugarRecord.saveInTx(menuItemAllergenList);
                }
            }
        }
        if (menuItemsResponse.variableStationDefinitions != null && menuItemsResponse.variableStationDefinitions.size() > 0) {
            SugarRecord.saveInTx(menuItemsResponse.variableStationDefinitions);
        }
        if (menuItemsResponse.conceptDefinitions != null && menuItemsResponse.conceptDefinitions.size() > 0) {
            SugarRecord.saveInTx(menuItemsResponse.conceptDefinitions);
        }
    }
}

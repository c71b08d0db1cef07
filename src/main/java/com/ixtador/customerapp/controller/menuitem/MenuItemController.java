/*
 * Holds the data behind one menu item fragment. It keeps the preferred menu taken from
 * MenuController at construction, along with the items, station and concept definitions, allergen
 * ids and station groups from the last response passed to loadViewWithMenuItems. loadMenuItems
 * works out today's menu day and week and asks MenuItemModel for those items. The fragment then
 * reads the results through the getters, which return null before the first response.
 */
package com.ixtador.customerapp.controller.menuitem;

import android.content.Context;

import com.ixtador.customerapp.controller.menu.MenuController;
import com.ixtador.customerapp.datamodel.Allergen;
import com.ixtador.customerapp.datamodel.ConceptDefinition;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.StationGroup;
import com.ixtador.customerapp.datamodel.VariableStationDefinition;
import com.ixtador.customerapp.model.menuitem.MenuItemModel;
import com.ixtador.customerapp.network.networkmodel.getmenuitems.GetMenuItemsResponse;
import com.ixtador.customerapp.ui.fragment.MenuItemFragment;
import com.ixtador.customerapp.utils.AllergenUtils;
import com.ixtador.customerapp.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class MenuItemController {

    private List<MenuItem> mMenuItems;
    private Menu mMenu;
    private List<VariableStationDefinition> mVariableStationDefinitions;
    private List<ConceptDefinition> mConceptDefinitions;
    private MenuItemModel mMenuItemModel;
    private List<Integer> mAllergenIds;
    private MenuController mMenuController;
    private List<StationGroup> mStationGroups;
    private MenuItemFragment mMenuItemFragment;

    public MenuItemController(MenuItemFragment menuItemFragment, MenuController menuController) {
        mMenuItemFragment = menuItemFragment;
        mMenuController = menuController;
        mMenuItemModel = new MenuItemModel(this);
        // This is a snapshot taken at construction; a later setPreferredMenu on MenuController
        // does not change it.
        mMenu = mMenuController.getPreferredMenu();
    }

    public Context getContext() {
        return mMenuItemFragment.getContext();
    }

    public void loadMenuItems() {
        // Today's date is read in the default time zone. The month is zero-based, which is the
        // same form MenuController passes to getWeekForDate. Nothing is loaded when there is no
        // menu.
        Calendar currentCalendar = Calendar.getInstance(TimeZone.getDefault());
        int month = currentCalendar.get(Calendar.MONTH);
        int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int year = currentCalendar.get(Calendar.YEAR);
        if (mMenu != null) {
            int sageWeek = DateUtils.getWeekForDate(mMenu.getMenuFirstDate(), month, day, year);
            loadMenuItems(DateUtils.convertDayToSageDay(currentCalendar), sageWeek);
        }
    }

    public void loadMenuItems(int currentSageDay, int currentSageWeek)
    {
        if (mMenu != null) {
            mMenuItemModel.getMenuItems(mMenu.getId(), currentSageDay, currentSageWeek);
        }
    }

    /**
     * Every field is replaced from this response, so values from an earlier day do not carry over.
     */
    public void loadViewWithMenuItems(GetMenuItemsResponse menuItemsResponse) {
        mMenuItems = menuItemsResponse.items;
        mVariableStationDefinitions = menuItemsResponse.variableStationDefinitions;
        mConceptDefinitions = menuItemsResponse.conceptDefinitions;
        // Use the allergens selected in the profile, if any
        List<Allergen> allergenList = AllergenUtils.getAllergensFromProfile(mMenuController.getActivity());
        // Allergens from the profile take precedence whenever the profile lists at least one.
        if (allergenList != null && allergenList.size() > 0) {
            setAllergenIdsFromAllergens(allergenList);
        } else {
            // The field then refers to the same list object that MenuController holds, or is null
            // if none was set.
            mAllergenIds = mMenuController.getAllergenIds();
        }
        // Station groups are built from the whole response rather than from the fields stored
        // above.
        mStationGroups = StationGroup.buildGroupsFromResponse(menuItemsResponse);
    }

    public Menu getMenu() {
        return mMenu;
    }

    public List<MenuItem> getMenuItems() { return mMenuItems; }

    public List<VariableStationDefinition> getVariableStationDefinitions() { return mVariableStationDefinitions; }

    public List<ConceptDefinition> getConceptDefinitions() { return mConceptDefinitions; }

    public List<Integer> getAllergenIds() { return mAllergenIds; }

    public List<StationGroup> getStationGroups() { return mStationGroups; }

    /**
     * Reuses the existing list by clearing it, and creates a new list only when none exists. For
     * example, allergens with ids 3 and 7 give [3, 7].
     */
    private void setAllergenIdsFromAllergens(List<Allergen> allergens) {
        if (mAllergenIds != null) {
            mAllergenIds.clear();
        } else {
            mAllergenIds = new ArrayList<>();
        }
        if (allergens.size() > 0) {
            for (Allergen allergen : allergens) {
                // Each id is a Long narrowed with intValue, so ids beyond the int range wrap
                // around.
                mAllergenIds.add(allergen.getId().intValue());
            }
        }
    }
}

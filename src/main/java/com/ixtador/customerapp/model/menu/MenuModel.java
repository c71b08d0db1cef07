/*
 * Decides which menu the app should show for the signed-in account and stores that choice, using
 * menus saved in the local Sugar ORM database and fetching new ones through GetMenusOperation when
 * there are none or they have expired. Parent accounts keep the choice on the active child's
 * Student record, while other accounts keep it as a menu id in shared preferences. When several
 * valid menus exist, the controller is asked to show a selection dialog instead. Fetched menus
 * come back through update, which tags them with the school id that getNewMenus recorded in
 * mSchoolId before starting the request, saves them and asks the controller to reload the
 * preferred menu.
 */
package com.ixtador.customerapp.model.menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.orm.SugarRecord;
import com.ixtador.customerapp.controller.UserController;
import com.ixtador.customerapp.controller.menu.MenuController;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.network.networkmodel.getmenus.GetMenusResponse;
import com.ixtador.customerapp.operations.GetMenusOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.ui.activity.SelectSchoolActivity;
import com.ixtador.customerapp.utils.MenuUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MenuModel implements OperationObserver {
    private MenuController mController;
    /**
     * School id of the most recent menu fetch; getNewMenus sets it and update stamps it on every
     * returned menu, so it must still hold the id of the fetch whose response is arriving.
     */
    private long mSchoolId;

    public MenuModel(MenuController controller){
        mController = controller;
    }

    /**
     * Receives the result of GetMenusOperation: a null result hides the progress bar and shows an
     * error dialog with no response, an error flag shows the dialog with the response, and a
     * successful but empty menu list only hides the progress bar.
     */
    public void update(Object object){
        if(object == null){
            mController.showProgressBar(false);
            mController.showErrorDialog(null);
            return;
        }
        if(object instanceof GetMenusResponse){
            GetMenusResponse response = (GetMenusResponse)object;
            mController.showProgressBar(false);
            if(response.error){
                mController.showErrorDialog(response);
            }else{
                if(response.menus != null && response.menus.size() > 0){
                    for(Menu menu: response.menus){
                        // The response does not say which school its menus belong to, so the id
                        // saved by getNewMenus links them to that school before each is stored.
                        menu.setSchoolId(mSchoolId);
                        menu.save();
                    }
                    mController.reloadPreferredMenu();
                }
            }
        }
    }

    public void setPreferredMenu(){
        // Any account type other than PARENT takes the student path.
        if(mController.getActivity().getUserController().getAccountType() == UserController.AccountType.PARENT) {
            setPreferredMenuForParentType();
        }
        else {
            setPreferredMenuForStudentType();
        }
    }

    private void setPreferredMenuForParentType(){
        SharedPreferences sp = mController.getSharedPreferences();
        // -1 is the "no active child" default, and in that case the method returns without
        // changing the UI.
        long childId = sp.getLong("current_active_child_id", -1);
        if(childId == -1){
            return;
        }
        Student child = SugarRecord.findById(Student.class, childId);
        if(child == null){
            return;
        }
        School school = child.getSchool();
        // A child with no school cannot have menus, so school selection is opened with this
        // child's id in the "new_child_id" extra and the current screen is closed.
        if(school==null){
            Intent i = new Intent(mController.getContext(), SelectSchoolActivity.class);
            Bundle extras = new Bundle();
            extras.putLong("new_child_id", child.getId());
            i.putExtras(extras);
            mController.getActivity().startActivity(i);
            mController.finish();
            return;
        }
        Menu menu = child.getPreferredMenu();
        if(menu==null){
            // Only menus that have not expired are returned here, so a size of 0 means nothing
            // usable is stored locally.
            List<Menu> menus = this.getMenusFromChild(child);
            if(menus.size()==0){
                getNewMenus(school.getId());
            }else if(menus.size()==1){
                menu = menus.get(0);
                if(MenuUtils.hasMenuExpired(menu)){
                    // menu has expired; get new menu
                    getNewMenus(school.getId());
                }else{
                    // With exactly one valid menu, it becomes the child's preferred menu without
                    // asking the user.
                    child.setPreferredMenuId(menu.getId());
                    child.save();
                }
            }else{
                // With two or more valid menus, the user chooses in a dialog. The menu stays null,
                // so nothing is shown until a choice is made.
                mController.showSelectMenuDialog(menus, child);
            }
        }
        // Reached either with the child's stored preferred menu or with the single menu picked
        // above.
        if(menu!=null){
            mController.setPreferredMenu(menu);
        }
    }

    private void setPreferredMenuForStudentType(){
        // Without any saved school, school selection is opened with no extras and this screen
        // finishes.
        if(SugarRecord.count(School.class) == 0){
            Intent i = new Intent(mController.getContext(), SelectSchoolActivity.class);
            mController.getContext().startActivity(i);
            mController.finish();
            return;
        }

        // We already know SugarRecord isn't empty
        School school = null;
        // The loop leaves school set to the last School record returned, so only that school's
        // menus are considered.
        Iterator<School> iterator = SugarRecord.findAll(School.class);
        while(iterator.hasNext()){
            school = iterator.next();
        }
        List<Menu> menus;
        if(school!=null) {
            menus = school.getMenus();
        }else{
            menus = new ArrayList<>();
        }
        // Returns right after starting the fetch. The preferred menu is decided again only after
        // update saves the results and calls reloadPreferredMenu.
        if(menus.size() == 0 && school!=null){
            // No menus in the DB; grab a fresh batch
            this.getNewMenus(school.getId());
            return;
        }
        SharedPreferences sp = mController.getSharedPreferences();
        // The preference is stored as an int, and -1 means no menu has been chosen yet.
        int preferredMenuId = sp.getInt("preferred_menu_id", -1);
        if(preferredMenuId >= 0) {
            Menu preferredMenu = SugarRecord.findById(Menu.class, preferredMenuId);
            if(preferredMenu != null) {
                // An expired preferred menu is cleared from the preferences, and nothing is shown
                // during this call.
                if(MenuUtils.hasMenuExpired(preferredMenu)){
                    SharedPreferences.Editor spEdit = mController.getSharedPreferences().edit();
                    spEdit.putInt("preferred_menu_id", -1);
                    spEdit.apply();
                }else {
                    mController.setPreferredMenu(preferredMenu);
                }
            }
        }else if(menus.size() > 0){
            if(menus.size()==1){
                SharedPreferences.Editor spEdit = mController.getSharedPreferences().edit();
                // The Long id is unboxed and narrowed to int because the preference is an int.
                spEdit.putInt("preferred_menu_id", (int)(long)menus.get(0).getId());
                spEdit.apply();
                // Any open selection dialog is dismissed, and the controller reloads so the menu
                // just saved is picked up through the preferred_menu_id branch.
                mController.unshowSelectMenuDialog();
                mController.reloadPreferredMenu();
            }else {
                mController.showSelectMenuDialog(menus);
            }
        }
    }

    private List<Menu> getMenusFromChild(Student child){
        School school = child.getSchool();
        if(school != null){
            List<Menu> menus = school.getMenus();
            if(menus!=null && menus.size() > 0){
                // Remove expired menus
                for(int i=menus.size()-1; i>=0; i--){
                    if(MenuUtils.hasMenuExpired(menus.get(i))){
                        // Removes from the list returned by school.getMenus() itself.
                        menus.remove(i);
                    }
                }
                return menus;
            }
        }

        // A child with no school, or a school with a null or empty menu list, yields an empty
        // list, which the caller treats as "fetch new menus".
        return new ArrayList<>();
    }

    private void getNewMenus(long schoolId){
        // Must be set before the operation starts, because update reads it when the response
        // arrives.
        mSchoolId = schoolId;
        GetMenusOperation operation = new GetMenusOperation(mController.getContext());
        operation.attach(this);
        // The school id is narrowed to int for the operation's parameter.
        operation.getMenus((int)schoolId);

    }
}

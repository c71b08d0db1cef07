/*
 * Loads one page of menu items for the controller's current menu, either from the local Sugar ORM
 * database or from the server through GetMenuItemsOperation. Both paths end in update: the
 * database path builds a GetMenuItemsResponse and calls update directly, while the network path
 * receives it as the operation's observer. The mDataFromDB flag, set before either path runs,
 * tells update whether the response must be written to the database. Successful responses are then
 * passed to the controller to fill the view.
 */
package com.ixtador.customerapp.model.menuitem;

import android.content.Context;

import com.orm.SugarRecord;
import com.ixtador.customerapp.controller.menuitem.MenuItemController;
import com.ixtador.customerapp.datamodel.Allergen;
import com.ixtador.customerapp.datamodel.ConceptDefinition;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.MenuItemAllergen;
import com.ixtador.customerapp.datamodel.VariableStationDefinition;
import com.ixtador.customerapp.network.networkmodel.getmenuitems.GetMenuItemsResponse;
import com.ixtador.customerapp.operations.GetMenuItemsOperation;
import com.ixtador.customerapp.operations.OperationObserver;

import java.util.ArrayList;
import java.util.List;

public class MenuItemModel implements OperationObserver {
    private MenuItemController mController;
    private Context mContext;
    /**
     * True when the current response was built from stored rows, so update skips saving rows that
     * already exist.
     */
    private boolean mDataFromDB;

    /**
     * Creates an instance with no controller. update then only saves network results, since it
     * delivers to the controller only when one is set.
     */
    public MenuItemModel(Context context){
        mContext = context;
    }

    public MenuItemModel(MenuItemController controller){
        mController = controller;
        mContext = mController.getContext();
    }

    @Override
    public void update(Object object){
        if(object == null){
            return;
        }
        if(object instanceof GetMenuItemsResponse){
            GetMenuItemsResponse response = (GetMenuItemsResponse)object;
            if(!response.error){
                if(!mDataFromDB) {
                    saveToDB(response);
                }
                if(mController != null) {
                    mController.loadViewWithMenuItems(response);
                }
            }
        }
    }

    public void getMenuItems(long schoolId, int offset, int limit){
        Menu menu = mController.getMenu();
        if(menu!=null) {
            // Stored items for this menu and page are checked first, and the network is used only
            // when that query returns null or an empty list.
            List<MenuItem> items = MenuItem.getMenuItems(menu.getId(), offset, limit);
            if(items!=null && items.size() > 0){
                mDataFromDB = true;
                // Variable station definitions are queried by menu and limit only, while concept
                // definitions also use the offset.
                List<VariableStationDefinition> variableStationDefinitions = VariableStationDefinition.getVariableStationDefinitions(menu.getId(), limit);
                List<ConceptDefinition> conceptDefinitions = ConceptDefinition.getConceptDefinitions(menu.getId(), offset, limit);
                GetMenuItemsResponse response = new GetMenuItemsResponse();
                response.items = items;
                response.variableStationDefinitions = variableStationDefinitions;
                response.conceptDefinitions = conceptDefinitions;
                // Calls update on the current thread, so the controller gets the stored data
                // before this method returns.
                update(response);
            }else{
                mDataFromDB = false;
                GetMenuItemsOperation operation = new GetMenuItemsOperation(mContext);
                operation.attach(this);
                // The network path asks for items by menu and limit, with false as the first
                // argument.
                operation.getItems(false, menu, limit);
            }
        }
    }

    /**
     * Writes a network response in Sugar ORM transactions: items first, then each item's allergens
     * and the MenuItemAllergen link rows built from them, then station and concept definitions.
     * Null or empty lists are skipped.
     */
    private void saveToDB(GetMenuItemsResponse response){
        if(response.items != null && response.items.size() > 0){
            SugarRecord.saveInTx(response.items);
            for(MenuItem item: response.items){
                List<Allergen> allergens = item.getAllergens();
                if(allergens != null && allergens.size() > 0){
                    // Existing link rows for the item's recipe id are deleted before the new ones
                    // are saved, so refetching the same recipe replaces its links rather than
                    // adding duplicates. An item with no allergens leaves its old links in place.
                    SugarRecord.deleteAll(MenuItemAllergen.class, "RECIPE_ID=?", String.valueOf(item.getRecipeId()));
                    SugarRecord.saveInTx(allergens);
                    List<MenuItemAllergen> allergenMenuItemList = new ArrayList<>();
                    for(Allergen allergen: allergens){
                        allergenMenuItemList.add(MenuItemAllergen.buildMenuItemAllergen(allergen, item));
                    }
                    SugarRecord.saveInTx(allergenMenuItemList);
                }
            }
        }

        if(response.variableStationDefinitions != null && response.variableStationDefinitions.size() > 0){
            SugarRecord.saveInTx(response.variableStationDefinitions);
        }

        if(response.conceptDefinitions != null && response.conceptDefinitions.size() > 0){
            SugarRecord.saveInTx(response.conceptDefinitions);
        }
    }


}

/*
 * Lists the menu items for one meal in a sectioned list with pinned headers, and lets the user
 * expand one item's sub-menu at a time. The meal arrives as an int in the arguments built by
 * newInstance and is turned back into a MealUtils.Meal in onCreate. Item data, definitions, the
 * selected menu, allergen ids and the bitmap cache all come from the hosting MenuActivity, so the
 * fragment must be hosted by that activity. loadViewWithMenuItems groups the items into station
 * groups and builds a new MenuItemListAdapter. onItemClick toggles sub-menu flags on the items and
 * asks the adapter to redraw.
 */
package com.ixtador.customerapp.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.collection.LruCache;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.ConceptDefinition;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.StationGroup;
import com.ixtador.customerapp.datamodel.VariableStationDefinition;
import com.ixtador.customerapp.ui.activity.MenuActivity;
import com.ixtador.customerapp.ui.adapter.MenuItemListAdapter;
import com.ixtador.customerapp.utils.DotColorUtils;
import com.ixtador.customerapp.utils.MealUtils;
import com.ixtador.pinnedheaderlistview.PinnedHeaderListView;

import java.util.List;

/**
 * Fragment that displays all of the {@link MenuItem}s for the selected {@link Menu}.
 */
public class MenuItemFragment extends BaseFragment
        implements PinnedHeaderListView.OnItemClickListener {

    // ************************************************************
    // PUBLIC STATIC FIELDS

    public static final String MEAL = "meal";

    // ************************************************************
    // PUBLIC STATIC METHODS

    /**
     * Create a new instance of this fragment.
     *
     * @param meal Selected {@link MealUtils.Meal}.
     * @return Instance of this fragment.
     */
    public static MenuItemFragment newInstance(MealUtils.Meal meal) {
        // The meal travels as an int because it is stored with putInt; onCreate reverses it with
        // MealUtils.convertFromInt.
        Bundle args = new Bundle();
        args.putInt(MEAL, MealUtils.convertToInt(meal));

        MenuItemFragment fragment = new MenuItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // ************************************************************
    // PUBLIC METHODS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws if the host is not a MenuActivity, and every data lookup in
        // loadViewWithMenuItems goes through this reference.
        mActivity = (MenuActivity) getActivity();

        Bundle arguments = getArguments();

        // Without arguments or a MEAL key, mMeal stays null and null is what the adapter receives.
        if (arguments != null) {
            if (arguments.containsKey(MEAL)) {
                int mealInt = arguments.getInt(MEAL);
                mMeal = MealUtils.convertFromInt(mealInt);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_menu_items, container, false);

        mListView = (PinnedHeaderListView) view.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);

        // Runs here, after mListView is assigned, because loadViewWithMenuItems sets the adapter
        // on it.
        loadViewWithMenuItems();

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int section, int position, long l) {
        // The row is addressed by section and by position within that section, not by a flat list
        // index.
        MenuItem menuItem = mAdapter.getHeaderItem(section, position);

        // Tapping an open item closes it, while tapping a closed one first closes every other
        // item, so at most one sub-menu is open after the click.
        if (menuItem.isSubMenuShowing()) {
            menuItem.setSubMenuShowing(false);
        } else {
            closeAllItemSubMenus();
            menuItem.setSubMenuShowing(true);
        }

        // The flags live on the MenuItem objects, so the list only shows the change once the
        // adapter is notified.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Public so it can be called again to rebuild the list from the activity's current data; each
     * call replaces the adapter. It needs mListView, so it can only run after onCreateView.
     */
    public void loadViewWithMenuItems() {
        mMenuItems = mActivity.getMenuItems();
        mVariableStationDefinitions = mActivity.getVariableStationDefinitions();
        mConceptDefinitions = mActivity.getConceptDefinitions();
        Menu menu = mActivity.getSelectedMenu();
        List<StationGroup> stationGroups = StationGroup.buildGroups(mMenuItems,
                                                                    mVariableStationDefinitions,
                                                                    mConceptDefinitions);
        List<Integer> allergenProfileAllergenIds = mActivity.getAllergenProfileAllergenIds();
        LruCache<DotColorUtils.DotColor, Bitmap> bitmapCache = mActivity.getBitmapCache();

        mAdapter = new MenuItemListAdapter(
                mActivity, this, stationGroups, menu, mMeal, allergenProfileAllergenIds, bitmapCache);
        mListView.setAdapter(mAdapter);

    }

    // ************************************************************
    // PRIVATE METHODS

    /**
     * Closes all opened {@link MenuItem} sub-menus.
     */
    private void closeAllItemSubMenus() {
        // onItemClick can only fire once an adapter is set, but the guard keeps the method usable
        // before then.
        if (mAdapter == null) {
            // No adapter created yet
            return;
        }
        int headerCount = mAdapter.getHeaderCount();
        // Walks every section h and each row i of that section, using the same section and row
        // addressing that onItemClick uses.
        for (int h = 0; h < headerCount; h++) {
            int headerItemCount = mAdapter.getHeaderItemCount(h);
            for (int i = 0; i < headerItemCount; i++) {
                MenuItem item = mAdapter.getHeaderItem(h, i);
                if (item != null) {
                    item.setSubMenuShowing(false);
                }
            }
        }
    }

    // ************************************************************
    // PRIVATE FIELDS

    private MenuActivity mActivity;

    private PinnedHeaderListView mListView;

    private MealUtils.Meal mMeal;

    private MenuItemListAdapter mAdapter;

    private List<MenuItem> mMenuItems;

    private List<VariableStationDefinition> mVariableStationDefinitions;

    private List<ConceptDefinition> mConceptDefinitions;

}

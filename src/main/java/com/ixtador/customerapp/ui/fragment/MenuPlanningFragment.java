/*
 * Shows the menu items of one meal for menu planning in a pinned-header list. The meal is passed
 * as an int argument by newInstance and restored in onCreate, which also reads the preferences
 * object used to choose the menu. populateListView loads that menu through SugarRecord and takes
 * the station groups and bitmap cache from the hosting MenuPlanningActivity. It then builds a
 * MenuItemListAdapter with an empty allergen list.
 */
package com.ixtador.customerapp.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LruCache;

import com.orm.SugarRecord;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.datamodel.StationGroup;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.MenuPlanningActivity;
import com.ixtador.customerapp.ui.adapter.MenuItemListAdapter;
import com.ixtador.customerapp.utils.DotColorUtils;
import com.ixtador.customerapp.utils.MealUtils;
import com.ixtador.pinnedheaderlistview.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class MenuPlanningFragment extends BaseFragment {

    // ************************************************************
    // PUBLIC STATIC FIELDS

    public static final String MEAL = "meal";

    // ************************************************************
    // PUBLIC STATIC METHODS

    public static MenuPlanningFragment newInstance(MealUtils.Meal meal) {
        Bundle args = new Bundle();
        args.putInt(MEAL, MealUtils.convertToInt(meal));

        MenuPlanningFragment fragment = new MenuPlanningFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // ************************************************************
    // PUBLIC METHODS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null) {
            if (arguments.containsKey(MEAL)) {
                int mealInt = arguments.getInt(MEAL);
                mMeal = MealUtils.convertFromInt(mealInt);
            }
        }

        // Read once here and kept, since populateListView needs it for the preferred menu id.
        mPrefs = getSharedPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_menu_planning, container, false);
        mListView = (PinnedHeaderListView) view.findViewById(R.id.list_view);
        // Needs mListView to be set, so it runs after the lookup above.
        populateListView();

        return view;
    }

    /**
     * Public so the list can be rebuilt later, and each call creates a new adapter.
     */
    public void populateListView() {
        long menuId = mPrefs.getPreferredMenuId();
        Menu menu;
        // A negative preferred id falls back to the first stored Menu row; otherwise the menu is
        // looked up by that id.
        if (menuId >= 0) {
            menu = SugarRecord.findById(Menu.class, Long.valueOf(menuId));
        } else {
            menu = SugarRecord.first(Menu.class);
        }

        // The cast throws if the host is not a MenuPlanningActivity. A null activity, as when the
        // fragment is detached, leaves the list without a new adapter.
        MenuPlanningActivity parentActivity = (MenuPlanningActivity) getActivity();
        if (parentActivity != null) {
            List<StationGroup> stations = parentActivity.getStations();
            LruCache<DotColorUtils.DotColor, Bitmap> bitmapCache = parentActivity.getBitmapCache();
            // No allergen profile ids are passed, so the adapter gets an empty list rather than
            // the user's profile.
            List<Integer> allergenProfileAllergenIds = new ArrayList<>();
            mAdapter = new MenuItemListAdapter(
                    getContext(), this, stations, menu, mMeal, allergenProfileAllergenIds, bitmapCache);
            mListView.setAdapter(mAdapter);
        }
    }

    // ************************************************************
    // PRIVATE FIELDS

    private PinnedHeaderListView mListView;

    private MealUtils.Meal mMeal;

    private MenuItemListAdapter mAdapter;

    private SageSharedPreferences mPrefs;

}

/*
 * Lists the current student's favorite menu items in two forms: a plain list and a list grouped
 * under pinned headers by keys the server returns. initialize loads the favorites and picks a
 * preferred menu id. It builds the lists right away when there is no id, or starts a
 * FavoritesOccurrencesOperation. update then groups the favorites by the response's keys and posts
 * buildLists to the main thread. An options-menu action toggles which list setCurrentDisplayedList
 * shows, and the action is offered only once grouped data exists.
 */
package com.ixtador.customerapp.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.orm.SugarRecord;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.SageLog;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.MenuItemFavorite;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.network.networkmodel.favoritesOccurrences.FavoritesOccurrences;
import com.ixtador.customerapp.network.networkmodel.favoritesOccurrences.FavoritesOccurrencesResponse;
import com.ixtador.customerapp.operations.FavoritesOccurrencesOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.BaseActivity;
import com.ixtador.customerapp.ui.activity.HomeStudentActivity;
import com.ixtador.customerapp.ui.adapter.HomeFavoriteItemsSortedAdapter;
import com.ixtador.customerapp.ui.adapter.SimpleMenuItemListAdapter;
import com.ixtador.pinnedheaderlistview.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <h1>HomeFavoritesFragment</h1>
 * <p>A Fragment that displays a user's favorites items</p>
 */
public class HomeFavoritesFragment extends BaseFragment implements OperationObserver {

    private SageSharedPreferences mPrefs;
    /**
     * True shows the plain list and false the grouped one; the constructor sets it true and the
     * menu action flips it.
     */
    private boolean mShowingNormalList;
    /**
     * Set by initialize; update uses it to map recipe ids back to menu items, so it must be filled
     * before a response arrives.
     */
    private List<MenuItemFavorite> mFavorites;
    private List<MenuItem> mFavoriteItems;
    private LinearLayout mNoFavorites;
    /**
     * Grouped favorites. Keys keep the order in which the response map iterates them, and each
     * list keeps the order of that key's occurrences.
     */
    private Map<String, LinkedList<MenuItem>> mSortedFavorites;
    private FrameLayout mListContainer;
    private PinnedHeaderListView mSortedListView;
    private ListView mNormalListView;
    /**
     * Non-null while a request is pending; update detaches and clears it.
     */
    private FavoritesOccurrencesOperation mOperation;

    /**
     * Handed to each adapter when the lists are built, so it reaches only lists built after it is
     * set.
     */
    private HomeStudentActivity.FavoritesChangeListener mFavoritesChangeListener;

    public HomeFavoritesFragment() {
        mShowingNormalList = true;
    }

    public static HomeFavoritesFragment newInstance () {
        Bundle args = new Bundle();

        HomeFavoritesFragment fragment = new HomeFavoritesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_favorites, container, false);

        mListContainer = (FrameLayout)view.findViewById(R.id.favorites_list_container);
        mNoFavorites = (LinearLayout)view.findViewById(R.id.no_favorites);

        mPrefs = getSharedPreferences();

        initialize();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The display action is offered only when the grouped map has at least one key; update
        // invalidates the options menu after filling the map so this runs again.
        if (mSortedFavorites != null && mSortedFavorites.size() > 0) {
            inflater.inflate(R.menu.home_student_favorites_menu, menu);
        } else {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        // The icon changes before the flag flips. After a switch to the grouped list it shows the
        // list icon, and after a switch back it shows the calendar icon.
        if (id == R.id.action_display_filter) {
            if (mShowingNormalList) {
                item.setIcon(R.drawable.ic_list_white);
            } else {
                item.setIcon(R.drawable.ic_calendar);
            }
            mShowingNormalList = !mShowingNormalList;
            setCurrentDisplayedList();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update(Object data) {
        // Detached first so the operation no longer reports here, then cleared so initialize can
        // start a new request.
        if (mOperation != null) {
            mOperation.detach(this);
            mOperation = null;
        }
        hideProgressBar();
        if (data instanceof FavoritesOccurrencesResponse) {
            final FavoritesOccurrencesResponse response = (FavoritesOccurrencesResponse)data;
            // On error mSortedFavorites is left as it was, so the grouped list is rebuilt from an
            // earlier response if one filled it, or is absent otherwise.
            if (response.error) {
                showErrorAlert(response.reason);
                // The plain list needs no server data, so it is still built on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The post may run after the fragment is detached, and buildLists needs a
                        // context to create its list views.
                        if (getActivity() == null) return;
                        buildLists();
                    }
                });
            } else {
                // The map is reused and cleared, so groups from an earlier response never mix with
                // the new ones.
                if (mSortedFavorites == null) {
                    mSortedFavorites = new LinkedHashMap<String, LinkedList<MenuItem>>();
                } else {
                    mSortedFavorites.clear();
                }

                // Indexes favorites by recipe id so each occurrence is found by lookup instead of
                // a scan; when two favorites share a recipe id, the last one put is kept.
                LongSparseArray<MenuItemFavorite> searchList = new LongSparseArray<MenuItemFavorite>();
                for (MenuItemFavorite mif : mFavorites) {
                    searchList.put(mif.getRecipeId(), mif);
                }
                Set<String> keys = response.occurrences.keySet();
                for (String key : keys) {
                    LinkedList<MenuItem> values = new LinkedList<MenuItem>();
                    List<FavoritesOccurrences> occurrences = response.occurrences.get(key);
                    for (FavoritesOccurrences o : occurrences) {
                        // Relies on every recipeId in the response belonging to a favorite in
                        // mFavorites. For example, a response {"Mon": [5, 9]} with favorites for
                        // recipes 5 and 9 yields Mon mapped to [item 5, item 9].
                        MenuItemFavorite mif = searchList.get(o.recipeId);
                        MenuItem matchingMenuItem = mif.getMenuItem();
                        values.add(matchingMenuItem);
                    }
                    mSortedFavorites.put(key, values);
                }

                // The map is filled on whichever thread called update, but the options menu and
                // the views are touched only on the main thread.
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        getActivity().invalidateOptionsMenu();
                        buildLists();
                    }
                });

                // Runs directly on the calling thread and only on success; the cast assumes the
                // host activity is a BaseActivity.
                if (getActivity() != null) {
                    ((BaseActivity)getActivity()).hideProgressBar();
                }
            }
        }
    }

    /**
     * Loads the appropriate data into the view
     */
    public void initialize () {
        // -1 means there is no menu to query, which happens for a parent account whose active
        // child is not in the database. For other accounts the id comes straight from preferences.
        long id;
        // mPrefs must already be set; onCreateView sets it just before calling this.
        if (mPrefs.getAccountType().equals("parent")) {
            Student student = SugarRecord.findById(Student.class, mPrefs.getCurrentActiveChildId());
            if (student != null) {
                id = student.getPreferredMenuId();
            } else {
                id = -1;
            }

        } else {
            id = mPrefs.getPreferredMenuId();
        }

        mFavoriteItems = new ArrayList<>();
        mFavorites = MenuItemFavorite.getMenuItemFavorites(getStudent());

        // With no favorites, only the empty-state view is shown and no list is built.
        if (mFavorites.size() == 0) {
            mNoFavorites.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.GONE);
        } else {
            mNoFavorites.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);

            for (MenuItemFavorite mif : mFavorites) {
                MenuItem menuItem = mif.getMenuItem();
                if (menuItem != null) {
                    mFavoriteItems.add(menuItem);
                }
            }

            // Favorites exist but none resolves to a menu item, so the error is logged and the
            // container stays empty.
            if (mFavoriteItems.size() == 0) {
                SageLog.e("Error retrieving favorite menu items. Couldn't find menu items in the database");
            } else {
                // With no menu id the lists are built at once, and the grouped list exists only if
                // an earlier response filled the map.
                if (id == -1) {
                    buildLists();
                } else {
                    // A pending request is not restarted; for example, when the view is recreated
                    // while one is in flight, that request's update builds the lists into the
                    // current container.
                    if (mOperation == null) {
                        showProgressBar();
                        mOperation = new FavoritesOccurrencesOperation(getContext());
                        mOperation.attach(this);
                        mOperation.getFavoritesOccurrences(id, mFavorites);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds both list views from scratch on each call, then attaches the selected one.
     */
    private void buildLists () {
        mNormalListView = buildNormalListView(mFavorites);
        mSortedListView = buildSortedListView(mSortedFavorites);
        setCurrentDisplayedList();
    }

    private void setCurrentDisplayedList () {
        // Cleared first so that at most one list is attached. If the selected list is null, as in
        // grouped mode with no grouped data, the container stays empty.
        mListContainer.removeAllViews();
        if (mShowingNormalList) {
            if (mNormalListView != null) {
                mListContainer.addView(mNormalListView);
            }
        } else {
            if (mSortedListView != null) {
                mListContainer.addView(mSortedListView);
            }
        }
    }

    /**
     * Favorites whose menu item cannot be found are skipped, so row positions follow the filtered
     * list that the adapter holds.
     */
    private ListView buildNormalListView (List<MenuItemFavorite> favorites) {
        List<MenuItem> items = new ArrayList<>();
        for (MenuItemFavorite mif : favorites) {
            MenuItem mi = mif.getMenuItem();
            if (mi != null) {
                items.add(mi);
            }
        }
        final SimpleMenuItemListAdapter adapter = new SimpleMenuItemListAdapter(this, items);
        if (mFavoritesChangeListener != null) {
            adapter.setFavoritesChangeListener(mFavoritesChangeListener);
        }
        ListView listView = new ListView(getContext());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = adapter.getItem(position);
                // A tap toggles the row's sub_menu and records the open state on the MenuItem
                // itself.
                if (item.isSubMenuShowing()) {
                    view.findViewById(R.id.sub_menu).setVisibility(View.GONE);
                    item.setSubMenuShowing(false);
                } else {
                    view.findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
                    item.setSubMenuShowing(true);
                }
            }
        });
        listView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        listView.setDivider(null);
        listView.setAdapter(adapter);
        return listView;
    }

    private PinnedHeaderListView buildSortedListView (Map<String, LinkedList<MenuItem>> favorites) {
        // Returns null for a null or empty map, which setCurrentDisplayedList treats as nothing to
        // show.
        if (favorites == null || favorites.size() <= 0) return null;
        final HomeFavoriteItemsSortedAdapter adapter =
                new HomeFavoriteItemsSortedAdapter(getContext(), this, favorites);
        if (mFavoritesChangeListener != null) {
            adapter.setFavoritesChangeListener(mFavoritesChangeListener);
        }
        PinnedHeaderListView listView = new PinnedHeaderListView(getContext());
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                MenuItem item = adapter.getHeaderItem(section, position);
                // A null item from the adapter is ignored, so the tap changes nothing.
                if (item == null) return;
                if (item.isSubMenuShowing()) {
                    view.findViewById(R.id.sub_menu).setVisibility(View.GONE);
                    item.setSubMenuShowing(false);
                } else {
                    view.findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
                    item.setSubMenuShowing(true);
                }
            }
        });
        listView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        listView.setAdapter(adapter);
        return listView;
    }

    /**
     * Sets the listener to notify the parent activity when the user favorites or un-favorites an item
     * in this fragment
     * @param listener The listener
     */
    public void setFavoritesChangeListener (HomeStudentActivity.FavoritesChangeListener listener) {
        // Only adapters built after this call receive the listener; lists that already exist keep
        // their current one.
        mFavoritesChangeListener = listener;
    }
}

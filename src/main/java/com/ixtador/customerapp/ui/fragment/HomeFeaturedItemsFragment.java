/*
 * Shows featured menu items grouped by their occurrence value in a pinned-header list, fetched for
 * the user's current menu. initialize shows the empty state and starts a
 * FeaturedItemOccurrencesOperation for the menu id worked out from preferences, with this fragment
 * attached as its observer. The operation answers through update, which detaches it, hides the
 * progress bar and either shows the error reason or, on the main thread, stores the items, toggles
 * the empty view, groups them by occurrence and builds a fresh adapter. mOperation is non-null
 * only while a request is pending, so at most one request runs at a time.
 */
package com.ixtador.customerapp.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.orm.SugarRecord;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.network.networkmodel.featuredItemOccurrences.FeaturedItemOccurrencesResponse;
import com.ixtador.customerapp.operations.FeaturedItemOccurrencesOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.HomeStudentActivity;
import com.ixtador.customerapp.ui.adapter.HomeFeaturedItemsAdapter;
import com.ixtador.pinnedheaderlistview.PinnedHeaderListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HomeFeaturedItemsFragment extends BaseFragment
        implements PinnedHeaderListView.OnItemClickListener, OperationObserver {


    private List<MenuItem> mFeaturedItems;
    /**
     * Built anew on each response, so groups from an earlier load never mix in. Items with
     * occurrences A, B, A in that order become A → [first, third] and B → [second]. A HashMap
     * keeps no key order.
     */
    private Map<String, LinkedList<MenuItem>> mFeaturedItemsDateMap;
    private PinnedHeaderListView mListView;
    private HomeFeaturedItemsAdapter mAdapter;
    private LinearLayout mNoFeaturedItems;
    private HomeStudentActivity.FavoritesChangeListener mFavoritesChangeListener;
    /**
     * While this is set, getFeaturedItemOccurrences starts nothing; update clears it.
     */
    private FeaturedItemOccurrencesOperation mOperation;

    public static HomeFeaturedItemsFragment newInstance() {
        Bundle args = new Bundle();
        HomeFeaturedItemsFragment fragment = new HomeFeaturedItemsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_featured, container, false);
        mListView = view.findViewById(R.id.featured_items_list);
        mListView.setOnItemClickListener(this);
        mNoFeaturedItems = view.findViewById(R.id.no_featured_items);
        // Must run after both views are found, because initialize changes their visibility at
        // once.
        initialize();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int headerPosition, int childPosition, long id) {
        // The expanded state is kept on the MenuItem itself, and the row's sub-menu view is
        // toggled directly rather than by refreshing the adapter.
        MenuItem item = (MenuItem) mAdapter.getHeaderItem(headerPosition, childPosition);
        if (item.isSubMenuShowing()) {
            view.findViewById(R.id.sub_menu).setVisibility(View.GONE);
            item.setSubMenuShowing(false);
        } else {
            view.findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
            item.setSubMenuShowing(true);
        }
    }

    @Override
    public void update(final Object object) {
        // Detaching stops further callbacks from the finished operation. Clearing the field lets a
        // later initialize start a new request.
        if (mOperation != null) {
            mOperation.detach(this);
            mOperation = null;
        }

        // Hidden for every outcome, including objects that are not a
        // FeaturedItemOccurrencesResponse; those are otherwise ignored.
        hideProgressBar();

        if (object instanceof FeaturedItemOccurrencesResponse) {
            FeaturedItemOccurrencesResponse response = (FeaturedItemOccurrencesResponse) object;
            if (response.error) {
                showErrorAlert(response.reason);
            } else {
                // List and view changes are posted to the main thread, whatever thread calls
                // update.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null list still goes through: setupDateMap then yields an empty map
                        // and the adapter is built from it.
                        mFeaturedItems = response.featuredItems;
                        if (mFeaturedItems != null && mFeaturedItems.size() > 0) {
                            hideNoFeaturedItems();
                        } else {
                            showNoFeaturedItems();
                        }
                        setupDateMap();
                        loadListView();
                    }
                });
            }
        }
    }

    /**
     * Can be called again to reload, but while a request is pending it only re-shows the empty
     * state.
     */
    public void initialize() {
        // Show the empty state until featured items have been loaded.
        showNoFeaturedItems();
        getFeaturedItemOccurrences();
    }

    public void setFavoritesChangeListener(HomeStudentActivity.FavoritesChangeListener listener) {
        mFavoritesChangeListener = listener;
    }

    /**
     * Returns -1 when there is no account type, or when a parent's active child is not found. A
     * parent account whose active child has preferred menu 12 gives 12; any other account type
     * uses the account's own preferred menu.
     */
    private long getCurrentMenuId() {
        SageSharedPreferences sharedPreferences = getSharedPreferences();
        String accountType = sharedPreferences.getAccountType();
        if (accountType == null) {
            return -1;
        }
        if (accountType.equals("parent")) {
            Student student = SugarRecord.findById(Student.class, sharedPreferences.getCurrentActiveChildId());
            if (student != null) {
                return student.getPreferredMenuId();
            }
            return -1;
        }
        return sharedPreferences.getPreferredMenuId();
    }

    private void getFeaturedItemOccurrences() {
        if (mOperation == null) {
            long menuId = getCurrentMenuId();
            // With no menu resolved, nothing is fetched, no progress bar appears and the empty
            // state set by initialize stays.
            if (menuId == -1) {
                return;
            }
            showProgressBar();
            mOperation = new FeaturedItemOccurrencesOperation(getContext());
            // Attaching before the request starts means a response that arrives quickly is not
            // missed.
            mOperation.attach(this);
            mOperation.getFeaturedItemOccurrences(menuId);
        }
    }

    private void setupDateMap() {
        mFeaturedItemsDateMap = new HashMap<>();
        if (mFeaturedItems != null) {
            for (MenuItem item: mFeaturedItems) {
                if (!mFeaturedItemsDateMap.containsKey(item.getOccurrence())) {
                    mFeaturedItemsDateMap.put(item.getOccurrence(), new LinkedList<MenuItem>());
                }
                mFeaturedItemsDateMap.get(item.getOccurrence()).add(item);
            }
        }
    }

    /**
     * A new adapter is built for each response. The favorites listener is handed over only if it
     * was set before this point, so a listener set later reaches only the next adapter.
     */
    private void  loadListView() {
        mAdapter = new HomeFeaturedItemsAdapter(getContext(), this, mFeaturedItemsDateMap);
        if (mFavoritesChangeListener != null) {
            mAdapter.setFavoritesChangeListener(mFavoritesChangeListener);
        }
        mListView.setAdapter(mAdapter);
    }

    /**
     * The list and the empty-state layout are always shown one at a time.
     */
    private void showNoFeaturedItems() {
        mListView.setVisibility(View.GONE);
        mNoFeaturedItems.setVisibility(View.VISIBLE);
    }

    private void hideNoFeaturedItems() {
        mNoFeaturedItems.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

}

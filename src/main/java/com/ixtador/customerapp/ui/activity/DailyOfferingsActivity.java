/*
 * Requests the daily offerings of the user's current menu through an operation that calls update
 * as its observer, then lists them in a pinned-header list grouped by
 * DailyOfferingGroup.buildGroups. The adapter is built only after a successful response; it gets
 * the ids of the allergens in the user's profile and a fresh bitmap cache for the coloured dots. A
 * tap toggles one item's sub-menu and closes all the others, so at most one is open. When no menu
 * is found, nothing is requested and the list shows its empty view.
 */
package com.ixtador.customerapp.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.collection.LruCache;

import com.orm.SugarRecord;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.Allergen;
import com.ixtador.customerapp.datamodel.DailyOffering;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.network.networkmodel.dailyofferings.DailyOfferingsResponse;
import com.ixtador.customerapp.operations.DailyOfferingsOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.ui.DailyOfferingGroup;
import com.ixtador.customerapp.ui.adapter.DailyOfferingsAdapter;
import com.ixtador.customerapp.utils.AllergenUtils;
import com.ixtador.customerapp.utils.DotColorUtils;
import com.ixtador.pinnedheaderlistview.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The items served every day on the selected menu, grouped by offering, with the same allergen
 * marks and feedback, favourite/recommend and nutrition actions as the menu.
 */
public class DailyOfferingsActivity extends BaseActivity implements OperationObserver,
        PinnedHeaderListView.OnItemClickListener {

    private PinnedHeaderListView mListView;
    private DailyOfferingsAdapter mAdapter;
    /**
     * Set while the request runs; update detaches from it and clears it.
     */
    private DailyOfferingsOperation mOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_offerings);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.menu_daily_offerings);
        }

        mListView = findViewById(R.id.list_view);
        mListView.setEmptyView(findViewById(R.id.no_items));
        mListView.setOnItemClickListener(this);

        Menu menu = getSelectedMenu();
        // No menu means no request: the progress bar never appears and, with no adapter set, the
        // empty view shows.
        if (menu != null) {
            showProgressBar();
            mOperation = new DailyOfferingsOperation(this);
            mOperation.attach(this);
            mOperation.dailyOfferings(menu.getId());
        }
    }

    @Override
    public void update(Object data) {
        if (mOperation != null) {
            mOperation.detach(this);
            mOperation = null;
        }

        hideProgressBar();

        // A result of any other type is ignored once the progress bar is hidden.
        if (data == null) {
            showErrorAlert("Unable to get daily offerings");
        } else if (data instanceof DailyOfferingsResponse) {
            final DailyOfferingsResponse response = (DailyOfferingsResponse) data;
            if (response.error) {
                showErrorAlert(response.reason);
            } else {
                // The adapter is created and attached to the list on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDailyOfferings(response.dailyOfferings);
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
        // Tapping an item opens its actions and closes the others.
        com.ixtador.customerapp.datamodel.MenuItem menuItem = mAdapter.getHeaderItem(section, position);
        // The state is read before the loop, which also resets this item, so the toggle flips its
        // earlier state.
        boolean showing = menuItem.isSubMenuShowing();
        for (int h = 0; h < mAdapter.getHeaderCount(); h++) {
            for (int i = 0; i < mAdapter.getHeaderItemCount(h); i++) {
                mAdapter.getHeaderItem(h, i).setSubMenuShowing(false);
            }
        }
        menuItem.setSubMenuShowing(!showing);
        mAdapter.notifyDataSetChanged();
    }

    private void showDailyOfferings(List<DailyOffering> dailyOfferings) {
        // The profile's allergen ids are converted to ints and passed to the adapter.
        List<Integer> allergenIds = new ArrayList<>();
        for (Allergen allergen : AllergenUtils.getAllergensFromProfile(this)) {
            allergenIds.add(allergen.getId().intValue());
        }

        // Without a sizeOf override, LruCache counts each entry as 1, so this cache holds up to
        // 1,048,576 bitmaps, not bytes; a new one is made for each response.
        LruCache<DotColorUtils.DotColor, Bitmap> bitmapCache = new LruCache<>(1024 * 1024);
        mAdapter = new DailyOfferingsAdapter(this, DailyOfferingGroup.buildGroups(dailyOfferings),
                allergenIds, bitmapCache);
        mListView.setAdapter(mAdapter);
    }

    /**
     * The menu the menu screen shows: a parent's selected child's preferred menu, else the
     * parent's menu, else the preferred menu.
     */
    private Menu getSelectedMenu() {
        // A parent uses the selected student's preferred menu, or the parent's own stored menu id
        // when no student is selected. Any other user uses the stored preferred menu id, cast to
        // long for findById.
        if (getUserController().isParent()) {
            if (getStudent() != null) {
                return getStudent().getPreferredMenu();
            }
            return SugarRecord.findById(Menu.class, getSharedPreferences().getParentMenuId());
        }
        return SugarRecord.findById(Menu.class, (long) getSharedPreferences().getPreferredMenuId());
    }
}

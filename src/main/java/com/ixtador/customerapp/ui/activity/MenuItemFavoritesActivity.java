/*
 * Shows the current account's favorited menu items in a list, loaded from the local Sugar
 * database. onCreate sets up the toolbar, NavController and status bar color, then initialize()
 * reads the MenuItemFavorite rows for one student id. It resolves each row to its MenuItem, loads
 * its allergens and hands the list to MenuItemFavoritesAdapter. The adapter gets a bitmap cache
 * that is static, so every instance of this activity shares it; initialize() creates it the first
 * time and finish() empties it.
 */
package com.ixtador.customerapp.ui.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.LruCache;

import com.orm.SugarRecord;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.controller.UserController;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.MenuItemFavorite;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.NavController;
import com.ixtador.customerapp.ui.adapter.MenuItemFavoritesAdapter;
import com.ixtador.customerapp.utils.DotColorUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuItemFavoritesActivity extends BaseActivity {
    private NavController mNavController;
    private MenuItemFavoritesAdapter mAdapter;
    private ListView mListView;

    /**
     * Shared by every instance of this activity. finish() empties it but keeps the object, so the
     * next launch reuses it.
     */
    private static LruCache<DotColorUtils.DotColor, Bitmap> sBitmapCache = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_item_favorites);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mNavController = new NavController(this, toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        mListView = (ListView) findViewById(R.id.list_view);
        initialize();
    }

    @Override
    public void finish() {
        super.finish();
        if (sBitmapCache != null) {
            sBitmapCache.evictAll();
        }
    }

    @Override
    public void onBackPressed() {
        // The NavController gets first chance at the back press; the default behavior runs only
        // when it returns false.
        if(!mNavController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void initialize() {
        final List<MenuItem> items = new ArrayList<>();
        if(sBitmapCache == null) {
            // No sizeOf override is given, so each entry counts as one and the limit is 1,048,576
            // entries, not bytes.
            sBitmapCache = new LruCache<>(1024 * 1024);
        }

        // get the favorited items
        UserController controller = getUserController();
        SageSharedPreferences prefs = getSharedPreferences();
        // Non-parent accounts query with 0, the STUDENT_ID that favorites without a student are
        // stored with.
        long studentId = 0;
        if(controller.getAccountType() == UserController.AccountType.PARENT) {
            studentId = prefs.getCurrentActiveChildId();
        }

        // Sugar binds the string argument to the placeholder, so only rows whose STUDENT_ID equals
        // studentId come back.
        List<MenuItemFavorite> favorites = SugarRecord.find(MenuItemFavorite.class, "STUDENT_ID=?",
                String.valueOf(studentId));

        if(favorites != null && favorites.size() > 0) {
            for(MenuItemFavorite f : favorites) {
                MenuItem item = f.getMenuItem();
                // A favorite whose menu item no longer resolves is skipped instead of adding a
                // null row to the adapter.
                if(item != null) {
                    item.setAllergensFromDb();
                    items.add(item);
                }
            }
        }

        mAdapter = new MenuItemFavoritesAdapter(this, items, sBitmapCache);
        mListView.setAdapter(mAdapter);
    }

}
